/*
 * Wraps a named semaphore held by native code, looked up once by name in the constructor.
 */
package com.belrovio.server.http.util;

public class SemUtil
{
    private long _id;

    public SemUtil(String name)
    {
	_id = sem_get(name);
    }
    /**
     * An id of -1 gives -1 without a native call.
     */
    public  int acquire() { return _id != -1? sem_grab(_id) : -1; }
    public  int release() { return _id != -1? sem_release(_id) : -1; }    
    
    private static native long sem_get(String name);
    private static native int  sem_grab(long id);
    private static native int  sem_release(long id);
    private static native void sem_close(long id);    
}
