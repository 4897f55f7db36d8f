package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this is the filter that wraps a servlet
 *
 */
public class WrapperFilter implements Filter  {

    private FilterConfig filterConfig = null;

    /**
     * Wrapped servlet instance.
     */
    private NSServletWrapper servletWrapper;

    /**
     * Default constructor.
     */
    public WrapperFilter() { }

    /**
     * Sets the wrapped servlet and acquires it
     * @param servletWrapper servlet wrapper to be used
     */
    public void setServlet(NSServletWrapper servletWrapper) { 
	// Each setServlet acquires the wrapper once; destroy releases it.
	this.servletWrapper = servletWrapper; 
        servletWrapper.acquire();
    }

    /**
     * Returns the wrapped servlet
     * @return servlet object responsible for executing the servlet's service
     */
    public Servlet getServlet() { 
	Servlet servlet = null;
	// Returns null until setServlet has been called.
	if (servletWrapper != null)
	    servlet = servletWrapper.getServlet();
	return servlet;
    }

    /**
     * Return the filter configuration object for this filter.
     */
    public FilterConfig getFilterConfig() {

        return (this.filterConfig);

    }

    /**
     * Initialize with the specified configuration 
     * @param config filter configuration
     */
    public void init(FilterConfig config) {

	this.filterConfig = config;

	// Init with a null config releases the wrapper acquired in setServlet.
	if (config == null)
	    servletWrapper.release();
    }

    /**
     * Processes the request in the filter chain
     * @param request servlet request
     * @param response servlet response
     * @param chain filter chain
     * @exception IOException if an I/O error occurs while processing
     * @exception ServletException if the servlet has any errors
     */
    public void doFilter(ServletRequest request, ServletResponse response, 
	FilterChain chain) throws IOException, ServletException {

	// The HTTP path is tried first. If the request, response or servlet is not of the HTTP type,
	// the cast fails and the generic Servlet.service runs with the original objects.
	try {
	    HttpServletRequest req = (HttpServletRequest)request;
	    HttpServletResponse res = (HttpServletResponse)response;
	    HttpServlet servlet = (HttpServlet)servletWrapper.getServlet();

	    // pass it on to the servlets's service
	    if (LogUtil.enableTrace) 
	        LogUtil.TRACE(7, "WrapperServlet -- Invoking " +
		        "servlet.service() for " + servletWrapper.getServletName());
	    servlet.service(req, res);

	 } catch (ClassCastException cce) {
	     servletWrapper.getServlet().service(request, response);
	 }

    }

    /**
     * Destroy the filter
     */
    public void destroy() {
	// The null check covers a filter destroyed before setServlet was called.
	if (servletWrapper != null)
	    servletWrapper.release();
    }
}
