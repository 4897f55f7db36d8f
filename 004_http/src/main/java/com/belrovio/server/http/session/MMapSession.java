/*
 * Wraps a session held in native memory behind the servlet HttpSession interface, with attribute
 * values stored as Java-serialized bytes. The constructor either attaches to an existing native
 * session for the id or asks native code to create one, and it throws NullPointerException when
 * creation fails so the manager can react. Every public accessor first runs the validity check,
 * then calls a native getter or setter. Deserialized and stored objects are also kept in _values,
 * so update() can serialize them again and write back any changes made to the objects in place.
 */
package com.belrovio.server.http.session;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

public class MMapSession implements HttpSession
{
    private String _id = null;
    private boolean _isValid = true;
    private boolean _newSession = false;
    private MMapSessionManager _mgr = null;
    /**
     * Java-side copy of values that were last read or written, keyed by name; update() writes
     * these back to native storage.
     */
    private Hashtable _values = new Hashtable();
    private boolean hasTimedOut_;
    private ResUtil _res = new ResUtil(this);
    public final static String msg_unable2Retrieve =
        "Session Manager: unable to retrieve the object (%1)";
    public final static String msg_unable2Store =
        "Session Manager: unable to store the object (%1)";
    public final static String msg_unable2Create =
        "Session Manager: failed to create a new session, please try to increase the maximum number of sessions";
    
    public MMapSession(String id, int value, MMapSessionManager mgr) 
    {
        _id = id;
        _mgr = mgr;
        // A native session that is already valid for this id is attached to as is and stays not
        // new; otherwise one is created here.
        if (_isValid() == false) {
            boolean success = _createSession(value);
            if (success == false) {
                _isValid = false;
                if (!_id.startsWith("NSContextSession1.0")) 
                    LogUtil.log(0, _res.getProp("msg_unable2Create"));
                // The manager relies on this exception type to detect creation failure and to
                // request a native reap.
                throw new NullPointerException();
            } else {
                _newSession = true;
            }
        }
    }

    private native boolean _createSession(int value);

    private boolean _isInvalid()
    {
        // Sessions whose id starts with this prefix never count as invalid, whatever the native
        // state says.
        if (_id.startsWith("NSContextSession1.0")) 
            return false;
        else if (_isValid() == false) 
            return true;
        else 
            return false;
    }

    public Object getAttribute(String name)
    {
        return getValue(name);
    }

    public Enumeration getAttributeNames()
    {
        Vector names = new Vector();
        String[] ns = getValueNames();
        for (int i=0; i<ns.length; i++)
            names.addElement(ns[i]);
        return names.elements();
    }

    private native long _getCreationTime();

