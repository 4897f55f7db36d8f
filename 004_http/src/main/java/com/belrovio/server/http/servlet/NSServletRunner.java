package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.NSHttpSessionManager;
import com.belrovio.server.http.session.SessionReaper;
import com.belrovio.server.http.session.SimpleSessionManager;
import com.belrovio.server.http.util.CfgUtil;
import com.belrovio.server.http.util.JDKUtil;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.MonUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/// A NSServletRunner object contains all runtime information related
//  to an instance of an iPlanet WebServer.
public class NSServletRunner {
    public static final String servletObjectType = "magnus-internal/servlet";
    public static final String jspObjectType     = "magnus-internal/jsp";
    public static final String jspObjectType092  = "magnus-internal/jsp092";

    public static final String msg_contextSession          = "Failed to create bootstrap ContextSession, session functionality is henceforth disabled during this server run";
    
    public static final String contextSessionName = "NSContextSession1.0";
    public static final String defaultContentType = "text/html";

    // Table of Servlets currently loaded, hashed by servlet name.
    private Hashtable        _servletsByName    = null;
    
    private NSServletServer  _server            = null;

    // This is the servlet context associated with value in 
    // obj.conf AuthTrans fn=nsServletService group key-value pair
    private NSServletContext _context           = null;

    private ResUtil          _res               = null;    
    
    private NSServletAdmin    _admin;

    public static final String msg_wrongSeviceFuncParam    = "Internal error: service function recieved wrong parameters";
    public static final String msg_exceptionServiceFunc    = "Internal error: exception thrown from the servlet service function (uri=%1): %2, stack: %3, root cause: %4";
    public static final String msg_missingObjectType       = "Internal error: ObjectType is missing";
    public static final String msg_wrongObjectType         = "Internal error: ObjectType has incorrect value - magnus-internal/servlet|jsp expected";
    public static final String msg_infoLoadServet          = "Internal Info: loading servlet %1"; 
    public static final String msg_exceptionInitFunc       = "Internal error: exception thrown from the servlet init function (servlet=%1): %2";
    public static final String msg_exceptionClassNotFound  = "Internal error: Class %1 not found (servlet=%2): ";
    public static final String msg_exceptionLoadServletFailed            = "Internal error: Failed to load servlet (servlet=%1)";
    public static final String msg_exceptionFindClassName  = "Internal error: Could not figure out the class name (uri=%1,SCRIPT_NAME=%2)";
    public static final String msg_exceptionFindContext    = "Internal error: Could not find specifed servlet context (context=%1)";
    public static final String msg_exceptionGetServlet     = "Internal error: Failed to get Servlet. (uri=%1,SCRIPT_NAME=%2)";
    public static final String msg_unable2findServlet      = "Internal error: unable to locate servlet (%1) by name (probably a configuration error)";
    public static final String msg_fileNotFound            = "requested file not found (uri=%1, filename=%2)";
    public static final String msg_sessionMgrNotFound      = "SessionManager class not found (%1): loading default one";
    public static final String msg_sessionMgrFailure       = "Unable to instatiate SessionManager class (%1, exception=%2): initializing default one";
    public static final String msg_loadSimpleSessionMgr    = "Loading Simple Session Manager by default. Specify MMapSessionManager in servlets.properties to load persistent session manager";
    public static final String msg_loadMMapSessionMgr      = "Loading MMap Session Manager and initializing with default parameters. Specify properties in servlets.properties as initArgs";
    public static final String msg_regexpMarkError         = "Bad regular expression: %1";
    public static final String name_SimpleSessionManager   = "com.belrovio.server.http.session.SimpleSessionManager";
    public static final String name_MMapSessionManager     = "com.belrovio.server.http.session.MMapSessionManager";

    public static final String msg_loadException           = "Exception loading servlet %1 stack: %2, root cause: %3";
    public static final String msg_initException           = "Servlet init exception";
    public static final String msg_serviceException        = "Servlet service exception";
    
    public static final int REQ_PROCEED   = 0;
    public static final int REQ_ABORTED   = -1;
    public static final int REQ_NOACTION  = -2;
    public static final int REQ_EXIT      = -3;
    public static final int REQ_RESTART   = -4;
    public static final int REQ_TOOBUSY   = -5;

    public static final String[] servletExts = {"class", "jar", "zip", "war"};

    public static final String servletOptionString = "servlet";

