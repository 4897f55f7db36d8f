/*
 * Implements HttpSession with attributes held in a Hashtable, which is serialized to and from a
 * native record through JNI calls on the manager's native pointer. The constructor either creates
 * a new record or looks up an existing one, and throws NullPointerException when neither gives a
 * location. A looked-up session has no attribute table until loadSessionData runs. saveSessionData
 * writes the table and the two listener counters, then clears the in-use flag that
 * MMapSessionManager.reaper checks before deleting a timed-out session. Times are kept in seconds
 * and converted to milliseconds where the servlet API returns them.
 */
package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

@SuppressWarnings("unchecked")
public class MMapSession implements HttpSession {

    private static final String MMAPSESSION_BLOB_NAME = "httpsession";

    private String _id = null;

    // session id bytes in the platform default encoding
    private byte _idBytes[] = null;

    // Set to false when the native record can't be obtained in the
    // constructor, or when the session times out.
    private boolean _isValid = true;

    /**
     * True only for a session created with writeIfNew; loadSessionData resets it to false.
     */
    private boolean _newSession = false;

    // every session has reference to its manager so that it can
    // be deleted immediately on invalidation.
    private MMapSessionManager _mgr = null;

    /**
     * Count of stored values implementing HttpSessionBindingListener; removeAllObjects uses it to
     * stop walking the table early, and it is saved and restored with the data.
     */
    private int _numObjectsToBeUnbound = 0;

    /**
     * Count of stored values implementing HttpSessionActivationListener, kept the same way as the
     * binding count.
     */
    private int _numObjectsWithActivationListeners = 0;

    // pointer to the native session manager
    private long _nativeMgr = 0;

    /**
     * Null for a looked-up session until loadSessionData runs, and again after removeAllObjects.
     */
    private Hashtable _values;

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    // ServletContext object currently associated with this session.
    private ServletContext _context = null;

    // record pointer
    private long _location = -1;

    /**
     * Seconds, compared with currentTime / 1000 in isInvalid; the getter multiplies by 1000.
     */
    private long _lastAccessedTime;

    /**
     * Seconds; Integer.MAX_VALUE stands for no timeout.
     */
    private long _maxInactiveInterval;

    private long _creationTime;

    /**
     * Cleared by a successful saveSessionData and set again by loadSessionData; the reaper deletes
     * only timed-out sessions that are not in use.
     */
    private boolean _inUse = true;
    /**
     * Set when isInvalid detects a timeout, so removeValue still works on a session that expired
     * rather than being invalidated.
     */
    private boolean _timingOut = false;

    //////////////////////////////////////////////////////////////////////////
    public MMapSession(String id, int timeOut, MMapSessionManager mgr, ServletContext context, boolean writeIfNew)
            throws NullPointerException
    //////////////////////////////////////////////////////////////////////////
    {
        // timeOut is in seconds; a negative value means no timeout.
        // Throws NullPointerException if the native record can't be obtained.
        _id = id;
        _idBytes = _id.getBytes();

        _mgr = mgr;
        // Cached so the native calls here and in load and save need not ask the manager again.
        _nativeMgr = _mgr.getNativePtr();
        _context = context;
        // Runs before the native call, so a negative timeout is already stored as
        // Integer.MAX_VALUE; the native create still receives the raw value.
        setMaxInactiveInterval(timeOut);

        // writeIfNew creates a fresh native record; otherwise an existing record is looked up by
        // id and the table stays null until loadSessionData.
        if (writeIfNew)
            _location = _createSession(_nativeMgr, _idBytes, timeOut);
        else {
            _location = _getSession(_nativeMgr, _idBytes);
        }
        // -1 means no native record was obtained; MMapSessionManager catches the resulting
        // NullPointerException and drops the session.
        if (_location == -1) {
            _isValid = false;
            throw new NullPointerException();
        }
        if (writeIfNew) {
            _values = new Hashtable();
            _newSession = true;
        }
    }

