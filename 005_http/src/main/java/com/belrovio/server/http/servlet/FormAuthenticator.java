package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.XmlConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

/**
 * <P>
 * This class handles form-based authentication.
 * <P>
 * <UL>
 * <LI> 1. When a request URI requiring authorization is hit, the user is
 * redirected to the form login page, if a user principal is not already in
 * the session. </LI>
 * <LI> 2. The form submission is processed by j_security_check. </LI>
 * <LI> 3. The user name and password entered in the form are checked
 * against the user database of the web application. </LI>
 * <LI> 4. If there is no error during authentication, the user principal is set
 * in the session and the user is redirected to the saved request. </LI>
 * <LI> 5. If authentication fails, the user is redirected to the form error
 * page. </LI></UL>
 */
public class FormAuthenticator {
    /**
     * Matched with endsWith, so any URI ending in /j_security_check is handled as the login form
     * post.
     */
    public static final String FORMLOGIN_SERVLET_NAME = "/j_security_check";
    public static final String FORMLOGIN_USERNAME_FIELD = "j_username";
    public static final String FORMLOGIN_PASSWORD_FIELD = "j_password";
    public static final String FORMLOGIN_PRINCIPAL_KEY = 
        "com.belrovio.server.http.servlet.LOGIN";
    public static final String FORMLOGIN_SAVEDREQUEST_KEY =
        "com.belrovio.server.http.servlet.SAVED_REQ";
    public static final String FORMLOGIN_COOKIE_NAME = "iwsformloginid";
    /**
     * In seconds. Used only when the timeOut node exists but its value cannot be read.
     */
    public static final int FORMLOGIN_SESSION_TIMEOUT = 600; // default 10 min.

    String _formLoginPage;
    String _formErrorPage;

    private VirtualServer   _vs;
    private WebApplication  _webapp;
    private String          _contextPath;

    /**
     * May be null. Then the regular request session holds the principal instead of a separate
     * cookie session.
     */
    private IWSHttpSessionManager _smFormLogin;
    private String          _cookieName;
    private int             _sessionTimeout;

	/**
	 * Internationalization Constants
	 */
    private static ResUtil _res = ResUtil.getDefaultResUtil();
	 
    // Constructor
    FormAuthenticator(WebApplication app) {
        _webapp = app;
        _vs = app.getVS();
        _contextPath = app.getContextPath();

        _smFormLogin = _vs.getFormLoginSessionManager();

        XmlConfig cfg = _vs.getConfig();

        // cookie name for the form login session.
        _cookieName = cfg.getString("/vs/form-login-session/cookie-name",
                                    FORMLOGIN_COOKIE_NAME);

        // read per-vs form login session time out (in seconds)
        if (cfg.findConfig("/vs/form-login-session/timeOut") != null) {
            // If timeOut is present, its value is used, falling back to 600. If absent, the web
            // application's session timeout is used.
            _sessionTimeout = cfg.getInt("/vs/form-login-session/timeOut",
                                         FORMLOGIN_SESSION_TIMEOUT);
        }
        else {
            // get default web app session time out
            _sessionTimeout = _webapp.getSessionTimeout();
        }
    }

