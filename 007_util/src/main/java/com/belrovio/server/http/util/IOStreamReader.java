package com.belrovio.server.http.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

///////////////////////////////////////////////////////////////////////////////
// IOStreamReader
//
// A thread that copies a stream (a forked process's stdout or stderr)
// to another stream until it ends; with a null target it is read and
// discarded, so that the process never blocks on a full pipe.
//
public class IOStreamReader extends Thread
{
    private InputStream  _in;
    private OutputStream _out;

    public IOStreamReader(InputStream in, OutputStream out)
    {
        _in  = in;
        _out = out;
        // A daemon, so a copy still running never keeps the JVM from exiting.
        setDaemon(true);
    }

    public void run()
    {
        byte[] buf = new byte[1024];
        int n;
        try {
            while ((n = _in.read(buf)) > 0) {
                if (_out != null) {
                    // Readers that share one target, such as stdout and stderr going into one log,
                    // lock it so their chunks do not interleave.
                    synchronized (_out) {
                        _out.write(buf, 0, n);
                    }
                }
            }
            if (_out != null)
                _out.flush();
        } catch (IOException e) {
            if (LogUtil.enableTrace)
                LogUtil.TRACE(6, "IOStreamReader: " + e);
        } finally {
            try {
                // Only the input is closed. The target belongs to the caller and is just flushed.
                _in.close();
            } catch (IOException e) {}
        }
    }
}
