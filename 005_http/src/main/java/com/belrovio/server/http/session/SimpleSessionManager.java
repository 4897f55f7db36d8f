package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * A Simple implementation of HttpSessionManager.
 *
 * <p>Manages sessions for simple case.  Default behavior is to allow only maxSession at a time,
 * and are not persisted.  These are concurrent sessions.
 *
 * <p>Configuration:  
 * Two parameters are used to configure this mananger.
 * They are 'maxSessions' and 'timeOut' (in seconds).
 *
 * By default, if the configuration parameter is incorrect
 * or not available, 1000 is set into maxSessions, 1800 into 
 * timeOut.
 *
 * A negative timeOut is stored as -1.
 *
 * <p>This simple implementation does not persist sessions on shutdown, and so no
 * re-instantiation of sessions on startup is done.
 *
 * <p>Thread Safety:  This implementation is thread-safe, as get/put methods
 * are performed atomically on the session table.
 */
public class SimpleSessionManager extends NSHttpSessionManager {

    /**
     * Static, so every manager instance hands out the same context.
     */
    private static NSHttpSessionContext _ctx = new NSHttpSessionContext(); 

    private Hashtable _sessions = null;

    private int _maxSessions = 1000; 

    private int _reapCount = 0;

    // Default time out value.
    private int _timeOut = 1800;

    // Resource message file.
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    //	Property names read by init. Note that these are
    //	_not_ prefixed with an underscore (the member-variables)
    private static final String prop_timeOut   = "timeOut";
    private static final String prop_maxSessions = "maxSessions";

    public 
    SimpleSessionManager()
    {
    }

    public void
    init(Properties props) {
        String v = null;

        // check to make sure we have this parameter in our
        // property list
        if (props != null) {
            v = props.getProperty(prop_maxSessions);
            if (v != null) {
                try
                {
                    // On a non-numeric value, the default of 1000 is kept and a warning is logged.
                    _maxSessions = Integer.parseInt(v);
                }
                catch (NumberFormatException e)
                {
                    LogUtil.logWarning(_res.getProp("session.SimpleSessionManager.msg_maxSessionsNotValid", v));
                }
            }
            v = props.getProperty(prop_timeOut);
            if (v != null) {
                try
                {
                    _timeOut = Integer.parseInt(v);
                    // Any negative timeout is stored as -1.
                    if (_timeOut < 0)
                        _timeOut = -1;     
                }
                catch (NumberFormatException e)
                {
                    LogUtil.logWarning(_res.getProp("session.SimpleSessionManager.msg_timeoutNotValid", v));
                }
            }
        }
        // The table exists only after init, so init must run before any other method. A negative
        // maxSessions makes the Hashtable constructor throw IllegalArgumentException.
        _sessions = new Hashtable(_maxSessions); 
        LogUtil.logInfo(_res.getProp("session.SimpleSessionManager.msg_simpleSessionManagerInit",
                        new Integer(_maxSessions), new Integer(_timeOut)));
    }

    public HttpSession
    createSession(String id)
    {
        SimpleSession session = null;

        // The session gets the manager's timeout at creation; later changes to _timeOut do not
        // reach existing sessions.
        session = new SimpleSession(id, _timeOut, this, _res);
        session.setNew();
        // If sessions full, refuse the new one
        if (_sessions.size() < _maxSessions) {
            // An id already in the table is replaced without unbinding the previous session's
            // objects.
            _sessions.put(id, session);
        } else {
            LogUtil.logWarning(_res.getProp("session.SimpleSessionManager.msg_limitReached", _maxSessions));
            session = null;
        }
        return session;
    }

    public int
    getDefaultTimeOut()
    {
        return _timeOut;
    }

    public void
    deleteSession(HttpSession session)
    {
        if (session == null)
            return;
        // Attributes are unbound before the id is removed from the table. Sessions of other types
        // are only logged and stay in the table.
        if (session instanceof SimpleSession) {
            ((SimpleSession)session).removeAllObjects();
            _sessions.remove(((SimpleSession)session).getIdWithoutExceptions());
        } else {
            LogUtil.logWarning(_res.getProp("session.SimpleSessionManager.msg_sessionType"));
        }
    }

    public HttpSession
    getSession(String id)
    {
        SimpleSession session = null;

        if (id == null) return null;
        session = (SimpleSession)_sessions.get(id);
        if (session == null) return null;
        // invalid session returns null
        // If wrong interface to SimpleSession is called while session
        // is invalid, _isInvalid() will throw IllegalStateException by itself.
        try
        {
            // Throws once the session is invalid or has expired. An expired session is not removed
            // here; it stays in the table until reaper runs.
            session.getSessionContext();
        }
        catch (IllegalStateException e)
        {
            return null;
        }
        // A successful lookup clears the new flag and refreshes the last-access time, extending
        // the session's life.
        session.unsetNew();
        return session;
    }

    public void
    update(HttpSession session)
    {
        
    }

    public NSHttpSessionContext getContext()
    {
        return _ctx;
    }

    /**
     * For a simple session, reaper doesn't have to do much.
     * It deletes every session that has become invalid.
     */
    public void
    reaper()
    {
        Enumeration e = null;
        HttpSession session = null;

        e = _sessions.elements();
        if (e == null) return;
        while (e.hasMoreElements()) {        
            session = (HttpSession)e.nextElement();
            try
            {
                // The same validity probe as getSession; reading the context marks any expired
                // session invalid.
                session.getSessionContext();
            }
            catch (IllegalStateException ex)
            {
                deleteSession(session);
                // A running total of reaped sessions, never reset here.
                _reapCount = _reapCount + 1;
            }
        }
    }

    public String
    generateSID()
    {
        return super.generateSID();
    }

    protected boolean
    hasPersistence()
    {
        return false;
    }


    // >>>> Statistics
    public int getMaxSession() {
        return _maxSessions;
    }

    public int getSessionCount() {
        return _sessions.size();
    }

    public int getSessionReapCount() {
        return _reapCount;
    }
}
