/*
 * Declares native entry points, with no Java bodies, that each take a long vsp as their first
 * argument together with names, URIs, patterns or ACL settings. They return strings, flags, ints
 * or objects. The class keeps no state, and callers reach it only through its static methods.
 */
package com.belrovio.server.http.servlet;

public class CWebAppSupport {

    /**
     * The private constructor stops anyone from creating an instance. Every member is static.
     */
    private CWebAppSupport() {}

    /**
     * vsp is an opaque handle passed straight to the native side. Nothing in Java checks it.
     */
    public static native String getVSId(long vsp);

    public static native String getDocRoot(long vsp);
    
    public static native boolean addWebAppObject(long vsp, String uri, String className, Object arg);

    public static native boolean addIndexFileList(long vsp, String uri, String files);
    
    public static native boolean addServletMap(long vsp, String appName, String uriPattern, String servletName);
    
    public static native boolean addMimeMap(long vsp, String appName, String extention, String mimeType);
    
    public static native boolean addErrorPage(long vsp, String appName, int status, String errorPage);
    
    public static native String translateUri(long vsp, String uri);
    
    public static native String getMimeType(long vsp, String name);
    
    public static native Object getJWebAppObject(long vsp, String appName);

    public static native boolean isDefaultVS(long vsp);
    
    public static native int applyConfig(long vsp);
    
    public static native boolean removeWebAppObject(long vsp, String name);
    
    public static native boolean isUserDBValid(long vsp, String dbName);
    
    /**
     * Unlike the add methods, which report true or false, this method and configWebAppAcl return
     * an int status.
     */
    public static native int configWebAppAuthentication(long vsp, String appName, String authTag, 
                                                        String userDBName, String supportedAuthTags);
    
    public static native int configWebAppAcl(long vsp, String appName, String tag, String aclName, String bindName, 
                                             String method, String reservedMethod, String rights);
    
    public static native boolean Authenticate(long vsp, String user, String passwd, String aclName);
}
