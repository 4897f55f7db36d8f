/*
 * Declares three static methods whose work is done in native code.
 */
package com.belrovio.server.http.util;

public class SrvUtil {

    public native static String encodeURI(String s);

    public native static String decodeURI(String s);

    public native static String generateSID();
}
