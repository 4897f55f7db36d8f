package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.ResUtil;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Reads the body from the session, stopping after _maxBytes bytes when a length is given.
 */
public class NSServletInputStream extends ServletInputStream {

    private NSServletSession _session;
    /**
     * -1 means no limit: reads go on until the session reports the end.
     */
    private int _maxBytes = -1;
    private int _count = 0;
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * constructor for the situation where the content length is
     * unspecified.
     * @param s session that has the content
     */
    public NSServletInputStream(NSServletSession s) {
        super();
        _session = s;
    }

    /**
     * constructor for the situation where the content length is
     * predefined by context.
     * @param s the session
     * @param maxLen  the max len to read from the session
     */
    public NSServletInputStream(NSServletSession s, int maxLen) {
        super();
        _session = s;
        _maxBytes = maxLen;
    }

    /**
     * a basic read byte by byte function
     * @return a -1 when it's done, otherwise the byte read.
     */
    public int read() throws IOException {
        // At the limit this returns end of stream without touching the session.
        if (_maxBytes != -1 && _count == _maxBytes)
            return -1;
        int i = _session.readByte();
        if (i != -1)  {
           ++_count;
        }
        return i;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (_maxBytes != -1) {
            if (_count == _maxBytes)
                return -1;
            // Clamps the request to what remains. For example, max 100, count 90 and len 20 gives
            // len 10.
            if (_count+len >= _maxBytes)
                len = _maxBytes-_count;
        }
        int numRead = _session.read(buf, off, len);
        if (numRead > 0) {
            _count+=numRead;
        }
        return numRead;
    }

    /**
     * close the stream, skipping the unread remainder.
     */
    public void close() {
        // Skips whatever remains of the declared length, so the session ends up positioned past
        // this body.
        _session.skip(_maxBytes-_count);
    }

    public int readLine(byte[] b, int off,int len) throws IOException {

        if (_maxBytes != -1) {
            if (_count == _maxBytes)
                return -1;
            if (_count+len >= _maxBytes)
                len = _maxBytes-_count;
        }
        int numRead = _session.readLine(b, off, len);
        if (numRead > 0) {
            _count+=numRead;
        }
        return numRead;
    }

    public int available() throws IOException {
        // Unlike read, reaching the limit here throws instead of reporting end of stream.
        if (_maxBytes != -1 && _count == _maxBytes) {
            throw new IOException(
                  _res.getProp("servlet.NSServletInputStream.msg_eofError"));
        }
        // Passes the remaining byte count, or -1 when unlimited. A -1 reply is treated as end of
        // stream.
        int available =
                _session.available(_maxBytes != -1 ? _maxBytes-_count : -1);
        if (available == -1) {
            throw new IOException(
                  _res.getProp("servlet.NSServletInputStream.msg_eofError"));
        }
        return available;
    }
}
