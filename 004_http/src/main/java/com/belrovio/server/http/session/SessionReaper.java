/*
 * A background thread that calls the manager's reaper() on a fixed interval, for as long as the
 * process runs. The interval comes from the "reapInterval" property and is given in seconds. Each
 * pass holds the manager's monitor, so methods that synchronize on the manager wait for it to
 * finish. Errors from a pass are logged and the loop keeps going.
 */
package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Properties;

public final class SessionReaper extends Thread
{
    /**
     * The default is 600 seconds, which is ten minutes between passes.
     */
    private int _reapInterval = 10 * 60;
    private NSHttpSessionManager _sessionMgr = null;
    private ResUtil _res = null;

    public SessionReaper(Properties props, NSHttpSessionManager sessionMgr)
    {
        if (props != null) {
            String value = props.getProperty("reapInterval");
            if (value != null) {
                try {
                    _reapInterval = Integer.parseInt(value);
                } catch (NumberFormatException ex) {}
            }
        }
        if (_res == null)
            _res = new ResUtil(this);
        _sessionMgr = sessionMgr;
        // The thread starts as soon as it is constructed, so the manager should be initialized
        // before that.
        start();
    }

    public void run() {
        while (true) {
            try {
                // For example, an interval of 600 sleeps for 600000 milliseconds.
                sleep(_reapInterval * 1000);
                synchronized (_sessionMgr) {
                    try {
                        _sessionMgr.reaper();
                    } catch (Throwable t) {
                        // Any Throwable is caught, so a failing pass never stops the thread.
                        LogUtil.log(0, _res.getProp("msg_reaperException", t));
                    }
                }
            } catch (InterruptedException ex) {}
            
        }
    }
    
    public final static String msg_reaperException =
        "Exception in cleaning timed-out Sessions";
 
}
