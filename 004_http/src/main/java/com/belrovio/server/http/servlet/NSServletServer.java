/*
 * Holds a long passed in at construction and declares native methods for servlet and URI lookup
 * and marking, MIME types, the document root, the class cache directory and server details. The
 * Java code itself only stores that value; all work is done by the native methods.
 */
package com.belrovio.server.http.servlet;

public
class NSServletServer
{
    private long _s_ptr;

    public static final int REGEXP_SUCCESS = 1;
    public static final int REGEXP_FAILURE = 0;
    public static final char REGEXP_DELIMITER = '@';

    public
    NSServletServer(long s_ptr)
    {
        this._s_ptr = s_ptr;
    }

    native Object
    findServletObj(String uri, String classnm, String classpath);

    native int
    findServletURI(String uri, String classnm, String classpath);

    native String
    getClassCacheDir();

    native String
    getDocRoot(String path, String content_type);

    native String
    getMimeType(String extension);

    native String
    getServerInfo();

    native String
    getServerName();

    native int
    markRegexpURI(String servlet_uri);

    native void
    markServletURI(String classnm, String servlet_uri, String obj_file, boolean regexp,
                   Object obj);

}
