package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Request dispatcher for a URI of the server. The server runs the URI
 * as an internal request on the same session (internalRedirect), which
 * comes back into the servlet runner with this request and response.
 * The parameters of the URI's query string are added to the request's.
 */
public class NSRequestDispatcher extends WRequestDispatcher {
    // Error localization support
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * Saved and restored around an include, so a nested include leaves the outer values in place.
     */
    private static final String[] includeAttrs = {
        "javax.servlet.include.request_uri",
        "javax.servlet.include.context_path",
        "javax.servlet.include.servlet_path",
        "javax.servlet.include.path_info",
        "javax.servlet.include.query_string"
    };

    private String _uri;
    private String _query = null;

    public NSRequestDispatcher(String uri, WServletContext wctx) {
        super(wctx);
        _uri = uri;
        // The query follows the first '?': "/a?x=1" gives "x=1". _uri keeps the whole string.
        int i = uri.indexOf('?');
        if (i >= 0)
            _query = uri.substring(i + 1);
    }

    // implementation of javax.servlet.RequestDispatcher interface

    public void forward(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        // 2 marks a forward and 1 an include, the same codes as the request type.
        NSHttpServletRequest nsreq = getHttpServletRequest(2, req);
        NSHttpServletResponse nsres = getHttpServletResponse(res);

        NSServletSession nsse = checkNativeSession(2, nsreq);
        prepareDispatch(2, nsreq, nsres);
        // Saved after prepareDispatch and restored only when the dispatch fails.
        saveNativeSessionStatus(nsse);

        nsse.startResponse();
        // A forward drops the body buffered so far before the target runs.
        nsres.clearOutputStream();
        boolean done = service(nsreq, nsse);

        // Restored before the failure check, so the state is also put back when the dispatch
        // fails.
        restoreDispatchState(2, nsreq, nsres);

        if (!done) {
            restoreNativeSessionStatus(nsse);
            handleIncludeForwardException(nsreq);
            String errmsg = _res.getProp("servlet.NSRequestDispatcher.msg_forwardFailed", _uri);
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }
        // the forwarded resource made the whole response
        nsres.flushOutputStream(true);
        nsres.markOutputStreamClosed();
    }

    public void include(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        NSHttpServletRequest nsreq = getHttpServletRequest(1, req);
        NSHttpServletResponse nsres = getHttpServletResponse(res);

        NSServletSession nsse = checkNativeSession(1, nsreq);

        // an include within an include gets the outer attributes back
        Object[] saveAttrs = new Object[includeAttrs.length];
        for (int i = 0; i < includeAttrs.length; i++)
            saveAttrs[i] = nsreq.getAttribute(includeAttrs[i]);

        prepareDispatch(1, nsreq, nsres);

        nsse.startResponse();
        // The including page's output so far is flushed before the native status is saved and the
        // included resource runs.
        nsres.flushOutputStream(false);
        saveNativeSessionStatus(nsse);

        boolean done = service(nsreq, nsse);

        restoreDispatchState(1, nsreq, nsres);
        // A saved null means the attribute was absent, so it is removed.
        for (int i = 0; i < includeAttrs.length; i++) {
            if (saveAttrs[i] != null)
                nsreq.setAttribute(includeAttrs[i], saveAttrs[i]);
            else
                nsreq.removeAttribute(includeAttrs[i]);
        }

        if (!done) {
            restoreNativeSessionStatus(nsse);
            handleIncludeForwardException(nsreq);
            String errmsg = _res.getProp("servlet.NSRequestDispatcher.msg_includeFailed", _uri);
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }
    }

    // the query's parameters come before those the request had
    private boolean service(NSHttpServletRequest nsreq, NSServletSession nsse) {
        String query = nsreq.getAggregatedQueryString();
        // Dispatcher "x=1" and aggregated "y=2" give "x=1&y=2". An empty dispatcher query adds
        // nothing.
        if (_query != null && _query.length() > 0)
            query = (query == null) ? _query : _query + "&" + query;
        nsreq.setAggregatedQueryString(query);

        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "NSRequestDispatcher service : uri = " + _uri);
        return nsse.internalRedirect(_uri, true);
    }
}
