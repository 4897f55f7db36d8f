/*
 * Declares one no-argument reaper callback for implementing classes.
 */
package com.belrovio.server.http.session;

public interface NSHttpSessionReaperListener {

    public abstract void reaper();

}
