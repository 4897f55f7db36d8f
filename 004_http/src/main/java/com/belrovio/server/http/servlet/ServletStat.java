/*
 * Gathers session statistics for servlet contexts on behalf of IServletStat callers such as the
 * Stat servlet. The constructor casts the given context to NSServletContext and keeps that
 * context's runner, which supplies the enumeration of all contexts. Each per-context getter casts
 * its argument again and queries that context's session manager.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.MMapSessionManager;
import com.belrovio.server.http.session.NSHttpSessionManager;
import com.belrovio.server.http.session.SimpleSessionManager;

import java.util.Enumeration;

import javax.servlet.ServletContext;

/*==========================================================
 * Statistics class for the HTTP servlets
 *========================================================*/
public class
ServletStat implements IServletStat {

    private NSServletContext _context = null;
    private NSServletRunner _runner = null;
 
	/*==========================================================
	 * constructors
	 *========================================================*/
	public
	ServletStat(ServletContext servletContext) {
        // A context that is not an NSServletContext makes this cast throw ClassCastException, and
        // the per-context getters below fail the same way.
        _context = (NSServletContext)servletContext;
        _runner = _context.getRunner();
	}

    public Enumeration getAllContexts() {
		return _runner.getContexts();
    }

    public String getContextName(ServletContext servletContext) {
        return ((NSServletContext)servletContext).getName();
    }

    public int getMaxSession(ServletContext servletContext) {
        return ((NSServletContext)servletContext).getHttpSessionManager().getMaxSession();
    }

    public int getSessionCount(ServletContext servletContext) {
        return ((NSServletContext)servletContext).getHttpSessionManager().getSessionCount();
    }

    public String getSessionManagerClassName(ServletContext servletContext) {
		NSServletContext context = (NSServletContext)servletContext;
		NSHttpSessionManager manager = context.getHttpSessionManager();
		// The two built-in managers are reported by fixed class names, and any other manager falls
		// back to the class name configured in the context properties.
		if (manager instanceof SimpleSessionManager) {
			return "com.belrovio.server.http.session.SimpleSessionManager";
		} else if (manager instanceof MMapSessionManager) {
			return "com.belrovio.server.http.session.MMapSessionManager";
		} else {
			return context.getContextProperties().getSessionManagerClassName();
		}
    }

}
