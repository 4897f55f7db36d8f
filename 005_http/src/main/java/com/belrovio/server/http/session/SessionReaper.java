package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Properties;

/**
 * SessionReaper: periodically asks the session manager to remove timed out sessions.
 */

public final class SessionReaper extends Thread {

    /**
     * Seconds between sweeps; the default 600 is ten minutes. It stays at the default if
     * reapInterval is missing or not an integer.
     */
    private int _reapInterval = 10 * 60;

    private IWSHttpSessionManager _sessionMgr;

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /** Constructor */
    public SessionReaper(Properties props, IWSHttpSessionManager mgr) {
        if (props != null) {

            // PROPERTY: reapInterval - Interval of time in seconds between reaping
            // expired session
            String tmpstr = props.getProperty("reapInterval");
            if (tmpstr != null) {
                try {
                    _reapInterval = Integer.parseInt(tmpstr);
                } catch (NumberFormatException e) {
                    // ignore invalid parameter
                }
            }

        }
        // Fields are set before start() because run() begins on another thread as soon as it is
        // called.
        _sessionMgr = mgr;
        _done = false;

        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "Starting reaper for " + _sessionMgr);
        start(); // calls run()
    }

    /**
     * Runs reaper thread: calls the session manager's reaper every interval.
     */
    public void run()
    ////////////////////////////////////////////////////////////////////////////
    {
        while (!_done) {
            try {
                // Sleeps first, so the first sweep comes one full interval after construction; 600
                // s becomes 600000 ms.
                sleep(_reapInterval * 1000);
                // Sweeps hold the manager's lock, so they never overlap its synchronized methods
                // such as init and close.
                synchronized (_sessionMgr) {
                    try {
                        _sessionMgr.reaper();
                    } catch (Exception e) {
                        // An exception from one sweep is logged and the thread keeps running.
                        LogUtil.logWarning(_res.getProp("session.SessionReaper.msg_reaperException", e));
                    }
                }
            } catch (InterruptedException e) {
                // woken up, e.g. by shutdown(); the loop condition decides
            }
        }
    }

    /** Stop the reaper - this actually waits for the reaper to stop */
    public void shutdown()
    ////////////////////////////////////////////////////////////////////////////
    {
        if (_done)
            return;
        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "Stopping reaper for " + _sessionMgr);
        // _done is set before the interrupt, so the woken thread leaves the loop instead of
        // sleeping again.
        _done = true;
        // wake the thread from its sleep
        this.interrupt();
        try {
            // Waits until any sweep in progress has finished.
            this.join();
        } catch (InterruptedException e) {
        }
        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "Stopped reaper for " + _sessionMgr);
    }

    /**
     * volatile, so the reaper thread sees the write made in shutdown.
     */
    private volatile boolean _done;
}
