/*
 * Exposes a native getenv method, loaded from a shared library.
 */
package com.belrovio.server.http.util.misc;

public class EnvUtil {
	
	public EnvUtil() {}	
	
	public static native String getenv(String name);

    static {
        System.loadLibrary("NSJavaMiscUtil");
    }

}
