package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.Servlet;

/**
 * Internal class. Every servlet has a corresponding NSServletWrapper
 * that is used to maintain a reference count, and to act as a blocker
 * for the destruction of the servlet while it is in use, until such time
 * as all active requests that started while the servlet was active are
 * finished.
 */
public class NSServletWrapper {
    protected WebApplication _app;
    protected Servlet       _servlet;
    protected NSServletConfig _sc;
    protected String        _servletName;
    protected boolean       _destroyed = false;
    protected boolean       _marked_for_destroy = false;
    private String _errorUri;
    private NSServletEntity se;

    protected static ResUtil _res = ResUtil.getDefaultResUtil();


    /**
     * Collecting a wrapper that was never destroyed still runs the servlet's destroy() once. After
     * call_destroy or forget, _destroyed makes this do nothing.
     */
    @Override
    protected void finalize() {
        call_destroy();
    }

    /**
     * Used when there is no WebApplication. The error URI is trimmed, and a blank one becomes
     * null, so getErrorURI never returns an empty string.
     */
    public NSServletWrapper(Servlet servlet, String servletName, String errorUri) {
    	this(null, servlet, servletName);
    	_errorUri = errorUri;
    	if (_errorUri != null) {
    		_errorUri = _errorUri.trim();
    		if (_errorUri.length() == 0) {
    			_errorUri = null;
    		}
    	}
    }

    public NSServletWrapper(WebApplication app, Servlet servlet, String servletName) {
        _app = app;
        _servlet = servlet;
        _servletName = servletName;
    }

    Servlet getServlet() {
        return _servlet;
    }

    String getServletName() {
        return _servletName;
    }

    NSServletConfig getServletConfig() {
        return _sc;
    }

    void setServletConfig(NSServletConfig sc) {
        _sc = sc;
    }

    protected String getErrorURI(String exceptionClassName) {
    	// Without an application the single stored URI serves every exception class. With one, the
    	// page is looked up per class and _errorUri is ignored.
    	if (_app == null) {
    		return _errorUri;
    	} else {
    		return _app.getExceptionPage(exceptionClassName);
    	}
    }

    /**
     * Record the fact that somebody wants to do work with the
     * servlet.  If _destroyed is true, the servlet is no longer
     * valid.
     */
    synchronized void acquire() {
        _counter++;
    }

    /**
     * Record the fact that somebody is done doing work with the
     * servlet.  This permits servlet destruction.
     **/
    synchronized void release() {
        _counter--;
        // When the last user releases after destroy() was deferred, the servlet is destroyed here,
        // on the releasing thread, while the wrapper lock is held.
        if (_counter <= 0 && _marked_for_destroy)
            call_destroy();
    }

    /**
     * Given no one is currently using the servlet, destroy it.
     * Otherwise, we mark that it is time to destroy the servlet,
     * and the release of the servlet will cause the servlet to
     * be destroyed.
     **/
    protected void destroy() {
        synchronized(this) {
            if (!_destroyed) {
                // A count of zero or below means no request holds the servlet, so it can go now.
                // Otherwise the final release() destroys it.
                if (_counter <= 0) {
                    call_destroy();
                } else {
                    _marked_for_destroy = true;
                }
            }
        }
    }

    /**
     * Marks the wrapper as destroyed and drops its references
     * without calling the servlet's destroy().
     **/
    void forget() {
        // Release servlet and context so they, and the class loader
        // that created the servlet class, can be garbage collected.
        _destroyed = true;
        _servlet = null;
        _sc = null;
        _servletName = null;
        _app = null;
    }

    protected int _counter = 0;

    /**
     * Runs the servlet's destroy() at most once. The thread's context class loader is switched to
     * the servlet's own loader for the call and always restored in finally.
     */
    private void call_destroy() {
        if(! _destroyed) {
            ClassLoader cl =
                Thread.currentThread().getContextClassLoader();
            try {
                if(_servlet != null) {
                    Thread.currentThread().setContextClassLoader(_servlet.getClass().getClassLoader());
                    _servlet.destroy();
                }
            } catch(Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter p = new PrintWriter(sw);
                e.printStackTrace(p);
                p.close();
                LogUtil.logFailure(_res.getProp("servlet.NSServletWrapper.msg_exceptionDestroyFunc", _servlet.getClass().getName(), e.toString(), sw.toString()));
            } finally {
                // Set even when destroy() threw, so a failing servlet is never destroyed a second
                // time, for example by finalize.
                _destroyed = true;
                _servlet = null;
                Thread.currentThread().setContextClassLoader(cl);
            }
        }
    }


}
