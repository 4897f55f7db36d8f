package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import org.apache.jasper.logging.Logger;

/**
 * This is a custom Jasper Logger. It prints the information into the
 * server error log.
 */
public final class CustomLogger extends Logger {
    /**
     * Internationalization Constants
     */
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    public CustomLogger() {
        super();

        // Every message goes to the server error log through LogUtil, prefixed by the
        // servlet.CustomLogger.msg_jspLog resource text.
        setName("JASPER_LOG");
        setTimestamp("no");

        // Verbosity is raised to 4 only when server tracing is on; otherwise the Logger default
        // stays.
        if (LogUtil.enableTrace) {
            setVerbosityLevel(4);
        }
    }

    /**
     * Logging method that forms the output from the message and the
     * stack trace of the throwable, and passes it to realLog(String).
     *
     * @param msg
     *            Message Contents
     * @param throwable
     *            Exception thrown, may be null.
     * @see #realLog(String)
     */
    public void realLog(String msg, Throwable throwable) {
        // Null msg and null throwable give an empty string, which is still logged with just the
        // prefix.
        StringBuffer newMsg = new StringBuffer();

        if (msg != null) {
            newMsg.append(msg);
        }
        if (throwable != null) {
            // The separator is added only when there is a stack trace to follow.
            newMsg.append(" - ");
            newMsg.append(LogUtil.getStackTrace(throwable));
        }

        realLog(newMsg.toString());

    }

    /**
     * Main logging method that is invoked. This will log the data to server's
     * error log using LogUtil api.
     * 
     * @param msg Message Contents
     *
     * @see #realLog( String, Throwable )
     */
    public void realLog(String msg) {
        // Only a null message is dropped.
        if (msg != null) {
            LogUtil.logInfo(_res.getProp("servlet.CustomLogger.msg_jspLog")
                    + msg);
        }
    }

    /**
     * Nothing is buffered, so there is nothing to flush.
     */
    public void flush() {
        // nothing to do
    }

}
