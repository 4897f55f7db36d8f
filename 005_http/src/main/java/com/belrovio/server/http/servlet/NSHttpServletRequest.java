/*
 * Adapts the server's per-request session object to the HttpServletRequest interface. Header,
 * cookie, method, user and raw path queries pass straight to that object, while the context
 * supplies tracking switches, cookie settings and the session manager. getSession finds or creates
 * the HTTP session by trying the session cookie, then an id in the URL, then a new id. It caches
 * the result for the request, and closeInputStream later hands that session back to the manager.
 * Dispatch type, servlet wrapper and a stored exception are held here for forward and include
 * handling.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;

import java.io.File;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/** **************************************
 * NSHttpServletRequest
 ****************************************
 */

public class NSHttpServletRequest extends NSServletRequest implements HttpServletRequest {

    /**
     * Cached session; every read passes it through validSession first, so an invalidated one is
     * dropped and looked up again.
     */
    private HttpSession _httpSession = null;
    private boolean _sessionFromURL = false;
    private boolean _sessionFromCookie = false;
    private String _requestSessionId = null;
    /**
     * Set after the first getRequestedSessionId call, which runs getSession(false) once to fill
     * _requestSessionId.
     */
    private boolean _requestSessionId_checked = false;

    private int _requestType = 0; /* 1 include, 2 forward */
    private NSServletWrapper _servletWrapper = null;
    private Exception _storedException = null;

    public NSHttpServletRequest(WServletContext context, NSServletSession session) {
	super(context, session);
	// Links this request into the server session object so the two refer to each other.
	session.setHttpServletRequest(this);
    }

    void closeInputStream() {
	super.closeInputStream();
	// The manager is told about the session at the end of input handling, and only if the session
	// is still valid.
	_httpSession = validSession(_httpSession); /* not an invalidated one */
	if (_httpSession != null) {
	    IWSHttpSessionManager manager = super._context.getHttpSessionManager();
	    if (manager != null)
		manager.update(_httpSession);
	}
    }

    public String getAuthType() {
	// With form login on, any authenticated user reports FORM_AUTH, whatever type the server
	// session records.
	if (super._context.useFormLogin() && getRemoteUser() != null)
	    return FORM_AUTH;
	return super._session.getAuthType();
    }

    public String getCgiVariable(String env_name) {
	return super._session.getCgiVariable(env_name);
    }


    /**
     * Unlike the other path getters there is no _get variant here; without the cache the context
     * supplies the path.
     */
    public String getContextPath() {
	if (_paramCache != null)
	    return _paramCache.getContextPath();
	return super._context.getContextPath();
    }

    public Cookie[] getCookies() {
	return super._session.getCookies();
    }

    public long getDateHeader(String name) {
	long     date = -1;
	String   header_val = getHeader(name);
	if(header_val != null) {
	    int idx;
	    // Anything after a semicolon is cut before parsing; for example, a value ending in ";
	    // length=3" is parsed without that part.
	    if((idx = header_val.indexOf(';')) != -1)
		header_val = header_val.substring(0, idx);
	    try {
		// A parse failure leaves -1, which becomes an IllegalArgumentException; a missing header
		// returns -1 without throwing.
		date = Date.parse(header_val);
	    } catch(Exception e) {
	    }
	    if(date == -1) throw new IllegalArgumentException();
	}
	return date;
    }

    public String getHeader(String name) {
	return super._session.getHeader(name);
    }


    public Enumeration getHeaderNames() {
	Vector   vec = new Vector();
	String[] tmp = super._session.getAllHeaderNames();
	// A null name array from the session yields an empty enumeration.
	for(int i = 0; tmp != null && i < tmp.length; i++)
	    vec.addElement(tmp[i]);
	return vec.elements();
    }

    /* the server joins repeated headers into one value */
    public Enumeration getHeaders(String headerName) {
	Vector   vec = new Vector();
	String   value = getHeader(headerName);
	if (value != null)
	    vec.addElement(value);
	return vec.elements();
    }

