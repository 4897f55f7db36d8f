package com.belrovio.server.http.util.misc;

/**
 * This class provides threading functionality. The user needs to derive a class from this
 * class and implement run in that derived class.
 */
public abstract class ThreadUtil {

    static {
        // The library must load before init(), which is native; if loading fails, the class cannot
        // be initialized.
        System.loadLibrary("NSJavaMiscUtil");
        init();
    }

    private int _stackSize = 0;
    private long _threadPtr = 0;

    /**
     * Sets the stack size of the Thread.
     */
    public void setStackSize(int stackSize) {
        _stackSize = stackSize;
    }

    /**
     * Gets the stack size of the Thread.
     */
    public int getStackSize() {
        return _stackSize;
    }

    abstract void run();

    /**
     * Starts the thread.
     *
     * @see #SUCCESS
     * @see #FAILURE
     */
    public int start() {
        // Holding this object's lock keeps start and join on one instance from running at once.
        synchronized (this) {
            return _start();
        }
    }

    /**
     * Joins the thread.
     */
    public void join() {
        synchronized (this) {
            _join();
        }
    }

    native public int _start();

    native public void _join();

    static native private void init();

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
}
