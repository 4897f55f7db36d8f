package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.NSHttpSessionManager;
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

/** **************************************
 * NSHttpServletRequest
 ****************************************
 */

public class NSHttpServletRequest extends NSServletRequest implements HttpServletRequest {

    private HttpSession _httpSession = null;
    private boolean _sessionFromURL = false;
    private boolean _sessionFromCookie = false;
    private String _requestSessionId = null;
    private boolean _requestSessionId_checked = false;

    private Cookie _sessionCookie = null;
    private static final String SESSION_COOKIE_NAME = "NSES40Session";
    private static final int SESSION_COOKIE_TIMEOUT = 1800; /* Seconds */

    public NSHttpServletRequest(NSServletContext context, NSServletSession session) {
	super(context, session);
	session.setHttpServletRequest(this);
    }

    void closeInputStream() {
	super.closeInputStream();
	if (_httpSession != null) {
	    super._context.getHttpSessionManager().update(_httpSession);
	}
    }

    public String getAuthType() {
	return super._session.getAuthType();
    }

    public String getCgiVariable(String env_name) {
	return super._session.getCgiVariable(env_name);
    }


    public String getContextPath() {
	return "";
    }

    public Cookie[] getCookies() {
	return super._session.getCookies();
    }

    public long getDateHeader(String name) {
	long     date = -1;
	String   header_val = getHeader(name);
	if(header_val != null) {
	    int idx;
	    if((idx = header_val.indexOf(';')) != -1)
		header_val = header_val.substring(0, idx);
	    try {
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
	for(int i = 0; i < tmp.length; i++)
	    vec.addElement(tmp[i]);
	return vec.elements();
    }

    public Enumeration getHeaders(String headerName) {
	Vector   vec = new Vector();
	String[] tmp = super._session.getAllHeaders(headerName);
	for(int i = 0; i < tmp.length; i++)
	    vec.addElement(tmp[i]);
	return vec.elements();
    }

    public int getIntHeader(String name) {
	int    header = -1;
	String header_val = getHeader(name);
	if(header_val != null)
	    header = Integer.parseInt(header_val);
	return header;
    }

    public String getMethod() {
	return super._session.getMethodName();
    }

    public String getPathInfo() {
	return super._session.getPathInfo();
    }

    public String getPathTranslated() {
	return super._session.getPathTranslated();
    }

    public String getQueryString() {
	return super._session.getQueryString();
    }

    public String getRemoteUser() {
	return super._session.getRemoteUser();
    }

    public String getRequestParent() {
	String uri = getServletPath();
	int i, l;
	l = uri.length()-1;
	for(i=l; i>=0 && uri.charAt(i) == '/'; i--) ;
	for(; i>=0 && uri.charAt(i) != '/'; i--) ;
	String parent = "";
	if(i > 0)
	    parent = uri.substring(0, i);
	return parent;
    }

    public String getRequestPath() {
	String docRoot = super._context.getDocRoot();
	if (docRoot != null)
	    return (docRoot + getServletPath()).replace('/', File.separatorChar);
	else
	    return super._session.getRequestPath();
    }

    public String getRequestURI() {
	return super._session.getRequestURI();
    }

    public String getRequestedSessionId() {
	if (! _requestSessionId_checked) {
	    getSession(false);
	    _requestSessionId_checked = true;
	}
	return _requestSessionId;	
    }

    public String getServletPath() {
	return super._session.getServletPath();
    }

    public HttpSession getSession() {
	return getSession(true);
    }

    public HttpSession getSession(boolean create) {
	try {
	    if (_httpSession != null)
		_httpSession.getSessionContext();
	} catch (IllegalStateException e) {
	    _httpSession = null;
	}
	if (_httpSession != null)
	    return _httpSession;

	NSHttpSessionManager manager = super._context.getHttpSessionManager();
	if (manager == null)
	    return null;

	String sessionCookieName = 
	    super._context.getContextProperties().getSessionCookie();
	if (sessionCookieName == null)
	    sessionCookieName = SESSION_COOKIE_NAME;

	/* look at the session cookie */
	Cookie[] cookies = getCookies();
	Cookie   appCookie = null;
	for(int i=0; i<cookies.length; i++) {
	    if (cookies[i].getName().equals(sessionCookieName)) {
		appCookie = cookies[i];
	    }
	}

	if (appCookie != null) {
	    if (LogUtil.enableTrace)
		LogUtil.TRACE(5, 
		    "getSession(): SessionID is obtained from"+
		    " the cookie");
	    _requestSessionId = appCookie.getValue();
	    _httpSession = manager.getSession(_requestSessionId);					
	    try {
		if (_httpSession != null) {
		    _httpSession.getSessionContext();
		    _sessionFromCookie = true;
		    appCookie.setPath("/");
		    if (! super._context.getContextProperties().getSessionExpireOnClose()) 
			appCookie.setMaxAge(_httpSession.getMaxInactiveInterval());
		    else
			appCookie.setMaxAge(-1);
		    _sessionCookie = appCookie;
		    super._session.addCookie(appCookie);
		    return _httpSession;
		}
	    } catch (IllegalStateException e1) {
		_httpSession = null;
	    }
	    if(!create) {
		/* kick cookie */
		appCookie.setMaxAge(0);
		appCookie.setPath("/");
		super._session.addCookie(appCookie);
	    }
	}

	String sessionId = super._session.getHttpSessionIdFromURL();
	
	if (sessionId != null) {
	    _requestSessionId  = URLEncoder.encode(sessionId);
	    if (LogUtil.enableTrace)
		LogUtil.TRACE(5,
		    "getSession(): SessionID is obtained from URL");
	    _httpSession = manager.getSession(_requestSessionId);
	    try {
		if (_httpSession != null) {
		    _httpSession.getSessionContext();
		    _sessionFromURL = true;
		    appCookie = new Cookie(sessionCookieName, sessionId);
		    appCookie.setPath("/");
		    if (! super._context.getContextProperties().getSessionExpireOnClose()) 
			appCookie.setMaxAge(_httpSession.getMaxInactiveInterval());
		    else
			appCookie.setMaxAge(-1);
		    _sessionCookie = appCookie;
		    super._session.addCookie(appCookie);
		    return _httpSession;
		}
	    } catch (IllegalStateException e1) { 
		_httpSession = null;
	    }
	}

	if(!create)
	    return null;

	/* generate a new sessionID */
	String newID = URLEncoder.encode(manager.generateSID());
	appCookie = new Cookie(sessionCookieName, newID);
	appCookie.setPath("/");

	if (! super._context.getContextProperties().getSessionExpireOnClose()) 
	    appCookie.setMaxAge(manager.getDefaultTimeOut());
	else
	    appCookie.setMaxAge(-1); /* Disposed by browser */

	_httpSession = manager.createSession(newID); /* can be null */
	if (_httpSession != null) { // no cookie if no session
	    _sessionCookie = appCookie;
	    super._session.addCookie(appCookie);
	}
	if (LogUtil.enableTrace)
	    LogUtil.TRACE(5,
		"getSession(): creating new session");
	return _httpSession;
    }


    public Principal getUserPrincipal() {
	String  principal = getRemoteUser();
	// spec requires a non null return value
	if(principal == null)
	    return new NSPrincipal("nobody");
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
	HttpSession session = getSession(false);
	if (session != null)
	    return true;
	else
	    return false;
    }


    public boolean isUserInRole(String rolename) {
	String  name = getRemoteUser();
	if (name != null)
	    return super._session.isUserInRole(name, rolename,
		super._context.getContextProperties().getAuthDB());
	else
	    return false;
    }

}
