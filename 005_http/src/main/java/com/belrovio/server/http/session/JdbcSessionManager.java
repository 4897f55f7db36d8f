package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.misc.ResourcePool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * JdbcSessionManager manages client sessions using a JDBC datasource,
 * JDBC-enabled database.
 *
 * The JDBC driver class and the database URL are configurable
 * through the "provider" and "url" properties.
 */
public class JdbcSessionManager extends NSHttpSessionManager {
    /**
     * Static, so every manager instance returns the same context from getContext().
     */
    private static NSHttpSessionContext    _ctx = new NSHttpSessionContext();
    /**
     * The default is 1800 seconds, which is 30 minutes.
     */
    private int  _timeOut  = 1800; /* in seconds */
    private static ResUtil _res =  ResUtil.getDefaultResUtil() ;

    // Instance specific resources.
    private Connection _connection;

    //
    // Configuration properties of JdbcSessionManager
    //
    private static final String prop_timeOut = "timeOut";
    private static final String prop_jdbcDriver = "provider";
    private static final String prop_jdbcUrl = "url";
    private static final String prop_tableName = "table";
    private static final String prop_username = "username";
    private static final String prop_password = "password";
    private static final String prop_reaperActive = "reaperActive";
    private static final String prop_accessTimeCol = "accessTimeColumn";
    private static final String prop_sessionIdCol = "sessionIdColumn";
    private static final String prop_valueCol = "valueColumn";
    private static final String prop_lookupPool = "lookupPool";
    private static final String prop_insertPool = "insertPool";
    private static final String prop_updatePool = "updatePool";
    private static final String prop_deletePool = "deletePool";

    private int _lookupPoolSize = 4;
    private int _insertPoolSize = 4;
    private int _updatePoolSize = 4;
    private int _deletePoolSize = 2;

    private String _username = null;
    private String _password = null;

    // This is a JDBC-ODBC bridge driver from Sun.
    private String  _jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
    private String  _jdbcUrl    = "jdbc:odbc:LocalServer";

    // Dynamic SQL statements pool (useful for enterprise installation).
    //
    // <pool>.acquireStatement ()
    // <pool>.release (PreparedStatement);
    //
    private StatementsPool _stmt_lookup;
    private StatementsPool _stmt_insert;
    private StatementsPool _stmt_update;
    private StatementsPool _stmt_delete;
    private PreparedStatement _stmt_reaper;

    //
    // Default session table and column names.
    //
    private String _table 		= "sessions";
    private String _accessTimeCol	= "AccessTime";
    private String _sessionIdCol	= "SessionID";
    private String _valueCol	= "Value";

    private boolean _initialized = false;

    private boolean _reaper_active = true;

