/*
 * Holds one servlet's name, context, own init parameters and attributes, and its availability
 * state. Init parameter lookups use the servlet's own Properties first and fall back to the
 * context, and name enumeration chains both sources. Availability combines a permanent flag with
 * an absolute deadline, and isAvailable checks both.
 */
package com.belrovio.server.http.servlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class NSServletConfig implements ServletConfig {
    
    protected ServletContext _context;
    /**
     * Never null after construction, because the constructor substitutes an empty Properties for
     * null.
     */
    protected Properties _props;
    /**
     * A Hashtable, so a null key or value passed to setAttribute throws NullPointerException.
     */
    protected Hashtable _attrs;
    protected String _servletName;
    
    /**
     * Walks _e1 to its end and then _e2. Either one may be null, and a null one is skipped.
     */
    class NSServletConfigPEnum implements Enumeration {
        private Enumeration _e1;
        private Enumeration _e2;
        
        NSServletConfigPEnum (Enumeration e1, Enumeration e2) {
            _e1 = e1;
            _e2 = e2;
        }
        
        /**
         * Returns true while either source still has elements, checking _e1 first.
         */
        public boolean hasMoreElements() {
            boolean ret = false;
            if (!ret && _e1 != null) {
                ret = _e1.hasMoreElements();
            }
            if (!ret && _e2 != null) {
                ret = _e2.hasMoreElements();
            }
            
            return ret;
        }
        
        /**
         * Takes from _e2 only once _e1 is null or exhausted.
         */
        public Object nextElement() {
            Object ret = null;
            if (ret == null && _e1 != null && _e1.hasMoreElements()) {
                ret = _e1.nextElement();
            }
            if (ret == null && _e2 != null) {
                ret = _e2.nextElement();
            }
            return  ret;
        }
    }
    
    public NSServletConfig () {
        this(null, null, null);
    }
    
    public NSServletConfig (String servletName, ServletContext context, Properties props) {
        _context = context;
        // Replacing null with an empty Properties lets getProperty and put run without null
        // checks.
        _props = (props == null ? new Properties() : props);
        _attrs = new Hashtable();
        _servletName = servletName;
    }
    
    public ServletContext getServletContext () {
        return _context;
    }
    
    /**
     * Given an initial parameter name, returns its string value
     * First check the initial, otherwise check its servlet context
     */
    public String getInitParameter (String str) {
        // For example, a key set here is returned without consulting the context. An absent key
        // yields the context's value, or null when there is no context.
        String tmp = _props.getProperty(str);
        if (tmp == null && _context != null) {
            tmp = _context.getInitParameter(str);
        }
        return tmp;
    }
    
    void setInitParameter(String key, String str) {
        _props.put(key, str);
    }
    
    /**
     * Enumerates the initial parameter names of this config, then those of its context.
     * @return the object being enumerated
     */
    public Enumeration getInitParameterNames () {
        // Nothing removes duplicates, so a name defined both here and in the context is enumerated
        // twice.
        return new NSServletConfigPEnum(
                _props.propertyNames(),
                (_context==null ? null : _context.getInitParameterNames()));
    }
    
    public void setAttribute (String key, Object o) {
        _attrs.put(key, o);
    }
    
    public Object getAttribute (String key) {
        return _attrs.get(key);
    }
    
    public String getServletName() {
        return _servletName;
    }
    
    /** unavailable for a period */
    void setUnAvailable(long period) {
        // The deadline is absolute in milliseconds. A period of 5000 set at time T makes the
        // servlet available again from T+5000.
        unAvailableTill = System.currentTimeMillis() + period;
        
    }
    
    /**
     * Starts at 0, so a new config is available until one of the setters is called.
     */
    private long unAvailableTill;
    
    /** permanently unavailable */
    void setPermanentlyUnavailable() {
        isPermanentlyUnavailable = true;
    }
    
    private boolean isPermanentlyUnavailable = false;
    
    /** available unless permanently unavailable or the unavailable period has not yet passed */
    boolean isAvailable() {
        if (isPermanentlyUnavailable)
            return false;
        // The permanent flag takes precedence over any deadline.
        return unAvailableTill <= System.currentTimeMillis();
    }

        /**
         * Security role references are not resolved; always returns null.
         */
        String lookupSecurityRoleRef (String var) {
                return null;
        }
}