    public MMapSession(String id, int timeOut, MMapSessionManager mgr, ServletContext context)
            throws NullPointerException
    {
        this(id, timeOut, mgr, context, true);
    }

    //////////////////////////////////////////////////////////////////////////
    // implemented web apis
    //////////////////////////////////////////////////////////////////////////

    public boolean isNew() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _newSession;
    }

    public String getId() {
        // invalid sessions are allowed to return an id
        return _id;
    }

    public HttpSessionContext getSessionContext() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else {
            return _mgr.getContext();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // below here is our methods
    //////////////////////////////////////////////////////////////////////////

    // invalidate self if it's timed out
    public boolean isInvalid(long currentTime)
    //////////////////////////////////////////////////////////////////////////
    {
        // currentTime is in milliseconds and is cut to seconds first. For example, at 1,000,000 ms
        // with a last access at 400 s and an interval of 600 s, 1000 − 400 = 600 reaches the
        // interval, so the session is marked invalid and timing out. Once invalid, it stays
        // invalid.
        if (!_isValid) {
            return true;
        } else if (((currentTime / 1000) - _lastAccessedTime) >= _maxInactiveInterval) {
            _isValid = false;
            _timingOut = true;
            return true;
        } else {
            return false;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    private boolean _isInvalid()
    ////////////////////////////////////////////////////////////////////////////
    {
        // Every accessor that checks validity goes through here, so the check itself can flip the
        // session to timed out.
        return isInvalid(System.currentTimeMillis());
    }    
    

    /**
     * Skips the validity check, so the manager's delete path can read the id of an invalid
     * session.
     */
    protected String getIdWithoutExceptions() {
        return _id;
    }

    public Object getValue(String key) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else if (key == null) {
            throw new NullPointerException(_res.getProp("session.MMapSession.msg_namevalueNull"));
        } else {
            return _values.get(key);
        }
    }

    public Object getAttribute(String key) {
        return getValue(key);
    }

    public void putValue(String key, Object value) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else if ((key == null) || (value == null)) {
            throw new NullPointerException(_res.getProp("session.MMapSession.msg_namevalueNull"));
        } else if (!(value instanceof Serializable)) {
            throw new IllegalArgumentException(_res.getProp("session.MMapSession.msg_badAttribute", key));
        } else {
            // The old value is removed and unbound before the new one goes in, so its listener
            // gets valueUnbound and the counters stay balanced when a key is reused.
            Object oldValue = _values.remove(key);
            if (oldValue != null)
                unbindObject(key, oldValue);
            _values.put(key, value);
            // The counters track how many stored values need callbacks; unbindObject decrements
            // them with the same instanceof tests.
            if (value instanceof HttpSessionBindingListener) {
                ++_numObjectsToBeUnbound;
                ((HttpSessionBindingListener) value).valueBound(new HttpSessionBindingEvent(this, key));
            }
            if (value instanceof HttpSessionActivationListener)
                ++_numObjectsWithActivationListeners;
            // oldValue is null when the key was new.
            _mgr.fireSessionSetAttributeEvent(this, key, value, oldValue);
        }
    }

    public void setAttribute(String key, Object value) {
        putValue(key, value);
    }

    /**
     * Allowed while _timingOut so an expired session can still have values removed; an explicitly
     * invalidated session throws.
     */
    public void removeValue(String key) {
        // could have been timed out
        if (_isInvalid() && !_timingOut) {
            throw new IllegalStateException();
        } else if (key == null) {
            throw new NullPointerException(_res.getProp("session.MMapSession.msg_namevalueNull"));
        } else {
            Object value = _values.remove(key);
            if (value != null) {
                unbindObject(key, value);
                _mgr.fireSessionRemoveAttributeEvent(this, key, value);
            }
        }
    }

    private void unbindObject(String key, Object value) {
        if (value instanceof HttpSessionBindingListener) {
            --_numObjectsToBeUnbound;
            ((HttpSessionBindingListener) value).valueUnbound(new HttpSessionBindingEvent(this, key));
        }
        if (value instanceof HttpSessionActivationListener)
            --_numObjectsWithActivationListeners;

    }

    public void removeAttribute(String key) {
        removeValue(key);
    }

    public void invalidate() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else {
            // The manager destroys the native record and clears attributes through
            // removeAllObjects before the flag is set here.
            _mgr.deleteSession(this);
            _isValid = false;
        }
    }

    public long getCreationTime() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else {
            return _creationTime * 1000L;
        }
    }

    public long getLastAccessedTime() {
        // invalid sessions are allowed to return information.
        // any real accesses to an invalid session will throw an exception.
        return _lastAccessedTime * 1000L;
    }

    public int getMaxInactiveInterval() {
        // Return in seconds
        int retval = (int) _maxInactiveInterval;
        // Undoes setMaxInactiveInterval's mapping: setMaxInactiveInterval(-5) stores
        // Integer.MAX_VALUE, which reads back here as -1.
        if (retval == Integer.MAX_VALUE) {
            retval = -1;
        }
        // invalid sessions are allowed to return information.
        // any real accesses to an invalid session will throw an exception.
        return retval;
    }

    public void setMaxInactiveInterval(int iv) {
        // Takes argument in seconds; a negative value means no timeout
        if (iv < 0) {
            iv = Integer.MAX_VALUE;
        }

        _maxInactiveInterval = iv;
    }

    public String[] getValueNames() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else {
            // Holding the table's lock keeps the size and the key walk consistent with concurrent
            // puts, which would otherwise overrun or underfill the array.
            synchronized (_values) {
                String retval[] = null;
                retval = new String[_values.size()];
                int i = 0;
                Enumeration e = _values.keys();
                while (e.hasMoreElements()) {
                    retval[i] = (String) e.nextElement();
                    ++i;
                }
                return retval;
            }
        }
    }

    public Enumeration getAttributeNames() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        } else {
            return _values.keys();
        }
    }

    // remove all objects from the session object.
    // notify all valueUnbound listeners.
    // internal api (i.e. not public)
    // actual removal from memory is the responsibility of the manager.
    
    protected synchronized void removeAllObjects()
    //////////////////////////////////////////////////////////////////////////
    {
        // A session already cleared returns at once, so the method may run more than once.
        if (_values == null)
            return;

        boolean noAttributeListeners = !(_mgr.hasSessionAttributeListeners());

        // The walk is needed only if some value has a binding listener or the manager has
        // attribute listeners; otherwise the table is just cleared.
        if ((_numObjectsToBeUnbound > 0) || !noAttributeListeners) {

            String key;
            Object ov;
            Enumeration e;
            e = _values.keys();

            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                ov = _values.get(key);

                if (ov == null)
                    continue;

                // A failing listener is logged and the walk moves on to the next key.
                try {
                    unbindObject(key, ov);
                    _mgr.fireSessionRemoveAttributeEvent(this, key, ov);
                } catch (Exception ex) {
                    LogUtil.logWarning(_res.getProp("session.IWSHttpSession.msg_UnbindError", key, LogUtil.getStackTrace(ex)));
                }
                // With no attribute listeners, the walk ends once the last binding listener has
                // been unbound.
                if ((_numObjectsToBeUnbound == 0) && noAttributeListeners)
                    break;
            } // while loop

        } // if - some objects need to be unbound

        _values.clear();
        _values = null;

    }

    
    public void loadSessionData() throws IllegalStateException
    //////////////////////////////////////////////////////////////////////////
    {
        Object o = null;
        ByteArrayInputStream in = null;
        ObjectInputStream ois = null;

        // Null or empty bytes mean nothing was saved yet, which yields an empty table below.
        byte data[] = _loadSessionData(_nativeMgr, _idBytes, _location);

        /** Deserialize the session */
        if (data != null && data.length > 0) {
            try {
                /** Deserialize the object */
                in = new ByteArrayInputStream(data);
                // With a context, its servlet class loader attribute is passed to the stream so
                // classes of stored attributes resolve; without one, a plain ObjectInputStream is
                // used.
                if (_context != null) {
                    ClassLoader cl = (ClassLoader) _context.getAttribute(SessionDataStore.IWS_SERVLET_CLASSLOADER);
                    ois = new IWSHttpSessionInputStream(in, cl);
                } else {
                    ois = new ObjectInputStream(in);
                }
                // The read order must match saveSessionData: table, then binding count, then
                // activation count.
                o = ois.readObject();
                _numObjectsToBeUnbound = ois.readInt();
                _numObjectsWithActivationListeners = ois.readInt();

            } catch (Exception e) {
                // unreadable data: continue with an empty session
                o = null;
                LogUtil.logWarning(_res.getProp("session.MMapSession.msg_unable2Retrieve", e));
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                        ois = null;
                    }
                } catch (IOException ob) {
                }
                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                } catch (IOException ob) {
                }
            }
        } // data len > 0

        // A session already marked invalid, by invalidate or a timeout check, throws here;
        // MMapSessionManager.getSession catches that and deletes it.
        if (_isValid) {
            if (_values != null) {
                _values.clear();
            }
            _newSession = false;
            _inUse = true;
            if (o != null) {
                _values = (Hashtable) o;
            } else {
                _values = new Hashtable();
            }

        } else {
            LogUtil.TRACE(5, "loadSessionData: failed to load " + _id);
            throw new IllegalStateException();
        }

    }

    
    /**
     * Serializes the table and both counters into one byte array and stores it natively with the
     * current interval; any serialization or native failure is logged and rethrown with _inUse
     * still set.
     */
    public void saveSessionData() throws Exception
    //////////////////////////////////////////////////////////////////////////
    {
        Exception prob = null;

        ByteArrayOutputStream out = null;
        ObjectOutputStream oos = null;

        byte data[] = null;
        try {
            /** Serialize the object */
            out = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(out);

            oos.writeObject(_values);
            oos.writeInt(_numObjectsToBeUnbound);
            oos.writeInt(_numObjectsWithActivationListeners);
            oos.flush();

            data = out.toByteArray();

        } catch (Exception e) {
            prob = e;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                    oos = null;
                }
            } catch (IOException ob) {
            }
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException ob) {
            }
        }

        if (data != null) {

            // A false return from the native store becomes an IOException, so both kinds of
            // failure take the same path.
            if (!_saveSessionData(_nativeMgr, this._idBytes, data, _location, _maxInactiveInterval))
                prob = new IOException("_saveSessionData");
        }

        if (prob != null) {
            LogUtil.logWarning(_res.getProp("session.MMapSession.msg_unable2Store", prob));
            throw prob;
        }

        // Reached only after a successful store, so from now on the reaper may delete the session
        // once it times out.
        _inUse = false;

        return;
    }

    public final ServletContext getServletContext()
    ////////////////////////////////////////////////////////////////////////
    {
        return _context;
    }

    public final boolean isInUse()
    ////////////////////////////////////////////////////////////////////////
    {
        return _inUse;
    }

    public final long getLocation()
    ////////////////////////////////////////////////////////////////////////
    {
        return _location;
    }

    //////////////////////////////////////////////////////////////////////////
    // private native methods
    //////////////////////////////////////////////////////////////////////////

    private native byte[] _loadSessionData(long _nativeMgr, byte idBytes[], long location);

    /**
     * timeout is the stored interval in seconds, so no timeout arrives as Integer.MAX_VALUE.
     */
    private native boolean _saveSessionData(long _nativeMgr, byte idBytes[], byte[] data, long location,
            long timeout);

    /**
     * Returns -1 when no record can be created; timeOut is the raw constructor argument and may be
     * negative.
     */
    private native long _createSession(long _nativeMgr, byte[] idBytes, int timeOut);

    /**
     * Returns -1 when no record exists for the id.
     */
    private native long _getSession(long _nativeMgr, byte[] idBytes);

}
