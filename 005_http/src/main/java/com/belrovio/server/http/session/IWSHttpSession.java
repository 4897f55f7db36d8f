package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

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

/**
 * <code>IWSHttpSession</code> abstracts the session object used by the server which
 * is associated with a client. It encapsulates all the session information along with
 * session management related data. It implements the <code>HttpSession</code> interface
 * as specified in the  servlet API and additionally provides methods to support
 * session persistence. These methods do not form part of the servlet API.
 *
 */
@SuppressWarnings("serial")
class IWSHttpSession implements HttpSession, Serializable {
    private String _id = null;
    /**
     * Cached by getMangledId(). writeObject does not write it, so after loading it is null and is
     * recomputed.
     */
    private String _mangledId = null;
    private long _creationTime = 0;
    private long _lastAccessedTime = 0;
    private long _currentAccessTime = 0;
    private boolean _isNew = false;
    /**
     * The interval is kept in milliseconds. Long.MAX_VALUE means the session never times out.
     */
    private long _maxInactiveInterval = 0;
    private boolean _isValid = true;
    private Hashtable _values = new Hashtable();
    /**
     * These counts are kept in step by setAttribute and unbindObject. removeAllObjects uses the
     * first one to stop early.
     */
    private int _numObjectsToBeUnbound = 0;  // num of objects bound
                                            // that implement Listener
    private int _numObjectsWithActivationListeners = 0;
    /**
     * This flag is set when isInvalid() detects expiry. It lets removeAttribute still run on a
     * session that has just timed out.
     */
    private boolean _timingOut = false;
    private IWSHttpSessionManager _mgr = null;
    private ServletContext _context = null;
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * Constructs an instance of <code>IWSHttpSession</code>.
     * 
     * @param id String representation of session id
     * @param maxInactiveInterval Timeout value in seconds
     * @param sessionManager Session manager to be associated with this session
     * @param context ServletContext to be associated with this session
     */
    public IWSHttpSession(String id, int maxInactiveInterval,
            IWSHttpSessionManager sessionManager, ServletContext context) {
        _id = id;
        // Here 0 means unlimited, unlike setMaxInactiveInterval where 0 invalidates. Excluding 0
        // also keeps that call off the path that uses _mgr, which is still null at this point.
        if (maxInactiveInterval != 0) {
            setMaxInactiveInterval(maxInactiveInterval);
        } else {
            _maxInactiveInterval = Long.MAX_VALUE;
        }
        _mgr = sessionManager;
        _context = context;
        _values = new Hashtable();
        _creationTime = System.currentTimeMillis();
        _lastAccessedTime = _creationTime;
        _currentAccessTime = _creationTime;
    }