    // Table of ServletContexts currently running, hashed by context name.
    private Hashtable   _contexts          = new Hashtable();
    private Hashtable   _sessionMgrs       = new Hashtable();

    /*****************************************************************************************
     *                                                                                       *
     *                             METHOD IMPLEMENTATIONS                                    *
     *                                                                                       *
     ****************************************************************************************/


    //  Reads the servlet configuration, sets up the contexts and the
    //  URI mappings and loads the servlets marked for load on startup.
    public NSServletRunner (NSServletServer server) {

        _server       = server;

        _res          = new ResUtil(this);

        // Initialize IWS utility
        IWSJavaC.init();
        // Initialize JSPCompiler
        JSPCompiler.init(server.getClassCacheDir());
        // Initialize servlets table (key=name, value=servletentity)
        _servletsByName = new Hashtable();

        // Read servlets configuration
        _admin = new NSServletAdmin(null);
        _admin.read();
        
        // Initialize context table

        Enumeration contexts = _admin.getAllContexts();
    
        NSServletContext servletContext;
        NSServletAdmin.ContextEntry  ce;
        String        ctxName;
        String        ctxDir;
        NSHttpSessionManager sessionMgr;

        while (contexts.hasMoreElements()) {

            ce     = (NSServletAdmin.ContextEntry)contexts.nextElement();
            ctxName  = ce.getName();
            // _res must already exist here, because _loadSessionManager and _getContextSession log
            // through it.
            sessionMgr = _loadSessionManager(ce.getSessionManagerClassName(), ce.getSessionManagerArgs());
            servletContext  = new NSServletContext(ctxName, this, sessionMgr, ce, _getContextSession(sessionMgr, ctxName));
            
            // docroot needs some special handling here.
            // if the docroot is specified explicitly as part of the context we take it,
            // otherwise try to get it from the server using the host and ipaddress
            ctxDir = ce.getDocRoot();
            if (ctxDir != null) {
                servletContext.setDocRoot(ctxDir);
            } else {
                servletContext.setDocRoot(_server.getDocRoot(servletContext.getContextProperties().getHost(), servletContext.getContextProperties().getIPAddress()));
            }
            
            // The context named "global" is the default context
            if (ctxName.equals("global")) {
                // If no context is named "global", _context stays null. SSI requests, and requests
                // without a "context" server option, then get a null context.
                _context = servletContext;
            }
            // A duplicate context name replaces the earlier entry in _contexts.
            _contexts.put(ctxName, servletContext);
        }

        // Initialize the URI-to-Servlet mapping
        Enumeration aliases = _admin.getAllAliases();

        String aliasName;
        String servletName;
        String ipAddress;
        String host;
        
        while (aliases.hasMoreElements()) {
            NSServletAdmin.AliasEntry ae = (NSServletAdmin.AliasEntry)aliases.nextElement();
            aliasName = ae.getAlias();
            // An alias starting with '@' is a regular expression; markRegexpURI returns 1 on
            // success. The logged expression has the '@' stripped. An empty alias throws here.
            if (aliasName.charAt(0) == '@') {
                // this is a regular expression
                int result = _server.markRegexpURI(aliasName);
                if (result != 1) {
                    LogUtil.log(3, _res.getProp("msg_regexpMarkError", aliasName.substring(1)));
                }
            } else {
                servletName = ae.getServletName();
                // Every non-regexp alias must name a servlet that has a context entry, since ce2
                // is dereferenced directly.
                NSServletAdmin.ContextEntry ce2 = _admin.getServletContext(servletName);
                host=ce2.getHost();
                ipAddress=ce2.getIPAddress();
                // Marked with a null object, so the first request arrives with servletObj null and
                // loads the servlet then.
                _server.markServletURI(ae.getAlias(), host, ipAddress, true, (Object)null);
                if (LogUtil.enableTrace) LogUtil.TRACE(5, "Init (): marking uri="+ae.getAlias()+" host="+ (host == null ? "null" : host) +" ip="+ (ipAddress == null ? "null" : ipAddress));
            }
        }

        // Now for global settings: output buffer size and reload interval

        int jStreamSize = _admin.getGlobalContext().getJavaBufferSize();

        // -1 means not configured and keeps the current default. The size is static and applies to
        // every output stream created afterwards.
        if (jStreamSize != -1) {
            NSServletOutputStream._defaultBufSize = jStreamSize;
        }
        
        MonUtil.setInterval(_admin.getGlobalContext().getReloadInterval());
        
        Enumeration servlets = _admin.getAllServlets();

        NSServletAdmin.ServletEntry se;

        NSServletContext context = null;
        NSServletEntity se2 = null;
        
        while (servlets.hasMoreElements()) {
            se = (NSServletAdmin.ServletEntry)servlets.nextElement();
            if (se.getLoadOnStartup()) {
                    // A servlet whose configured context is unknown gets a null context.
                    context = (NSServletContext)_contexts.get(se.getContext());
                    se2 = loadServlet(se.getName(), context, null, null, null, 0, 0, null);
                    if (se2 == null) {
                        LogUtil.log(0, _res.getProp("msg_exceptionLoadServletFailed", se.getName()));
                        continue;
                    }
                    // Update failures are ignored here; they show up only as a null wrapper below.
                    try {
                        se2.update();
                    }
                    catch (Throwable t) {
                    }

                    // loadServlet has already stored the entity under its entity name. This put
                    // stores it under getServletName().
                    if (se2.getServletWrapper() == null) {
                        LogUtil.log(0, _res.getProp("msg_exceptionLoadServletFailed", se.getName()));
                    } else {
                        _servletsByName.put(se2.getServletName(), se2);
                    }
                }
        }
    }