    public int getIntHeader(String name) {
	int    header = -1;
	String header_val = getHeader(name);
	// A non-numeric value lets NumberFormatException escape; a missing header gives -1.
	if(header_val != null)
	    header = Integer.parseInt(header_val);
	return header;
    }

    public String getMethod() {
	return super._session.getMethodName();
    }

    /*
     * The public path getters answer for the request as dispatched: during
     * an include they keep the including request's values, the _get
     * methods give the server's values for the resource being run.
     */
    public String getPathInfo() {
	if (_paramCache != null)
	    return _paramCache.getPathInfo();
	return _getPathInfo();
    }

    public String getPathTranslated() {
	if (_paramCache != null)
	    return _paramCache.getPathTranslated();
	return _getPathTranslated();
    }

    public String getQueryString() {
	if (_paramCache != null)
	    return _paramCache.getQueryString();
	return _getQueryString();
    }

    String _getRequestURI() {
	return super._session.getRequestURI();
    }

    String _getServletPath() {
	return super._session.getServletPath();
    }

    String _getPathInfo() {
	return super._session.getPathInfo();
    }

    String _getPathTranslated() {
	return super._session.getPathTranslated();
    }

    String _getQueryString() {
	return super._session.getQueryString();
    }

    public String getRemoteUser() {
	return super._session.getRemoteUser();
    }

    public String getRequestParent() {
	String uri = getServletPath();
	int i, l;
	// Trailing slashes are skipped first, then the last segment. For example, "/a/b/" stops at the
	// slash before b and gives "/a", while "/b", "b" or "" give an empty string because i ends at
	// 0 or -1.
	l = uri.length()-1;
	for(i=l; i>=0 && uri.charAt(i) == '/'; i--) ;
	for(; i>=0 && uri.charAt(i) != '/'; i--) ;
	String parent = "";
	if(i > 0)
	    parent = uri.substring(0, i);
	return parent;
    }

    public String getRequestPath() {
	String docRoot = super._context.getRealPath();
	// With a document root, the path is the root plus the servlet path with every '/' turned into
	// the platform separator.
	if (docRoot != null)
	    return (docRoot + getServletPath()).replace('/', File.separatorChar);
	else
	    return super._session.getRequestPath();
    }

    public String getRequestURI() {
	if (_paramCache != null)
	    return _paramCache.getRequestUri();
	return _getRequestURI();
    }

    public StringBuffer getRequestURL() {
	// Rebuilt through HttpUtils on each call from this request's scheme, server name, port and
	// request URI.
	return HttpUtils.getRequestURL(this);
    }

    public String getRequestedSessionId() {
	// getSession(false) fills _requestSessionId as a side effect without creating a session.
	if (! _requestSessionId_checked) {
	    getSession(false);
	    _requestSessionId_checked = true;
	}
	return _requestSessionId;	
    }

    public String getServletPath() {
	if (_paramCache != null)
	    return _paramCache.getServletPath();
	return _getServletPath();
    }

    public HttpSession getSession() {
	return getSession(true);
    }

