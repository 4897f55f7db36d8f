/*
 * Declares read-only queries for monitoring servlet contexts: an enumeration of all contexts and,
 * for a given ServletContext, its name, session manager class, current session count and session
 * limit.
 */
package com.belrovio.server.http.servlet;

import java.util.Enumeration;

import javax.servlet.ServletContext;

/** ************************************************
 * IServletStat
 ************************************************
 */

public interface IServletStat {
    public Enumeration getAllContexts();

    public String getSessionManagerClassName(ServletContext context);

    public String getContextName(ServletContext context);

    public int getSessionCount(ServletContext context);

    public int getMaxSession(ServletContext context);

}
