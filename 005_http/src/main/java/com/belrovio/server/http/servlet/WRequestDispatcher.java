package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;

/**
 * The saved values live in instance fields, so an instance holds the state of one dispatch at a
 * time. prepareDispatch and restoreDispatchState must be called in pairs on the same instance.
 */
public abstract class WRequestDispatcher implements RequestDispatcher {

    // Error localization support
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    protected WServletContext  _context;    // associated app

    // Values saved before the dispatch and restored after it
    protected int  saveStatusCode;
    protected String saveStatusMessage;
    protected String saveQuery;
    protected WServletContext saveContext;
    /**
     * Request type during dispatch: 1 for include, 2 for forward.
     */
    protected int  saveType;
    protected NSServletWrapper saveWrapper;
    protected boolean saveRespIncludeMode;


    public WRequestDispatcher(WServletContext wctx) {
        _context = wctx;
    }

    NSHttpServletRequest getHttpServletRequest(int type, ServletRequest req)
            throws ServletException {

        ServletRequest clientReq = req;
        // Application wrappers are peeled off to reach the container's own request; any other
        // class is rejected with a ServletException.
        while (clientReq instanceof ServletRequestWrapper)
            clientReq = ((ServletRequestWrapper)clientReq).getRequest();

        // Get the request object and check it is of the right type
        NSHttpServletRequest nsreq;
        try {
            nsreq = (NSHttpServletRequest)clientReq;
        }
        catch (ClassCastException ex) {
            String errmsg = _res.getProp("servlet.WRequestDispatcher.msg_invalidReqClass");
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }

        // Ensure that this is not too many nested dispatches.
        if (!nsreq.checkRecursionDepth()) {
            // The depth check runs before prepareDispatch increments the nesting counter, and the
            // message depends on the dispatch type.
            String errmsg = ((type == 2) ?
                    _res.getProp("servlet.WRequestDispatcher.msg_tooManyNestedDispatchesForward") :
                    _res.getProp("servlet.WRequestDispatcher.msg_tooManyNestedDispatchesInclude"));
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }

        return nsreq;
    }

    NSHttpServletResponse getHttpServletResponse(ServletResponse res)
            throws ServletException {

        // Get the response object and check it is of the right type
        ServletResponse clientRes = res;
        while (clientRes instanceof ServletResponseWrapper)
            clientRes = ((ServletResponseWrapper)clientRes).getResponse();
        NSHttpServletResponse nsres;
        try {
            nsres = (NSHttpServletResponse)clientRes;
        }
        catch (ClassCastException ex) {
            String errmsg = _res.getProp("servlet.NSRequestDispatcher.msg_invalidResClass");
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }

        return nsres;
    }

    NSServletSession checkNativeSession(int type,
                                        NSHttpServletRequest nsreq)
            throws IllegalStateException {

        // Only a forward is refused once output was flushed; an include may follow flushed output.
        NSServletSession nsse = nsreq.getNSServletSession();

        // Check if the output stream was flushed. If it has,
        // then it is not possible to forward the request
        if (type == 2 && nsse.ostream_wasFlushed())
            throw new IllegalStateException();

        return nsse;
    }

    /**
     * Save the return code and message
     */
    void saveNativeSessionStatus(NSServletSession nsse) {
        this.saveStatusCode = nsse.getResponseStatus();
        this.saveStatusMessage = nsse.getResponseMessage();
    }

    /**
     * Save off the original request's values, and then prepares the
     * request object for this dispatch.
     */
    void prepareDispatch(int type, NSHttpServletRequest nsreq,
                         NSHttpServletResponse nsres) {

        // L: 请求计数器++
        nsreq.incrnestCounter();
        // Change the values as required
        this.saveQuery = nsreq.getAggregatedQueryString();
        // The wrapper is only saved here; service sets the new one.
        this.saveContext = nsreq.getWServletContext();
        nsreq.setWServletContext(this._context);
        this.saveType = nsreq.getRequestType();
        nsreq.setRequestType(type);
        this.saveWrapper = nsreq.getServletWrapper();
        // Set the value in the response object
        if (type == 1) {
            // The include flag is touched only for includes, and restoreDispatchState mirrors
            // that.
            this.saveRespIncludeMode = nsres.getIncludeFlag();
            nsres.setIncludeFlag(true);
        }
    }

    void restoreDispatchState(int type,
                              NSHttpServletRequest nsreq,
                              NSHttpServletResponse nsres) {
        // L: 请求计数器--
        nsreq.decrnestCounter();
        nsreq.setAggregatedQueryString(this.saveQuery);
        nsreq.setWServletContext(this.saveContext);
        nsreq.setRequestType(this.saveType);
        nsreq.setServletWrapper(this.saveWrapper);
        if (type == 1)
            nsres.setIncludeFlag(this.saveRespIncludeMode);
    }

    void restoreNativeSessionStatus(NSServletSession nsse) {
        nsse.setResponseStatus(this.saveStatusCode,
                               this.saveStatusMessage);
    }

    void handleIncludeForwardException(NSHttpServletRequest nsreq)
            throws IOException, ServletException {

        // Check if an exception was set by the included/forwarded servlet
        Exception saveEx = nsreq.getStoredException();
        // Cleared before rethrowing so the exception surfaces once. A checked exception other than
        // IOException or ServletException is not rethrown, and the caller's generic error follows.
        if (saveEx != null) {
            nsreq.setStoredException(null);
            if (saveEx instanceof IOException)
                throw (IOException)saveEx;
            else if (saveEx instanceof ServletException)
                throw (ServletException)saveEx;
            else if ((saveEx instanceof RuntimeException))
                throw (RuntimeException)saveEx;
        }
    }

    // implementation of javax.servlet.RequestDispatcher interface

    public abstract void forward(ServletRequest req, ServletResponse res)
            throws ServletException, IOException;

    public abstract void include(ServletRequest req, ServletResponse res)
            throws ServletException, IOException;

}