    /*** Services a request for the servlet mapped to uri/cgiScriptName.
     *** servletObj is the cached servlet entity (or null), token the
     *** servlet name lookup key (or null).
     *** In case this request is an SSI (server side include) the servlet
     *** name, code, codebase and init args are taken from the session.
     *** Return values: REQ_PROCEED - if returning a normal webserver error status-code
     ***                REQ_ABORTED - request has been aborted */
    public int Service (String uri, String cgiScriptName, NSServletSession session, Object servletObj, String token) {

        // Execute the logic for servlet
        
        NSServletEntity servletEntity = (NSServletEntity) servletObj;
        String       servletName      = null;
        String       servletClassName = null;
        String       servletClassPath = null;
        boolean      finishSession    = true;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(5, "Service(): uri="+ uri + " cgiScriptName="+ cgiScriptName +" token=" + (token == null ? "null" : token) +" cached="+ (servletEntity == null ? "false" : "true"));
        }
        
        boolean addToMemCache = false;
        
        // A null servletObj means nothing is cached for this URI yet. This also covers aliases
        // marked at startup with a null object. The entity is resolved here and, once update
        // succeeds, marked under the script name and possibly the URI.
        if (servletEntity == null) {

            // servlet object is null, request is not cached in marking manager; this is a new request; servlet wrapper hasn't been loaded yet
            addToMemCache = true;

            // look up the servlet name by the token, or by the script name if there is no token
            if (token == null) {
                // Without a token, the script name is the lookup key. The Host header selects
                // among virtual servers.
                token = cgiScriptName;
            }

            servletName = _admin.getServletName(token, session.getHeader("host"), null);

            NSServletAdmin.ContextEntry ce2 = null;

            if (servletName != null) {
                {
                    // Normal case: the servlet is configured under this name
                    ce2 = _admin.getServletContext(servletName);

                    // A configured servlet name must have a context entry, since ce2 is
                    // dereferenced.
                    servletEntity = loadServlet(servletName, (NSServletContext)_contexts.get(ce2.getName()), null, null,  null, 0, 0, null);
                }
            } else {
                // SSI (server side include) request: the servlet is described by the session

                if (session.isSSIRequest()) {
                    // SSI servlets always run in the global context. Without an SSI servlet name,
                    // the entity is keyed by the script name.
                    servletName = session.getSSIServletName();
                    String servletCode = session.getSSIServletCode();
                    String servletCodeBase = session.getSSIServletCodebase();
                    Properties servletProps = session.getSSIServletInitProperties();
                    NSServletContext ctx = _context;

                    if (servletName == null) {
                        servletEntity = loadServlet(cgiScriptName, ctx, servletCode, servletCodeBase, null, 0, 0, servletProps);
                    } else {
                        servletEntity = loadServlet(servletName, ctx, servletCode, servletCodeBase, null, 0, 0, servletProps);
                    }
                } else {
                    // All other servlet requests have the request's ObjectType set to magnus-internal/servlet or magnus-internal/jsp.

                    String object = session.getObjectType();
                    // startsWith also accepts "magnus-internal/jsp092", because it begins with
                    // jspObjectType. Version 100 is chosen only for an exact match with
                    // jspObjectType.
                    if ((object == null) ||
                        (!(object.equals(servletObjectType) || object.startsWith(jspObjectType)))) {
                        LogUtil.log(3, _res.getProp("msg_wrongObjectType"));
                        return REQ_ABORTED;
                    }
                    // try the servlet name given as a server option first

                    servletName = session.getServerOption(servletOptionString);
                    
                    if (servletName != null) {
                        ce2 = _admin.getServletContext(servletName);
                        servletEntity = loadServlet(servletName, (NSServletContext)_contexts.get(ce2.getName()), null, null, null, 0, 0, null);
                    }
                        
                    else {
                        int slash = cgiScriptName.lastIndexOf ('/');
                        int dot   = cgiScriptName.lastIndexOf ('.');
                        int q     = cgiScriptName.length();

                        String requestPath = session.getRequestPath();

                        String php = null;
                        File f = null;
                        String extn = null;
                        
                        // dot > slash means the last path segment has an extension. For
                        // "/servlet/dir/Foo.class", slash is 12 and dot is 16, giving the class
                        // name "Foo" and the extension "class". With no slash, the name starts at
                        // index 0.
                        if (requestPath != null && (dot > slash)) { // the filename has extension - let's try to pick up the name (servletname) of the servlet and use as the java class name
                            // extract class name

                            servletClassName = cgiScriptName.substring((slash==-1?0:(slash+1)), dot);
                            extn = cgiScriptName.substring(dot+1);
                        
                            f = new File(requestPath);

                            if (!f.exists()) { // we don't need this file
                                     f = null;
                            }
                        }

                        // Without an existing file, only the servlet object type can proceed, and
                        // only if class name, script name and base directory are all given. A JSP
                        // with no file always ends in 404.
                        if (f == null) { // there is no such file -- take class name, path info, script name and class path from the request variables
                            servletClassName = session.getRequestVariable("sjava_className");
                            php = session.getRequestVariable("sjava_pathInfo");
                            cgiScriptName = session.getRequestVariable("sjava_scriptName");
                            servletClassPath = session.getRequestVariable("sjava_dir_base");

                            if (object.equals(servletObjectType) && servletClassPath != null && servletClassName != null && cgiScriptName != null) {
                                if (php != null) {
                                    session.setPathInfo(php);
                                }
                                // need to change the ScriptName is request variable
                                session.setScriptName(cgiScriptName);
                            } else {
                                try {
                                    // Sends a 404 and aborts. The log names the missing file when
                                    // requestPath was known, otherwise the unresolved class name.
                                    session.setResponseStatus(404, null);
                                    session.setResponseError(true);
                                    session.startResponse();
                                    if (requestPath==null) {
                                        LogUtil.log(0, _res.getProp("msg_exceptionFindClassName", uri, cgiScriptName));
                                    }
                                    else {
                                        LogUtil.log(0, _res.getProp("msg_fileNotFound", uri, requestPath));
                                    }
                                } catch (IOException e) {
                                    LogUtil.log(3, _res.getProp("msg_exceptionServiceFunc", uri, e.toString()));
                                }
                                return REQ_ABORTED;
                            }
                        }
                        else {
                            // The class path is the file's directory. For a .jar or .zip it is the
                            // archive itself: "/docs/app/Foo.jar" gives class path
                            // "/docs/app/Foo.jar" and class "Foo".
                            servletClassPath = f.getParent();
                            if (extn != null && (extn.equalsIgnoreCase("jar") || extn.equalsIgnoreCase("zip"))) {
                              servletClassPath = requestPath;
                            }
                        }

                        // The class name can be empty when the file exists, e.g. "/dir/.class"
                        // yields "". When it came from the request variables, it is non-null here
                        // because of the check above.
                        if ((servletClassName.length() == 0) || servletClassPath == null){
                            LogUtil.log(0, _res.getProp("msg_exceptionFindClassName", uri, cgiScriptName));
                            return REQ_ABORTED;
                        }
                        NSServletContext ctx = null;
                        {
                            // The "context" server option selects a configured context. An unknown
                            // name aborts, and no option means the global context.
                            String serverOption   = session.getServerOption("context");
                            if (serverOption != null) {
                                ctx = (NSServletContext)_contexts.get(serverOption);
                                if (ctx == null) {
                                    LogUtil.log(3, _res.getProp("msg_exceptionFindContext", serverOption));
                                    return REQ_ABORTED;
                                }
                            } else ctx = _context;
                        }
                        if (object.equals(servletObjectType)) {
                          servletEntity = loadServlet (cgiScriptName, ctx, servletClassName, servletClassPath, (f==null? (File)null: f), 0, 0, null);
                        } else {
                            // the plain jsp object type uses version 100, any other jsp object type 92
                            int pv = 92;
                            if (object.equals(jspObjectType))
                                pv = 100;
                            servletEntity = loadServlet(cgiScriptName, ctx,
                            servletClassPath, _server.getClassCacheDir(),
                            (f==null? (File)null: f), 1, pv, null);
                        }
                    }
                }
            }
                
            // Null means the name is not configured and no class was supplied.
            if (servletEntity == null) {
                LogUtil.log(0, _res.getProp("msg_exceptionLoadServletFailed", cgiScriptName));
                return REQ_ABORTED;
            }
        }