    /**
     * Returns a <code>long</code> value representing the time
     * at which the session was created.
     *
     * @return     a <code>long</code> value giving the time of session creation
     */
    public long getCreationTime() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _creationTime;
    }

    /**
     * Returns a string containing the unique identifier assigned
     * to this session.
     *
     * @return String containing the unique identifier of this session
     */
    public String getId() {
        return _id;
    }

    /**
     * Returns the identifier of this session with every character that is not a
     * letter or digit replaced, so that it can be used in file names.
     * 
     * @return String containing the mangled identifier for this session
     */
    protected final String getMangledId() {
        if (_id == null) {
            return null;
        }
        if (_mangledId == null) {
            _mangledId = getMangledString(_id);
        }
        return _mangledId;
    }

    /**
     * Presents given string as a mangled string so that persistent filenames
     * can be generated using mangled session ids.
     * @param s string to mangle
     * @return Mangled string for input string
     */
    protected static final String getMangledString(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer mangledString = new StringBuffer(s);
        int sessionIdLen = s.length();
        for (int i = 0; i < sessionIdLen; i++) {
            // Every non-letter/digit becomes '_', e.g. "a.b-c" becomes "a_b_c". isLetterOrDigit
            // also accepts non-ASCII letters.
            if (!Character.isLetterOrDigit(mangledString.charAt(i))) {
                mangledString.setCharAt(i, '_');
            }
        }
        return mangledString.toString();
    }

    /**
     * Returns a long representing the time at which this session was last
     * accessed.
     *
     * @return     long representing the last access time for this session
     */
    public long getLastAccessedTime() {
        return _lastAccessedTime;
    }

    /**
     * Returns the maximum time interval, in seconds, that the session
     * is held open between requests.
     *
     * @return     an integer value giving the time interval (in seconds)
     * between requests
     */
    public int getMaxInactiveInterval() {
        // The servlet API reports a session that never times out as -1.
        int maxInterval = getTimeout();
        // an unlimited timeout is reported by getTimeout as Integer.MAX_VALUE
        if (maxInterval == Integer.MAX_VALUE) {
            maxInterval = -1;
        }
        return maxInterval;
    }

    /**
     * Returns the maximum time interval (in seconds) that the session 
     * is held open between requests.
     * @return timeout interval in seconds
     */
    protected final int getTimeout() {
        // Milliseconds are truncated to whole seconds, so 1500 ms gives 1. Unlimited maps to
        // Integer.MAX_VALUE, which FileStore.reap never expires.
        return (int) ((_maxInactiveInterval == Long.MAX_VALUE) ?
                Integer.MAX_VALUE : (_maxInactiveInterval / 1000));
    }

    /**
     * This method has been deprecated.
     *
     * @deprecated No replacement.
     */
    public HttpSessionContext getSessionContext() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _mgr.getContext();
    }

    /**
     * Returns the object bound with the specified name in this session,
     * or null if no object is bound under the name.
     *
     * @param name     a string specifying the name of the object
     * @throw java.lang.IllegalStateException if this method is called
     * on an invalidated session
     * @return   an object
     */
    public Object getAttribute(String name) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        if (name == null) {
            throw new NullPointerException(_res.getProp("session.IWSHttpSession.msg_namevalueNull"));
        }
        return _values.get(name);
    }

    /**
     * This method has been deprecated.
     *
     * @deprecated use getAttribute(java.lang.String)
     */
    public Object getValue(String name) {
        return getAttribute(name);
    }

    /**
     * Returns an Enumeration of String objects containing the
     * names of the objects bound to this session
     *
     * @throw java.lang.IllegalStateException if this method is called
     * on an invalidated session
     * @return   an Enumeration of String objects containing the
     * names of the objects bound to this session
     */
    public Enumeration getAttributeNames() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _values.keys();
    }

    /**
     * This method has been deprecated.
     *
     * @deprecated use getAttributeNames
     */
    public String[] getValueNames() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        String names[] = null;
        // Locking the table keeps its size and its keys consistent while the array is filled.
        synchronized (_values) {
            names = new String[_values.size()];
            int num = 0;
            for (Enumeration en = _values.keys(); en.hasMoreElements();) {
                names[num] = (String) en.nextElement();
                num++;
            }
        }
        return names;
    }

    /**
     * Invalidates this session then unbinds any objects bound to it.
     *
     * @throw java.lang.IllegalStateException if this method is called
     * on an invalidated session
     */
    public void invalidate() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        _mgr.deleteSession(this);
        _isValid = false;
    }

    /**
     * Returns true if the session has been created in the current
     * request.
     *
     * @throw java.lang.IllegalStateException if this method is called
     * on an invalidated session
     * @return   true, if the client does not yet know about the
     * session or if the client chooses not to join the session
     */
    public boolean isNew() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _isNew;
    }

    /**
     * Binds an object to this session, using the name specified.
     * If an object of the same name is already bound to the session,
     * the object is replaced.
     *
     * @param name     the name to bind the object to
     * @param value    the object to bind
     */
    public void setAttribute(String name, Object value) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        if (name == null || value == null) {
            throw new NullPointerException(_res.getProp("session.IWSHttpSession.msg_namevalueNull"));
        }
        // writeObject writes the whole attribute table, so one non-serializable value would make
        // every later save fail. Such values are rejected here instead.
        if (_mgr.hasPersistence() && !(value instanceof Serializable)) {
            throw new IllegalArgumentException(_res.getProp("session.IWSHttpSession.msg_badAttribute", name));
        }
        // The old value is removed and unbound before the new one is bound, so the counts go down
        // for the old value before they go up for the new one.
        Object oldValue = _values.remove(name); // if it already exists,
                                                // unbind it
        if (oldValue != null) {
            unbindObject(name, oldValue);
        }
        _values.put(name, value);
        if (value instanceof HttpSessionBindingListener) {
            _numObjectsToBeUnbound++;
            ((HttpSessionBindingListener)value).valueBound(new HttpSessionBindingEvent(this,name));
        }
        if (value instanceof HttpSessionActivationListener) {
            _numObjectsWithActivationListeners++;
        }

        _mgr.fireSessionSetAttributeEvent(this, name, value, oldValue);
    }

    /**
     * This method has been deprecated.
     *
     * @deprecated use setAttribute(java.lang.String,java.lang.Object)
     */
    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    /**
     * Removes an object bound to this session, specified by name.
     *
     * @param name     the name of the object to remove
     * @throw java.lang.IllegalStateException if this method is called
     * on an invalidated session
     */
    public void removeAttribute(String name) {
        // Once isInvalid() has timed the session out, attributes can still be removed while it is
        // being torn down.
        if (_isInvalid() && !_timingOut) {
            throw new IllegalStateException();
        }
        if (name == null) {
            throw new NullPointerException(_res.getProp("session.IWSHttpSession.msg_namevalueNull"));
        }
        Object value = _values.remove(name);
        if (value != null) {
            unbindObject(name, value);
            _mgr.fireSessionRemoveAttributeEvent(this, name, value);
        }
    }

    /** 
     * This method has been deprecated.
     *
     * @deprecated use removeAttribute(java.lang.String)
     */
    public void removeValue(String name) {
        removeAttribute(name);
    }

    /**
     * Sets the time, in seconds, between client requests before the
     * servlet container will invalidate this session.
     *
     * @param interval     an integer specifying the number
     * of seconds
     */
    public void setMaxInactiveInterval(int interval) {
        // timeout is stored internally in milliseconds
        _maxInactiveInterval = interval * 1000L;
        if (interval < 0) {
            // timeout is unlimited, set max in milliseconds
            _maxInactiveInterval = Long.MAX_VALUE;
        } else {
            // A zero interval invalidates the session at once. A negative one means it never times
            // out.
            if (interval == 0) {
                _mgr.deleteSession(this);
                _isValid = false;
            }
        }
    }

   /**
    * Method to check if the session has been already invalidated or timed out
    * @return true if the session is valid false if already invalidated/timed out
    */
    protected boolean isValid() {
        return _isValid;
    }

   /**
    * Method to check if the session has been already invalidated or timed out
    * @param currentTime time to use to check if session has timed out
    * @return true if the session invalid, expired or timed out
    */
    protected boolean isInvalid(long currentTime) {
        if (!_isValid) {
            return true;
        }
        // Expiry is measured from the start of the current request. This check has side effects:
        // it marks the session invalid and timing out.
        if (currentTime - _currentAccessTime >= _maxInactiveInterval) {
            _isValid = false;
            _timingOut = true;
            return true;
        }
        return false;
    }

   /**
    * Method to check if the session has been already invalidated or timed out
    * @return true if the session invalid, expired or timed out
    */
    protected boolean _isInvalid() {
        return isInvalid(System.currentTimeMillis());
    }

   /**
    * Marks this session as new
    */
    protected void setNew() {
        _isNew = true;
    }

   /**
    * Marks this session as no longer new
    */
    protected void unsetNew() {
        _isNew = false;
    }

   /**
    * Updates access time in this session object
    */
    protected void updateAccessTime() {
        // getLastAccessedTime() reports the previous request's time, while _currentAccessTime
        // holds this request's time.
        _lastAccessedTime = _currentAccessTime;
        _currentAccessTime = System.currentTimeMillis();
    }

    /**
     * Unbinds every attribute and fires removal events, then drops the table. After this,
     * attribute access would find no table.
     */
    protected synchronized void removeAllObjects() {
        boolean hasAttributeListeners = _mgr.hasSessionAttributeListeners();
        // When nothing listens for binding and there are no attribute listeners, no callbacks are
        // needed, and the loop is skipped.
        if ((_numObjectsToBeUnbound > 0) || hasAttributeListeners) {
            Object value;
            Enumeration keys = _values.keys();
            String key;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = _values.get(key);
                // Hashtable.get returns null for a key removed after the enumeration was taken, so
                // that key is skipped.
                if (value == null) {
                    continue;
                }
                try {
                    unbindObject(key, value);
                    _mgr.fireSessionRemoveAttributeEvent(this, key, value);
                } catch (Exception _e) {
                    LogUtil.logWarning(_res.getProp("session.IWSHttpSession.msg_UnbindError",
                            key, LogUtil.getStackTrace(_e)));
                }
                // This early exit is only allowed when no attribute listeners need an event for
                // every value.
                if (!hasAttributeListeners && (_numObjectsToBeUnbound == 0)) {
                    // done removing all objects that implement HttpSessionBindingListener
                    // don't need to go through the remaining objects
                    break;
                }
            }
        }
        _values = null;
    }

    private void unbindObject(String name, Object value) {
        if (value instanceof HttpSessionBindingListener) {
            // The count is decremented before valueUnbound is called, so a listener that throws
            // does not leave the count high.
            _numObjectsToBeUnbound--;
            ((HttpSessionBindingListener) value).valueUnbound(new HttpSessionBindingEvent(this, name));
        }
        if (value instanceof HttpSessionActivationListener) {
            _numObjectsWithActivationListeners--;
        }
    }

   /**
    * Method for read/write serialization
    * @param oos ObjectOutputStream to write to
    * @throws IOException an I/O error occurs during serialization
    */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        if (oos != null) {
            // The write order must match readObject field for field. _mangledId, _isNew, _isValid,
            // _timingOut, _mgr and _context are not written.
            oos.writeObject(_id);
            oos.writeLong(_creationTime);
            oos.writeLong(_lastAccessedTime);
            oos.writeLong(_currentAccessTime);
            oos.writeLong(_maxInactiveInterval);
            oos.writeInt(_numObjectsToBeUnbound);
            oos.writeInt(_numObjectsWithActivationListeners);
            // The activation event is fired with false before the table is written, so listeners
            // run before their values are serialized.
            if (_numObjectsWithActivationListeners > 0) {
                _mgr.fireSessionActivationListenerEvent(_values.values().iterator(),
                        this, false);
            }
            oos.writeObject(_values);
        }
    }

   /**
    * Method for read/write serialization
    * @param ois ObjectInputStream to read from
    * @throws IOException an I/O error occurs during deserialization
    */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        if (ois != null) {
            _id = (String) ois.readObject();
            _creationTime = ois.readLong();
            _lastAccessedTime = ois.readLong();
            _currentAccessTime = ois.readLong();
            _maxInactiveInterval = ois.readLong();
            _numObjectsToBeUnbound = ois.readInt();
            _numObjectsWithActivationListeners = ois.readInt();
            _values = (Hashtable)ois.readObject();
            // _mgr is not serialized, so it is null at this point after a normal load. The
            // activation event then comes from setIWSContext.
            if (_numObjectsWithActivationListeners > 0 && _mgr != null) {
                _mgr.fireSessionActivationListenerEvent(_values.values().iterator(),
                        this, true);
            }
        }
    }

   /**
    * Method to set transient members that should be set upon deserialization of 
    * a session object from persistent storage
    * @param mgr session manager object responsible managing this session
    * @param cxt servlet context to associate with this session
    */
    protected final void setIWSContext(IWSHttpSessionManager mgr, ServletContext cxt) {
        // This must be called on every loaded session. Deserialization does not restore _isValid,
        // which reads false until it is set here.
        _mgr = mgr;
        _context = cxt;
        _isValid = true;
        if (_numObjectsWithActivationListeners > 0) {
            _mgr.fireSessionActivationListenerEvent(_values.values().iterator(),
                    this, true);
        }
    }

    /**
     * Method to get servlet context for this session
     * @return Servlet context associated with this session
     */
    public ServletContext getServletContext() {
        return _context;
    }

    /**
     * Nullifies internal structures for this session
     */
    protected void close() {
        _values = null;
        _mgr = null;
        _context = null;
    }
}
