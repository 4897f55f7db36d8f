/*
 * Base class for threads driven by a native library: start and join call native methods while
 * holding the object's lock, and subclasses supply run.
 */
package com.belrovio.server.http.util.misc;

public abstract class ThreadUtil {
	
	private int _stackSize    = 0;
	// native thread handle, maintained by the native library
	private long _threadPtr   = 0;
	
	public static final int SUCCESS   = 0;
	public static final int FAILURE   = 1;

	public ThreadUtil() {}
	
	public native void _join();
	public native int _start();
	
	public int getStackSize() {
		return _stackSize;
	}
	
	private static native void init();
	
	public void join() {
		synchronized(this) {
			this._join();
		}
	}
	
	abstract void run();
	
	public void setStackSize(int stackSize) {
		_stackSize = stackSize;
	}
	
	public int start() {
		synchronized(this) {
			return this._start();
		}
	}

    static {
        System.loadLibrary("NSJavaMiscUtil");
        // Native setup runs once when the class loads, after the library is loaded.
        init();
    }
	
	

}
