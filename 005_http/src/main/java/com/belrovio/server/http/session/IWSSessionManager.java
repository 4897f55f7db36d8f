package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * The default session manager. Sessions (<code>IWSHttpSession</code>) live in memory;
 * when a session data store is configured they are also saved to it at the end of
 * each request and on close, and a session not in memory is read back from it.
 *
 * <p>Configuration:
 * <ul>
 * <li>maxSessions - maximum number of sessions at a time (1000)
 * <li>timeOut - default session time-out in seconds (1800); negative: never
 * <li>reapInterval - seconds between two runs of the reaper (see SessionReaper)
 * <li>maxLocks - number of locks the session ids share (10)
 * <li>session-data-store - class name of the data store, e.g.
 *     com.belrovio.server.http.session.FileStore; none: sessions are not persisted
 * <li>session-data-dir - directory of the FileStore
 * </ul>
 */
public class IWSSessionManager extends IWSHttpSessionManager {

    // A table of all sessions in memory, <id, IWSHttpSession>
    private Hashtable _sessions = new Hashtable();

    private int _maxSessions = 1000;

    // Default time out value in seconds.
    private int _timeOut = 1800;

    // null if sessions are not persisted
    private SessionDataStore _store = null;

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    private static final String prop_maxSessions = "maxSessions";
    private static final String prop_timeOut = "timeOut";
    private static final String prop_maxLocks = "maxLocks";
    private static final String prop_dataStore = "session-data-store";

    public IWSSessionManager() {
    }

    public void init(Properties props) {
        String v;
        String storeClass = null;
        int maxLocks = 10;

        if (props != null) {
            v = props.getProperty(prop_maxSessions);
            if (v != null) {
                try {
                    // The value has no range check; 0 or a negative number makes createSession()
                    // refuse every session.
                    _maxSessions = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_maxSessionsNotValid", v));
                }
            }
            v = props.getProperty(prop_timeOut);
            if (v != null) {
                try {
                    _timeOut = Integer.parseInt(v);
                    // Every negative time-out becomes -1, meaning the session never times out.
                    if (_timeOut < 0)
                        _timeOut = -1;
                } catch (NumberFormatException e) {
                    LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_timeoutNotValid", v));
                }
            }
            v = props.getProperty(prop_maxLocks);
            if (v != null) {
                try {
                    maxLocks = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    // An unparsable value counts as 0, so it gets the same warning and the default
                    // of 10.
                    maxLocks = 0;
                }
                if (maxLocks < 1) {
                    LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_maxLocksNotValid", new Integer(10)));
                    maxLocks = 10;
                }
            }
            storeClass = props.getProperty(prop_dataStore);
        }
        // This always runs, with or without properties, so the lock array matches maxLocks before
        // the store first uses it.
        setMaxLocks(maxLocks);

        if (storeClass != null) {
            try {
                SessionDataStore store = (SessionDataStore) Class.forName(storeClass).newInstance();
                // The store gets its manager before init() runs.
                store.setManager(this);
                // the store logs why it cannot be used
                if (store.init(props))
                    _store = store;
            } catch (Exception e) {
                // Any failure here leaves _store null, so sessions live only in memory.
                LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_dataStoreNotValid", storeClass, e));
            }
        }
        LogUtil.logInfo(_res.getProp("session.IWSSessionManager.msg_sessionManagerInit",
                new Integer(_maxSessions), new Integer(_timeOut),
                (_store != null) ? storeClass : "-"));
    }

    public HttpSession createSession(String id) {
        return createSession(id, null);
    }

    public HttpSession createSession(String id, ServletContext context) {
        // If sessions full, refuse the new one
        if (_sessions.size() >= _maxSessions) {
            LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_limitReached", _maxSessions));
            // Callers must handle null when the limit is reached.
            return null;
        }
        IWSHttpSession session = new IWSHttpSession(id, _timeOut, this, context);
        session.setNew();
        _sessions.put(id, session);
        // Listeners hear of the session only after it is in the table.
        fireSessionCreatedEvent(session);
        return session;
    }

    public HttpSession getSession(String id) {
        return getSession(id, null);
    }

