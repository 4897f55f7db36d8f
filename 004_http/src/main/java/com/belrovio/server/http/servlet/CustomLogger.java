package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;

import org.apache.jasper.Logger;

/**
 * This file contains the class implementing jasper runtime Logger
 */


public final class CustomLogger implements Logger {
    /**
     * Public Constructor
     *
     */
    public CustomLogger() {
		super();
    }


    /**
     * Print the logging information
     *
     * @param message - logged message,
     * @param level - level
     *
     * @returns void
     */
    public void println(String message, int level) {
		int lvl;

		// Null messages are dropped without logging.
		if (message == null)
	    	return;

		/* map the jasper level onto the server log level */
		if (level == Integer.MIN_VALUE)
	    	lvl = 3;
		else if (level == 0)
	    	lvl = 0;
		else
	    	lvl = 5;

		// Jasper level Integer.MIN_VALUE goes out at level 3, level 0 at 0, and every other level
		// at 5.
		LogUtil.log(lvl, "JSP1x Jasper Log: "+message);
    }


    public void trace(String message) {
		if (message == null)
	    	return;

		// The trace text is only built when tracing is on.
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP1x Jasper Trace: "+message);
		}
    }


    /**
     * Reads LogUtil.enableTrace on each call, so it follows later changes to that flag.
     */
    public boolean tracing_enabled() {
		if (LogUtil.enableTrace)
	    	return(true);
		else
	    	return(false);
    }

}
