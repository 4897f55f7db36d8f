package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * A simple implementation of HttpSession
 *
 */
public class SimpleSession implements HttpSession 
{
    private String _id = null;
    private SimpleSessionManager _mgr = null;
    private long _creationTime = 0;
    private long _lastAccessedTime = 0;
    private boolean _isNew = false;
    /**
     * In milliseconds, so 30 minutes is 1800000. The constructor always overwrites this value.
     */
    private long _maxInactiveInterval = 1000 * 60 * 30; // 30 mins max.
    private boolean _isValid = true;
    private Hashtable _values = new Hashtable();
    /**
     * Counts the stored values that are HttpSessionBindingListener, so removeAllObjects can stop
     * once all of them are unbound.
     */
    private int _numObjectsToBeUnbound = 0;
    /**
     * Set when the session became invalid through inactivity, which still allows getId and
     * removeAttribute.
     */
    private boolean _timingOut = false;
    private ResUtil _res = null;

    public SimpleSession(String id,
                         int timeOut,
                         SimpleSessionManager mgr,
                         ResUtil res)
    {
        _id = id;
        // timeOut is in seconds, so 1800 becomes 1800000 ms.
        _maxInactiveInterval = timeOut * 1000;
        _mgr = mgr;
        _res = res;
        _creationTime = _lastAccessedTime = System.currentTimeMillis();
    }

