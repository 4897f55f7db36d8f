/*
 * Wraps a native semaphore identified by a file name. The constructor keeps the native handle, and
 * acquire and release return -1 without calling native code when that handle is -1.
 */
package com.belrovio.server.http.util;

public class SemUtil {

    private long _id;

    public SemUtil(String filename) {
        _id= sem_get(filename);
    }
    
    public int acquire() {
        return (_id != -1)? sem_grab(_id) : -1;
    }
    
    public int release() {
        return (_id != -1)? sem_release(_id) : -1;
    }
    
    private native static long sem_get(String filename);
    private native static void sem_close(long id);
    private native static int sem_grab(long id);
    private native static int sem_release(long _id);
}
