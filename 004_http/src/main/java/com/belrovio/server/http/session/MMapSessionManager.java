/*
 * Manages native memory-mapped sessions and keeps a Java cache of session wrappers keyed by id.
 * init() passes size and timeout limits to native code and records whether the native side is
 * usable; until then, and whenever it is not, every operation returns null or does nothing.
 * getSession falls back from the cache to the native store. reaper() drops cached sessions that
 * fail the validity check and, after a failed creation, also runs a native cleanup.
 */
package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class MMapSessionManager extends NSHttpSessionManager
{

    private  boolean _initialized = false;
    private  boolean _is_usable = false;
    private  boolean _run_native_reaper = false;
    private  ResUtil _res = null;
    /**
     * Holds the value returned by _cppInit.
     */
    private  long _sessionMgrPtr = 0;
    private  int _timeOut = 0;
    private  int _maxSessions = 0;
    /**
     * Static, so every manager instance returns the same context object.
     */
    private  static NSHttpSessionContext _ctx = null;
    protected Hashtable _sessions = new Hashtable();

    static {
        // The library must be loaded before any native method of this class or of MMapSession is
        // called.
        System.loadLibrary("MMapSession");
    }

    public MMapSessionManager() 
    {
        _initialized = false;
        _is_usable = false;
        _res = new ResUtil(this);
    }

    private native long _cppInit(int value1, int value2, int value3, int value4);

    private native boolean _isValidSession(String id);

    private native void _destroySession(String id);
    
    private native void _cacheSessionFieldReference();

    private native boolean _isSessionMangerUsable();

    public HttpSession createSession(String id) 
    {
        if (!_is_usable)
            return null;
        MMapSession session = null;
        try {
            session = new MMapSession(id, _timeOut, this);
        } catch (NullPointerException ex) {
            synchronized(this) {   
                // A failed native creation asks the next reaper() pass to run the native reaper,
                // which may free slots for later sessions.
                _run_native_reaper = true;
            }
            session = null;
        }
        if (session != null)
            _sessions.put(id, session);
        return session;
    }

    public void deleteSession(HttpSession session) 
    {
        if (!_is_usable)
            return;
        if (session == null) {
            return;
        } else if (session instanceof MMapSession) {
            // The id accessor that never throws is used, so expired or invalidated sessions can
            // still be removed.
            String id = ((MMapSession)session).getIdWithoutExceptions();
            _sessions.remove(id);
            _destroySession(id);
        } else {
            LogUtil.log(0, _res.getProp("msg_sessionType"));
        }
    }

    public NSHttpSessionContext getContext() 
    {
        return _ctx;
    }

    public int getDefaultTimeOut()
    {
        return _timeOut;
    }

    public int getMaxSession()
    {
        return _maxSessions;
    }

    public HttpSession getSession(String id)
    {
        if (!_is_usable)
            return null;
        HttpSession session = null;
        if (id != null) {
            session = (HttpSession)_sessions.get(id);
            if (session == null) {
                // On a cache miss, a session is only wrapped if native code still holds a valid
                // session for the id; the constructor then attaches to it rather than creating a
                // new one.
                if (_isValidSession(id) == true) {
                    try {
                        session = new MMapSession(id, _timeOut, this);
                    } catch (NullPointerException ex) {
                        session = null;
                    }
                    if (session != null)
                        _sessions.put(id, session);
                }
            } else {
                try {
                    // Called only for its check: it throws IllegalStateException on an invalid
                    // session, and the session is then deleted and null is returned.
                    session.getSessionContext();
                } catch (IllegalStateException ex) {
                    this.deleteSession(session);
                    session = null;
                }
            }
        }
        if (session != null)
            ((MMapSession)session).unsetNew();
        return session;
    }

    public int getSessionCount()
    {
        return _sessions.size();
    }

    public synchronized void init(Properties props)
    {
        // Returns early when _initialized is set; each property that is absent or not an integer
        // keeps its default.
        if (_initialized)
            return;
        if (_ctx == null)
            _ctx = new NSHttpSessionContext();
        _maxSessions = 500;
        int _maxValuesPerSession = 20;
        int _maxValueSize = 4098;
        // The default timeout is 1800 seconds.
        _timeOut = 60 * 30;
        if (props != null) {
            String value = props.getProperty(prop_maxSessions);
            if (value != null) {
                try {
                    _maxSessions = Integer.parseInt(value);
                } catch (NumberFormatException ex) {}
            }
            value = props.getProperty(prop_maxValuesPerSession);
            if (value != null) {
                try {
                    _maxValuesPerSession = Integer.parseInt(value);
                } catch (NumberFormatException ex) {}
            }
            value = props.getProperty(prop_maxValueSize);
            if (value != null) {
                try {
                    _maxValueSize = Integer.parseInt(value);
                } catch (NumberFormatException ex) {}
            }
            value = props.getProperty(prop_timeOut);
            if (value != null) {
                try {
                    _timeOut = Integer.parseInt(value);
                } catch (NumberFormatException ex) {}
            }
        }
        // The order of arguments is value size, session count, values per session, then timeout;
        // for example, the defaults give 4098, 500, 20, 1800.
        _sessionMgrPtr = _cppInit(_maxValueSize, _maxSessions, 
                                  _maxValuesPerSession, _timeOut);
        // Native code decides usability; the guards at the top of the other methods depend on this
        // flag.
        _is_usable = _isSessionMangerUsable();
        _cacheSessionFieldReference();
        if (_is_usable) {
            LogUtil.log(5, 
                        _res.getProp("msg_sessionMgrInit", 
                                     _maxSessions, new Integer(_maxValuesPerSession), 
                                     new Integer(_maxValueSize), new Integer(_timeOut)));
        }
    }

    public static final String prop_timeOut = "timeOut";
    public final static String prop_maxSessions = "maxSessions";
    public final static String prop_maxValueSize = "maxValueSize";
    public final static String prop_maxValuesPerSession = "maxValuesPerSession";
    public final static String msg_sessionType =
        "MMapSessionManager: can manage only MMapSessions";
    public final static String msg_sessionMgrInit =
        "Initializing MMapSession Manager to hold a maximum of (%1) " +
        "sessions, each of which can store a maximum of (%2) values and no value " +
        "size bigger than (%3) bytes, with a timeout value of (%4) seconds";

    private native void _run_C_side_reaper();

    // Runs the native reaper and clears the pending request for it
    private void nativeReap()
    {
        _run_C_side_reaper();
        synchronized(this) {
            // The flag is cleared under the manager lock, the same lock createSession uses to set
            // it.
            _run_native_reaper = false;
        }
    }

    public void reaper() 
    {
        if (!_is_usable)
            return;
        Enumeration enumeration = _sessions.elements();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                HttpSession session = (HttpSession)enumeration.nextElement();
                try {
                    // Used as a validity check: sessions that throw are deleted from both the
                    // cache and native storage.
                    session.getSessionContext();
                } catch (IllegalStateException ex) {
                    deleteSession(session);
                }
            }
        }
        if (_run_native_reaper) 
            nativeReap();
    }

    /**
     * Only MMapSession instances are accepted; any other HttpSession type fails the cast.
     */
    public void update(HttpSession session) {
        ((MMapSession)session).update();
    }

}