        // We've already loaded the servlet.

        NSServletContext context = servletEntity.getServletContext();
        // The session receives the context properties before the request and response are built
        // from it.
        session.setContextProperties(context.getContextProperties());
        
        // call appropriate service method
        ClassLoader ctxCl;

        // If the session already carries a request or response, this call does not own them.
        // finishSession becomes false, so the streams are not closed and the session is not
        // invalidated here. A service failure then returns REQ_ABORTED instead of flagging the
        // session.
        NSHttpServletRequest httpServletRequest = session.getHttpServletRequest();
        if (httpServletRequest == null) {
            httpServletRequest = new NSHttpServletRequest(context, session);
            
            if (session.isSecure()) {

                Object rCert = session.getCgiVariable("CLIENT_CERT");

                if ( rCert != null ) {
                    // The client certificate attribute is set only on secure connections when
                    // CLIENT_CERT is present and parses.
                    Object cert = (Object)JDKUtil.getX509Certificate((String)rCert);
                    if (cert != null) {
                        httpServletRequest.setAttribute("javax.servlet.request.X509Certificate", cert);
                    }
                }
            }
        } else {
            finishSession = false;
        }
        
        NSHttpServletResponse httpServletResponse = session.getHttpServletResponse();
        if (httpServletResponse == null) {
            httpServletResponse = new NSHttpServletResponse(context, session);
            // text/html is the default only for a response created here; a response already on the
            // session keeps its type.
            httpServletResponse.setContentType(defaultContentType);
        } else {
            finishSession = false;
        }

