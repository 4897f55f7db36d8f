/*
 * Defines an abstract servlet context that adds server-specific settings to the standard
 * ServletContext. Subclasses must supply the context and real paths, response cookie, buffer and
 * flush settings, encodings, the auth database, a session manager, and lookup and destruction of
 * servlets by name. Overridable defaults turn on session tracking by both cookie and URL, turn off
 * form login, map roles by group, and leave the session cookie with no domain, not secure, and at
 * path "/".
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;

import javax.servlet.ServletContext;

/**
 * Servlet context with the server-specific settings and hooks of a web
 * application.
 */
public abstract class WServletContext
    implements ServletContext {

    public static final String SERVLET_CLASSLOADER =
        "com.belrovio.server.http.servlet.classloader";

    /**
     * Role mapping modes; getRoleMapping returns one of these.
     */
    public static final int ROLEMAP_USER = 1;
    public static final int ROLEMAP_GROUP = 2;
    public static final int ROLEMAP_ROLE = 3;
    
    protected abstract String getContextPath();
    protected abstract String getRealPath();
    
    protected abstract int getResponseCookieVersion();
    protected abstract int getResponseBufferSize();
    protected abstract int getResponseFlushTimeout();
    
    protected abstract String getServerName();
    
    protected abstract String getParameterEncoding();
    protected abstract String getFormEncodingHint();
    
    protected abstract String getAuthDB();
    
    protected abstract IWSHttpSessionManager getHttpSessionManager();
    
    protected abstract boolean shouldEncodeCookies();
    
    protected boolean isSessionTrackingViaCookie() {
	return true;
    }

    protected boolean isSessionTrackingViaURL() {
	return true;
    }
    
    protected boolean useFormLogin() {
        return false;
    }

    /**
     * Returns the role mapping mode (ROLEMAP_USER, ROLEMAP_GROUP, or
     * ROLEMAP_ROLE).
     */
    protected int getRoleMapping() {
        return ROLEMAP_GROUP;
    }

    /**
     * Empty by default, so errors and exceptions go uncounted unless a subclass overrides these
     * hooks.
     */
    protected void incrementErrorCount() {
    }

    protected void incrementExceptionCount() {
    }

    protected abstract NSServletConfig getServletConfig(String servletName);

    protected abstract void destroyServlet(String servletName);

    protected String getSessionCookieDomain() {
        return null;
    }

    protected boolean getSessionCookieIsSecure() {
        return false;
    }

    protected String getSessionCookiePath() {
        return "/";
    }

}