    public void init(Properties props) {
        if (props != null) {
            String str = null;
            int pool = 0;

            // Get session timeout.
            str = props.getProperty(prop_timeOut);
            if (str != null) 
                {
                try
                    {
                        _timeOut = Integer.parseInt(str); /* in seconds */
                        // Every negative value is folded to -1. reaper() returns early for any
                        // negative timeout, so such sessions are never deleted by age.
                        if (_timeOut < 0) // a negative timeout means the session never times out
                            _timeOut = -1;
                    }
                catch (NumberFormatException e)
                    {
                        LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_timeoutNotValid", str));
                    }
                }

            // Look for size of each pool.
            str = props.getProperty(prop_lookupPool);
            if (str != null) 
                {
                try 
                    {
                        pool = Integer.parseInt(str);
                        // Accepted pool sizes are 1 to 100. An out-of-range or unparsable value is
                        // logged and the default is kept.
                        if ((pool < 1) || (pool > 100))
                            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_lookupPool));
                        else
                            _lookupPoolSize = pool;
                    }
                catch (NumberFormatException e)
                    {
                        LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_lookupPool));
                    }
                }

            str = props.getProperty(prop_updatePool);
            if (str != null) 
                {
                try
                    {
                        pool = Integer.parseInt(str);
                        if ((pool < 1) || (pool > 100))
                            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_updatePool));
                        else
                            _updatePoolSize = pool;
                    }
                catch (NumberFormatException e)
                    {
                        LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_updatePool));
                    }
                }

            str = props.getProperty(prop_insertPool);
            if (str != null)
                {
                try
                    {
                        pool = Integer.parseInt(str);
                        if ((pool < 1) || (pool > 100))
                            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_insertPool));
                        else
                            _insertPoolSize = pool;
                    }
                catch (NumberFormatException e) 
                    {
                        LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_insertPool));
                    }
                }

            str = props.getProperty(prop_deletePool);
            if (str != null)
                {
                try
                    {
                        pool = Integer.parseInt(str);
                        if ((pool < 1) || (pool > 100))
                            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_deletePool));
                        else
                            _deletePoolSize = pool;
                    }
                catch (NumberFormatException e)
                    {
                        LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_poolNotValid", prop_deletePool));
                    }
                }

            // Determine which JDBC driver to use for JDBC connection.
            str = props.getProperty(prop_jdbcDriver);
            if (str != null) 
                _jdbcDriver = str;

            // Determine which database to use for storing session info.
            str = props.getProperty(prop_jdbcUrl);
            if (str != null) 
                _jdbcUrl = str;

            // Determine UID and password for accessing JDBC database
            _username = props.getProperty(prop_username);
            _password = props.getProperty(prop_password);

            // Determine other session storage table/columns.
            str = props.getProperty(prop_tableName);
            if (str != null) 
                _table = str;
            
            str = props.getProperty(prop_accessTimeCol);
            if (str != null) 
                _accessTimeCol = str;

            str = props.getProperty(prop_sessionIdCol);
            if (str != null) 
                _sessionIdCol = str;

            str = props.getProperty(prop_valueCol);
            if (str != null) 
                _valueCol = str;

            str = props.getProperty(prop_reaperActive);
            if (str != null) 
                _reaper_active = (java.lang.Boolean.valueOf(str)).booleanValue();

        } /*props is null */
        // This also runs when props is null, using the defaults. Any failure leaves _initialized
        // false. After that, createSession and getSession return null, and update, deleteSession
        // and reaper do nothing.
        try
        {
            // Allocate JDBC objects required to use JDBC
            Class.forName(_jdbcDriver);

            // Make sure we can establish a low level connection.
            _connection = DriverManager.getConnection(_jdbcUrl, _username, _password);
            // Each statement commits on its own. No method here groups several statements into one
            // transaction.
            _connection.setAutoCommit(true);

            // Set up pools of dynamic SQL statements.
            _stmt_lookup = new StatementsPool(this, _lookupPoolSize, 
                                              "SELECT " + _valueCol + 
                                              " FROM " + _table + 
                                              " WHERE " + _sessionIdCol + 
                                              " = ?");

            _stmt_delete = new StatementsPool(this, _deletePoolSize, 
                                              "DELETE FROM " + _table + 
                                              " WHERE " + _sessionIdCol + 
                                              " = ?");

            _stmt_update = new StatementsPool(this, _updatePoolSize, 
                                              "UPDATE " + _table + 
                                              " SET " + _accessTimeCol + " = ?, " + _valueCol + " = ?" +
                                              " WHERE " + _sessionIdCol + " = ?");

            _stmt_insert = new StatementsPool(this, _insertPoolSize, 
                                              "INSERT INTO " + _table +
                                              " (" + _sessionIdCol + "," + _accessTimeCol + "," + _valueCol + ")" +
                                              " VALUES" + " (?,?,?)");

            // Context sessions (ids starting with this prefix) are never reaped.
            _stmt_reaper = _connection.prepareStatement(
                "DELETE FROM " + _table + 
                " WHERE " + _accessTimeCol + " <= ? AND (" +
                  _sessionIdCol + " NOT LIKE '" +
                  "NSContextSession1.0" + "%')");
            // Set only after every pool and the reaper statement have been prepared, so the flag
            // means all statements exist.
            _initialized = true;

            LogUtil.logInfo(_res.getProp("session.JdbcSessionManager.msg_jdbcSessionManagerInit", 
                                         new Integer(_timeOut), _jdbcUrl, _jdbcDriver));
        } 
        catch (Exception e) 
        {
            LogUtil.logFailure(_res.getProp("session.JdbcSessionManager.msg_jdbcSessionManagerFailed", e));
        }
    }

    /**
     * Creates session id and returns HttpSession object.
     * @param id	original id.
     * @return 		HttpSession object
     */
    public HttpSession createSession(String id) {
        // Make sure we initialized okay
        if (!_initialized) {
            return null;
        }

        JdbcSession new_session = new JdbcSession(id, _timeOut, this, null, _res);
        new_session.setNew();

        PreparedStatement stmt = null;
        try {
            // Insert new session database record.
            int lastAccessTime = (int)(new_session.getLastAccessedTime()/60000);
            stmt = _stmt_insert.acquireStatement();
            stmt.setString(1, id);
            stmt.setInt(2, lastAccessTime);
            stmt.setBytes(3, storeObject(new_session.pack()));
            int cnt = stmt.executeUpdate();
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "JdbcSessionManager.createSession (): id = " + id +
                              ", executeUpdate = " + cnt);
            }

            // If no row was inserted, a session with the same id
            // already exists; use the stored one instead.
            if (cnt == 0) {
                // Session exists ! Return newly referenced session.
                new_session = (JdbcSession)getSession(id);
            }
        }
        catch (SQLException e) {
            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_exceptionThrown", "createSession ()", 
                                            id, e));
        } finally {
            // In case an execution fails, return the referenced statement right away.
            if (stmt != null)
                _stmt_insert.release(stmt);
        }

        /*
         * Notify session listeners of the session created event.
         */
        fireSessionCreatedEvent(new_session);
        return new_session;
    }

    /**
     * Returns the default timeout (in seconds).
     * @return Timeout.
     */
    public int getDefaultTimeOut() {
        return _timeOut;
    }

    /**
     * Deletes the session's record from the database.
     * @param session	session to delete.
     */
    public void deleteSession(HttpSession session) {
        if (_initialized) {
            if (session != null) {
                // The delete is keyed by this id, the same one update() writes under.
                String id_wo_ex = ((JdbcSession)session).getIdWithoutExceptions();

                PreparedStatement stmt = null;
                try {
                    // Delete appropriate session database records.
                    stmt = _stmt_delete.acquireStatement();
                    stmt.setString(1, id_wo_ex);
                    int cnt = stmt.executeUpdate();
                    if (LogUtil.enableTrace) {
                        LogUtil.TRACE(5, "JdbcSessionManager.deleteSession(): id = " + id_wo_ex +
                                      ", executeUpdate = " + cnt);
                    }
                } catch (SQLException e) {
                    LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_exceptionThrown", 
                                                    "deleteSession ()", id_wo_ex, e));
                } finally {
                    if (stmt != null)
                        _stmt_delete.release(stmt);
                }

                /*
                 * Notify session listeners.
                 */
                fireSessionDestroyedEvent(session);
            }
        }
    }
    
    /**
     * Returns the HttpSession for the ID.
     * @param id session ID.
     * @return HttpSession.
     */
    public HttpSession getSession(String id) {
        JdbcSession session = null;

        // Null is returned for no initialization, a null id, no matching row, a NULL value column,
        // or an SQL error.
        if ((!_initialized) || (id == null))
            return session;

        PreparedStatement stmt = null;
        try {
            // Execute lookup SQL statement.
            stmt = _stmt_lookup.acquireStatement();

            stmt.setString(1, id);
            ResultSet rc = stmt.executeQuery();

            // Only the first record found is used.
            if (rc.next()) {
                byte [] blob = rc.getBytes(1);
                if (blob != null) {
                    // If the blob cannot be deserialized, unpackObject yields null and the session
                    // is still built with null state.
                    session = new JdbcSession(id, _timeOut, this, unpackObject(blob), _res);
                    session.unsetNew();
                }
            }

            // Close result set object.
            rc.close();
        } catch (SQLException e) {
            session = null;
            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_exceptionThrown", "getSession()", id, e));
        } finally {
            if (stmt != null)
                _stmt_lookup.release(stmt);
        }

        return session;
    }

    public NSHttpSessionContext getContext() {
        return _ctx;
    }

    /**
     * This method is called by the reaper monitor thread every so often
     * to check for amy sessions that have expired but NOT invalidated.
     * For those, you must reap explicitly.
     */
    public synchronized void reaper() {
        // Check whether we should start reaping at all or not.
        if ((!_initialized) || (!_reaper_active))
            return;

        // A negative timeout means sessions never expire.
        if (_timeOut < 0)
            return;

        try {
            // Delete session entries which have expired.
            // Access times are stored in minutes; compute in long to avoid overflow.
            long n = 1000;
            // Access times are stored as whole minutes, so the cutoff is converted the same way.
            // Because n is a long, n * _timeOut is computed in long and cannot overflow int for
            // large timeouts. Example: with a timeout of 1800 s the cutoff is (now - 1,800,000 ms)
            // / 60,000, which is the current minute minus 30. Rows at or before that minute are
            // deleted.
            int las = (int)((System.currentTimeMillis() - (n * _timeOut))/(60 * n));
            _stmt_reaper.setInt(1, las);
            
            int cnt = _stmt_reaper.executeUpdate();
            if (cnt > 0)
                LogUtil.logInfo(_res.getProp("session.JdbcSessionManager.msg_sessionsReaped", new Integer(cnt)));

        } catch (SQLException e) {
            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_exceptionThrown", "reaper()", "none", e));
        }
    }

    /**
     * Update session. For JDBC session, the commit operation updates a session in a database.
     *
     * @param session 	HttpSession.
     */
    public void update(HttpSession session) {
        // Make sure we managed to initialize everything.
        if (!_initialized) {
            return;
        }

        // The session must be a JdbcSession, or this cast throws ClassCastException.
        JdbcSession jdbcSession = (JdbcSession)session;

        // The session is marked not new before it is packed and stored.
        jdbcSession.unsetNew();

        // Try to perform update SQL and if that fails, simply insert the row.
        // Just as in createSession (), this method has to deal with 
        // potential problems related to concurrent DB access (aka different front-end threads).
        int las = (int)(System.currentTimeMillis()/60000);
        byte [] blob = storeObject(jdbcSession.pack());
        String id_wo_ex = jdbcSession.getIdWithoutExceptions();

        PreparedStatement stmt_i = null;
        PreparedStatement stmt_u = null;
        try {
            stmt_u = _stmt_update.acquireStatement();
            stmt_u.setInt(1, las);
            stmt_u.setBytes(2, blob);
            stmt_u.setString(3, id_wo_ex);

            // Update first, then insert only if no row matched. With autocommit on, the two
            // statements commit separately and are not one transaction.
            int cnt = stmt_u.executeUpdate();
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "JdbcSessionManager.update(): id = " + id_wo_ex +
                              ", _stmt_update.executeUpdate = " + cnt);
            }

            // Expression cnt = 0 means that there could not be 
            // a session row for this session.
            // Insert a new row in such case.
            if (cnt == 0) {
                // A nested try means an insert failure is logged under its own tag. The update
                // statement is still released by the outer finally.
                try {
                    stmt_i = _stmt_insert.acquireStatement();
                    stmt_i.setString(1, id_wo_ex);
                    stmt_i.setInt(2, las);
                    stmt_i.setBytes(3, blob);

                    int cnt_i = stmt_i.executeUpdate();
                    if (LogUtil.enableTrace) {
                        LogUtil.TRACE(5, "JdbcSessionManager.update(): id = " + id_wo_ex + 
                                      ", _stmt_insert.executeUpdate = " + cnt_i);
                    }
                } catch (SQLException e) {
                    LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_exceptionThrown", 
                                                    "update()/insert", id_wo_ex, e));
                } finally {
                    if (stmt_i != null)
                        _stmt_insert.release(stmt_i);
                }
            }
        } 
        catch (SQLException e) 
        {
            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_exceptionThrown", "update()",
                                            id_wo_ex, e));
        } finally {
            if (stmt_u != null)
                _stmt_update.release(stmt_u);
        }
    }

    /**
     * Returns a newly generated SID.
     * @return  sid
     */
    public String generateSID()
    {
        return super.generateSID();
    }

    // Helper method that serializes an object into a byte array.
    private byte [] storeObject(Object object) {
        java.io.ByteArrayOutputStream blob_data;
        java.io.ObjectOutputStream ostream;
        byte [] blob;

        ostream = null;
        blob_data = null;
        blob = null;

        try {
            blob_data = new java.io.ByteArrayOutputStream();
            ostream = new java.io.ObjectOutputStream(blob_data);
            ostream.writeObject(object);
            // ObjectOutputStream buffers its data, so it must be flushed before toByteArray() or
            // trailing bytes can be missing.
            ostream.flush ();

            blob = blob_data.toByteArray();
        } 
        catch (Exception e) 
        {
            // On any failure null is returned, and callers then bind null as the stored value.
            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_unable2Store", e));
        }
        finally {
            try {
                if (ostream != null)
                    ostream.close();
                ostream = null;
            } catch (java.io.IOException e) { }            

            try {
                if (blob_data != null)
                    blob_data.close();
                blob_data = null;
            } catch (java.io.IOException e) { }
        }
        return blob;
    }

    // Helper method that deserializes an object from a byte array.
    private Object unpackObject(byte [] blob) {
        java.io.ByteArrayInputStream blob_data;
        java.io.ObjectInputStream istream;
        Object data;
        
        istream = null;
        blob_data = null;
        data = null;

        try {
            // A null or empty blob yields null without creating a stream. A read failure,
            // including an unknown class, is logged and also yields null.
            if (blob != null && blob.length > 0) {
                blob_data = new java.io.ByteArrayInputStream(blob);
                istream = new java.io.ObjectInputStream(blob_data);
                data = istream.readObject(); 
            }
        }
        catch (Exception e) 
        {
            LogUtil.logWarning(_res.getProp("session.JdbcSessionManager.msg_unable2Retrieve", e));
        }
        finally {
            try {
                if (istream != null)
                    istream.close();
                istream = null;
            } catch (java.io.IOException e) { }            

            try {
                if (blob_data != null)
                    blob_data.close();
                blob_data = null;
            } catch (java.io.IOException e) { }
        }
        return data;
    }

    // Dynamic SQL statements pool (useful for enterprise installation).
    // Construction of this object may throw a SQLException and should 
    // be protected from that.
    private static class StatementsPool extends ResourcePool {
        // Owning session manager.
        private final JdbcSessionManager sessionManager;

        // Constructor that initialized a pool (of prespecified size)
        // of prepared statements using the same string. You have to
        // create as many pools as the parent object requires.
        StatementsPool(JdbcSessionManager manager, 
                       int              size,
                       String           dyn_sql)
                       throws SQLException
        {
            super(size);
            sessionManager = manager;

            // Create as many dynamic SQL statements
            // as the size dictates.
            for (int i = 0; i < size; i++) {
                Connection conn = 
                    DriverManager.getConnection(manager._jdbcUrl, 
                                                manager._username,
                                                manager._password);
                conn.setAutoCommit(true);

                // Prepare a dynamic statement.
                PreparedStatement stmt = conn.prepareStatement(dyn_sql);
                // The initial fill goes through release(PreparedStatement), so every pooled object
                // is a PreparedStatement.
                release(stmt);
            }

        }

        // Redefine acquire()/release() methods in order to
        // avoid unnecessary casts in the users (i.e.session manager) code.
        public PreparedStatement acquireStatement() {
            // The cast holds because only PreparedStatements are put into this pool.
            return (PreparedStatement)acquire();
        }

        public void release(PreparedStatement stmt) {
            super.release(stmt);
        }
    }
}