	/**
	 * Checking has a side effect: the first call past the inactivity window marks the session
	 * invalid and timing out for good. Only unsetNew moves _lastAccessedTime, so attribute calls
	 * do not extend the session's life.
	 */
	private boolean _isInvalid()
	{
		if (_id.startsWith("NSContextSession1.0")) {
			return false;
		} else if (_isValid == false) {
			return true;
		} else if ((System.currentTimeMillis() - _lastAccessedTime) >= _maxInactiveInterval) {
            _timingOut = true;
			_isValid = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the object bound with the specified name in this session, 
	 * or null if no object is bound under the name.
	 *
	 * @param name a string specifying the name of the object
	 * @return the object with the specified name
	 * @exception IllegalStateException if this method is called on 
	 *                                  an invalidated session
	 */
	public Object getAttribute(String name) {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
		} else {
			return _values.get(name);
		}
	}

	/**
	 * Returns an Enumeration of String objects containing the names 
	 * of all the objects bound to this session.
	 *
	 * @return an Enumeration of String objects specifying the names
	 *   of all the objects bound to this session
	 * @exception IllegalStateException if this method is called on 
	 *                                  an invalidated session
	 * @see #getAttribute
	 * @see #setAttribute
	 */
	public Enumeration getAttributeNames() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
		} else {
			return _values.keys();
		}
	}

	/** 
	 * Returns the time when this session was created, measured 
	 * in milliseconds since midnight January 1, 1970 GMT.
	 *
	 * @return a long specifying when this session was created, 
	 *               expressed in milliseconds since 1/1/1970 GMT
	 * @exception IllegalStateException if this method is called on an 
	 *               invalidated session
	 */
	public long getCreationTime() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
		} else {
			return _creationTime;
		}
	} 

	/** Returns a string containing the unique identifier assigned to
	 *  this session.
	 *  The identifier is assigned by the servlet container and 
	 *  is implementation dependent.
	 * 
	 * @return a string specifying the identifier 
	 *             assigned to this session
	 * @exception IllegalStateException if this method is called on an 
	 *               invalidated session
	 */
	public String getId() {
		if (_isInvalid() && !_timingOut) {
			throw new java.lang.IllegalStateException();
        } else {
			return _id;
        }
	}

    /*
     * Returns the session id.
     */
    protected String getIdWithoutExceptions() {
        return _id;
    }

	/** Returns the last time the client sent a request associated with 
	 *  this session, as the number of milliseconds since midnight 
	 *  January 1, 1970 GMT, and marked by the time the container 
	 *  received the request.
	 * 
	 *  Actions that your application takes, such as getting or 
	 *  setting a value associated with the session,
	 *  do not affect the access time.
	 * 
	 * @return a long representing the last time the client sent a request 
	 *  associated with this session, expressed in milliseconds 
	 *  since 1/1/1970 GMT
	 * @exception IllegalStateException if this method is called on an 
	 *               invalidated session
	 */
	public long getLastAccessedTime() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
        } else {
			return _lastAccessedTime;
		}
	}

	/** Specifies the time, in seconds, between client requests before 
	 *  the servlet container will invalidate this session.
	 * 
	 * @return an integer specifying the number of seconds this session 
	 *         remains open between client requests
	 * @see #setMaxInactiveInterval
	 */
	public int getMaxInactiveInterval() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
        } else {
			// Milliseconds back to seconds: 1800000 becomes 1800.
			return (int) (_maxInactiveInterval / 1000);
        }
	}

	// XXX not necessary, just return a dummy thing
	public HttpSessionContext getSessionContext() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
        } else {
			return _mgr.getContext();
        }
	}

	/**
	 * Same as {@link #getAttribute}.
	 */
	public Object getValue(String name) {
		return getAttribute(name);
	}

	/** Returns an array of String objects containing the 
	 *  names of all the objects bound to this session.
	 * 
	 *  You can detect if an object needs to be notified when it 
	 *  is bound or unbound by checking if it implements the 
	 *  {@link HttpSessionBindingListener} interface. If it does, the servlet
	 *  container calls
	 *  {@link HttpSessionBindingListener#valueBound}
	 *  or
	 *  {@link HttpSessionBindingListener#valueUnbound}.
	 * 
	 * @return an array of String
	 *   containing the names of objects bound to this session
	 * 
	 * @exception IllegalStateException if this method is called 
	 *            on an invalidated session
	 * 
	 * @see #getValue
	 * @see #setAttribute
	 */
	public String[] getValueNames() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
		} else {
            Object lock = null;
            // Hashtable synchronizes on itself, so holding its monitor keeps the array size and
            // the keys walked consistent against concurrent put or remove.
            synchronized (_values) {
                String[] names = new String[_values.size()];
                int i = 0;
                for (Enumeration e = _values.keys(); e.hasMoreElements();) {
                    names[i] = (String)e.nextElement();
                    i += 1;
                }
                return names;
            }
		}
	}

	/** Invalidates this session 
	 *  and unbinds any objects bound to it.
     * Invalidate this session causing this session to be removed from 
     * the session manager's internal cache.
	 * 
	 * @exception IllegalStateException if this method is called on an 
	 *               already invalidated session
	 */
	public void invalidate() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
		} else {
			// The session is removed from the manager while it is still valid, and marked invalid
			// afterwards.
			_mgr.deleteSession(this);
			_isValid = false;
		}
	}
    /** Returns true if the client does not yet know about the 
	 *  session, or if the client chooses not to join 
	 *  the session. For example, if the server used only 
	 *  cookie-based sessions, and the client had disabled 
	 *  the use of cookies, then a session would be new on each
	 *  request.
	 * 
	 * @return true if the server has created a session, 
	 * but the client has not yet joined
	 * @exception IllegalStateException if this method is called on an 
	 * already invalidated session 
	 */
    public boolean isNew() {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
		} else {
			return _isNew;
		}
	}

	/** Binds an object to this session, using the name specified.
	 *  If an object of the same name is already bound to the session,
	 *  the object is replaced.
	 * 
	 *  <p> After this method exectues, if the new object
	 *  implements {@link HttpSessionBindingListener},
	 *   its<code> valueBound</code> method is called.
	 * 
	 *  <p> If an old object was already bound to this session with 
	 *   the same name and if the old object implements 
	 *   {@link HttpSessionBindingListener},
	 *   the container calls
	 *   {@link HttpSessionBindingListener#valueUnbound}.
	 * 
	 * @param name the name to which the object is bound;
	 *             cannot be null
	 * @param value the object to be bound; cannot be null
	 * 
	 * @exception java.lang.IllegalStateException if this method is called on an
	 *               already invalidated session
	 * 
	 * @see #getValue
	 * @see #removeValue
	 */
	public void putValue(String name, Object object)
    {
        setAttribute(name, object);
	}

    /*
     * Unbinds the values that implement HttpSessionBindingListener,
     * then drops all values of this session.
     */
    protected synchronized void removeAllObjects()
    {
        // _values is null after this method, so it must be the last use of this session's values.
        if (_numObjectsToBeUnbound > 0) {
            for (Enumeration e = _values.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                Object value = _values.get(key);
                if (value != null) {
                    try {
                        unbindObject(key, value);
                    } catch (Exception ex) {
                        LogUtil.log(0, 
                                    _res.getProp("msg_simpleSessionManagerUnbindError",
                                                  key, LogUtil.getStackTrace(ex)));
                    }
                    if (_numObjectsToBeUnbound == 0) {
                        break;
                    }
                }
            }
        }
        _values = null;
    }

	/**
	 * Removes the object bound with the specified name from
	 * this session. If the session does not have an object
	 * bound with the specified name, this method does nothing.
	 *
	 * <p>After this method executes, and if the 
	 * object implements {@link HttpSessionBindingListener},
	 * the container calls
	 * {@link HttpSessionBindingListener#valueUnbound}.
	 *
	 * @param name the name of the object to remove from this session
	 *
	 * @exception java.lang.IllegalStateException if this method is called on an
	 *               already invalidated session
	 * 
	 */
	public void removeAttribute(String name) {
		// Allowed while timing out, so cleanup can unbind the values of an expired session.
		if (_isInvalid() && !_timingOut) {
			throw new java.lang.IllegalStateException();
        } else {
			Object value = _values.remove(name);
            if (value != null) {
                unbindObject(name, value);
            }
		}
	}

	/** Removes the object bound with the specified name from
	 *  this session.  If the session does not have an object
	 *  bound with the specified name, this method does nothing.
	 * 
	 *  <p>After this method executes, and if the object
	 *  implements <code>HttpSessionBindingListener</code>,
	 *  its <code>valueUnbound</code> method is called.
	 * 
	 * @param name the name of the object to remove from this session
	 *
	 * @exception IllegalStateException if this method is called on an 
	 *               already invalidated session
	 * 
	 * @see #setAttribute
	 * @see #getValue
	 * @see #putValue
	 */
	public void removeValue(String name) {
		removeAttribute(name);
	}

    /*
     * Binds an object to this session, using the name specified.
     */
	public void setAttribute(String name, Object value)
    {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
        } else {

            // The old value is unbound before the new one is bound, so rebinding the same listener
            // object yields valueUnbound and then valueBound. Hashtable rejects null, so a null
            // name or value ends in NullPointerException.
            Object oldValue = _values.remove(name);
            if (oldValue != null) {
                unbindObject(name, oldValue);
            }

            if (value instanceof HttpSessionBindingListener) {
                HttpSessionBindingListener binding = 
                    (HttpSessionBindingListener) value;
                binding.valueBound(new HttpSessionBindingEvent((HttpSession)this, name));
                // Paired with the decrement in unbindObject, which keeps the count equal to the
                // number of stored listeners.
                _numObjectsToBeUnbound += 1;
            }

			_values.put(name, value);
        }
	}

	/**
	 * Specifies the time, in seconds, between client requests before 
	 * the servlet container will invalidate this session.  A value of
	 * zero or less invalidates the session at once.
	 * 
	 * @param interval An integer specifying the number 
	 * of seconds between client requests
	 * @see #getMaxInactiveInterval
	 */
	public void setMaxInactiveInterval(int interval)
    {
		if (_isInvalid()) {
			throw new java.lang.IllegalStateException();
        } else {
            // An interval of zero or less removes the session from the manager at once and
            // invalidates it.
            _maxInactiveInterval = interval * 1000;
            if (interval <= 0) {
                _mgr.deleteSession(this);
                _isValid = false;
            }
        }
	}

	protected void setNew() {
        _isNew = true;
    }

    private void unbindObject(String name, Object value) {
        if (value instanceof HttpSessionBindingListener)
        {
            HttpSessionBindingListener binding = 
                (HttpSessionBindingListener) value;
            binding.valueUnbound(new HttpSessionBindingEvent((HttpSession)this, name));
            _numObjectsToBeUnbound -= 1;
        }
    }

	protected void unsetNew() {
		_isNew = false;
		// This is the only place the access time moves forward.
		_lastAccessedTime = System.currentTimeMillis();
	}
}
