package com.belrovio.server.http.util;

/**
 * Utility to update monitor structural statistics.
 */
public class MonUtil
{
    /**
     * Update self file statistics flag.
     */
    public static final int UPDATE_SELF = 0;

    /**
     * Update parent directory file statistics flag.
     */
    public static final int UPDATE_PARENT = 1;

    /**
     * Update child files file statistics flag.
     */
    public static final int UPDATE_CHILDREN = 2;

    /**
     * Add a file to the statistics monitor.
     *
     * @param name Logical name to be used to substitute the file path in
     * statistics reports.
     * @param file Full file path.
     * @param updflag Flag defining which set of files needs to have
     * their statistics updated.
     */
    public static native void add(String name, String file, int updflag);

    /**
     * Remove file from statistics monitor.
     *
     * @param name Logical name of the file to be removed.
     */
    public static native void remove(String name);

    /**
     * Check if file has been modified since last recorded statistics.
     *
     * @param name Logical name of the file to be checked.
     * @return <code> true </code> if file needs an update.
     */
    public static native boolean isModified(String name);

    /**
     * Set statistics monitor update period.
     *
     * @param secs Updating period in seconds.
     */
    public static native void setInterval(int secs);
}