    public HttpSession getSession(boolean create) {
	_httpSession = validSession(_httpSession);
	if (_httpSession != null)
	    return _httpSession;

	IWSHttpSessionManager manager = super._context.getHttpSessionManager();
	if (manager == null)
	    return null;

	String sessionCookieName = null;
	// expireOnClose defaults to true, so contexts that are not an NSServletContext send session
	// cookies with max age -1, kept only for the browser session.
	boolean expireOnClose = true;
	if (super._context instanceof NSServletContext) {
	    sessionCookieName = ((NSServletContext)super._context).getSessionCookieName();
	    expireOnClose = ((NSServletContext)super._context).getSessionExpireOnClose();
	}
	if (sessionCookieName == null)
	    sessionCookieName = NSServletAdmin._defaultSessionCookieName;

	/* look at the session cookie, the last one of that name */
	Cookie appCookie = null;
	if (super._context.isSessionTrackingViaCookie())
	    appCookie = super._session.getCookie(sessionCookieName, false);

	if (appCookie != null) {
	    if (LogUtil.enableTrace)
		LogUtil.TRACE(5, 
		    "getSession(): SessionID is obtained from"+
		    " the cookie");
	    _requestSessionId = appCookie.getValue();
	    // A valid session found by the cookie's id renews the cookie, with max age -1 or the
	    // session's inactive interval.
	    _httpSession = validSession(manager.getSession(_requestSessionId, super._context));
	    if (_httpSession != null) {
		_sessionFromCookie = true;
		addSessionCookie(sessionCookieName, _requestSessionId, 
				 expireOnClose ? -1 : _httpSession.getMaxInactiveInterval());
		return _httpSession;
	    }
	    // When the cookie names no valid session and creation is off, the cookie is re-sent with
	    // max age 0 so the browser drops it.
	    if(!create) {
		/* kick cookie */
		addSessionCookie(sessionCookieName, _requestSessionId, 0);
	    }
	}

	String sessionId = null;
	if (super._context.isSessionTrackingViaURL())
	    sessionId = super._session.getHttpSessionIdFromURL();
	
	if (sessionId != null) {
	    // The lookup uses the URL-encoded id, while the cookie added below is given sessionId as
	    // it was read from the URL.
	    _requestSessionId  = URLEncoder.encode(sessionId);
	    if (LogUtil.enableTrace)
		LogUtil.TRACE(5,
		    "getSession(): SessionID is obtained from URL");
	    _httpSession = validSession(manager.getSession(_requestSessionId, super._context));
	    if (_httpSession != null) {
		_sessionFromURL = true;
		if (super._context.isSessionTrackingViaCookie())
		    addSessionCookie(sessionCookieName, sessionId,
				     expireOnClose ? -1 : _httpSession.getMaxInactiveInterval());
		return _httpSession;
	    }
	}

	// Reached only when neither source gave a valid session; without create the request stays
	// sessionless, though _requestSessionId may still hold the id that failed.
	if(!create)
	    return null;

	/* generate a new sessionID */
	String newID = URLEncoder.encode(manager.generateSID());

	_httpSession = manager.createSession(newID, super._context); /* can be null */
	if (_httpSession != null && super._context.isSessionTrackingViaCookie()) { // no cookie if no session
	    addSessionCookie(sessionCookieName, newID,
			     expireOnClose ? -1 : manager.getDefaultTimeOut());
	}
	if (LogUtil.enableTrace)
	    LogUtil.TRACE(5,
		"getSession(): creating new session");
	return _httpSession;
    }

    /* null if the session was invalidated */
    private static HttpSession validSession(HttpSession session) {
	// getSessionContext is called only as a probe: an invalidated session throws
	// IllegalStateException, which is turned into null.
	try {
	    if (session != null)
		session.getSessionContext();
	} catch (IllegalStateException e) {
	    session = null;
	}
	return session;
    }

    private void addSessionCookie(String name, String id, int maxAge) {
	// Path, optional domain and secure flag all come from the context, so every session cookie of
	// a context shares them; maxAge -1, 0 or a positive number of seconds selects session-only,
	// delete or persistent.
	Cookie cookie = new Cookie(name, id);
	cookie.setPath(super._context.getSessionCookiePath());
	if (super._context.getSessionCookieDomain() != null)
	    cookie.setDomain(super._context.getSessionCookieDomain());
	cookie.setSecure(super._context.getSessionCookieIsSecure());
	cookie.setMaxAge(maxAge);
	super._session.addCookie(cookie);
    }

    /**
     * The session of another manager (the form login's) tracked by
     * the named cookie.
     */
    HttpSession getSessionViaCookie(String cookieName, IWSHttpSessionManager manager) {
	// Unlike getSession, this ignores the context's cookie-tracking switch and reads the named
	// cookie directly.
	Cookie cookie = super._session.getCookie(cookieName, false);
	if (cookie == null)
	    return null;
	return validSession(manager.getSession(cookie.getValue(), super._context));
    }


