package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * A session manager that keeps session data in native memory-mapped storage.
 */

@SuppressWarnings("unchecked")
public class MMapSessionManager extends IWSHttpSessionManager {

    static {

        // native part of the session manager
        System.loadLibrary("MMapSession");
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Constructor
    //////////////////////////////////////////////////////////////////////////
     */
    public MMapSessionManager() {
        // Stays unusable until init succeeds; every session operation checks _is_usable first.
        _initialized = false;
        _is_usable = false;
    }

    // Reads the configuration and sets up the native session manager.
    // Throws if the native side could not be made usable.
    public synchronized void init(Properties props) throws Exception {
        if (_initialized) {
            return;
        }
        
        // set defaults
        int maxValuesPerSession = 10;
        int maxValueSize = 4096;
        // Defaults hold for any property that is absent or not an integer.
        _maxSessions = 1000;
        _timeOut = 30 * 60; // 30 minutes

        if (props != null) {
            String tmpstr;
            
            // maximum number of sessions
            tmpstr = props.getProperty(prop_maxSessions);
            if (tmpstr != null) {
                try {
                    _maxSessions = Integer.parseInt(tmpstr);
                } catch (NumberFormatException e) {
                    // ignore invalid parameter
                }
            }

            
            // maximum number of values per session
            tmpstr = props.getProperty(prop_maxValuesPerSession);
            if (tmpstr != null) {
                try {
                    maxValuesPerSession = Integer.parseInt(tmpstr);
                } catch (NumberFormatException e) {
                    // ignore invalid parameter
                }
            }

            // maximum size of a value
            tmpstr = props.getProperty(prop_maxValueSize);
            if (tmpstr != null) {
                try {
                    maxValueSize = Integer.parseInt(tmpstr);
                } catch (NumberFormatException e) {
                    // ignore invalid parameter
                }
            }

            // default timeout in seconds for new sessions; negative means no timeout
            tmpstr = props.getProperty(prop_timeOut);
            if (tmpstr != null) {
                try {
                    _timeOut = Integer.parseInt(tmpstr);
                    // Every negative timeout is stored as -1, which MMapSession turns into no
                    // timeout.
                    if (_timeOut < 0) {
                        _timeOut = -1;
                    }
                } catch (NumberFormatException e) {
                    // ignore invalid parameter
                }
            }
        }

        // Set data directory
        String dirpath;
        
        dirpath = (props != null) ? props.getProperty("session-data-dir") : null;
        if (dirpath == null) {
            dirpath = "../SessionData/";
        }
        // A trailing slash is added so the path always ends with a separator, e.g. "data" becomes
        // "data/".
        if (!dirpath.endsWith("/")) {
            dirpath = dirpath + "/";
        }
        File dataDir = new File(dirpath);
        // A failed mkdirs is only logged; whether storage works is decided by the native side
        // below.
        if (!dataDir.isDirectory()) {
            if (!dataDir.mkdirs()) {
                LogUtil.logFailure(_res.getProp("session.MMapSessionManager.msg_DirCreateFailed", dirpath));
            } else {
                LogUtil.logInfo(_res.getProp("session.MMapSessionManager.msg_mmapDir", dirpath));
            }
        }

        
        // Set session context name
        String contextName = (props != null) ? props.getProperty("session-context-name") : null;
        if (contextName == null) {
            contextName = "default-mmapsessionmanager";
        }

        // Set the maxLocks
        int maxLocks = 0;
        // maxLocks stays 0 when absent or not an integer.
        String tmpstr = (props != null) ? props.getProperty("maxLocks") : null;
        if (tmpstr != null) {
            try {
                maxLocks = Integer.parseInt(tmpstr);
            } catch (NumberFormatException e) {
                // ignore and use default
                LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_maxLocksNotValid", new Integer(10)));
                maxLocks = 0;
            }

        }

        // Returns the handle every later native call uses, until close() sets it to 0.
        _nativePtr = _cppInit(dirpath, maxValueSize, _maxSessions, maxValuesPerSession, _timeOut, contextName,
                maxLocks);

        // check whether the native side could be set up
        _is_usable = _isSessionMangerUsable(_nativePtr);

        // The field cache is set up only on a usable native side; otherwise init throws and
        // _is_usable stays false.
        if (_is_usable) {
            _cacheSessionFieldReference();
            // Log initialization
            LogUtil.logInfo(_res.getProp("session.MMapSessionManager.msg_sessionMgrInit", new Integer(_maxSessions), new Integer(maxValuesPerSession), new Integer(maxValueSize), new Integer(_timeOut)));
        } else {
            throw new Exception(_res.getProp("session.MMapSessionManager.msg_createNativeFailed"));
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Create a new session with specified id.
     */
    public HttpSession createSession(String sessionId)
    //////////////////////////////////////////////////////////////////////////
    {
        return createSession(sessionId, null);
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Create a new session with specified id and attach the servlet context
     * to it.
     */
    
    public HttpSession createSession(String sessionId, ServletContext cx)
    //////////////////////////////////////////////////////////////////////////
    {
        // The real work happens when a session is constructed.
        // Returns null if the manager is unusable or the session can't be created.

        if (!_is_usable) {
            // Callers must handle null, both here and when no record could be made.
            return null;
        }

        MMapSession s = null;

        try {
            s = new MMapSession(sessionId, _timeOut, this, cx);
        } catch (NullPointerException e) {
            // The constructor throws NullPointerException when no native record can be made; this
            // is reported as the session limit being reached.
            LogUtil.logInfo(_res.getProp("session.MMapSessionManager.msg_TooManySessions", getMaxSession()));
            s = null;
        }

        if (s != null) {
            // Only created sessions enter the table.
            _sessions.put(sessionId, s);
        }
        // Fire the creation event
        fireSessionCreatedEvent(s);
        return s;
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Get the default timeout value in seconds for all sessions.
     */
    public int getDefaultTimeOut()
    //////////////////////////////////////////////////////////////////////////
    {
        return _timeOut;
    }

    /**
     * The destroyed event is fired after _deleteSession, whatever that returned.
     */
    public void deleteSession(HttpSession sess)
    //////////////////////////////////////////////////////////////////////////
    {
        _deleteSession(sess);
        fireSessionDestroyedEvent(sess);
    }

    // Deletes the session without firing the destroyed event.
    public boolean _deleteSession(HttpSession session)
    //////////////////////////////////////////////////////////////////////////
    {
        if ((session == null) || (!_is_usable)) {
            return false;
        }

        MMapSession s = null;

        try {
            // A session of another type is refused, not deleted.
            s = (MMapSession) session;
        } catch (ClassCastException e) {
            LogUtil.logWarning(_res.getProp("session.MMapSessionManager.msg_sessionType"));

            return false;
        }

        // cached copy
        String id = s.getIdWithoutExceptions();

        // The native record goes first; Java-side cleanup happens only when that succeeds,
        // otherwise the session stays in the table.
        boolean tmpRes = _destroySession(_nativePtr, id, s.getLocation());

        if (tmpRes) {
            // Unbinds values and fires removal events before the id leaves the table.
            s.removeAllObjects();
            _sessions.remove(id);

        } else {
            return false;
        }

        return true;

    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Get an existing session with specified id.
     */

    public HttpSession getSession(String sessionId)
    //////////////////////////////////////////////////////////////////////////
    {
        return getSession(sessionId, null);
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Get an existing session with specified id.
     */
    public HttpSession getSession(String sessionId, ServletContext cx)
    //////////////////////////////////////////////////////////////////////////
    {
        if (!_is_usable) {
            return null;
        }

        MMapSession s = null;

        // A cached session is reused, but its data is still reloaded below.
        s = (MMapSession) _sessions.get(sessionId);

        if (s == null) {

            try {
                // writeIfNew false only attaches to an existing native record; a missing one
                // yields no session.
                s = new MMapSession(sessionId, _timeOut, this, cx, false);
            } catch (NullPointerException e) {
                // ignore and do nothing
                s = null;
            }

            // put session
            if (s != null) {
                _sessions.put(sessionId, s);
            }
        }

        if (s != null) {
            try {
                // Every lookup reloads from native storage, so the table reflects the last save.
                s.loadSessionData();
            } catch (IllegalStateException e) {
                // session could not be loaded
                deleteSession(s);
                // A session that cannot load, such as one already invalid, is deleted and reported
                // as absent.
                s = null;
            }
        }

        return s;
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Sweeps all sessions. Each session that is invalid or timed out and
     * not in use is deleted.
     */
    public void reaper()
    ////////////////////////////////////////////////////////////////////////////
    {

        if (!_is_usable) {
            return;
        }

        // ----- LOGGING VARS
        ServletContext cx = null;
        int liveSessionsCount = 0;
        int invalidSessionsCount = 0;
        // One timestamp for the whole sweep, so every session is judged against the same time.
        long currentTime = System.currentTimeMillis();

        Enumeration sessionEnum = _sessions.elements();
        if (sessionEnum != null) {
            while (sessionEnum.hasMoreElements()) {
                MMapSession mmapSession = (MMapSession) sessionEnum.nextElement();
                if (mmapSession.isInvalid(currentTime)) {
                    if (cx == null) {
                        // The first invalid session's context serves only as a label in the log
                        // line.
                        cx = mmapSession.getServletContext();
                    }
                    // Session is Invalid, let's see if we can delete it
                    if (!mmapSession.isInUse()) {
                        // An invalid session still in use is counted neither live nor reaped and
                        // is retried on the next sweep.
                        if (_deleteSession(mmapSession)) {
                            ++_reapCount;
                            ++invalidSessionsCount;
                        }
                    }
                } else {
                    ++liveSessionsCount;
                }
            }
        }

        // Statistics are logged only when this sweep deleted something.
        if (invalidSessionsCount > 0) {
            String cxName;
            if (cx != null) {
                cxName = cx.toString();
            } else {
                cxName = "";
            }
            int liveFormLoginSessions = 0;
            // The form-login count equals the live count when such sessions are handled, else 0.
            if (getHandleFormLoginSessions()) {
                liveFormLoginSessions = liveSessionsCount;
            }
            LogUtil.logInfo("MMAP session reaper stats: " + cxName + " number of live sessions = " + liveSessionsCount
                    + ", number of sessions expired/total = " + invalidSessionsCount + "/" + _reapCount
                    + ", number of live form-login sessions = " + liveFormLoginSessions);
        }

    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Get the maximum allowed concurrent sessions.
     */
    public int getMaxSession()
    //////////////////////////////////////////////////////////////////////////
    {
        return _maxSessions;
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Get the current number of sessions known to this manager.
     */
    public int getSessionCount()
    //////////////////////////////////////////////////////////////////////////
    {
        return _sessions.size();
    }

    //////////////////////////////////////////////////////////////////////////
    /**
     * Get the number of total sessions removed by the Reaper.
     */
    public int getSessionReapCount()
    //////////////////////////////////////////////////////////////////////////
    {
        return _reapCount;
    }

    public void close() {
        // release the native session manager once
        synchronized (this) {
            // The base close runs before the native manager is released.
            super.close();
            // A zero handle marks the manager as closed; a second close only logs.
            if (_nativePtr != 0) {
                _cppDestroy(_nativePtr);
                _nativePtr = 0;
            } else {
                LogUtil.logFailure(_res.getProp("session.MMapSessionManager.msg_alreadyClosed"));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Protected
    //////////////////////////////////////////////////////////////////////////
    protected long getNativePtr()
    //////////////////////////////////////////////////////////////////////////
    {
        return _nativePtr;
    }

    private int nativeReap() {
        return _run_C_side_reaper(_nativePtr);
    }

    // Saves the session data back to native storage
    public void update(HttpSession session) {
        // saveSessionData logs its own failure before throwing, so the exception is dropped here.
        try {
            ((MMapSession) session).saveSessionData();
        } catch (Exception e) {
        }
        return;
    }

    //////////////////////////////////////////////////////////////////////////
    // PRIVATE DATA
    //////////////////////////////////////////////////////////////////////////
    private boolean _initialized = false;
    private boolean _is_usable = false;


    private static ResUtil _res = ResUtil.getDefaultResUtil();

    private long _nativePtr = 0;

    // Default timeout in seconds for newly-created sessions.
    private int _timeOut = 0;

    /**
     * Session limit passed to the native side and shown in the too-many-sessions message.
     */
    private int _maxSessions = 0;

    // The number of sessions deleted by the reaper.
    private int _reapCount = 0;

    // A table of all known sessions of form <id, MMapSession>
    protected Hashtable _sessions = new Hashtable();

    ///////////////////////////
    // Data
    public static final String prop_timeOut = "timeOut";

    public static final String prop_maxSessions = "maxSessions";

    public static final String prop_maxValueSize = "maxValueSize";

    public static final String prop_maxValuesPerSession = "maxValuesPerSession";

    ///////////////////////////
    // Private natives
    private native long _cppInit(String data_dir, int maxDataSize, int maxNumberItems, int numberItemsHint,
            int timeoutInSecs, String storageName, int maxLocks);

    private native void _cppDestroy(long ptr);

    private native boolean _isSessionMangerUsable(long ptr);

    private native boolean _isValidSession(long nativePtr, String idBytes);

    private native boolean _destroySession(long ptr, String idBytes, long location);

    private native int _run_C_side_reaper(long ptr);

    private native void _cacheSessionFieldReference();

}
