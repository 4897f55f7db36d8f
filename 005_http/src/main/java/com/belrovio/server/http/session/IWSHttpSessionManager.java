package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.SrvUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The base class of every session manager. A manager is created by class name,
 * initialized with its properties and given a <code>SessionReaper</code>; the web
 * application hands it its session listeners, which this class notifies.
 */
public abstract class IWSHttpSessionManager {

    /**
     * One context object serves every manager instance; getContext() always returns it.
     */
    private static NSHttpSessionContext _ctx = new NSHttpSessionContext();

    private SessionReaper _reaper = null;

    // HttpSessionListener and HttpSessionAttributeListener instances
    private List _sessionListeners = null;
    private List _sessionAttributeListeners = null;

    // true for the form-login session manager of a virtual server
    private boolean _handleFormLoginSessions = false;

    // locks that session ids hash onto, taken by lock()/unlock()
    private boolean _locks[] = new boolean[10];

    public abstract void init(Properties props) throws Exception;

    public abstract HttpSession createSession(String id);

    public abstract HttpSession getSession(String id);

    public abstract void deleteSession(HttpSession session);

    public abstract int getDefaultTimeOut();

    public abstract void reaper();

    /**
     * Starts the thread that calls reaper() every reapInterval seconds.
     */
    public void startReaper(Properties props) {
        // Only the first call creates a reaper, so later calls keep the running one and ignore
        // their properties.
        if (_reaper == null)
            _reaper = new SessionReaper(props, this);
    }

    /**
     * Stops the reaper; called when the server or the web application goes away.
     */
    public void close() {
        // The field is cleared before shutdown(), so a second close() finds no reaper and does
        // nothing.
        SessionReaper reaper = _reaper;
        _reaper = null;
        if (reaper != null)
            reaper.shutdown();
    }

    /**
     * Create a new session for the given context; managers whose sessions
     * do not keep a context ignore it.
     */
    public HttpSession createSession(String id, ServletContext context) {
        return createSession(id);
    }

    public HttpSession getSession(String id, ServletContext context) {
        return getSession(id);
    }

    /**
     * Called when the request that used the session is done.
     */
    public void update(HttpSession session) {
        return;
    }

    public String generateSID() {
        return SrvUtil.generateSID();
    }

    public NSHttpSessionContext getContext() {
        return _ctx;
    }

    public int getMaxSession() {
        return 0;
    }

    public int getSessionCount() {
        return 0;
    }

    /**
     * @return true if the sessions' values are stored, so must be Serializable
     */
    protected boolean hasPersistence() {
        return false;
    }

    // >>>> Listeners

    public void setSessionListeners(List listeners) {
        _sessionListeners = listeners;
    }

    public void setSessionAttributeListeners(List listeners) {
        _sessionAttributeListeners = listeners;
    }

    public boolean hasSessionAttributeListeners() {
        return (_sessionAttributeListeners != null);
    }

    private void _fireSessionLifecycleEvent(HttpSession session, boolean creationEvent) {
        // The field is read once, so a list swapped in by setSessionListeners() during the loop
        // does not change this run. A null session fires nothing.
        List listener = _sessionListeners;
        if (listener == null || session == null) return;

        HttpSessionEvent se = new HttpSessionEvent(session);
        int size = listener.size();
        for (int i = 0; i < size; i++) {
            if (creationEvent)
                ((HttpSessionListener) listener.get(i)).sessionCreated(se);
            else
                ((HttpSessionListener) listener.get(i)).sessionDestroyed(se);
        }
    }

    public void fireSessionCreatedEvent(HttpSession session) {
        _fireSessionLifecycleEvent(session, true);
    }

    public void fireSessionDestroyedEvent(HttpSession session) {
        _fireSessionLifecycleEvent(session, false);
    }

