/*
 * Declares native helpers for URI encoding and decoding and generateSID.
 */
package com.belrovio.server.http.util;

public class SrvUtil
{
    public static native String encodeURI(String uri);    
    public static native String decodeURI(String uri);
    public static native String generateSID();
}