    public long getCreationTime()
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        else
            return _getCreationTime() * 1000;
    }

    public String getId() 
    {
        // A session that fails the check only because it timed out still reports its id, so it can
        // be looked up and removed.
        if (_isInvalid() && (!hasExpired())) 
            throw new java.lang.IllegalStateException();
        else
            return _id;
    }

    protected String getIdWithoutExceptions()
    {
        return _id;
    }

    private native long _getLastAccessedTime();

    public long getLastAccessedTime() 
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        else
            return _getLastAccessedTime() * 1000;
    }

    public int getMaxInactiveInterval() 
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        else
            return _getMaxInactiveInterval();
    }

    private native int _getMaxInactiveInterval();

    // XXX not necessary, just return a dummy thing
    public HttpSessionContext getSessionContext() 
    { 
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        else
            return _mgr.getContext();
    } 

    public Object getValue(String name) 
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        return _readValue(name);
    }

    private Object _readValue(String name)
    {
        if (name == null) 
            throw new java.lang.NullPointerException();
        Object o = null;
        ByteArrayInputStream stream = null;
        ObjectInputStream os = null;
        try {
            // Any exception here, including from the native read or from deserialization, is
            // logged and turns into a null result.
            byte[] value = getValueBytes(name);
            // An empty byte array means no value is stored under the name, and the result is null.
            if (value.length > 0) {
                stream = new ByteArrayInputStream(value);
                os = new ObjectInputStream(stream);
                o = os.readObject();
                // The deserialized object is cached, so changes made to it later can be written
                // back by update().
                _values.put(name, o);
            }
        } catch (Exception ex) {
            o = null;
            LogUtil.log(0, _res.getProp("msg_unable2Retrieve", ex));
        } finally {
            try {
                if (os != null)
                    os.close();
                os = null;
            } catch (IOException ex) { }
            try {
                if (stream != null)
                    stream.close();
                stream = null;
            } catch (IOException ex) { }
        }
        return o;
    }

    private native byte[] getValueBytes(String name);

    // XXX Should only return those session values that may be 
    // deserialized.
    public String[] getValueNames() 
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        else
            return _getValueNames();
    }

    private native String[] _getValueNames();

    private boolean hasExpired()
    {
        // Once native code reports a timeout, the true result is kept, and later calls do not ask
        // native code again.
        if (!hasTimedOut_)
            hasTimedOut_ = _isTimedOut();
        return hasTimedOut_;
    }

    private native boolean _isTimedOut();

    /**
     * Invalidate this session causing this session to be removed from 
     * the session manager's internal cache.
     */
    public void invalidate() 
    {
        if (_isInvalid()) {
            throw new java.lang.IllegalStateException();
        } else {
            _mgr.deleteSession(this);
        }
    }

    public boolean isNew() 
    {
        if (this._isInvalid()) 
            throw new java.lang.IllegalStateException();
        else
            return _newSession;
    }

    public void putValue(String name, Object value) 
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        if (name == null || value == null) 
            throw new java.lang.NullPointerException();

        ByteArrayOutputStream stream = null;
        ObjectOutputStream os = null;
        try {
            stream = new ByteArrayOutputStream();
            // The whole object graph must be Serializable; otherwise the store fails and this
            // becomes an IllegalArgumentException.
            os = new ObjectOutputStream(stream);
            os.writeObject(value);
            os.flush();
            // The native store runs before the Java cache is updated, so a failed store leaves
            // _values unchanged for this name.
            putValueBytes(name, stream.toByteArray());
            _values.put(name, value);
        } catch (Exception ex) {
            LogUtil.log(0, _res.getProp("msg_unable2Store", ex));
            throw new IllegalArgumentException(ex.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
                os = null;
            } catch (IOException ex) { }
            try {
                if (stream != null)
                    stream.close();
                stream = null;
            } catch (IOException ex) { }
        }

        // valueBound is only reached after a successful store, because the catch block above
        // rethrows.
        if (value instanceof HttpSessionBindingListener) {
            HttpSessionBindingListener binding = (HttpSessionBindingListener) value;
            binding.valueBound(new HttpSessionBindingEvent((HttpSession)this, name));
        }
    }

    private native void putValueBytes(String name, byte[] o);

    public void removeAttribute(String name)
    {
        removeValue(name);
    }

    public void removeValue(String name)
    {
        // As with getId, removal is still allowed on a session that has timed out.
        if (_isInvalid() && (!hasExpired())) {
            throw new java.lang.IllegalStateException();
        } else {
            // The value is deserialized first so a listener can be given the unbound event; a
            // missing or unreadable value returns early, and nothing is removed natively.
            Object value = _readValue(name);
            if (value == null)
                return;
            else {
                _removeValue(name);
                _values.remove(name);
            }
            if (value instanceof HttpSessionBindingListener) {
                HttpSessionBindingListener binding = (HttpSessionBindingListener) value;
                binding.valueUnbound(new HttpSessionBindingEvent((HttpSession)this, name));
            }
        }
    }

    public void setAttribute(String name, Object value) 
    {
        putValue(name, value);
    }

    public void setMaxInactiveInterval(int timeInSeconds) 
    {
        if (_isInvalid())
            throw new java.lang.IllegalStateException();
        else
            _setMaxInactiveInterval(timeInSeconds);
    }

    private native int _setMaxInactiveInterval(int timeInSeconds);

    private native boolean _isValid();

    protected void setNew()
    {
        _newSession = true;
    }

    protected void unsetNew() 
    {
        _newSession = false;
        // Each lookup through the manager refreshes the native last-access time.
        _setAccessedTime();
    }

    private native void _setAccessedTime();

    private native void _removeValue(String name);

    /**
     * Serializes each cached object again and stores it, so changes made to objects in place reach
     * native storage. It throws IllegalStateException on an invalid session, and each listener
     * value gets valueBound again.
     */
    public void update() {
        for (Enumeration e = _values.keys(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            putValue(name, _values.get(name));
        }
    }
                
}
