/*
 * Holds a native handle supplied at construction and declares server-level lookups (server info
 * and name, MIME types, directories, servlet and regular-expression URI matching, document roots
 * and real paths) as native methods, so every call here is answered by native code rather than by
 * Java logic in this class.
 */
package com.belrovio.server.http.servlet;

/**
 * Server object
 *
 */
public class NSServletServer {
    /**
     * Stored only by the constructor; no Java code in this class reads it.
     */
    private long _s_ptr;

    public static final int REGEXP_SUCCESS = 1;
    public static final int REGEXP_FAILURE = 0;

    public static final char REGEXP_DELIMITER = '@';

    public NSServletServer(long url_ptr) {
        _s_ptr = url_ptr;
    }

    //////////////////////////////////////////////////////////////
    //Native code
    //////////////////////////////////////////////////////////////

    native String getServerInfo();

    native String getServerName();

    native String getMimeType(String uri);

    native String getClassCacheDir();

    native String getSessionDataDir();

    native Object findServletObj(String servletName, String uri,
                   String classPath);

    native int findServletURI(String servletName, String uri, String classPath);

    native void markServletURI(String servletName, String uri,
            String classPath, boolean isRegExp, Object servletObj,
            String validServletObjName, String validUri);

    native int markRegexpURI(String regExp);

    native String getDocRoot(String host, String uri);

    native String getRealPath(String uri);
}
