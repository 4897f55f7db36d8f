package com.belrovio.server.http.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

///////////////////////////////////////////////////////////////////////////////
// LogUtil
//
// Writes the engine's messages to the server's error log (the standard
// error stream of the server process), with the severity and, for the
// two-argument forms, the id of the virtual server the message is about.
// The levels are the server's: 0 warning, 1 misconfig, 2 security,
// 3 failure, 4 catastrophe, 5 inform, 6 verbose, 7 trace.
//
// Must not use ResUtil: ResUtil's static initializer logs through here.
//
public class LogUtil
{
    public static final int LOG_WARN        = 0;
    public static final int LOG_MISCONFIG   = 1;
    public static final int LOG_SECURITY    = 2;
    public static final int LOG_FAILURE     = 3;
    public static final int LOG_CATASTROPHE = 4;
    public static final int LOG_INFORM      = 5;
    public static final int LOG_VERBOSE     = 6;

    /**
     * Indexed by level. Index 1 prints as "config". Index 7, "trace", has no constant and is used
     * only by TRACE.
     */
    private static final String[] levelNames = {
        "warning", "config", "security", "failure", "catastrophe", "info", "verbose", "trace"
    };

    /** Guards the TRACE calls; the server turns it on for debugging. */
    public static boolean enableTrace = false;

    /** When true the exception text of a failed request goes to the browser. */
    public static boolean exceptionToBrowser = false;

    /**
     * Public so the stream can be replaced. All later messages then go to the new stream.
     */
    public static PrintStream out = System.err;

    public static void log(int level, String msg) {
        log(level, null, msg);
    }

    public static void log(int level, String vsId, String msg) {
        // A level outside 0..7 prints as its number. Ex: "[12] ".
        String name = (level >= 0 && level < levelNames.length) ? levelNames[level] : String.valueOf(level);
        StringBuffer sb = new StringBuffer();
        sb.append('[').append(name).append("] ");
        // Ex: "[failure] for virtual server vs1: no such file".
        if (vsId != null)
            sb.append("for virtual server ").append(vsId).append(": ");
        sb.append(msg);
        // One lock for all threads, so whole lines never mix. The flush puts each line out at
        // once.
        synchronized (LogUtil.class) {
            out.println(sb.toString());
            out.flush();
        }
    }

    public static void TRACE(int level, String msg) {
        // The level argument is not used. Every trace goes out at level 7, and only while
        // enableTrace is set.
        if (enableTrace)
            log(7, msg);
    }

    public static void logInfo(String msg)                  { log(LOG_INFORM, msg); }
    public static void logInfo(String vsId, String msg)     { log(LOG_INFORM, vsId, msg); }
    public static void logWarning(String msg)               { log(LOG_WARN, msg); }
    public static void logWarning(String vsId, String msg)  { log(LOG_WARN, vsId, msg); }
    public static void logFailure(String msg)               { log(LOG_FAILURE, msg); }
    public static void logFailure(String vsId, String msg)  { log(LOG_FAILURE, vsId, msg); }
    public static void logVerbose(String vsId, String msg)  { log(LOG_VERBOSE, vsId, msg); }

    public static boolean logExceptionToBrowser() {
        return exceptionToBrowser;
    }

    /** The stack trace of t as text; "" for null. */
    public static String getStackTrace(Throwable t) {
        if (t == null)
            return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
