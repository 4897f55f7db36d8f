/*
 * Exposes a native method returning a long time value from a shared library.
 */
package com.belrovio.server.http.util.misc;

public class TimeUtil {
	
	public TimeUtil() {}	
	
	public static native long time();

    static {
        System.loadLibrary("NSJavaMiscUtil");
    }

}
