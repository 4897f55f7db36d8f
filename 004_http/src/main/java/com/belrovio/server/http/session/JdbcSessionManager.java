/*
 * Stores servlet sessions as rows in a database table. Each row holds the session id, an access
 * time in whole minutes since the epoch, and the serialized JdbcSessionValue built by
 * JdbcSession.pack(). init must run first: it reads the properties, opens the connections and
 * builds one pool of prepared statements per query. Until init succeeds, the other methods return
 * null or do nothing. createSession inserts a row, getSession reads and deserializes one, update
 * rewrites one or inserts it when missing, deleteSession removes one and reaper deletes stale
 * rows, while SQL and serialization errors are logged rather than thrown.
 */
package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.misc.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class JdbcSessionManager extends NSHttpSessionManager {

    /**
     * Static, so it is shared by every instance of this manager; getContext and each
     * JdbcSession.getSessionContext call return this same object.
     */
    private static NSHttpSessionContext _ctx = new NSHttpSessionContext();
    /**
     * Session timeout in seconds, 1800 unless init reads another value; JdbcSession turns it into
     * milliseconds and reaper into a cutoff in minutes.
     */
    private int _timeOut = 1800;
    /**
     * Message source built from this instance; the keys passed to its getProp calls match the
     * names of the msg_ fields below.
     */
    private ResUtil _res = null;

    public JdbcSessionManager() {
        _res = new ResUtil(this);
    }

    /**
     * Builds a fresh session marked new and inserts its row, returning null before a successful
     * init. If the insert reports zero rows, the session already stored under the id is returned
     * instead, which is null when that lookup fails or finds an expired session. On a SQLException
     * the new session is still returned, though no row was written.
     */
    public HttpSession createSession(String id) {
        if (!_initialized) {
            return null;
        }

        JdbcSession s = new JdbcSession(id, _timeOut, this, null, _res);
        s.setNew();
        PreparedStatement stmt = null;

        try {
            // Stored access times are whole minutes: 125,000 ms since the epoch becomes 2, so
            // times within the same minute compare equal in reaper.
            int accessTime = (int) (s.getLastAccessedTime() / (60 * 1000));
            stmt = _stmt_insert.acquireStatement();
            stmt.setString(1, id);
            stmt.setInt(2, accessTime);
            // storeObject gives null when serialization fails, and that null is written as the
            // value; getSession treats a null value as no session.
            stmt.setBytes(3, storeObject(s.pack()));
            int updateCount = stmt.executeUpdate();

            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "JdbcSessionManager.createSession (): id = " +
                        id + ", executeUpdate = " + updateCount);
           }
           /*
            * If no row was inserted, use the session already
            * stored under this id instead.
            */
            if (updateCount == 0) {
                s = (JdbcSession) getSession(id);
            }
        }
        catch (SQLException s2) {

            LogUtil.log(0,
                    _res.getProp("msg_exceptionThrown",
                          "createSession ()", id, s2));
        } finally {
            // The statement goes back to its pool whether or not the insert failed, so later calls
            // can acquire it again.
            if (stmt != null) {
                _stmt_insert.release(stmt);
            }
        }
        return s;
    }

    /**
     * Removes the row for the session's id and only logs failures. The cast requires a
     * JdbcSession, and the id is read without the validity check, so this also works on sessions
     * that have already expired.
     */
    public void deleteSession(HttpSession session) {
        if (!_initialized || session == null) {
            return;
        }
        String id = ((JdbcSession) session).getIdWithoutExceptions();
        PreparedStatement stmt = null;

        try {
            stmt = _stmt_delete.acquireStatement();
            stmt.setString(1, id);
            int updateCount = stmt.executeUpdate();

            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "JdbcSessionManager.deleteSession()" +
                        ": id = " + id +
                        ", executeUpdate = " + updateCount);
            }
        } catch (SQLException s2) {
            LogUtil.log(0,
                    _res.getProp("msg_exceptionThrown",
                          "deleteSession ()", id, s2));
        } finally {
            if (stmt != null) {
                _stmt_delete.release(stmt);
            }
        }
        return;
    }

    public String generateSID() {
        return super.generateSID();
    }

    public NSHttpSessionContext getContext() {
        return _ctx;
    }

    public int getDefaultTimeOut() {
        return _timeOut;
    }

    /**
     * Loads the row for id and rebuilds the session from its stored value. Returns null when not
     * initialized, when id is null, when there is no row or its value is null, on a SQLException,
     * or when the rebuilt session has already timed out. If the stored bytes cannot be
     * deserialized, unpackObject gives null and the session is rebuilt empty, with the current
     * time as its creation time.
     */
    public HttpSession getSession(String id) {
        JdbcSession s = null;
        if (!_initialized || id == null) {
            return null;
        }
        PreparedStatement stmt = null;

        try {
            stmt = _stmt_lookup.acquireStatement();
            stmt.setString(1, id);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                byte[] b = rs.getBytes(1);
                if (b != null) {
                    Object value = unpackObject(b);
                    s = new JdbcSession(id, _timeOut, this, value, _res);
                }
            }
            rs.close();
        } catch (SQLException s2) {
            s = null;
            LogUtil.log(0,
                    _res.getProp("msg_exceptionThrown",
                          "getSession()", id, s2));
        } finally {
            if (stmt != null) {
                _stmt_lookup.release(stmt);
            }
        }
        if (s == null) {
            return null;
        }
        try {
            // This is to make sure the session has not timed out
            s.getSessionContext();
        } catch (IllegalStateException e) {
            // The exception comes from JdbcSession's own expiry check against the stored last
            // access time; the expired row is left in the table for reaper.
            return null;
        }
        // Clears the new flag and sets the last access time to now in memory only; the row keeps
        // the old time until update writes it.
        s.unsetNew();
        return s;
    }

    /**
     * Reads each optional setting from props, then connects; a null props skips straight to
     * connecting with the defaults. Bad numbers are logged and the previous value kept. The
     * settings must be read before the pools are built, because StatementsPool takes the URL, user
     * name and password from this manager.
     */
    public void init(Properties props) {
        if (props != null) {
            String t = null;

            if ((t = props.getProperty(prop_timeOut)) != null) {
                try {
                    _timeOut = Integer.parseInt(t);
                } catch (NumberFormatException e) {

                    LogUtil.log(0,
                            _res.getProp("msg_timeoutNotValid",t));
                }
            }
            if ((t = props.getProperty(prop_lookupPool)) != null) {
                try {
                    int val = Integer.parseInt(t);
                    // Pool sizes must be 1 to 100 inclusive; a value such as 0 or 101 is logged
                    // and the default stays.
                    if (val < 1 || val > 100) {

                        LogUtil.log(0,
                                _res.getProp("msg_poolNotValid",
                                      prop_lookupPool));
                    } else {
                        _lookupPoolSize = val;
                    }
                } catch (NumberFormatException e) {

                    LogUtil.log(0,
                            _res.getProp("msg_poolNotValid",prop_lookupPool));
                }
            }
            if ((t = props.getProperty(prop_updatePool)) != null) {
                try {
                    int val = Integer.parseInt(t);
                    if (val < 1 || val > 100) {

                        LogUtil.log(0,
                                _res.getProp("msg_poolNotValid",
                                      prop_updatePool));
                    } else {
                        _updatePoolSize = val;
                    }
                } catch (NumberFormatException e) {

                    LogUtil.log(0,
                            _res.getProp("msg_poolNotValid",prop_updatePool));
                }
            }
            if ((t = props.getProperty(prop_insertPool)) != null) {
                try {
                    int val = Integer.parseInt(t);
                    if (val < 1 || val > 100) {

                        LogUtil.log(0,
                                _res.getProp("msg_poolNotValid",
                                prop_insertPool));
                    } else {
                        _insertPoolSize = val;
                    }
                } catch (NumberFormatException e) {

                    LogUtil.log(0,
                            _res.getProp("msg_poolNotValid",prop_insertPool));
                }
            }
            if ((t = props.getProperty(prop_deletePool)) != null) {
                try {
                    int val = Integer.parseInt(t);
                    if (val < 1 || val > 100) {

                        LogUtil.log(0,
                                _res.getProp("msg_poolNotValid",
                                prop_deletePool));
                    } else {
                        _deletePoolSize = val;
                    }
                } catch (NumberFormatException e) {

                    LogUtil.log(0,
                            _res.getProp("msg_poolNotValid",prop_deletePool));
                }
            }
            if ((t = props.getProperty(prop_jdbcDriver)) != null) {
                _jdbcDriver = t;
            }
            if ((t = props.getProperty(prop_jdbcUrl)) != null) {
                _jdbcUrl = t;
            }
            // Unlike the other settings, these two are assigned even when the key is absent, so a
            // missing key gives a null user name or password.
            _username = props.getProperty(prop_username);
            _password = props.getProperty(prop_password);

            if ((t = props.getProperty(prop_tableName)) != null) {
                _table = t;
            }
            if ((t = props.getProperty(prop_accessTimeCol)) != null) {
                _accessTimeCol = t;
            }
            if ((t = props.getProperty(prop_sessionIdCol)) != null) {
                _sessionIdCol = t;
            }
            if ((t = props.getProperty(prop_valueCol)) != null) {
                _valueCol = t;
            }
            if ((t = props.getProperty(prop_reaperActive)) != null) {
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // value, such as "yes", turns the reaper off.
                _reaper_active = Boolean.valueOf(t).booleanValue();
            }
        }
        // Each pool opens one connection per statement, plus the connection below for the reaper.
        // With the default sizes 4, 2, 4 and 4, that is 15 connections. Any failure here,
        // including a pool failing partway, leaves _initialized false.
        try {
            Class.forName(_jdbcDriver);
            _connection = DriverManager.getConnection(_jdbcUrl,
                    _username, _password);
            _connection.setAutoCommit(true);

            // Table and column names are joined into the SQL text as given; only the row values go
            // through the ? parameters.
            _stmt_lookup = new StatementsPool(this, _lookupPoolSize,
                    "SELECT " + _valueCol + " FROM " + _table +
                    " WHERE " + _sessionIdCol + " = ?");
            _stmt_delete = new StatementsPool(this, _deletePoolSize,
                    "DELETE FROM " + _table + " WHERE " + _sessionIdCol + " = ?");
            _stmt_update = new StatementsPool(this, _updatePoolSize,
                    "UPDATE " + _table + " SET " + _accessTimeCol + " = ?, " +
                    _valueCol + " = ? WHERE " + _sessionIdCol + " = ?");
            _stmt_insert = new StatementsPool(this, _insertPoolSize,
                    "INSERT INTO " + _table + " (" + _sessionIdCol + "," +
                    _accessTimeCol + "," + _valueCol + ") VALUES (?,?,?)");
            // Unlike the pools, the reaper has a single statement on the shared connection, which
            // is why reaper is synchronized.
            _stmt_reaper = _connection.prepareStatement("DELETE FROM " + _table +
                    " WHERE " + _accessTimeCol + " <= ? AND (" + _sessionIdCol +
                    // add negative check for context sessions
                    " NOT LIKE " + "'" + "NSContextSession1.0" + "%')");
            // Set only after every statement was prepared; the public database methods check it
            // before touching any statement.
            _initialized = true;

            LogUtil.log(5,
                    _res.getProp("msg_jdbcSessionManagerInit",
                              new Integer(_timeOut),
                              _jdbcUrl,
                              _jdbcDriver));
        }
            catch(Exception e) {

                LogUtil.log(3,
                        _res.getProp("msg_jdbcSessionManagerFailed",e));
            }
        }
        /*
         * Deletes the rows whose access time is older than the timeout,
         * leaving context sessions in place.
         */
        public synchronized void reaper() {

            // Does nothing before init succeeds or when reaperActive was anything but true.
            // Synchronized because the one reaper statement has its parameter set and is then
            // executed, and two threads interleaving could run with each other's cutoff.
            if (!_initialized || !_reaper_active) {return;}
            try {
                // The cutoff is in minutes, like the stored times. With the default 1800 seconds,
                // 1800 * 1000L is 1,800,000 ms; at 7,200,000 ms since the epoch the cutoff is
                // 5,400,000 / 60,000 = 90, and rows with access time 90 or less are deleted. The
                // long literal keeps the product in long arithmetic for large timeouts.
                int limit = (int) ((System.currentTimeMillis() - _timeOut * 1000L)
                        / (60*1000));
                _stmt_reaper.setInt(1, limit);
                int number = _stmt_reaper.executeUpdate();

                if (number > 0) {

                LogUtil.log(5,
                        _res.getProp("msg_sessionsReaped",new Integer(number)));
                }
            } catch(SQLException e) {

                LogUtil.log(0,
                        _res.getProp("msg_exceptionThrown",
                              "reaper()", "none", e));
            }
        }

        // ==================== PRIVATE ====================

        /*
         * Statements pool
         * Each prepared statement is made on its own connection.
         */
        private static class StatementsPool
            extends ResourcePool
        {
            private final   JdbcSessionManager l_mgr;
            /**
             * Fills the pool with poolSize prepared statements, each on its own new autocommit
             * connection, by releasing them into it. A SQLException from any connection propagates
             * to init.
             */
            StatementsPool(JdbcSessionManager mgr, int poolSize, String query) throws SQLException {
                super(poolSize);
                l_mgr = mgr;
                for (int i = 0; i < poolSize; i++) {
                    Connection con = DriverManager.getConnection(mgr._jdbcUrl, mgr._username, mgr._password);
                    con.setAutoCommit(true);
                    PreparedStatement stmt = con.prepareStatement(query);
                    release(stmt);
                }
            }
            /**
             * The cast relies on the constructor and the release overload below putting only
             * PreparedStatements into the pool.
             */
            public PreparedStatement acquireStatement() {return (PreparedStatement)super.acquire();}
            public void release(PreparedStatement stmt) {super.release(stmt);}
        }

        /*
         * Place the serialized object into a byte array and return it.
         * If anything goes wrong (i.e. it's not serializable), we return null.
         */
        private byte[] storeObject(Object value) {
            ByteArrayOutputStream b = null;
            ObjectOutputStream o = null;
            byte[] result = null;

            try {
                b = new ByteArrayOutputStream();
                o = new ObjectOutputStream(b);

                o.writeObject(value);
                // Without the flush, data still buffered in the object stream would be missing
                // from the bytes taken next.
                o.flush();
                result = b.toByteArray();
            } catch (Exception e) {

                // Logged and swallowed; both callers, createSession and update, then write the
                // null result to the database.
                LogUtil.log(0,
                        _res.getProp("msg_unable2Store",e));
            } finally {
                // Close errors are ignored because the bytes, if any, were already copied into
                // result.
                try {
                    if (o != null) {
                        o.close();
                        o = null;
                    }
                } catch (IOException e) {
                }
                try {
                    if (b != null) {
                        b.close();
                        b = null;
                    }
                } catch (IOException e) {
                }
            }
            return result;
        }

        /*
         * Given a byte array representation of an object, this method
         * unpacks it into a Java object and returns it.
         * if something goes wrong, it returns null.
         */
        private Object unpackObject(byte[] data) {
            int size;
            Object newValue;
            ByteArrayInputStream b = null;
            ObjectInputStream o = null;
            Object result = null;

            try {
                // A null or empty array returns null at once, without logging.
                if (data == null || (size = data.length) <= 0) {
                    return null;
                }
                b = new ByteArrayInputStream(data);
                o = new ObjectInputStream(b);

                // getSession passes the result to the JdbcSession constructor, which casts it to
                // JdbcSessionValue.
                newValue = o.readObject();
                result = newValue;
            } catch (Exception e) {

                // Any failure, including a stored class that cannot be found, is logged and null
                // returned.
                LogUtil.log(0,
                        _res.getProp("msg_unable2Retrieve",e));
            } finally {
                try {
                    if (o != null) {
                        o.close();
                        o = null;
                    }
                } catch (IOException e) {
                }
                try {
                    if (b != null) {
                        b.close();
                        b = null;
                    }
                } catch (IOException e) {
                }
            }
            return result;
        }

        /*
         * Update the contents of the session for the given row.
         */
        public void update(HttpSession session) {

            // Writes the session back, with its last access time set to now both in the object and
            // in the row. Does nothing before init succeeds, and the cast requires a JdbcSession.
            if (!_initialized) {return;}
            JdbcSession s = (JdbcSession) session;

            // Done before pack so the stored value carries the new last access time and a cleared
            // new flag in memory.
            s.unsetNew();

            // Minutes since the epoch, the same units reaper compares against.
            int accessTime = (int) (System.currentTimeMillis() / (60*1000));

            // Serialized once and reused by the insert below if the update finds no row.
            byte[] value = storeObject(s.pack());
            String id = s.getIdWithoutExceptions();
            PreparedStatement pstmt_insert = null;
            PreparedStatement pstmt_update = null;

            try {

                pstmt_update = _stmt_update.acquireStatement();

                pstmt_update.setInt(1, accessTime);
                pstmt_update.setBytes(2, value);
                pstmt_update.setString(3, id);
                int updateCount = pstmt_update.executeUpdate();

                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5, "JdbcSessionManager.update()" +
                            ": id = " + id +
                            ", _stmt_update.executeUpdate = " + updateCount);
                }
                /*
                 * No row was updated, so insert one for this session.
                 */
                if (updateCount == 0) {
                    // The update statement is still held while an insert statement is acquired, so
                    // this path uses one statement from each pool at the same time.
                    try {
                        pstmt_insert = _stmt_insert.acquireStatement();
                        pstmt_insert.setString(1, id);
                        pstmt_insert.setInt(2, accessTime);
                        pstmt_insert.setBytes(3, value);
                        updateCount = pstmt_insert.executeUpdate();
                        if (LogUtil.enableTrace) {
                            LogUtil.TRACE(5, "JdbcSessionManager.update()" +
                                    ": id = " + id +
                                    ", _stmt_insert.executeUpdate = " + updateCount);
                        }
                    } catch (SQLException s2) {
                        // An insert failure is caught here, so the outer finally still releases
                        // the update statement.
                        LogUtil.log(0,
                                _res.getProp("msg_exceptionThrown",
                                      "update()/insert", id, s2));
                    } finally {
                        if (pstmt_insert != null) {
                            _stmt_insert.release(pstmt_insert);
                        }
                    }
                }
            }
            catch (SQLException s2) {
                LogUtil.log(0,
                        _res.getProp("msg_exceptionThrown","update()",id,s2));
            } finally {
                if (pstmt_update != null) {
                    _stmt_update.release(pstmt_update);
                }
            }
        }

        /**
         * The numbered slots line up with the arguments given to the getProp calls that use these
         * names; for example, msg_exceptionThrown takes the method name, the session id and the
         * exception.
         */
        public static final   String msg_sessionType  = "JdbcSessionManager: can manage only JdbcSessions";

        public static final   String msg_timeoutNotValid  = "JdbcSessionManager: session timeout value should be an integral number; using a default value (%1)";
        public static final   String msg_poolNotValid = "JdbcSessionManager: specified pool (%1) size is not valid, will using default value";
        public static final   String msg_jdbcSessionManagerInit = "JdbcSessionManager: initialized with timeOut=%1, url=%2, driver=%3";
        public static final   String msg_jdbcSessionManagerFailed = "JdbcSessionManager: initialization failed: %1";

        public static final   String msg_sessionsReaped = "JdbcSessionManager: %1 session(s) had expired and removed";
        public static final   String msg_unable2Store  = "JdbcSessionManager: unable to serialize the object (%1)";
        public static final   String msg_unable2Retrieve  = "JdbcSessionManager: unable to retrieve the object (%1)";
        public static final   String msg_exceptionThrown = "JdbcSessionManager: exception occured while %1: session id=%2, exception: %3";

        /**
         * Property keys read by init.
         */
        private static final String prop_timeOut = "timeOut";

        private static final String prop_jdbcDriver = "provider";
        private static final String prop_jdbcUrl    = "url";
        private static final String prop_tableName  = "table";
        private static final String prop_username   = "username";
        private static final String prop_password   = "password";
        private static final String prop_reaperActive = "reaperActive";

        private static final String prop_accessTimeCol   = "accessTimeColumn";
        private static final String prop_sessionIdCol    = "sessionIdColumn";
        private static final String prop_valueCol        = "valueColumn";

        private static final String prop_lookupPool = "lookupPool";
        private static final String prop_insertPool = "insertPool";
        private static final String prop_updatePool = "updatePool";
        private static final String prop_deletePool = "deletePool";

        // reasonable defaults
        private int _lookupPoolSize = 4;
        private int _insertPoolSize = 4;
        private int _updatePoolSize = 4;
        private int _deletePoolSize = 2;

        /**
         * Passed as they are to DriverManager for every connection, null included.
         */
        private    String _username      = null;
        private    String _password      = null;

      // point to the local running Jdbc-ODBC bridge
      private        String _jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
      /**
       * Used when init gets no provider or url key.
       */
      private       String _jdbcUrl    = "jdbc:odbc:LocalServer";

      // prepared statements, reused with new arguments on each call
      private StatementsPool  _stmt_lookup;
      private StatementsPool  _stmt_insert;
      private StatementsPool  _stmt_update;
      private StatementsPool  _stmt_delete;
      /**
       * Lives on _connection rather than in a pool and is shared by all reaper calls.
       */
      private PreparedStatement _stmt_reaper;

      /**
       * Table and column names that init builds into every statement; changing them takes effect
       * only through the init properties, before connecting.
       */
      private        String _table           = "sessions";
      private        String _accessTimeCol   = "AccessTime";
      private        String _sessionIdCol    = "SessionID";
      private        String _valueCol        = "Value";

      /**
       * Set true only at the end of a successful init and never reset in this class.
       */
      private      boolean _initialized = false;
      private      boolean _reaper_active = true;

      /**
       * Carries only the reaper statement; each pooled statement has its own connection.
       */
      private      Connection _connection;

}