    /**
     * set the URI of the Form Login Page.
     */
    void setFormLoginPage(String path) {
        // The path must be non-null. A leading slash is added so that context path plus page forms
        // a URI, e.g. "login.jsp" under "/app" gives "/app/login.jsp".
        _formLoginPage = (path.startsWith("/")) ? path: "/"+path;
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(7, "Form login page : "
							+_formLoginPage);
        }
    }

    /**
     * set the URI of the Form Error Page.
     */
    void setFormErrorPage(String path) {
        _formErrorPage = (path.startsWith("/")) ? path: "/"+path;
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(7, "Form error page : "
							+_formErrorPage);
        }
    }

    /**
     *  First check if the request is for '/j_security_check'. If it is
     *  then do the Authentication.
     * If not for '/j_security_check' then 
     * check if the requested URI needs authentication
     * <p>
     * (1)If not - go on to authorization as anonymous user.
     * <p>
     * (2)If yes - first Retrieve userPrincipal from session: if principal
     *      exists, go on to do authorization using it;
     *      if null, redirect to form login page.
     * @return REQ_NOACTION if processing of the request should continue, otherwise
     *      REQ_PROCEED or REQ_ABORTED when a response has already been sent.
     */
    int Authenticate(NSHttpServletRequest req, 
                     NSHttpServletResponse resp, NSServletSession srvSession) {
        String uri = req._getRequestURI();
        // Checked first, so the login post is handled even though no principal exists yet.
        if (uri.endsWith(FORMLOGIN_SERVLET_NAME)) {
            return jSecurityCheck(req, resp);
        }

        // don't process the login or error page
        if (uri.equals(_contextPath+_formLoginPage) || 
            uri.equals(_contextPath+_formErrorPage)) {
            // The login and error pages skip all checks; otherwise the redirect to them would
            // itself require login.
            return NSServletRunner.REQ_NOACTION;
        }

        // Check if user is authenticated (or anonymous - null)
        NSPrincipal userPrincipal = getUserPrincipal(req, resp);
        String method = req.getMethod();
        // With no principal, authorization is checked for the name "anyone".
        String userName = "anyone";
        if (userPrincipal == null) {
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "Principal not found");
            }
            // Only URIs that need authentication redirect to login. Others go on to authorization
            // as anonymous.
            if (srvSession.isAuthRequired(uri, method)) {
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5, 
                                  "Authorization required for " + uri
						          + ", redirecting to login page");
                }
                return saveRequestAndLogin(req, resp);
            }
            else {
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5, 
                                  "Authorization not required for " + uri);
                }
            }
        }
        else {
            // update remoteUser in the servlet session
            userName = userPrincipal.getName();
            srvSession.setRemoteUser(userName);
        }

        // Then do Authorization
        if (!srvSession.Authorize(userName, uri, method)) {
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, 
                              "User authorization failed for " 
							     + uri);
            }
            // An IOException while sending 403 is ignored; the request is still reported as
            // aborted.
            try { resp._sendError(resp.SC_FORBIDDEN, null); } 
            catch (IOException e) { }
            return NSServletRunner.REQ_ABORTED; // already responded.
        }

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(5, 
                          "User authorization succeeded for " + uri);
        }

        return NSServletRunner.REQ_NOACTION;
    }

    /**
     *  Handles the form submission to /j_security_check
     */
    private int jSecurityCheck(NSHttpServletRequest req, 
                               NSHttpServletResponse resp) {
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(5, "In j_security_check servlet");
        }

        // first see if user principal already exists in the session
        if (getUserPrincipal(req, resp) != null) {
            // An existing principal skips the form check and goes to the context root; any saved
            // request stays in the session.
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, 
                              "User principal already exists in session");
            }
            // done.
            return redirectToURI(_contextPath, req, resp);
        }

        // Retrieve user and password fields.
        String username = req.getParameter(
		                        FORMLOGIN_USERNAME_FIELD);
        String password = req.getParameter(
		                        FORMLOGIN_PASSWORD_FIELD);

        // An empty user name is rejected without calling Authenticate. A missing password is
        // passed on as null.
        if (username == null || username.length() == 0) {
            LogUtil.logWarning(_res.getProp("servlet.FormAuthenticator.msg_userFieldEmpty"));
            return sendErrorPage(req, resp);
        }

        // Do the authentication check
        if (_vs.Authenticate(username, password, _webapp.getAuthDB())) {
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, 
				      username+" successfully authenticated");
            }

            // Default target when no saved request exists. The saved request must be read here,
            // before setUserPrincipal invalidates this session.
            String uri = _contextPath;

            // look for the saved request
            HttpSession ses = getSession(req, resp, false);
            if (ses != null) {
                String savedRequest = (String)ses.getAttribute(
                                        FORMLOGIN_SAVEDREQUEST_KEY);
                if (savedRequest != null) {
                    // Removed so that a saved request is replayed only once.
                    ses.removeAttribute(FORMLOGIN_SAVEDREQUEST_KEY);
                    uri = savedRequest;
                }
            }

            // set the user principal
            if (!setUserPrincipal(username, req, resp)) {
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5, "Unable to set principal in the session");
                }
                // Returns without redirecting, so no response has been sent from this method.
                return NSServletRunner.REQ_ABORTED;
            }

            // redirect to previously requested URI
            return redirectToURI(uri, req, resp);
        }
        else {
            LogUtil.logInfo(username+_res.getProp("servlet.FormAuthenticator.msg_authenticationFailed"));
            // send error page
            return sendErrorPage(req, resp);
        }
    }

    private NSPrincipal getUserPrincipal(NSHttpServletRequest req,
                                         NSHttpServletResponse resp) {
        HttpSession ses = getSession(req, resp, false);
        if (ses != null) {
            return (NSPrincipal)ses.getAttribute(FORMLOGIN_PRINCIPAL_KEY);
        }
        return null;
    }

    /**
     * The old session is copied, invalidated and replaced, so the session ID changes at login.
     * Attributes are read before invalidate, since an invalidated HttpSession no longer gives them
     * out.
     */
    private boolean setUserPrincipal(String name, NSHttpServletRequest req, 
                                  NSHttpServletResponse resp) {
            HttpSession old = getSession(req, resp, false);
            Hashtable kept = new Hashtable();
            if (old != null) {
                for (Enumeration names = old.getAttributeNames(); names.hasMoreElements();) {
                    String key = (String)names.nextElement();
                    kept.put(key, old.getAttribute(key));
                }
                old.invalidate();
            }
            // With a form-login manager, a new cookie session is always created rather than looked
            // up.
            HttpSession ses = (_smFormLogin != null)
                ? createCookieSession(req, resp) : req.getSession(true);
            if (ses != null) {
                for (Enumeration names = kept.keys(); names.hasMoreElements();) {
                    String key = (String)names.nextElement();
                    ses.setAttribute(key, kept.get(key));
                }
                // Set after the copied attributes, so it overrides any principal carried over.
                ses.setAttribute(FORMLOGIN_PRINCIPAL_KEY, new NSPrincipal(name));
                return true;
            }
            else {
                LogUtil.logInfo(_res.getProp("servlet.FormAuthenticator.msg_couldnotSetUserPrinicipal"));
                return false;
            }
    }

    /**
     * With create false this returns null when no session exists.
     */
    private HttpSession getSession(NSHttpServletRequest req, 
                                   NSHttpServletResponse resp, boolean create) {
        HttpSession ses = null;

        if (_smFormLogin != null) {
            // get session from cookie
            ses = req.getSessionViaCookie(_cookieName, _smFormLogin);
            if (ses == null && create) {
                // create a cookie based session
                ses = createCookieSession(req, resp);
            }
        }
        else {
            // use the regular request session
            ses = req.getSession(create);
        }

        return ses;
    }

    /**
     * Each call makes a new session ID and sets a cookie for it on the response. Returns null,
     * after logging, when the manager cannot create the session.
     */
    private HttpSession createCookieSession(NSHttpServletRequest req,
                                            NSHttpServletResponse resp) {
        HttpSession ses = null;
        String sid = _smFormLogin.generateSID();

        ses = _smFormLogin.createSession(sid, _webapp);
        if (ses != null) {
            // set session timeout
            ses.setMaxInactiveInterval(_sessionTimeout);

            // build cookie for the session id
            Cookie cookie = new Cookie(_cookieName, sid);
            // Path "/" sends the cookie for every path on the host, not just this context.
            cookie.setPath("/");
            resp._addCookie(cookie);
        }
        else {
            LogUtil.logFailure(_res.getProp("servlet.FormAuthenticator.msg_couldnotCreateLoginSession"));
        }

        return ses;
    }
                                   
    private int redirectToURI(String uri, NSHttpServletRequest req, 
                              NSHttpServletResponse resp) {
        try {
            // encodeRedirectURL may add the session ID to the URI.
            resp.sendRedirect(resp.encodeRedirectURL(uri));
            return NSServletRunner.REQ_PROCEED;
        }
        catch (IOException e) {
            LogUtil.logWarning(_res.getProp("servlet.FormAuthenticator.msg_redirectUriFailed", uri));
            return NSServletRunner.REQ_ABORTED;
        }
    }

    /**
     * Redirect the request to the error page.
     * @return 0 if successful or -1 if failure
     */
    private int sendErrorPage(NSHttpServletRequest req, 
                              NSHttpServletResponse resp) {
        // redirect to the error page.
        return redirectToURI(_contextPath+_formErrorPage, req, resp);
    }

    /**
     *      Save the request if the request method is GET,
     *  and then redirect the request to form login page.
     */
    private int saveRequestAndLogin(NSHttpServletRequest req, 
                                    NSHttpServletResponse resp) {

        // Only save the request if request method is GET
        if (req.getMethod().equalsIgnoreCase("GET")) {

            // Only GET requests are saved, with the query string, e.g. "/app/page" and "a=1" give
            // "/app/page?a=1". Other methods land on the context root after login.
            String uri = req._getRequestURI();
            String params = req._getQueryString();
            if (params != null)
                uri += "?" + params;

            // Creates a session if needed so that the saved request has somewhere to live.
            HttpSession ses = getSession(req, resp, true);
            if (ses != null) {
                // Add the saved request into session with the new uri.
                ses.setAttribute(FORMLOGIN_SAVEDREQUEST_KEY, uri);
            }
            else {
                // A request that cannot be saved still goes to the login page.
                LogUtil.logInfo(_res.getProp("servlet.FormAuthenticator.msg_couldnotSaveRequest"));
            }

        } // if it is a GET url 


        // redirect to the form login page.
        return redirectToURI(_contextPath+_formLoginPage, req, resp);
    }
}
