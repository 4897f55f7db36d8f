/*
 * Implements an HttpSession whose state lives in memory; JdbcSessionManager reads it from the
 * database and writes it back. Most public accessors first run _isInvalid, which marks the session
 * invalid once it has been idle for its inactivity interval, and then throw IllegalStateException.
 * getId and removeAttribute are still allowed once a timeout has been detected. Attribute changes
 * call valueBound and valueUnbound on HttpSessionBindingListener values and keep a count of those
 * still bound, but nothing here saves changes; the manager's update does that.
 */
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

public class JdbcSession implements HttpSession {

    private String _id = null;
    private JdbcSessionManager _mgr = null;
    private long _creationTime = 0;
    private long _lastAccessedTime = 0;
    private boolean _isNew = false;
    /**
     * Milliseconds; the constructor always replaces this 30-minute value with its seconds argument
     * times 1000.
     */
    private long _maxInactiveInterval = 1800 * 1000; // 30 minutes
    private boolean _isValid = true;
    private Hashtable _values = null;
    /**
     * Count of listener values bound through setAttribute and not yet unbound. It is not part of
     * pack, so a session rebuilt from a stored value starts at 0.
     */
    private int _numObjectsToBeUnbound = 0;
    /**
     * Set when _isInvalid detects expiry, so getId and removeAttribute keep working afterwards.
     */
    private boolean _timingOut = false;
    private ResUtil _res = null;

    /**
     * maxInactiveInterval is in seconds. With a null value the session starts empty and both times
     * are now; otherwise the map and both times come from the stored JdbcSessionValue, whose map
     * becomes this session's map.
     */
    public JdbcSession(String id, int maxInactiveInterval,
            JdbcSessionManager mgr, Object value, ResUtil res) {
        _id = id;
        _maxInactiveInterval = maxInactiveInterval * 1000;
        _mgr = mgr;
        _res = res;
        if (value == null) {
            _values = new Hashtable();
            _creationTime = System.currentTimeMillis();
            _lastAccessedTime = _creationTime;
        } else {
            JdbcSessionValue sv = (JdbcSessionValue) value;
            _values = sv._values;
            _creationTime = sv._creationTime;
            _lastAccessedTime = sv._lastAccessedTime;
        }
    }

    private boolean _isInvalid() {
        // Context sessions are never treated as invalid or expired here.
        if (_id.startsWith("NSContextSession1.0")) {
            return false;
        }
        if (!_isValid) {
            return true;
        }
        // A negative interval never expires. Expiry is at or past the interval: with 1,800,000 ms,
        // a session last accessed at 0 is invalid at 1,800,000. The first detection also sets
        // _timingOut.
        if (_maxInactiveInterval >= 0
                && System.currentTimeMillis() - _lastAccessedTime >= _maxInactiveInterval) {
            _isValid = false;
            _timingOut = true;
            return true;
        }
        return false;
    }

    public Object getAttribute(String name) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _values.get(name);
    }

    public Enumeration getAttributeNames() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _values.keys();
    }

    public long getCreationTime() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _creationTime;
    }

    public String getId() {
        // Allowed after a timeout, but not after invalidate or a zero interval, which leave
        // _timingOut false.
        if (_isInvalid() && !_timingOut) {
            throw new IllegalStateException();
        }
        return _id;
    }

    protected String getIdWithoutExceptions() {
        return _id;
    }

    public long getLastAccessedTime() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _lastAccessedTime;
    }

    public int getMaxInactiveInterval() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return (int) (_maxInactiveInterval / 1000);
    }

    public HttpSessionContext getSessionContext() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _mgr.getContext();
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public String[] getValueNames() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        // Holding the Hashtable's own lock blocks its put and remove calls, so the array size
        // matches the number of keys enumerated.
        synchronized (_values) {
            String[] names = new String[_values.size()];
            int i = 0;
            Enumeration e = _values.keys();
            while (e.hasMoreElements()) {
                names[i++] = (String) e.nextElement();
            }
            return names;
        }
    }

    public void invalidate() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        // Deletes the row and then marks the session invalid; bound values are not unbound here.
        _mgr.deleteSession(this);
        _isValid = false;
    }

    public boolean isNew() {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        return _isNew;
    }

    protected Object pack() {
        // Shares the live attribute map rather than copying it; the manager serializes the result
        // right away in createSession and update.
        return new JdbcSessionValue(_creationTime, _lastAccessedTime,
                _values);
    }

    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    protected synchronized void removeAllObjects() {
        // Calls valueUnbound only while listener values remain counted, stops once the count
        // reaches 0, then clears the map. An exception from one callback is logged and the loop
        // goes on. With a count of 0, as after reloading, the map is cleared without any
        // callbacks.
        if (_numObjectsToBeUnbound > 0) {
            Enumeration e = _values.keys();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                Object o = _values.get(name);
                if (o != null) {
                    try {
                        unbindObject(name, o);
                    } catch (Exception ex) {

                        LogUtil.log(LogUtil.LOG_WARN,
                            _res.getProp(
                                  "msg_jdbcSessionManagerUnbindError",
                                  name,
                                  LogUtil.getStackTrace(ex)));
                    }
                    if (_numObjectsToBeUnbound == 0) {
                        break;
                    }
                }
            }
        }
        _values.clear();
    }

    public void removeAttribute(String name) {
        // Permitted after a detected timeout, so values can still be removed once the session has
        // expired.
        if (_isInvalid() && !_timingOut) {
            throw new IllegalStateException();
        }
        Object value = _values.remove(name);
        if (value != null) {
            unbindObject(name, value);
        }
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        // The old value is unbound before the new one is bound, even when both are the same
        // object; a null value only removes the entry.
        Object old = _values.remove(name);
        if (old != null) {
            unbindObject(name, old);
        }
        if (value instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) value).valueBound(
                    new HttpSessionBindingEvent(this, name));
            _numObjectsToBeUnbound++;
        }
        if (value != null) {
            _values.put(name, value);
        }
    }

    public void setMaxInactiveInterval(int maxInactiveInterval) {
        if (_isInvalid()) {
            throw new IllegalStateException();
        }
        // Seconds in, milliseconds stored. A negative value means the session never expires, and 0
        // deletes its row and invalidates it at once.
        _maxInactiveInterval = maxInactiveInterval * 1000;
        if (maxInactiveInterval == 0) {
            _mgr.deleteSession(this);
            _isValid = false;
        }
    }

    protected void setNew() {
        _isNew = true;
    }

    private void unbindObject(String name, Object value) {
        if (value instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) value).valueUnbound(
                    new HttpSessionBindingEvent(this, name));
            _numObjectsToBeUnbound--;
        }
    }

    protected void unsetNew() {
        _isNew = false;
        // Restarts the inactivity clock; getSession and update rely on this before the time is
        // checked or stored.
        _lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * Returns the servlet context.
     * @return always is null: a JDBC session is not tied to a context
     */
    public ServletContext getServletContext() {
        return null;
    }
}
