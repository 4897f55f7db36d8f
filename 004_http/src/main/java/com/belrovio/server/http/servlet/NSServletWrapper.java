package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.JDKUtil;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.Servlet;

/**
 * This class wraps a servlet and counts its active uses. destroy() is deferred while any use is
 * running and is run at most once.
 */
public class
NSServletWrapper {


    /*----------------------------------------------------------
     * private data members
     *--------------------------------------------------------*/
    private Servlet _servlet;
    private boolean _destroyed; // if the servlet has been destroyed
    private boolean _marked_for_destroy; // set to true if an attempt is made to destroy the servlet while it is running
    private String _errorUri; // uri for servlet to process on error
    private ResUtil _res; // resource utility
    private int _counter; // number of current active servlet

    /*----------------------------------------------------------
     * resource code
     *--------------------------------------------------------*/
    public final static String msg_exceptionDestroyFunc =
        "Internal error: unexpected exception thrown from the servlet destroy function (servlet class=%1): %2, Stack: %3";

    /*----------------------------------------------------------
     * constructor
     *--------------------------------------------------------*/
    public
    NSServletWrapper(Servlet servlet, String errorUri) {
        _destroyed = false;
        _marked_for_destroy = false;
        _counter = 0;
        _res = new ResUtil(this);
        _servlet = servlet;
        _errorUri = errorUri;

        /*
         * Initialize error uri.
         */
        if (_errorUri != null) {
            // A blank error URI is stored as null.
            _errorUri = _errorUri.trim();
            if (_errorUri.length() == 0)
                _errorUri = null;
        }
    }

    /*----------------------------------------------------------
     * protected functions
     *--------------------------------------------------------*/
    /**
     * Marks the servlet as in use; a destroy() is deferred until release()
     */
    synchronized void acquire() {
        _counter++;
    }

    /**
     * Called from destroy(), release() and finalize()
     *
     * Runs the servlet's destroy only once
     */
    private void call_destroy() {
        // If destroy is already done, skip
        if (!_destroyed) {
            ClassLoader orgLoader = JDKUtil.getContextClassLoader();
            try {
                if (_servlet != null) {
                    // The servlet's destroy runs with its own class loader as the context loader.
                    // The finally block restores the previous loader even if destroy throws.
                    JDKUtil.setContextClassLoader(_servlet.getClass().getClassLoader());
                    _servlet.destroy();
                }
            }
            // Message includes the stack trace
            catch (Throwable e) {
                java.io.StringWriter sw = new java.io.StringWriter();
                java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                e.printStackTrace(pw);
                pw.close();
                LogUtil.log(3, _res.getProp("msg_exceptionDestroyFunc",
                    _servlet.getClass().getName(), e.toString(), sw.toString()));
            } finally {
                // Safest way to avoid multiple calls to destroy() and just drop them
                _destroyed = true;
                // Now we can get rid of servlet too, just to be sure
                _servlet = null;
                // restore context class loader
                JDKUtil.setContextClassLoader(orgLoader);
            }
        }
    }

    void destroy() {
        synchronized (this) {
            if (!_destroyed) {
                // While the counter is above zero, destroy is only marked; the last release() then
                // runs it.
                if (_counter <= 0) {
                    call_destroy();
                } else
                    // Destroy will be called once the servlet goes idle
                    _marked_for_destroy = true;
            }
        }
    }

    protected void finalize() {
        call_destroy();
    }

    /*----------------------------------------------------------
     * friendly fn
     *--------------------------------------------------------*/
    // don't call destroy at all, forget it instead
    void forget() {
        // Marking the wrapper destroyed means later destroy(), release() and finalize() calls
        // never call the servlet's destroy.
        _destroyed = true;
        _servlet = null;
    }

    String getErrorURI() {
        return _errorUri;
    }

    Servlet getServlet() {
        return _servlet;
    }

    synchronized void release() {
        _counter--;
        // The <= 0 test still fires if release() has run more often than acquire().
        if (_counter <= 0 && _marked_for_destroy) {
            call_destroy();
        }
    }
}