        // make sure servlet is up-to-date
        try {
            // Failures from update are caught below and do not stop processing. The
            // missing-wrapper check after the catch decides whether to abort.
            servletEntity.update(httpServletRequest, httpServletResponse);

            // store the servlet entity in the cache if we're adding a new entry
            if (addToMemCache) {
                {
                    String host = null;
                    String ipAddress = null;
                    host = context.getContextProperties().getHost();
                    ipAddress = context.getContextProperties().getIPAddress();
                    // synchronized so that two concurrent requests don't mark the same servlet twice
                    synchronized (servletEntity) {
                        if (_server.findServletObj(cgiScriptName, host, ipAddress) == null) {
                            _server.markServletURI(cgiScriptName, host, ipAddress, true, servletEntity); // cache scriptname
                        }
                        // The URI is marked as well only when the script name is strictly longer;
                        // a URI of equal length is not marked.
                        if (cgiScriptName.length() > uri.length()) {
                            if (_server.findServletObj(uri, host, ipAddress) == null) {
                                _server.markServletURI(uri, host, ipAddress, true, servletEntity); // cache uri (if it's any different from scriptname)
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR; // 500
            if (t instanceof UnavailableException) {
                UnavailableException e = (UnavailableException)t;
                status = HttpServletResponse.SC_SERVICE_UNAVAILABLE; // 503
                // servletName stays null for cached entities, so they are reported as "unknown
                // servlet".
                if (servletName == null) {
                    servletName = "unknown servlet";
                }
                // Retry-After is sent only for a positive number of seconds. Permanent
                // unavailability destroys the wrapper.
                if ( !e.isPermanent() ) {
                    int seconds = e.getUnavailableSeconds();
                    if (LogUtil.enableTrace) {
                        LogUtil.TRACE(5, "servlet "+ servletName +" temporarily unavailable till "+ seconds);
                    }
                    if (seconds > 0) {
                        session.addHeader("Retry-After", Integer.toString(seconds));
                    }
                } else {
                    // a servlet reporting permanent unavailability is destroyed
                    if (LogUtil.enableTrace) {
                        LogUtil.TRACE(5, "servlet "+ servletName +" permanently unavailable; servlet will be destroyed.");
                    }
                    servletEntity.getServletWrapper().destroy();
                }
            }

            String type = LogUtil.getStackTrace(t);
            String cause = new StringBuffer("<pre>").append(type).append("<br>").append(getRootCause(t)).append("</pre>").toString();
            // The 500/503 status is set only when exceptions go to the browser. Otherwise the
            // update failure is not reported to the client here.
            if (LogUtil.logExceptionToBrowser()) {
                session.setResponseStatus(status, _res.getProp("msg_loadException", ((NSServletEntity)servletEntity).getServletName(), cause));
            }
        }
                

        // This aborts before acquire, so no release is owed on this path.
        NSServletWrapper servlet = servletEntity.getServletWrapper();
        if (servlet == null) {
            LogUtil.log(0, _res.getProp("msg_exceptionGetServlet", uri, cgiScriptName));
            return REQ_ABORTED;
        }
                
        // increase counter
        servlet.acquire();

        int end = REQ_PROCEED;
        
        Servlet theServlet = servlet.getServlet();

        // set current thread's context class loader to be the servlet's own class loader
        ctxCl = JDKUtil.getContextClassLoader();

        // The acquire above is balanced by the release in finally. The context class loader is
        // restored there too.
        try {
            JDKUtil.setContextClassLoader(theServlet.getClass().getClassLoader());

            // SingleThreadModel explicitly forbids us from running concurrent instances of the servlet's service method, so we synchronize on it to guarantee that its service method doesn't happen concurrently
            if (theServlet instanceof SingleThreadModel) {
                synchronized (theServlet) {
                    theServlet.service(httpServletRequest, httpServletResponse);
                }
            } else {
                theServlet.service(httpServletRequest, httpServletResponse);
            }
        } catch (Throwable t) {
            Throwable e = t;

            // Now process the error, if there is a Servlet ErrorURI
            String type = null;
            String cause = null;
            boolean errorflag = true;
            String errorURI = servlet.getErrorURI();
                
            // A successful forward to the error URI suppresses logging and the error status. If
            // the forward fails, its exception is reported instead of the original.
            if (errorURI != null) {
                    
                NSRequestDispatcher rd = new NSRequestDispatcher(errorURI);

                try {
                    rd.forward(httpServletRequest, httpServletResponse);
                    errorflag = false; // we successfully set up the handler
                } catch (Throwable t2) {
                    e = t2; // we use this error instead to report
                }
            }

            if (errorflag) {

                type = LogUtil.getStackTrace(e);
                cause = getRootCause(e);
                    
                LogUtil.log(3, _res.getProp("msg_exceptionServiceFunc", uri, e.toString(), type, cause));

                // Clear if there is any partial result
                ((NSServletResponse)httpServletResponse).clearOutputStream();
                int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR; // 500
                if (e instanceof UnavailableException) {
                    UnavailableException ue = (UnavailableException)e;
                    status = HttpServletResponse.SC_SERVICE_UNAVAILABLE; // 503
                    if (servletName == null) {
                        servletName = "unknown servlet";
                    }
                    if ( !ue.isPermanent() ) {
                        int seconds = ue.getUnavailableSeconds();
                        if (LogUtil.enableTrace) {
                            LogUtil.TRACE(5, "servlet "+ servletName +" temporarily unavailable till "+ seconds);
                        }
                        if (seconds > 0) {
                            session.addHeader("Retry-After", Integer.toString(seconds));
                        }
                    } else {
                    // a servlet reporting permanent unavailability is destroyed
                        if (LogUtil.enableTrace) {
                            LogUtil.TRACE(5, "servlet "+ servletName +" permanently unavailable; servlet will be destroyed.");
                        }
                        servletEntity.getServletWrapper().destroy();
                    }
                }

                if (LogUtil.logExceptionToBrowser()) {
                    session.setResponseStatus(status, _res.getProp("msg_serviceException"), new StringBuffer("<pre>").append(type).append("<br>").append(cause).append("</pre>").toString());
                } else {
                    session.setResponseStatus(status, null);
                }
                // An owned session is flagged as an error and resolved in finally. A call that
                // does not own the session aborts immediately.
                if (finishSession) {
                    session.setResponseError(true);
                } else {
                    end = REQ_ABORTED;
                };
            }
        } finally {
            // set the context class loader back to the orig one
            JDKUtil.setContextClassLoader(ctxCl);

            // decrease counter
            servlet.release();

            if (finishSession) {
                // An error flagged before any output was flushed turns into REQ_ABORTED. Once
                // output has reached the stream, the request still reports REQ_PROCEED.
                if (session.getResponseError() && !session.ostream_wasFlushed()) {
                    end = REQ_ABORTED;
                }

                // close input stream, output stream
                try {
                    // Close failures are ignored, so detaching and invalidating the session still
                    // happen.
                    httpServletRequest.closeInputStream();
                } catch (Exception e) { }

                try {
                    ((NSServletResponse)httpServletResponse).closeOutputStream();
                } catch (Exception e) { }

                // set request and response to null and finish session now we're done with it all
                if (finishSession) {
                    // set request and response to null, session invalidate
                    session.setHttpServletRequest(null);
                    session.setHttpServletResponse(null);
                    // Request and response are detached before the session is invalidated.
                    session.invalidate();
                }
            }
        }
        return end;
    }
                
    private HttpSession _getContextSession(NSHttpSessionManager sessionMgr, String ctxName) {
        
        // The bootstrap session id is "NSContextSession1.0_<server>_<context>", e.g.
        // "NSContextSession1.0_web1_global" for server "web1" and context "global". If get, create
        // and get again all return null, the context runs without a context session.
        HttpSession rv = sessionMgr.getSession(new StringBuffer(contextSessionName).append('_').append(_server.getServerName()).append('_').append(ctxName).toString());

        if (rv == null) {
            rv = sessionMgr.createSession(new StringBuffer(contextSessionName).append('_').append(_server.getServerName()).append('_').append(ctxName).toString());
            //insurance if another server instance in another process gets there before us
            if (rv == null) {
                rv = sessionMgr.getSession(new StringBuffer(contextSessionName).append('_').append(_server.getServerName()).append('_').append(ctxName).toString());
            }
        }

        if (rv == null) {
            LogUtil.log(0, _res.getProp("msg_contextSession"));
        }
        
        return rv;
    }
    
    /**
     * Managers are cached by class name, so contexts naming the same class share one instance and
     * one SessionReaper. The initArgs of later contexts are then ignored. A class that fails is
     * not cached and is tried again for the next context.
     */
    private NSHttpSessionManager _loadSessionManager(String sessionMgrClassName, Properties initArgs) {

        // null initArgs are acceptable
        if (initArgs == null) {
            initArgs = new Properties();
        }
        
        // pick a default SessionManager if none is specified
        if (sessionMgrClassName == null) {

            if (CfgUtil.isSingleProcess()) {
                LogUtil.log(5, _res.getProp("msg_loadSimpleSessionMgr"));
                sessionMgrClassName = name_SimpleSessionManager;
            } else {
                LogUtil.log(5, _res.getProp("msg_loadMMapSessionMgr"));
                sessionMgrClassName = name_MMapSessionManager;
            }
        }
        
        NSHttpSessionManager rv = null;
        boolean failed = false;

        // try to load and initialize a class with the given name
        rv = (NSHttpSessionManager) _sessionMgrs.get(sessionMgrClassName);
        if (rv == null) {
            try {
                // The manager is cached only after init succeeds, so a manager whose init throws
                // is never reused.
                rv = (NSHttpSessionManager) Class.forName(sessionMgrClassName).newInstance();
                rv.init(initArgs);
                _sessionMgrs.put(sessionMgrClassName, rv);
                new SessionReaper(initArgs, rv);
            } catch (ClassNotFoundException cnfe) {
                LogUtil.log(0, _res.getProp("msg_sessionMgrNotFound", sessionMgrClassName));
                failed = true;
            } catch (Exception e) {
                LogUtil.log(0, _res.getProp("msg_sessionMgrFailure", sessionMgrClassName, e.toString()));
                failed = true;
            }
        }
        
        // there was an error instantiating the specified one
        if (failed) {
            rv = (NSHttpSessionManager) _sessionMgrs.get(name_SimpleSessionManager);
            if (rv == null) {
                rv = new SimpleSessionManager();
                _sessionMgrs.put(name_SimpleSessionManager, rv);
                new SessionReaper(initArgs, rv);
            }
        }
        
        return rv;
    }
    
    //*** Returns the names of all servlets initialized.  This will    *** include current and inactive servlets.            */
    Enumeration getAllServletNames() {
        return _servletsByName.keys();
    }
    
    //*** Returns all servlets initialized.  This will    *** include current and inactive servlets.            */
    Enumeration getAllServlets () {    
        // _servletsByName is a table of entries of type NSServletEntity
        Vector servlets = new Vector();
        Servlet servlet = null; 
        NSServletEntity servletEntry  = null;
        Enumeration enumeration = _servletsByName.elements();
        
        while (enumeration.hasMoreElements()) {
            servletEntry = (NSServletEntity)enumeration.nextElement();
            servlet = (Servlet)servletEntry.getServlet();
            if (servletEntry != null) {
                servlets.addElement(servlet);
            }
        }
        return servlets.elements();
    }
    
    Enumeration getContexts() {
        return _contexts.elements();
    }

    NSServletServer getNSServletServer() {
        return _server;
    }

    /**
     * Only a ServletException contributes a root cause; anything else yields "".
     */
    public static String getRootCause(Throwable e) {

        Throwable rootCause = null;
        if (e instanceof ServletException) {
            rootCause = ((ServletException)e).getRootCause();
        }
        String rv = "";
        if (rootCause != null) {
            rv =  LogUtil.getStackTrace(rootCause);
        }
        return rv;
    }


    // Returns the ServletEntity associated with this name, or null
    // if none.
    NSServletEntity getServletByName(String name) {
        return (NSServletEntity) _servletsByName.get(name);
    }
    

    //    Returns the ServletEntity associated with this request uri    *    or null if none.            */
    NSServletEntity getServletByScriptName(String uri, String host, String ip) {
        return (NSServletEntity)_server.findServletObj(uri, host, ip);
    }

    /*** Given a servlet name, return its URI. Returns null if servlet
     *** name is not found.
     **/
    String getURIByName (String servletName) {

        NSServletAdmin.AliasEntry a = _admin.getAliasByName(servletName);

        if (a != null) {
            return a.getAlias();
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first requests for the same name share one entity. The key
     * is entityName, which is the script name for unconfigured servlets and JSPs. A later request
     * with the same key reuses the first entity, whatever class, path or context it asks for.
     */
    private synchronized NSServletEntity loadServlet (String entityName, NSServletContext ctx, String className, String classPath, File classFile, int pageCompile, int versionHint, Properties props) {
        NSServletEntity servlet = null;

        servlet = (NSServletEntity)_servletsByName.get(entityName);

        if (servlet == null) {

            NSServletAdmin.ServletEntry e = null;
            Properties initArgs = props;

            // When the caller supplies className, the configuration is not consulted and props
            // become the init args. Otherwise class, path and args come from the configuration,
            // and an unknown name yields null.
            if (className == null) {
                // take class name, class path and init args from the configuration

                e = _admin.getServlet(entityName);

                if (e == null) {
                    // Can't find this servlet in the configuration - it is undefined.
                    return null;
                }

                className = e.getClassName();
                classPath = e.getClassPath();
                initArgs = e.getInitArgs();
                
            }
                
            LogUtil.log(5, _res.getProp("msg_infoLoadServet", entityName));
            
            servlet = new NSServletEntity(entityName, ctx, className, classPath, classFile, initArgs, pageCompile, versionHint);
            
            if (servlet != null) {                
                _servletsByName.put(entityName, servlet);
            }
        }

        return servlet;
    }
    
    /**
     * Destroys every wrapper but leaves the entities in _servletsByName.
     */
    public void shutdown() {
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(5, "Shutdown (): running destroy methods on all active servlets ...");
        }
        // _servletsByName is a table of entries of type NSServletEntity
        Enumeration enumeration = _servletsByName.elements();
        int counter = 0;
        NSServletEntity servletObj = null;

        while (enumeration.hasMoreElements()) {
            NSServletWrapper servletWrapper;

            servletObj = (NSServletEntity) enumeration.nextElement();

            if (servletObj != null) {
                servletWrapper = (NSServletWrapper)servletObj.getServletWrapper();
                if (servletWrapper != null) {
                    servletWrapper.destroy();
                    counter++;
                }
            }
        }
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(5, "Shutdown (): "+ counter +" servlets destroyed, running System.gc ()");
        }
        System.gc();
    }


}
