package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.session.IWSSessionManager;
import com.belrovio.server.http.session.MMapSessionManager;

import java.util.Enumeration;

import javax.servlet.ServletContext;

/**
 * Reports session statistics per context. Every ServletContext passed in is cast to
 * NSServletContext, so any other implementation throws ClassCastException.
 */
public class ServletStat implements IServletStat {
	private NSServletContext _context;
	private NSServletRunner _runner;

	/*
	 * @remarks 	Creates a new ServletStat object with the specified context.
	 */
	public ServletStat(ServletContext context) {
		_context = (NSServletContext)context;
		_runner = _context.getRunner();
	}

	/*
	 * Returns the servlet contexts known to the servlet runner.
	 */
	public Enumeration getAllContexts() {
		// Lists every context known to the runner, not only the one this object was built with.
		return NSServletRunner.getContexts();
	}

	/*
	 * Returns the name of the given context.
	 */
	public String getContextName(ServletContext context) {
		NSServletContext ctx = (NSServletContext) context;
		return (ctx).getName();
	}

	/*
	 * Returns the name of the servlet session manager configured for the current context.
	 *
	 * @remarks Use this function to get the servlet session manager classname.
	 */
	public String getSessionManagerClassName(ServletContext context) {
		NSServletContext ctx = (NSServletContext) context;
		IWSHttpSessionManager sm = ctx.getHttpSessionManager();
		// The two built-in managers are reported by fixed class name. Any other manager falls back
		// to the class name in the context's properties.
		if (sm instanceof IWSSessionManager) {
			return ("com.belrovio.server.http.session.IWSSessionManager");
		} else if (sm instanceof MMapSessionManager) {
			return ("com.belrovio.server.http.session.MMapSessionManager");
		} else {
			return ((ctx).getContextProperties().getSessionManagerClassName());
		}

	}

	/*
	 * @remarks Use this function to get the maximum number of session allowed per current context.
	 */
	public int getMaxSession(ServletContext context) {
		NSServletContext ctx = (NSServletContext) context;
		IWSHttpSessionManager sm = ctx.getHttpSessionManager();
		return sm.getMaxSession();
	}

	/*
	 * @remarks Use this function to get the number of active session per current context. 
	 */
	public int getSessionCount(ServletContext context) {
		NSServletContext ctx = (NSServletContext) context;
		IWSHttpSessionManager sm = ctx.getHttpSessionManager();
		return sm.getSessionCount();
	}
}