    public Principal getUserPrincipal() {
	String  principal = getRemoteUser();
	// An unauthenticated request gets null; otherwise each call wraps the user name in a new
	// NSPrincipal.
	if(principal == null)
	    return null;
	else
	    return new NSPrincipal(principal);
    }


    public boolean isRequestedSessionIdFromCookie() {
	return _sessionFromCookie;
    }


    public boolean isRequestedSessionIdFromURL() {
	return _sessionFromURL;
    }


    public boolean isRequestedSessionIdFromUrl() {
	return isRequestedSessionIdFromURL();
    }


    public boolean isRequestedSessionIdValid() {
	// Validity means getSession(false) finds a session, and that call may also set the cookie or
	// URL flags and renew or drop the cookie.
	HttpSession session = getSession(false);
	if (session != null)
	    return true;
	else
	    return false;
    }


    /* a role reference of the servlet names the role it links to */
    public boolean isUserInRole(String rolename) {
	String  name = getRemoteUser();
	if (name == null)
	    return false;
	// Without a wrapper, a config or a matching role reference, the role name is checked as given.
	if (_servletWrapper != null && _servletWrapper.getServletConfig() != null) {
	    String link = _servletWrapper.getServletConfig().lookupSecurityRoleRef(rolename);
	    if (link != null)
		rolename = link;
	}
	// Membership is decided by the server session from the user name, the context's role mapping
	// and its auth database.
	return super._session.isUserInRole(name, super._context.getRoleMapping(),
		rolename, super._context.getAuthDB());
    }


    /////////////////////////////////////////////////////////////
    // Dispatch state (forward and include)
    /////////////////////////////////////////////////////////////

    int getRequestType() {
	return _requestType;
    }

    void setRequestType(int type) {
	_requestType = type;
    }

    NSServletWrapper getServletWrapper() {
	return _servletWrapper;
    }

    void setServletWrapper(NSServletWrapper wrapper) {
	_servletWrapper = wrapper;
    }

    Exception getStoredException() {
	return _storedException;
    }

    void setStoredException(Exception e) {
	_storedException = e;
    }

    String getAggregatedQueryString() {
	// Null until a dispatch has set a query, because only setAggregatedQueryString creates the
	// cache.
	if (_paramCache == null)
	    return null;
	return _paramCache.getAggregateQueryString();
    }

    /**
     * Sets the query parameters added by dispatches. The first call keeps
     * the request's path values, which the public getters then return.
     */
    void setAggregatedQueryString(String query) {
	// The cache copies the _get values at the time it is created, so later changes in the server's
	// values do not show through the public getters.
	if (_paramCache == null)
	    _paramCache = new RequestParameterCache(_getRequestURI(),
		super._context.getContextPath(), _getPathInfo(),
		_getPathTranslated(), _getQueryString(), _getServletPath());
	_paramCache.setAggregateQueryString(query);
    }

    /**
     * Called when the server hands a dispatched request back: an included
     * resource sees its own path in the include attributes, a forwarded
     * one in the path getters.
     */
    void setRequestDispatcherAttrs() {
	// Type 1 is include; any other value, 0 included, takes the forward branch.
	if (_requestType == 1) {
	    setIncludeAttribute("javax.servlet.include.request_uri", _getRequestURI());
	    setIncludeAttribute("javax.servlet.include.context_path", super._context.getContextPath());
	    setIncludeAttribute("javax.servlet.include.servlet_path", _getServletPath());
	    setIncludeAttribute("javax.servlet.include.path_info", _getPathInfo());
	    setIncludeAttribute("javax.servlet.include.query_string", _getQueryString());
	} else {
	    // For a forward, the cache is rebuilt from the current server values and keeps only the
	    // aggregated query, so the path getters now report the forwarded resource.
	    String query = getAggregatedQueryString();
	    _paramCache = null;
	    setAggregatedQueryString(query);
	}
    }

    private void setIncludeAttribute(String name, String value) {
	// A null value removes the attribute, so an include value left from an earlier dispatch does
	// not remain.
	if (value != null)
	    setAttribute(name, value);
	else
	    removeAttribute(name);
    }
}
