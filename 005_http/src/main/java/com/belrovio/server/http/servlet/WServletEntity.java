package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

/**
 * The object represents a servlet
 *
 */
public class WServletEntity {

    private WebApplication app;
    private WServletConfig sc;
    private String lExceptionMsg;

    /**
     * Shared resource utility instance
     */
    public static ResUtil _res = ResUtil.getDefaultResUtil();


    /**
     * Initializes the WServletEntity object. 
     * @param app web application where the servlet exists.
     * @param sc servlet configuration
     */
    public WServletEntity(WebApplication app, WServletConfig sc) {
	this.sc = sc;
	this.app = app;
    }
    
    /**
     * Loads the servlet's class and instantiate the object, initialize with 
     * the servlet configuration
     * @return a servlet wrapper of the servlet
     * @exception ServletException if there was a problem loading or 
     *          initializing the servlet.
     */
    public synchronized NSServletWrapper loadAndInitServlet() 
        throws ServletException
    {
        // Synchronized on this entity so two concurrent first calls cannot both load and init the
        // servlet. A config without a class name yields null.
        Class cls;
	Servlet servlet = null;
        String cname = sc.getClassName();
	if ( cname == null ) {
	    return null;
	}

	// Availability is checked before the registered wrapper is looked up, so an unavailable config
	// throws even when a wrapper already exists.
	if ( !sc.isAvailable() ) {
	    // lExceptionMsg keeps the text of the last failure for getExceptionMsg.
	    lExceptionMsg = _res.getProp("servlet.WServletEntity.msg_servletUnavailable", app.getContextPath(), sc.getServletName());
	    throw new UnavailableException(lExceptionMsg);
	}

	// A wrapper already registered under this servlet name is returned as is, without loading the
	// class again.
	NSServletWrapper servletWrapper = app.getServletWrapper(sc.getServletName());
        if (servletWrapper != null) {
            return servletWrapper;
        }
	
        /* Load class */
        try {
	    cls = app.getClassLoader().loadClass(cname, true);
        } catch(Exception e) {
            lExceptionMsg = _res.getProp("servlet.WServletEntity.msg_exceptionLoadClass", app.getContextPath(), sc.getServletName(), cname, LogUtil.getStackTrace(e));
            LogUtil.logWarning(app.getVS().getVSId(), lExceptionMsg);
            throw new ServletException(lExceptionMsg, e);
        }

        /* Instantiate servlet */
        try {
	    servlet = (Servlet) cls.newInstance();
	    LogUtil.logInfo(app.getVS().getVSId(), _res.getProp("servlet.WServletEntity.msg_servletLoaded", sc.getServletName(), cname, app.getContextPath()));
	} catch (Exception e) {
	    lExceptionMsg = _res.getProp("servlet.WServletEntity.msg_exceptionNewInstance", app.getContextPath(), sc.getServletName(), cname, LogUtil.getStackTrace(e));
	    LogUtil.logWarning(app.getVS().getVSId(), lExceptionMsg);
            cls = null;
            // After a failed instantiation the class is invalidated in the application's loader,
            // as it is after an init failure other than ServletException.
            app.getClassLoader().invalidate(cname);
            throw new ServletException(lExceptionMsg, e);
	}
	
	if (servlet != null) {
            // The caller's context class loader is saved here and restored in finally, whether
            // init returns or throws.
            ClassLoader ccl =
                Thread.currentThread().getContextClassLoader();
	    try {
	        // run init with the web application's class loader as context loader
	        Thread.currentThread().setContextClassLoader(app.getClassLoader());
		servlet.init(sc);
	    } catch (ServletException e) {
	        lExceptionMsg = _res.getProp("servlet.WServletEntity.msg_servletExceptionInitFunc", app.getContextPath(), sc.getServletName(), LogUtil.getStackTrace(e), LogUtil.getStackTrace(e.getRootCause()));
		LogUtil.logWarning(app.getVS().getVSId(), lExceptionMsg);
		// A ServletException from init is rethrown unchanged and, unlike other init failures, does
		// not invalidate the class.
		throw e;
	    } catch (Exception e) {
	        lExceptionMsg = _res.getProp("servlet.WServletEntity.msg_exceptionInitFunc", app.getContextPath(), sc.getServletName(), cname, LogUtil.getStackTrace(e));
	        LogUtil.logWarning(app.getVS().getVSId(), lExceptionMsg);
		cls = null;
		servlet = null;
                app.getClassLoader().invalidate(cname);
                throw new ServletException(lExceptionMsg, e);
	    } finally {
	        Thread.currentThread().setContextClassLoader(ccl);
            }
	}

        // The wrapper is registered only after init returned; the instance returned by
        // addServletWrapper is the one configured and returned.
        servletWrapper = app.addServletWrapper(sc.getServletName(),
            new NSServletWrapper(app, servlet, sc.getServletName()));
        servletWrapper.setServletConfig(sc);
	
	return servletWrapper;
    }
    
    /**
     * Returns the servlet configuration of the servlet
     * @return servlet configuration
     */
    public WServletConfig getServletConfig() {
    	return sc;
    }

    /**
     * Returns the servlet name
     * @return servlet name
     */
    public String getServletName() {
    	return sc.getServletName();
    }

    /**
     * Deallocates the resources
     */    	
    public void destroy() {
	// Only drops the references held here; the servlet itself is not destroyed by this call.
	app = null;
	sc = null;
    }

    /**
     * Return the exception message
     * @return the exception message
     */
    String getExceptionMsg() {
        return lExceptionMsg;
    }
}
