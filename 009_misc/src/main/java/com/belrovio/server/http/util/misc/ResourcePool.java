/*
 * Holds objects in a fixed-size circular buffer shared between threads; acquire takes from the
 * head, waiting while the buffer is empty, and release adds at the tail.
 */
package com.belrovio.server.http.util.misc;

public class ResourcePool {

    private int _total;
    /**
     * The pool starts empty, so acquire waits until something is released.
     */
    private int _count    = 0;
    private Object _arr[];
    private int _tail     = 0;
    private int _head     = 0;

    public ResourcePool(int total) {
        _total = total;
        _arr   = new Object[total];
    }

    public Object acquire() {

        synchronized (this) {

            // block until a resource has been released into the pool
            while (_count <= 0) {
                try {
                    wait();
                } catch (InterruptedException e) {}
            }

            Object o = _arr[_head];

            _count--;
            // The indices wrap around, so with a total of 3, head 2 advances to 0.
            _head = (_head + 1) % _total;
            return o;
        }

    }

    public void release(Object o) {

        synchronized (this) {

            // a release into a full pool is dropped
            if (_count < _total) {
                _arr[_tail] = o;
                _count++;
                _tail = (_tail + 1) % _total;
            }

            // Wakes one waiting acquirer, even when this release was dropped.
            notify();
        }
    }

};
