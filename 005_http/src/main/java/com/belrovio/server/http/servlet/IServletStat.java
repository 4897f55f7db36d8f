package com.belrovio.server.http.servlet;

import java.util.Enumeration;

import javax.servlet.ServletContext;

/**
 * Query-only view of engine statistics. Every query except getAllContexts takes the ServletContext
 * to report on.
 */
public interface IServletStat {

    /**
     * This method returns all the contexts for this servlet engine.
     */
    Enumeration getAllContexts();

    /**
     * This method returns the context name for a given servlet context.
     */
    String getContextName(ServletContext context);

    /**
     * This method returns the session manager class name for a given servlet
     * context.
     */
    String getSessionManagerClassName(ServletContext context);

    /**
     * This method returns the MaxSession for a given servlet context.
     */
    int getMaxSession(ServletContext context);

    /**
     * This method returns the Session Count for a given servlet context.
     */
    int getSessionCount(ServletContext context);

}
