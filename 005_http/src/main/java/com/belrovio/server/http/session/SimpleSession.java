package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * A Simple implementation of HttpSession.
 *
 * <p>Default behavior is to allow only maxSession at a time,
 * and are not persisted.  These are concurrent sessions.
 *
 * <p>Individual sessions will be valid for at most 30 minutes (or whatever
 * is configured('timeOut') when a call to <code>getSessionContext</code>
 * is made, or <code>getAttribute(s)</code> is made.
 *
 * <p>Objects that are stored in a session will only need to
 * be unbound if it implements the HttpSessionBindingListener.
 *
 * <p>If an object implements HttpSessionBindingListener,
 * <pre>
 * {
 *     ...;
 *     Session session = request.getSession();
 *     session.setAttribute(name, object);     // calls object.valueBound
 *     ...;
 *
 *     ...;
 *     Session session = request.getSession();
 *     session.removeAttribute(name);          // calls object.valueUnBound
 *     ...;
 * }
 * </pre>
 * in this point, <code>object.valueUnBound</code> is called for all such objects.
 *
 * <p>This class handles the valueBound, and valueUnBound for the
 * client.
 *
 * <p>By default, objects must implement Serializable to get
 * any server persistence to work (according to Java Servlet API).
 * Nothing is enforced by the server, this is just to ensure
 * whatever objects are being stored can be persisted.  Since no persistentance
 * is offered, this is not an issue.
 *
 * <p>Each session has an id.  This id is used to retrieve the session
 * when making a call to <code>getSession</code>.  The servlet engine
 * may handle the way this id is inserted into the request and response
 * header.
 */
public class
SimpleSession
implements HttpSession
{
    /**
     * Key under which the manager stores this session, and the only field still readable after
     * invalidation, via getIdWithoutExceptions.
     */
    private String _id = null;
    private SimpleSessionManager _mgr = null;
    private long _creationTime = 0;
    private long _lastAccessedTime = 0;
    private boolean _isNew = false;
    /**
     * Held in milliseconds so it can be compared directly with System.currentTimeMillis()
     * differences.
     */
    private long _maxInactiveInterval;
    private boolean _isValid = true;
    private Hashtable _values = new Hashtable();
    /**
     * Counts bound values that implement HttpSessionBindingListener, so removeAllObjects can skip
     * the table when none are present and stop once all of them are unbound.
     */
    private int _numObjectsToBeUnbound = 0;
    /**
     * Set once a timeout is detected, so a listener's valueUnbound can still call removeAttribute
     * on the now-invalid session.
     */
    private boolean _timingOut = false;

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    public
    SimpleSession(String id, int maxInactiveInterval, SimpleSessionManager mgr,
                  ResUtil res)
    {
        _id = id;
        //  Since values are stored in milliseconds.
        _maxInactiveInterval = maxInactiveInterval * 1000L;
        _mgr = mgr;
        _lastAccessedTime = _creationTime = System.currentTimeMillis();
    }

    //
    // >>>> javax.servlet.http.HttpSession interfaces <<<<
    //
    /**
     * Returns the time when this session was created,
     * measured in milliseconds since midnight
     * January 1, 1970 GMT.
     *
     * @return a long specifying when this session was created,
     *         expressed in milliseconds since 1/1/1970 GMT
     * @throws IllegalStateException if this method is called on
     *             an invalidated session
     */
    public long
    getCreationTime()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        return _creationTime;
    }

    /**
     * Returns a string containing the unique identifier assigned
     * to this session. The identifier is assigned
     * by the servlet container and is implementation dependent.
     *
     * @return a string specifying the identifier
     *         assigned to this session
     * @exception IllegalStateException
     *     if this method is called on an invalidated session
     */
    public String
    getId()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        return _id;
    }

    /**
     * Returns the last time the client sent a request carrying
     * the identifier assigned to the session. Time is expressed as
     * the difference, measured in milliseconds, between the last
     * access time and midnight, January 1, 1970 GMT.
     *
     * @return a long representing the last time
     *         the client sent a request associated with this session,
     *         expressed in milliseconds since 1/1/1970 GMT
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public long
    getLastAccessedTime()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        return _lastAccessedTime;
    }

    /**
     * Returns the maximum time interval, in seconds,
     * that the servlet container
     * will keep this session open between client accesses.
     * After this interval, the servlet container will invalidate the
     * session. The maximum time interval can be set
     * with the <code>setMaxInactiveInterval</code> method.
     *
     * @return an integer specifying the number of
     *         seconds this session remains open
     *         between client requests
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public int
    getMaxInactiveInterval()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        // Determined by the SessionManager
        return (int)(_maxInactiveInterval / 1000);
    }

    /**
     * @deprecated
     *
     * This method has no replacement.
     **/
    public HttpSessionContext
    getSessionContext()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        // SimpleSessionManager calls this only as a validity probe, because the invalid check
        // above throws once the session has expired.
        return _mgr.getContext();
    }

    /**
     * Returns the object bound with the specified name in this session, or
     * <code>null</code> if no object is bound under the name.
     *
     * @param name a string specifying the name of the object
     * @return the object with the specified name
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public Object
    getAttribute(String name)
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        if (name == null) return null;
        return _values.get(name);
    }

    /**
     * @deprecated
     * Returns the object bound with the specified name in this session, or
     * <code>null</code> if no object is bound under the name.
     *
     * @param name
     *              A string specifying the name of the object
     * @return the object with the specified name
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public Object
    getValue(String name)
        throws IllegalStateException
    {
        return getAttribute(name);
    }

    /**
     * Returns an <code>Enumeration</code> of <code>String</code> objects
     * containing the names of all the objects bound to this session.
     *
     * @return an <code>Enumeration</code> of <code>String</code> objects specifying the
     *         names of all the objects bound to this session
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public Enumeration
    getAttributeNames()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        // The enumeration comes straight from the attribute table.
        return _values.keys();
    }

    /**
     * @deprecated
     * Returns an array containing the names of all
     * the objects bound to this session.
     *
     * @return an array
     * of
     * <code>String</code>
     * objects
     * specifying the names of all the objects bound to this session
     *
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     *
     */
    public String[]
    getValueNames()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        Enumeration e = null;
        // Hashtable methods lock the table itself, so holding that lock keeps other threads from
        // adding or removing keys between sizing the array and filling it.
        synchronized (_values) {
            String[] arr = new String[_values.size()];
            int i = 0;
            e = _values.keys();
            while (e.hasMoreElements()) {
                arr[i] = (String)e.nextElement();
                i = i + 1;
            }
            return arr;
        }
    }

    /**
     * Invalidates this session then unbinds any objects bound to it.
     *
     * @exception IllegalStateException     if the session is already invalid.
     */
    public void
    invalidate()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        // Objects are unbound before _isValid is cleared, so valueUnbound callbacks still see a
        // valid session; calls made after that throw IllegalStateException.
        _mgr.deleteSession(this);
        _isValid = false;
    }

    /**
     * Returns <code>true</code> if the client does not yet know about the
     * session or if the client chooses not to join the session.
     *
     * @return <code>true</code> if the server has created a session, but the
     *         client has not yet joined
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public boolean
    isNew()
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();
        return _isNew;
    }

    /**
     * A call to <code>setAttribute</code> with a null value has the same effect
     * removing the object.
     *
     * <p> If an object implements HttpSessionBindingListener, the container
     * calls <code>valueBound</code> when the object is added to a session.
     * If we have more than one object with the same key, we can unbind the
     * prior object as well.
     *
     * <p> If this method is called on an invalidated session, the
     * IllegalStateException is thrown.
     *
     * @param name the name to which the object is bound
     * @param value the value of the object to associate with the session
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public void
    setAttribute(String name,
                 Object value)
        throws IllegalStateException
    {
        Object oldObject = null;
        if (_isInvalid())
            throw new IllegalStateException();
        if (name == null) return;
        // The old value is removed and unbound before the new one is bound, so re-setting the same
        // listener object yields valueUnbound followed by valueBound.
        oldObject = _values.remove(name);
        if (oldObject != null)
            unbindObject(name, oldObject);
        // valueBound runs before the put, so getAttribute(name) inside that callback returns null.
        if (value instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener)value).valueBound(
                new HttpSessionBindingEvent(this, name));
            _numObjectsToBeUnbound++;
        }
        // Hashtable does not accept null values; a null value only removes.
        if (value != null)
            _values.put(name, value);
    }

    /**
     * @deprecated
     * This method performs the same function as
     * <code>setAttribute</code>. Optional.
     *
     * @param name
     *              the name to which the object is bound
     * @param value
     *              the object to be bound
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public void
    putValue(String name,
             Object value)
        throws IllegalStateException
    {
        setAttribute(name, value);
    }

    /**
     * Removes the object bound with the specified name from this session
     * and calls valueUnBound if it implements HttpSessionBindingListener.
     *
     * A null name, or a name that does not exist in this session,
     * has no effect.
     * @param name the name of the object to remove from this session
     * @exception IllegalStateException if this method is called on an
     *         invalidated session
     */
    public void
    removeAttribute(String name)
        throws IllegalStateException
    {
        // If the HttpSessionBindingListener invokes removeAttribute
        // during valueUnBound(), _isInvalid should not be called
        // because _isInvalid will return true.  This methods throw
        // an IllegalStateException.  However, this should be allowed
        // to happen in valueUnBound().
        if (_isInvalid() && !_timingOut)
            throw new IllegalStateException();
        if (name == null) return;
        Object object = _values.remove(name);
        if (object != null)
            unbindObject(name, object);
    }

    /**
     * @deprecated
     * This method performs the same function as
     * <code>removeAttribute</code>. Optional.
     *
     * @param name
     *              the name of the object removed from this session
     * @exception IllegalStateException if this method is called on an invalidated session
     *
     */
    public void
    removeValue(String name)
        throws IllegalStateException
    {
        removeAttribute(name);
    }

    /**
     * Specifies the time, in seconds, between client requests before the
     * servlet container will invalidate this session. A time of zero or
     * less invalidates the session at once.
     *
     * @param interval  An integer specifying the number of seconds
     * @exception IllegalStateException if the session is already invalid.
     */
    public void
    setMaxInactiveInterval(int interval)
        throws IllegalStateException
    {
        if (_isInvalid())
            throw new IllegalStateException();

        // The long multiply keeps large values from overflowing; the new limit also applies to
        // time already elapsed since the last access.
        _maxInactiveInterval = interval * 1000L;
        if (interval <= 0) {
            _mgr.deleteSession(this);
            _isValid = false;
        }
    }

    /**
     * This check has a side effect. Once now minus the last access time reaches the limit, the
     * session is marked invalid for good and _timingOut is set. With the default of 1800 s, an
     * access 1,800,000 ms or more after the last one fails.
     */
    private boolean
    _isInvalid()
    {
        long currentTime = 0;

        if (!_isValid)
            return true;
        currentTime = System.currentTimeMillis();
        if ((currentTime - _lastAccessedTime) < _maxInactiveInterval)
            return false;
        _isValid = false;
        _timingOut = true;
        return true;
    }

    /**
     * Called by the manager when the session is created; isNew stays true until the first
     * successful getSession lookup.
     */
    protected void
    setNew()
    {
        _isNew = true;
    }

    /**
     * This is the only place the last-access time is refreshed, so only a successful manager
     * lookup extends the session's life.
     */
    protected void
    unsetNew()
    {
        _isNew = false;
        _lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * Lets the manager remove a session from its table after it has expired, when getId would
     * throw.
     */
    protected String
    getIdWithoutExceptions()
    {
        return _id;
    }

    /**
     * Remove all objects from this session.  Call valueUnBound()
     * for objects implementing HttpSessionBindingListener
     * interface.  The reaper invokes this method.
     */
    protected synchronized void
    removeAllObjects()
    {
        String name = null;
        Object oldObject = null;
        Enumeration e = null;

        if (_numObjectsToBeUnbound > 0) {
            e = _values.keys();
            while (e.hasMoreElements()) {
                name = (String)e.nextElement();
                oldObject = _values.get(name);
                if (oldObject == null)
                    continue;

                try
                {
                    // A failing listener is logged and the loop goes on to the rest. Its count is
                    // not decremented, so the early break below cannot happen.
                    unbindObject(name, oldObject);
                }
                catch (Exception ex)
                {
                    LogUtil.logWarning(_res.getProp("session.SimpleSessionManager.msg_simpleSessionManagerUnbindError", name, LogUtil.getStackTrace(ex)));
                }

                // All listeners are unbound; the remaining values need no callback.
                if (_numObjectsToBeUnbound == 0)
                    break;
            }

        }
        _values = null;
    }

    // Form login is not supported by this session type.
    protected void
    setFormLoginSession()
    {
        return;
    }

    protected boolean
    isFormLoginSession()
    {
        return false;
    }

    private void
    unbindObject(String name, Object oldObject)
    {
        if (oldObject instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener)oldObject).valueUnbound(
                new HttpSessionBindingEvent(this, name));
            // Decremented only after valueUnbound returns normally.
            _numObjectsToBeUnbound--;
        }
    }

    /**
     * Returns the servlet context.
     * @return always is null
     */
    public ServletContext
    getServletContext()
    {
        // Callers must handle a null context.
        return null;
    }

    public String
    getServletContextName()
    {
        return null;
    }
}
