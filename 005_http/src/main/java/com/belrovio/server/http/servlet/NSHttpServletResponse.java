/*
 * Passes the status, headers, cookies, errors and redirects of an HTTP servlet response to the
 * server through the NSServletSession. While _withinInclude is set, every setter and the error and
 * redirect calls do nothing, so an included resource can't change the response. encodeURL inserts
 * the session id into a URL when sessions are tracked by URL and the client sent no cookie. Date
 * headers are formatted as GMT dates by a single formatter shared across threads.
 */
package com.belrovio.server.http.servlet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * NSHttpServletResponse. Status, headers and cookies go to the server
 * through the NSServletSession; within an include they are ignored.
 */
public class NSHttpServletResponse extends NSServletResponse implements HttpServletResponse {

    /**
     * Shared by all instances and set to GMT by the static block, so formatDate synchronizes on it
     * because SimpleDateFormat keeps state while formatting.
     */
    private static SimpleDateFormat httpDateFormat = null;

    static {
        httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public NSHttpServletResponse(WServletContext context, NSServletSession session) {
        super(context, session);
        // Registers this response with the session along with the context's cookie version and
        // cookie encoding choice.
        session.setHttpServletResponse(this, context.getResponseCookieVersion(),
                                       context.shouldEncodeCookies());
    }

    public void addCookie(Cookie cookie) {
        if (!_withinInclude)
            _addCookie(cookie);
    }

    void _addCookie(Cookie cookie) {
        _session.addCookie(cookie);
    }

    public boolean containsHeader(String name) {
        return _session.getResponseHeader(name) != null;
    }

    /**
     * Adds the session id to the URL when the session is not tracked by
     * a cookie the client sent.
     */
    public String encodeURL(String url) {
        NSHttpServletRequest req = _session.getHttpServletRequest();
        // The URL comes back unchanged if it is null, if there is no request, if URL tracking is
        // off, or if the id came from a cookie.
        if (url == null || req == null || !_context.isSessionTrackingViaURL()
            || req.isRequestedSessionIdFromCookie())
            return url;
        // getSession(false) creates no session, so a request without one leaves the URL as it is.
        HttpSession ses = req.getSession(false);
        if (ses == null)
            return url;

        // the id goes before the query string and the anchor
        int i = url.indexOf('?');
        int j = url.indexOf('#');
        // The id goes at whichever of '?' and '#' comes first. For "a.jsp?x=1#top" i is 5, giving
        // "a.jsp;jsessionid=ID?x=1#top". For "a#b?c" j is 1 and beats i = 3, giving
        // "a;jsessionid=ID#b?c".
        if (i < 0 || (j >= 0 && j < i))
            i = j;
        if (i < 0)
            i = url.length();
        return url.substring(0, i) + ";jsessionid=" + ses.getId() + url.substring(i);
    }

    public String encodeRedirectURL(String url) {
        return encodeURL(url);
    }

    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    public String encodeRedirectUrl(String url) {
        return encodeRedirectURL(url);
    }

    public void sendError(int sc) throws IOException {
        sendError(sc, null);
    }

    public void sendError(int sc, String msg) throws IOException {
        if (!_withinInclude)
            _sendError(sc, msg);
    }

    /**
     * The server sends its error page for the status, with the message.
     */
    void _sendError(int sc, String msg) throws IOException {
        // Once the response is committed, its status can no longer be replaced.
        if (isCommitted())
            throw new IllegalStateException();
        // Output buffered so far is discarded, and the session gets the status and message with
        // the error flag, so the server sends its error page. The stream is then marked closed.
        clearOutputStream();
        _session.setResponseStatus(sc, null, msg);
        _session.setResponseError(true);
        markOutputStreamClosed();
    }

    /**
     * The server makes the location absolute.
     */
    public void sendRedirect(String location) throws IOException {
        if (_withinInclude)
            return;
        if (isCommitted())
            throw new IllegalStateException();
        clearOutputStream();
        // Status 302, with the location passed through the session's getLocation.
        _session.setResponseStatus(SC_MOVED_TEMPORARILY, null);
        _session.setHeader("Location", _session.getLocation(location));
        markOutputStreamClosed();
    }

    public void setDateHeader(String name, long date) {
        // Formats the date as, for example, "Thu, 01 Jan 1970 00:00:00 GMT" for 0, then goes
        // through setHeader, so the include check still applies.
        setHeader(name, formatDate(date));
    }

    public void addDateHeader(String name, long date) {
        addHeader(name, formatDate(date));
    }

    private static String formatDate(long date) {
        synchronized (httpDateFormat) {
            return httpDateFormat.format(new Date(date));
        }
    }

    public void setHeader(String name, String value) {
        if (!_withinInclude)
            _session.setHeader(name, value);
    }

    public void addHeader(String name, String value) {
        if (!_withinInclude)
            _session.addHeader(name, value);
    }

    public void setIntHeader(String name, int value) {
        // Int headers go through setHeader and addHeader, so they are also ignored within an
        // include.
        setHeader(name, Integer.toString(value));
    }

    public void addIntHeader(String name, int value) {
        addHeader(name, Integer.toString(value));
    }

    public void setStatus(int sc) {
        // A null message leaves the session to use its own text for the status.
        setStatus(sc, null);
    }

    public void setStatus(int sc, String sm) {
        if (!_withinInclude)
            _session.setResponseStatus(sc, sm);
    }
}
