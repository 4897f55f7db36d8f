package com.belrovio.server.http.session;

import java.util.Properties;

/*
 * The base class for all session data stores.
 *
 * A session data store is responsible for storing/loading session data.
 */
@SuppressWarnings("unchecked")
public abstract class SessionDataStore {

    /**
     * Null until set by the constructor or by setManager.
     */
    protected IWSHttpSessionManager _sessionMgr;

    /**
     * The name of the servlet classloader attribute for this servlet context
     */
    public static final String IWS_SERVLET_CLASSLOADER = "com.belrovio.server.http.servlet.classloader";

    /**
     * Constructor.
     */
    public SessionDataStore(IWSHttpSessionManager mgr) {
        _sessionMgr = mgr;
    }

    /**
     * The no-argument form leaves the manager null; setManager supplies it later.
     */
    public SessionDataStore() {
        _sessionMgr = null;
    }

    /**
     * Initialize
     */
    public abstract boolean init(Properties props);

    /**
     * Load a session.
     *
     * @param session the session to load
     */
    public abstract IWSHttpSession load(IWSHttpSession session);

    /**
     * Save a session.
     */
    public abstract boolean save(IWSHttpSession session);

    /**
     * Delete the session.
     *
     * @param sess the session to be deleted
     */
    public abstract boolean remove(IWSHttpSession sess);

    /**
     * Lets the data store get rid of timed out sessions; does nothing by default.
     */
    public void reap(long now) {
    }

    /**
     * Set the session manager for which this particular data store is operating.
     */
    protected final void setManager(IWSHttpSessionManager manager) {
        // Final, so subclasses cannot change how the manager is attached.
        _sessionMgr = manager;
    }
}