    public void fireSessionSetAttributeEvent(HttpSession session, String name, Object value, Object previous) {
        List listener = _sessionAttributeListeners;
        if (listener == null) return;

        // a non-null previous value means the attribute was replaced
        boolean replacedAttr = (previous != null);
        // On a replace the event carries the old value, as the Servlet API defines for
        // attributeReplaced; on an add it carries the new value.
        HttpSessionBindingEvent be =
            new HttpSessionBindingEvent(session, name, replacedAttr ? previous : value);
        int size = listener.size();
        for (int i = 0; i < size; i++) {
            if (replacedAttr)
                ((HttpSessionAttributeListener) listener.get(i)).attributeReplaced(be);
            else
                ((HttpSessionAttributeListener) listener.get(i)).attributeAdded(be);
        }
    }

    public void fireSessionRemoveAttributeEvent(HttpSession session, String name, Object value) {
        List listener = _sessionAttributeListeners;
        if (listener == null) return;

        HttpSessionBindingEvent be = new HttpSessionBindingEvent(session, name, value);
        int size = listener.size();
        for (int i = 0; i < size; i++) {
            ((HttpSessionAttributeListener) listener.get(i)).attributeRemoved(be);
        }
    }

    /**
     * Tells the session's values that listen for it that the session was
     * activated (read from a store) or is about to be passivated (written).
     */
    public void fireSessionActivationListenerEvent(Iterator values, HttpSession session, boolean activated) {
        HttpSessionEvent se = null;
        while (values.hasNext()) {
            Object value = values.next();
            if (value instanceof HttpSessionActivationListener) {
                // The event is created only when some value listens, and then only once for all of
                // them.
                if (se == null)
                    se = new HttpSessionEvent(session);
                if (activated)
                    ((HttpSessionActivationListener) value).sessionDidActivate(se);
                else
                    ((HttpSessionActivationListener) value).sessionWillPassivate(se);
            }
        }
    }

    // >>>> Form login

    public void setHandleFormLoginSessions(boolean handle) {
        _handleFormLoginSessions = handle;
    }

    public boolean getHandleFormLoginSessions() {
        return _handleFormLoginSessions;
    }

    // >>>> Locks, taken around the stored data of one session

    /**
     * Sets the number of locks the session ids share.
     */
    protected final void setMaxLocks(int maxLocks) {
        // maxLocks must be at least 1, because lockIndex() takes the remainder by the array
        // length. Call this before any lock is held: lock() and unlock() each read the array on
        // their own, so a lock taken on the old array is not freed on the new one.
        _locks = new boolean[maxLocks];
    }

    private static int lockIndex(boolean locks[], String id) {
        // The mask clears the sign bit so that a negative hash gives an index in range. For
        // example, hash -7 becomes 2147483641, and 2147483641 % 10 = 1. Ids with equal indexes
        // share one lock, so a thread must not hold two ids' locks at once.
        return (id.hashCode() & 0x7fffffff) % locks.length;
    }

    /**
     * Waits until the lock of this session id is free, then takes it.
     * Locks are not reentrant: a thread must unlock before it locks again.
     */
    public void lock(String id) {
        boolean locks[] = _locks;
        int n = lockIndex(locks, id);
        synchronized (locks) {
            // One monitor serves every index and notifyAll() wakes all waiters, so each waiter
            // re-checks its own slot.
            while (locks[n]) {
                try {
                    // An interrupt does not end the wait; the loop keeps waiting for the slot.
                    locks.wait();
                } catch (InterruptedException e) {
                }
            }
            locks[n] = true;
        }
    }

    public void unlock(String id) {
        boolean locks[] = _locks;
        synchronized (locks) {
            locks[lockIndex(locks, id)] = false;
            // notifyAll() is used because waiters for other indexes share this monitor; notify()
            // could wake only one of them and leave this slot's waiter asleep.
            locks.notifyAll();
        }
    }

    /**
     * Called by a session data store after it removed the stored data of a
     * timed out session (id as the store names it). This manager keeps no
     * sessions of its own; managers that do drop theirs.
     */
    public void reaped(String id) {
        // The message is built only when tracing is on.
        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "Session reaped from store: " + id);
    }
}
