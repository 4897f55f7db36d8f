package com.belrovio.server.http.util;

///////////////////////////////////////////////////////////////////////////////
// CfgUtil
//
// What the Java side knows of the server's process set-up. The server
// starts its JVM with -Dnes.jvm.maxprocs=<MaxProcs from magnus.conf>; with
// more than one process, work shared between the processes (JSP compiles,
// sessions) must go through a cross-process lock or store.
//
public class CfgUtil
{
    public static boolean isSingleProcess()
    {
        String procs = System.getProperty("nes.jvm.maxprocs");
        if (procs == null)
            return true;
        try {
            // A missing, empty or unparsable value counts as one process, and so does 0 or a
            // negative count. Only 2 and up give false.
            return Integer.parseInt(procs.trim()) <= 1;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