    /**
     * Returns the session with this id, from memory or else from the store;
     * null if there is none or it has timed out.
     */
    public HttpSession getSession(String id, ServletContext context) {
        if (id == null)
            return null;
        IWSHttpSession session = (IWSHttpSession) _sessions.get(id);
        if (session == null && _store != null) {
            // Stored data is locked under the mangled id, the same key that update(),
            // deleteSession() and close() use.
            String mangledId = IWSHttpSession.getMangledString(id);
            lock(mangledId);
            try {
                // The lookup is repeated under the lock because another thread may have loaded the
                // same session meanwhile; without it, two copies could enter the table.
                session = (IWSHttpSession) _sessions.get(id);
                if (session == null) {
                    // the store looks the session up by the id and context of this one
                    session = _store.load(new IWSHttpSession(id, _timeOut, this, context));
                    if (session != null) {
                        // A session read from the store is bound to this manager and context
                        // before it is shared.
                        session.setIWSContext(this, context);
                        _sessions.put(id, session);
                    }
                }
            } finally {
                unlock(mangledId);
            }
        }
        if (session == null)
            return null;
        // A timed-out session found on access is deleted now rather than waiting for the reaper.
        if (session.isInvalid(System.currentTimeMillis())) {
            deleteSession(session);
            return null;
        }
        session.unsetNew();
        session.updateAccessTime();
        return session;
    }

    /**
     * Called when the request is done: the access time is noted and the
     * session saved to the store.
     */
    public void update(HttpSession s) {
        if (!(s instanceof IWSHttpSession))
            return;
        IWSHttpSession session = (IWSHttpSession) s;
        // an invalidated session must not be stored again
        if (!session.isValid())
            return;
        // The access time is noted even when there is no store.
        session.updateAccessTime();
        if (_store != null) {
            String mangledId = session.getMangledId();
            lock(mangledId);
            try {
                _store.save(session);
            } finally {
                unlock(mangledId);
            }
        }
    }

    public void deleteSession(HttpSession s) {
        if (s == null)
            return;
        if (!(s instanceof IWSHttpSession)) {
            LogUtil.logWarning(_res.getProp("session.IWSSessionManager.msg_sessionType"));
            return;
        }
        IWSHttpSession session = (IWSHttpSession) s;
        // If dropSession() returns false, another caller already deleted the session, so the
        // listeners and the store are not asked twice.
        if (!dropSession(session))
            return;
        if (_store != null) {
            String mangledId = session.getMangledId();
            lock(mangledId);
            try {
                _store.remove(session);
            } finally {
                unlock(mangledId);
            }
        }
    }

    // Removes the session from memory, notifies the listeners and unbinds its
    // values; false if it was not in memory (already deleted).
    private boolean dropSession(IWSHttpSession session) {
        if (_sessions.remove(session.getId()) == null)
            return false;
        fireSessionDestroyedEvent(session);
        session.removeAllObjects();
        return true;
    }

    /**
     * Deletes every session that has timed out, then lets the store remove
     * the stored sessions that have timed out.
     */
    public void reaper() {
        long now = System.currentTimeMillis();
        // Enumerations from a Hashtable are not fail-fast, so the deleteSession() calls that
        // remove entries during this loop do not throw.
        Enumeration e = _sessions.elements();
        while (e.hasMoreElements()) {
            IWSHttpSession session = (IWSHttpSession) e.nextElement();
            if (session.isInvalid(now))
                deleteSession(session);
        }
        // Memory is reaped first; the store then calls reaped() back for the sessions it removes.
        if (_store != null)
            _store.reap(now);
    }

    /**
     * The store has removed a timed out session (by mangled id): its copy in
     * memory, if any, is over too.
     */
    public void reaped(String id) {
        Enumeration e = _sessions.elements();
        while (e.hasMoreElements()) {
            IWSHttpSession session = (IWSHttpSession) e.nextElement();
            // Ids are compared in the mangled form the store uses. This scans every session and
            // stops at the first match.
            if (id.equals(session.getMangledId())) {
                dropSession(session);
                break;
            }
        }
    }

    /**
     * Stops the reaper; with a store, the live sessions are saved to it so
     * that they can be read back later (for instance by the manager of the
     * reloaded web application).
     */
    public void close() {
        super.close();
        long now = System.currentTimeMillis();
        Enumeration e = _sessions.elements();
        while (e.hasMoreElements()) {
            IWSHttpSession session = (IWSHttpSession) e.nextElement();
            // Timed-out sessions are not saved, but every session is closed either way.
            if (_store != null && !session.isInvalid(now)) {
                String mangledId = session.getMangledId();
                lock(mangledId);
                try {
                    _store.save(session);
                } finally {
                    unlock(mangledId);
                }
            }
            session.close();
        }
        _sessions.clear();
    }

    public int getDefaultTimeOut() {
        return _timeOut;
    }

    protected boolean hasPersistence() {
        return (_store != null);
    }

    // >>>> Statistics
    public int getMaxSession() {
        return _maxSessions;
    }

    public int getSessionCount() {
        return _sessions.size();
    }
}
