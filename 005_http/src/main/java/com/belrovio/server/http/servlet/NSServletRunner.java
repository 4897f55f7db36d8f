package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.MonUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.UnavailableException;


/**
 * A basic NSServlet Runner for the WebServer class
 */
public class NSServletRunner {

    /**
     * nsapi object type for servlets.
     */
    public static final String      servletObjectType = "magnus-internal/servlet";

    /**
     * nsapi object type for JSP servlets.
     */
    public static final String      jspObjectType = "magnus-internal/jsp";

    /**
     * Name of the context session.
     */
    public static final String contextSessionName = "NSContextSession1.0";

    /**
     * Default recursion depth for request dispatchers.
     */
    public static int maxRequestDispatcherRecursionDepth = 10;

    /** Table of servlets indexed by name */
    private static Hashtable _servletsByName = new Hashtable();
    private static NSServletServer _server = null;
    private NSServletContext _context = null;
    private static ResUtil _res = ResUtil.getDefaultResUtil();
    static private NSServletAdmin _admin;
    /**
     * The default servlet session manager
     */
    public static final String defaultSessionManagerClassname = "com.belrovio.server.http.session.IWSSessionManager";

    //
    // Return status values for the NSAPI Service method.
    //
    /**
     *  Request proceeded successfully
     */
    public static final int REQ_PROCEED     = 0;
    /**
     *  Request was aborted
     */
    public static final int REQ_ABORTED     = -1;
    /**
     * No action taken
     */
    public static final int REQ_NOACTION    = -2;
    /**
     * Exit process
     */
    public static final int REQ_EXIT        = -3;
    /**
     * Restart the request
     */
    public static final int REQ_RESTART = -4;
    /**
     * Server too busy
     */
    public static final int REQ_TOOBUSY = -5;

    //
    // Valid servlet extensions, in lower case.
    //
    /**
     * Constant for the set of valid servlet extensions.
     */
    public static final String[] servletExts = {
        "class",
        "jar",
        "zip",
        "war"
    };

    /**
     * A servlet NSAPI object tage used to lookup the servlet name
     */
    public static final String servletOptionString =   "servlet";

    // Table of contexts, by name
    private static Hashtable _contexts = new Hashtable();

    private static Hashtable _sessionMgrs = new Hashtable();

    /**
     * Custom logger instance created when the runner is constructed.
     */
    public static CustomLogger _jspLogger;

    /**
     * True if the old-style NSServlet context has been disabled
     */
    private boolean disableDefaultContext = false;

    /**
     * Construct an NSServletRunner.
     *
     * @param server the webserver associated with this servlet runner.
     */
    public NSServletRunner(NSServletServer server) {

        // _server is static, so constructing another runner replaces the server for all instances.
        _server = server;
        LogUtil.logInfo(_res.getProp("servlet.NSServletRunner.msg_jvmInfo",
                                            System.getProperty("java.vm.name"),
                                            System.getProperty("java.version"),
                                            System.getProperty("java.vm.vendor")));
        LogUtil.logInfo(_res.getProp("servlet.NSServletRunner.msg_jvmClasspath",
                                     System.getProperty("java.class.path")));
        WNamingSupport.initNamingEnv();
        IWSJavaC.init();
        JSPCompiler.init(_server.getClassCacheDir());
        _jspLogger = new CustomLogger();
        _admin = new NSServletAdmin(null);
        try {
            _admin.read();
        } catch (Exception ex) {
            // If servlet configuration cannot be read, the runner stays usable only for web
            // applications. Service() aborts and findContext() returns null.
            LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_oldStyleContextDisabled"));
            disableDefaultContext = true;
            return;
        }

        Enumeration ctxs = _admin.getAllContexts();
        NSServletAdmin.ContextEntry ctx;
        while (ctxs.hasMoreElements()) {
            ctx = (NSServletAdmin.ContextEntry) ctxs.nextElement();
            String name = ctx.getName();
            IWSHttpSessionManager sessionMgr =
                loadSessionManager(ctx.getSessionManagerClassName(),
                                   ctx.getSessionManagerArgs());
            NSServletContext context = new NSServletContext(name, this, sessionMgr, ctx);
            String docRoot = ctx.getDocRoot();
            if (docRoot != null) {
                context.setDocRoot(docRoot);
            } else {
                // Without an explicit doc root, the server's doc root for the context's host and
                // IP is used.
                context.setDocRoot(_server.getDocRoot(context.getContextProperties().getHost(), context.getContextProperties().getIPAddress()));
            }
            // The "global" context becomes the default for SSI and class/jsp requests and the
            // fallback of findContext(). Without it, _context stays null.
            if (name.equals("global"))
                _context = context;
            _contexts.put(name, context);
        }

        Enumeration aliases = _admin.getAllAliases();
        NSServletAdmin.AliasEntry alias;
        while (aliases.hasMoreElements()) {
            alias = (NSServletAdmin.AliasEntry) aliases.nextElement();
            String aliasUri = alias.getAlias();

            /**
             * if the character at position 0 is @, this NSAPI value is a regexp, not uri.
             */
            if (aliasUri.charAt(0) == NSServletServer.REGEXP_DELIMITER) {
                /**
                    If markRegexpURI failed, log a failure.
                */
                int result = _server.markRegexpURI(aliasUri);
                if (result != NSServletServer.REGEXP_SUCCESS)
                    LogUtil.logFailure(_res.getProp("servlet.NSServletRunner.msg_regexpMarkError", aliasUri.substring(1)));
            }
            else {
                String servletName = alias.getServletName();
                NSServletAdmin.ContextEntry servletCtx = _admin.getServletContext(servletName);
                String host = servletCtx.getHost();
                String ip = servletCtx.getIPAddress();
                // The URI is marked with no entity yet. Service() attaches the loaded entity on
                // first request.
                _server.markServletURI(alias.getAlias(), host, ip, true, null, null, null);
                if (LogUtil.enableTrace)
                    LogUtil.TRACE(5, "Init (): marking uri=" + alias.getAlias() + " host=" + (host == null ? "null" : host) + " ip=" + (ip == null ? "null" : ip));
            }
        }

        // Initialize the monitor in MonUtil
        int globalCtxReloadInterval = _admin.getGlobalContext().getReloadInterval();

        // The monitor interval comes from the global context's reload interval.
        MonUtil.setInterval(globalCtxReloadInterval);

        // Load all load-on-startup servlets
        Enumeration servlets = _admin.getAllServlets();
        while (servlets.hasMoreElements()) {
            NSServletAdmin.ServletEntry servletEntry =
                (NSServletAdmin.ServletEntry) servlets.nextElement();
            if (servletEntry.getLoadOnStartup()) {
                NSServletEntity se;
                NSServletContext servletContext = (NSServletContext)
                    _contexts.get(servletEntry.getContext());
                se = loadServlet(servletEntry.getName(), servletContext,
                                 null, null, null, null,
                                 NSServletEntity.SERVLET, 0, null);
                if (se == null) {
                    LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_exceptionLoadServletFailed", servletEntry.getName()));
                    continue;
                }
                // Exceptions from update() are ignored because the wrapper check below decides
                // whether the load counts as failed.
                try {
                    se.update();
                } catch (Exception ex) {
                    // ignore, the wrapper is checked below
                }

                if (se.getServletWrapper() == null) {
                    LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_exceptionLoadServletFailed", servletEntry.getName()));
                } else
                    _servletsByName.put(se.getServletName(), se);
            }

        }
    }

    /**
     * Gets the servlet config for a named servlet
     *
     * @return the servlet config, or null if the servlet is not loaded
     */
    public NSServletConfig getServletConfig(String servletName) {
        NSServletEntity servletEntity = (NSServletEntity) _servletsByName.get(servletName);
        if (servletEntity != null)
            return servletEntity.getServletConfig();
        else
            return null;
    }



    /**
     * Destroys the named servlet
     *
     */
    public void destroyServlet(String servletName) {

        // Sanity check
        if (servletName == null)
            return;

        // Get the servlet wrapper
        NSServletEntity servletEntity = (NSServletEntity) _servletsByName.get(servletName);
        if (servletEntity == null)
            return;

        servletEntity.destroyServlet();

    }

    /**
     * The service method for the NSServletRunner and WebServer
     *
     * Possible values of cachedEntity:
     * null        -> the normal case
     * not null    -> the entity cached for a url lacking trailing segments,
     *                e.g., foo/bar.jsp is cached and
     *                foo/bar.jsp/some/trailing/segment is requested
     *
     * @param uri  uri value
     * @param cgiScriptName cgi-style script value
     * @param ses      session object
     * @param cachedEntity  if not null, the cached NSServletEntity
     * @param token    if not null, token value
     *
     * @return  REQ_PROCEED on success, REQ_ABORTED on failure
     */
    public int Service(String uri,
                       String cgiScriptName,
                       NSServletSession ses,
                       NSServletEntity cachedEntity,
                       String token)
    {
        // First do sanity checks
        if (disableDefaultContext) {
            LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_oldStyleContextDisabled"));
            return REQ_ABORTED;
        }

        String servletName = null;
        String baseDir = null;
        boolean requestDispatcherDepth_0 = true;


        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "Service(): uri=" + uri + " cgiScriptName=" + cgiScriptName
                              + " token=" + (token == null ? "null" : token) + " cached=" + (cachedEntity == null ? "false" : "true"));

        // Use the entry in the alias table that maps to the servlet,
        // or if not found, try to load by class name.  If not
        // found, we 404.

        NSServletEntity servletEntity = cachedEntity;
        boolean useServletURIMark = false;
        if (cachedEntity == null) {
            String ntransBase;

            ntransBase = ses.getRequestVariable("ntrans-base");

            // If we got a servlet, use that.
            // otherwise, either try to obtain a servlet class
            // or show a 404
            //
            // set useServletURIMark to true, as servletEntity was null and looked up
            //
            useServletURIMark = true;

            // With no token, the CGI script name is the alias lookup key.
            if (token == null) {
                token = cgiScriptName;
            }
            // The Host header selects among aliases bound to different virtual hosts.
            servletName = _admin.getServletName(token, ses.getHeader("host"), null);

            // Is it servlet.properties based ?
            //
            if (servletName != null) {
                NSServletAdmin.ContextEntry servletCtx = _admin.getServletContext(servletName);
                NSServletContext servletContext = (NSServletContext)
                    _contexts.get(servletCtx.getName());
                servletEntity = loadServlet(servletName, servletContext,
                                            null, null, null, null,
                                            NSServletEntity.SERVLET,
                                            0, null);
            }
            // Is it servlet.properties based, as determined by NSAPI ?
            //
            else if (ses.isSSI() ) {
                servletName = ses.getSSIServletName();
                String ssiClassName = ses.getSSIServletCode();
                String ssiClassPath = ses.getSSIServletCodebase();
                Properties ssiServletInitProperties = ses.getSSIServletInitProperties();
                NSServletContext ctx = _context;
                // An SSI servlet without a name is loaded and cached under its CGI script name.
                if (servletName == null) {
                    servletEntity = loadServlet(cgiScriptName, ctx,
                                                ssiClassName, ssiClassPath,
                                                null, ntransBase,
                                                NSServletEntity.SERVLET, 0,
                                                ssiServletInitProperties);
                }
                else {
                    servletEntity = loadServlet(servletName, ctx,
                                                ssiClassName, ssiClassPath,
                                                null, ntransBase,
                                                NSServletEntity.SERVLET, 0,
                                                ssiServletInitProperties);
                }
            }
            // Or is it class/jsp based, as determined by NSAPI ?
            //
            else {
                String objectType = ses.getObjectType();

                // Validate object type is set, or we cannot proceed
                if ((objectType == null) || (!(objectType.equals(servletObjectType)) && !(objectType.startsWith(jspObjectType)))) {
                    LogUtil.logFailure(_res.getProp("servlet.NSServletRunner.msg_wrongObjectType"));
                    return REQ_ABORTED;
                }

                // a different context could be specified for every servlet
                // option servlet=xxx might not exist, in which case proceed to class/jsp lookup
                servletName = ses.getServerOption(servletOptionString);
                if (servletName != null) {
                    NSServletAdmin.ContextEntry servletCtx = _admin.getServletContext(servletName);
                    NSServletContext ctx = (NSServletContext)
                        _contexts.get(servletCtx.getName());
                    servletEntity =
                         loadServlet(servletName, ctx,
                                     null, null, null, null,
                                     NSServletEntity.SERVLET, 0, null);
                }
                else {
                    String className = null;
                    File scriptFile = null;
                    String ext = null;
                    String pathInfo = null;

                    // use the last '/' in the URI, as path info may follow the script
                    int slashIdx = cgiScriptName.lastIndexOf('/');
                    int dotIdx = cgiScriptName.lastIndexOf('.');

                    String filename = ses.getRequestPath();

                    if (filename != null && dotIdx > slashIdx) {
                        // we have an strans-type filename
                        className = cgiScriptName.substring(slashIdx == -1 ? 0 : slashIdx + 1, dotIdx);
                        ext = cgiScriptName.substring(dotIdx + 1);
                        scriptFile = new File(filename);
                        // A missing file falls back to the sjava_* request variables below.
                        if (!scriptFile.exists())
                            scriptFile = null;
                    }

                    // No script file, so take the values from the request variables
                    if (scriptFile == null) {
                        className = ses.getRequestVariable("sjava_className");
                        pathInfo = ses.getRequestVariable("sjava_pathInfo");
                        // This replaces cgiScriptName, which is then used as the load key, in log
                        // messages and as the URI to mark.
                        cgiScriptName = ses.getRequestVariable("sjava_scriptName");
                        baseDir = ses.getRequestVariable("sjava_dir_base");

                        // Only a servlet with a base dir, class name and script name
                        // can be loaded this way.
                        if (!objectType.equals(servletObjectType) || baseDir == null || className == null || cgiScriptName == null) {
                            try {
                                ses.setResponseStatus(404, null);
                                ses.setResponseError(true);
                                ses.startResponse();
                                if (filename == null) 
                                    LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_exceptionFindClassName", uri, cgiScriptName));
                                else
                                    LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_fileNotFound", uri, filename));
                            } catch (IOException e) {
                                LogUtil.logFailure(_res.getProp("servlet.NSServletRunner.msg_exceptionServiceFunc", uri, e.toString()));
                            }
                            return REQ_ABORTED;
                        }

                        // pass the path info and script name on to the session
                        if (pathInfo != null)
                            ses.setPathInfo(pathInfo);
                        ses.setScriptName(cgiScriptName);
                    }

                    // Use the directory of the script file as the base dir
                    else {
                        baseDir = scriptFile.getParent();
                        // For .jar and .zip files the archive itself is the base dir
                        if (ext != null && (ext.equalsIgnoreCase("jar") ||
                                            ext.equalsIgnoreCase("zip"))) {
                            // For a .jar or .zip the archive path itself, not its parent
                            // directory, is the class path.
                            baseDir = filename;
                        }
                    }

                    // A class name and a base dir are required
                    if (className.length() == 0 || baseDir == null) {
                        LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_exceptionFindClassName", uri, cgiScriptName));
                        return REQ_ABORTED;
                    }

                    NSServletContext ctx;
                    // A "context" server option must name a loaded context or the request aborts.
                    // Without the option the global context is used.
                    String ctxName = ses.getServerOption("context");
                    if (ctxName != null) {
                        ctx = (NSServletContext) _contexts.get(ctxName);
                        if (ctx == null) {
                            LogUtil.logFailure(_res.getProp("servlet.NSServletRunner.msg_exceptionFindContext",ctxName));
                            return REQ_ABORTED;
                        }
                    } else {
                        ctx = _context;
                    }
                    // Servlets get the class name and base dir as class path. JSPs get the base
                    // dir in the class name position and the class cache dir as class path.
                    if (objectType.equals(servletObjectType)) {
                        servletEntity =
                            loadServlet(cgiScriptName, ctx, className,
                                        baseDir, scriptFile, ntransBase,
                                        NSServletEntity.SERVLET, 0,
                                        null);
                    }
                    else {
                        // the plain jsp object type uses version 100, any other jsp object type 92
                        servletEntity =
                            loadServlet(cgiScriptName, ctx, baseDir,
                                        _server.getClassCacheDir(),
                                        scriptFile, ntransBase,
                                        NSServletEntity.JSP, objectType.equals(jspObjectType) ? NSServletEntity.JSP_10 : 92, null);
                    }
                } // else if (! ses.isSSI())
            }
            // Any lookup path that yields no entity ends the request here.
            if (servletEntity == null) {
                LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_exceptionLoadServletFailed", cgiScriptName));
                return REQ_ABORTED;
            }
        }

        NSServletContext servletContext = servletEntity.getServletContext();

        // If this is the RETURN from an invoke, we need to get the
        // request and response attrs and the servlet context
        NSHttpServletRequest request = ses.getHttpServletRequest();
        if (request == null) {
            request = new NSHttpServletRequest(servletContext, ses);
        } else {
            requestDispatcherDepth_0 = false;
            request.setRequestDispatcherAttrs();
        }
        NSHttpServletResponse response = ses.getHttpServletResponse();
        if (response == null) {
            response = new NSHttpServletResponse(servletContext, ses);
        } else {
            requestDispatcherDepth_0 = false;
        }

        // Captured before update() because update() may load the servlet. Only an entity that had
        // no servlet beforehand gets registered by name below.
        boolean addEntityTuple = (servletEntity.getServlet() == null);
        try {
            servletEntity.update(request, response);
            // Because ServletEntity gets cached, if the pk_id or cgi Script
            // name has changed, then the cache will have
            // gotten stale, so keep the cache and marks up to date
            if (useServletURIMark) {
                String host = servletContext.getContextProperties().getHost();
                String ip = servletContext.getContextProperties().getIPAddress();

                // Make the marking atomic.
                synchronized (servletEntity) {
                    // Mark the script name and the full uri, each only if absent.
                    if (_server.findServletObj(cgiScriptName, host, ip) == null) {
                        _server.markServletURI(cgiScriptName, host, ip, true, servletEntity,
                                               servletEntity.getServletPath(), servletEntity.getBaseDir());
                    }

                    // The full uri is marked as a second key only when the script name is longer
                    // than it. Either key is skipped if something is already marked there.
                    if ((cgiScriptName.length() > uri.length()) &&
                        (_server.findServletObj(uri, host, ip) == null)) {
                        _server.markServletURI(uri, host, ip, true,
                                               servletEntity,
                                               servletEntity.getServletPath(),
                                               servletEntity.getBaseDir());
                    }
                }
            }
        } catch (Exception ex) {
            // A null wrapper means serviceException looks up no error page. The method then goes
            // on to the wrapper check below, which aborts if loading failed.
            serviceException(uri, servletName, null, request, response, ses,
                             ex, servletEntity.getExceptionMsg(), servletContext,
                             requestDispatcherDepth_0);
        }


        // Ensure this servlet is in the table (by servletName)
        // servletEntity contains the servletWrapper instance.
        //
        NSServletWrapper servletWrapper = servletEntity.getServletWrapper();
        if (servletWrapper == null) {
            LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_exceptionGetServlet", uri, cgiScriptName));
            return REQ_ABORTED;
        }

        // Register the servlet by name if it had not been loaded before the update.
        if (addEntityTuple)
            _servletsByName.put(servletEntity.getServletName(), servletEntity);

        return invokeServletService(uri, servletWrapper, request, response,
                                    ses, servletContext, requestDispatcherDepth_0);
    }


    /**
     * Get the server.
     *
     * @return the server.
     */
    public NSServletServer getNSServletServer() {
        return _server;
    }


    /**
     * Returns the ServletEntity corresponding to the specified CGI script name.
     * variables wildcards is not passed in; the servlet container will return a
     * Servlet associated with an exact match.
     * @param uri the CGI script name, typically request.sjava_scriptName
     * @return the ServletEntity or <code>null</code> if no Servlet matches.
     */
    public NSServletEntity getServletByScriptName(String uri, String host, String ip) {
        // Exact match on uri, host and ip, with no wildcard handling.
        return ((NSServletEntity)_server.findServletObj(uri, host, ip));
    }

    /**
     * Returns the ServletEntity of the named servlet.
     * @param servletName the name of the servlet.
     * @return null if the servlet was not loaded.
     */
    NSServletEntity getServletByName(String servletName) {
        return ((NSServletEntity) _servletsByName.get(servletName));      // Get servlet by name
    }

    /**
     * Gets the names of all the servlets loaded in the servlet runner
     *
     * @return enumeration of the names of all servlets loaded in runner
     */
    Enumeration getAllServletNames() {
        return _servletsByName.keys();
    }

    /**
     * Gets all the servlets loaded in the servlet runner
     *
     * @return enumeration of all servlets loaded in runner
     */
    Enumeration getAllServlets() {
        Vector v = new Vector();
        NSServletEntity se;
        Servlet servlet;

        for (Enumeration e = _servletsByName.elements(); e.hasMoreElements();) {
            se = (NSServletEntity) e.nextElement();
            servlet = se.getServlet();
            if (se != null)
                v.addElement(servlet);
        }

        return v.elements();
    }

    /**
     * Get the CGI URI value associated with this named servlet.
     * @param servletName the name of the servlet.
     * @return null if the servlet was not found in this name/uri mapping
     */
    String getURIByName(String servletName) {
        NSServletAdmin.AliasEntry ae = _admin.getAliasByName(servletName);
        if (ae != null)
            return ae.getAlias();
        return null;
    }

    /**
     * Load the servlet
     */
    private synchronized NSServletEntity
    loadServlet(String servletName, NSServletContext servletContext,
                String className, String classPath, File scriptFile,
                String ntransBase, int type, int jspVersion,
                Properties p)
    {
        // Synchronized on the runner so that concurrent first requests for a name build only one
        // entity.
        NSServletEntity se = (NSServletEntity) _servletsByName.get(servletName);
        if (se == null) {
            Properties props = p;
            // With no class name given, class name, class path and init args all come from the
            // admin entry and the passed properties are ignored. An unknown name returns null.
            if (className == null) {
                // regular case: class name not in NSAPI lookup
                NSServletAdmin.ServletEntry sentry;
                sentry = _admin.getServlet(servletName);
                if (sentry == null)
                    return null;
                className = sentry.getClassName();

                // regular case : classpath not in NSAPI lookup
                classPath = sentry.getClassPath();
                props = sentry.getInitArgs();
            }
            LogUtil.logInfo(_res.getProp("servlet.NSServletRunner.msg_infoLoadServet", servletName));
            se = new NSServletEntity(servletName, servletContext, className,
                                     classPath, scriptFile, ntransBase, props,
                                     type, jspVersion);
            // Only entities whose servlet instance was created are cached. Others are still
            // returned, so a later call builds a new entity.
            if (se != null && se.getServlet() != null)
                _servletsByName.put(servletName, se);
        }

        return se;
    }

    /**
     * Get the name of the default session manager class.
     *
     * @return default class is com.belrovio.server.http.session.IWSSessionManager
     */
    public String getDefaultSessionManagerName() {

        LogUtil.logInfo(_res.getProp("servlet.NSServletRunner.msg_loadSessionMgr"));
        return defaultSessionManagerClassname;
    }

    /**
     * Create a session manager identified by the given class name and
     * arguments.
     *
     * @param sessionMgrClassName name of the session manager class
     * @param args arguments for the session manager class
     */
    public IWSHttpSessionManager createSessionManager(String sessionMgrClassName, Properties args) {
        IWSHttpSessionManager manager = null;
        try {
            // init() runs before startReaper(), both with the same args. Any failure is logged and
            // null is returned.
            manager = (IWSHttpSessionManager) Class.forName(sessionMgrClassName).newInstance();
            manager.init(args);
            manager.startReaper(args);
        }
        catch (ClassNotFoundException e) {
            LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_sessionMgrNotFound", sessionMgrClassName));
        }
        catch (Exception ex) {
            LogUtil.logWarning(_res.getProp("servlet.NSServletRunner.msg_sessionMgrFailure", sessionMgrClassName, ex.toString()));
        }
        return manager;
    }

   /**
    * Loads the session manager class and invokes its init() method.
    */
    private IWSHttpSessionManager loadSessionManager(String sessionMgrClassName, Properties args) {

        // Set default values
        if (args == null)  {
            args = new Properties();
        }
        if (sessionMgrClassName == null) {
            sessionMgrClassName = getDefaultSessionManagerName();
        }

        // Managers are shared per class name, so a later context using the same class gets the
        // existing instance and its args are not used.
        IWSHttpSessionManager manager = (IWSHttpSessionManager) _sessionMgrs.get(sessionMgrClassName);

        //
        // Use the manager from the table if there is one
        //
        if (manager == null)
            {
                //
                // If we could not get the manager from the table, load it
                //
                manager = createSessionManager(sessionMgrClassName, args);
            }

        //
        // If we didnt find the manager we tried to load at the table
        // or if we could not load it, try to get the default one
        // (either from the table or from the class)
        //
        if (manager == null)
            {
                sessionMgrClassName = defaultSessionManagerClassname;
                //
                // Retrieve an instance from the table
                //
                manager = (IWSHttpSessionManager) _sessionMgrs.get(sessionMgrClassName);
                if (manager == null)
                    {
                        manager = createSessionManager(sessionMgrClassName, args);
                    }
            }

        //
        // Store the manager in the table
        //
        _sessionMgrs.put(sessionMgrClassName, manager);
        return manager;
    }

    /**
     * Returns all the servlet contexts loaded in the script runner
     *
     * @return enumeration of all servlet contexts loaded in script runner
     */
    public static Enumeration getContexts() {
        return _contexts.elements();
    }

    /**
     * Called when server shuts down - notify any servlets / component
     * contexts that server is going away.
     * This is better handled via the destroy() methods.
     */
    public void shutdown() {
        int destroyCount = 0;
        NSServletEntity se;
        NSServletWrapper sw;
        if (LogUtil.enableTrace)
            LogUtil.TRACE(5, "Shutdown (): running destroy methods on all active servlets ...");
        // Destroys every loaded servlet first, then closes the session managers, then all virtual
        // servers.
        for (Enumeration e = _servletsByName.elements(); e.hasMoreElements();) {
            se = (NSServletEntity)e.nextElement();
            if (se != null) {
                sw = se.getServletWrapper();
                if (sw != null) {
                    sw.destroy();
                    destroyCount++;
                }
            }
        }

        // Close all the session managers
        for (Enumeration e = _sessionMgrs.elements(); e.hasMoreElements();) {
            ((IWSHttpSessionManager) e.nextElement()).close();
        }
        VSCloseAll();
    }

    /**
     * Get the servlet context that contains this URL
     * @param url the URL for the servlet
     * @return a servlet context
     */
    public NSServletContext findContext(String url) {
        if (disableDefaultContext) {
            return null;
        }

        int slashIdx = -1;
        String uri = url;

        // Example: "/a/b/c" tries "/a/b/c", then "/a/b", then "/a", and stops there since the next
        // slash is at index 0. A null or empty url goes straight to the global context.
        while (uri != null && uri.length() > 0) {

            // Lookup passes no host or IP, so only marks without a host or IP binding match.
            NSServletEntity se = (NSServletEntity)_server.findServletObj(uri, null, null);
            if (se != null)
                return se.getServletContext();

            // If it doesn't contain a '/', then we're done
            slashIdx = uri.lastIndexOf('/');
            if ( slashIdx <= 0)
                break;

            // Try it again, without the trailing /xxx
            uri = uri.substring(0, slashIdx);
        }

        // Default to the global context
        return _context;

    }

    public NSServletServer getServletServer (){
        return (_server);
    }
    /**
     * Table of Virtual Servers. Key is VSID, Value is VirtualServer
     * instance
     */
    private static Hashtable vsTable;

    public int VSInit (long vsID, String webAppsXml, long cws) {
        VirtualServer vs = null;
        vs = VirtualServer.createVirtualServer (this, webAppsXml, cws);
        // Returns -1 when the virtual server cannot be created and 0 otherwise. The server is
        // initialized before it is registered under its ID.
        if (vs == null) {
            return (-1);
        }

        vs.init ();
        if (vsTable == null) {
            vsTable = new Hashtable ();
        }

        vsTable.put (new Long (vsID), vs);

        return (0);
    }

    public int VSIsModified (long VSId) {
        VirtualServer vs = (VirtualServer) vsTable.get (new Long (VSId));
        if (vs != null) {
            // 0 means modified, -2 unmodified, -1 unknown ID.
            if (vs.isModified ()) {
                return (0);
            } else {
                return (-2);
            }
        }

        return (-1);
    }

    public int VSClose (long vsID) {
        // Returns 0 even for an unknown ID.
        VirtualServer vs = (VirtualServer) vsTable.remove (new Long (vsID));
        if (vs != null) {
            vs.close ();
        }

        return (0);
    }

    public void VSCloseAll() {
        if (vsTable == null)
            return;

        for (Enumeration e = vsTable.elements(); e.hasMoreElements();) {
            VirtualServer vs = (VirtualServer)e.nextElement();
            if (vs != null) {
                vs.close();
            }
        }
        vsTable.clear ();
        // Cleared to null so that the next VSInit() creates a fresh table.
        vsTable = null;
    }

    /**
     *  Handle exceptions that occur during Servet service method
     */
    public void
    serviceException(String uri, String servletName, NSServletWrapper sw,
                     NSHttpServletRequest req, NSHttpServletResponse resp,
                     NSServletSession NSSession, Exception ex, String msg,
                     WServletContext context, boolean requestDispatcherDepth_0)
    {
        // look up exception handler for the servlet
        String location = null;
        if (sw != null)
            location = sw.getErrorURI(ex.getClass().getName());

        // if we have been invoked from a request dispatcher, set the
        // request's stored exception, so that it can be thrown
        // back to the caller.
        if (!requestDispatcherDepth_0) {
            if (ex instanceof ServletException ||
                ex instanceof IOException      ||
                ex instanceof RuntimeException) {
                req.setStoredException(ex);
            }
            else {
                // any other exception is wrapped
                // in a ServletException
                req.setStoredException(new ServletException(ex));
            }
        }
        else {
            boolean forwardSucceeded = false;
            if (location != null) {
                // set the request attributes, like it says in the servlet spec
                req.setAttribute("javax.servlet.error.status_code", new Integer(NSSession.getResponseStatus()));
                req.setAttribute("javax.servlet.error.exception", ex);
                req.setAttribute("javax.servlet.error.exception_type", ex.getClass());
                req.setAttribute("javax.servlet.error.message", msg);
                req.setAttribute("javax.servlet.error.request_uri", uri);
                //get request dispatcher from ServletContext
                RequestDispatcher error_rd = context.getRequestDispatcher(location);
                try {
                    error_rd.forward(req, resp);
                    forwardSucceeded = true;
                } catch (Exception e) {
                    // A failed forward replaces the original exception, so the status below is
                    // derived from the forward's exception.
                    ex = e;
                }
            }
            // forward did not happen successfully
            if (!forwardSucceeded) {
                // Drops any partial output before the error status is set. The response error flag
                // keeps the session from being reused.
                resp.clearOutputStream();

                setExceptionStatus(NSSession, msg, servletName, context, ex);
                // mark NSSession,
                // the servlet returned and even though it may have generated
                // a partial response, it cannot be reused.
                //
                NSSession.setResponseError(true);
            }
        }
        // Counted for every exception, whether it was stored, forwarded or turned into a status.
        context.incrementExceptionCount();
    }


    private static void
    setExceptionStatus(NSServletSession NSSession, String msg,
                       String filePath, WServletContext context, Exception ex)
    {
        // Stays 500 unless the exception is an UnavailableException, which gives 503.
        int status = 500; // generic error status code

        if (ex instanceof UnavailableException) {
            boolean permanently_unavailable = false;
            UnavailableException ue = ((UnavailableException)ex);
            NSServletConfig servletConfig = context.getServletConfig(filePath);
            permanently_unavailable = ue.isPermanent();
            status = 503;

            if (permanently_unavailable) {
                if (LogUtil.enableTrace)
                    LogUtil.TRACE(5, "servlet " + filePath + " permanently unavailable; servlet will be destroyed.");

                // A permanent UnavailableException marks the config and destroys the servlet, so
                // later requests do not reach it.
                servletConfig.setPermanentlyUnavailable();
                // destroy the servlet
                context.destroyServlet(filePath);
            } else {
                int secs = ue.getUnavailableSeconds();
                if (LogUtil.enableTrace)
                    LogUtil.TRACE(5, "servlet " + filePath + " temporarily unavailable till " + secs);

                if (secs > 0) {
                    // 1000L keeps the product in long. For example, secs = 30 gives 30000 ms and
                    // "Retry-After: 30". With secs of zero or less, no unavailability period or
                    // header is set.
                    servletConfig.setUnAvailable(1000L * secs);
                    NSSession.addHeader("Retry-After",
                                        java.lang.Integer.toString(secs));
                }
            }
        }

        if (LogUtil.logExceptionToBrowser()) {
            NSSession.setResponseStatus(status, null, _res.getProp("servlet.NSServletRunner.msg_servletServiceException", msg));
        } else {
            NSSession.setResponseStatus(status, null);
        }
    }

    /**
     *  Close the request and response streams and invalidate the session
     */
    public int
    servicePostProcess(NSHttpServletRequest request,
                       NSHttpServletResponse response,
                       NSServletSession NSSession, int status)
    {
        // An error response with nothing flushed yet turns the result into REQ_ABORTED. Once
        // output has been flushed, the passed status is kept.
        if (NSSession.getResponseError() && !NSSession.ostream_wasFlushed()) {
            status = REQ_ABORTED;
        }

        // Close failures are ignored so that the session is still invalidated.
        try {
            request.closeInputStream();
        } catch (Exception e) { }

        try {
            response.closeOutputStream();
        } catch (Exception e) { }

        NSSession.invalidate();

        return status;
    }

    /*
     * Helper function, calls the servlet's service method. Catches all
     * exceptions and reports an error.
     * Syncs on the servlet if SingleThreadModel.
     */
    public int
    invokeServletService(String uri, NSServletWrapper sw,
                         NSHttpServletRequest request,
                         NSHttpServletResponse response,
                         NSServletSession NSSession,
                         WServletContext context, boolean fPostProcess)
    {
        int status = REQ_PROCEED;

        sw.acquire();
        Servlet servlet = sw.getServlet();
        request.setServletWrapper(sw);

        // The caller's context class loader, restored in the finally block.
        ClassLoader threadCL = Thread.currentThread().
            getContextClassLoader();
        try {
            if (servlet != null) {


                //
                // use the servlet's class loader for this thread
                //
                Thread.currentThread().
                    setContextClassLoader(servlet.getClass().getClassLoader());

                // A SingleThreadModel servlet is serialized by locking its instance. Other
                // servlets are called concurrently.
                if (servlet instanceof SingleThreadModel) {
                    synchronized (servlet) {
                        servlet.service(request, response);
                    }
                } else {
                    servlet.service(request, response);
                }
            } else {
                // no servlet was loaded, throw a ServletException
                // so that it is logged and handled below
                throw (new ServletException(_res.getProp("servlet.NSServletRunner.msg_exceptionClassNotFound")));
                }


            } catch (Exception ex) {
                String logmsg = LogUtil.getStackTrace(ex);
                String msg;

                // for a ServletException, also log the stack trace of its root cause
                if (ex instanceof ServletException) {
                    Throwable exc = ((ServletException)ex).getRootCause();
                    // For a ServletException, the root cause's stack trace is logged too.
                    msg = _res.getProp("servlet.NSServletRunner.msg_servletExceptionInServiceFunc", uri, ex.toString(), logmsg, LogUtil.getStackTrace(exc));
                } else {
                    msg = _res.getProp("servlet.NSServletRunner.msg_exceptionServiceFunc", uri, ex.toString(), logmsg);
                }
                LogUtil.logFailure(msg);

                serviceException(uri, sw.getServletName(), sw, request,
                                 response, NSSession, ex, msg, context,
                                 fPostProcess);

                // the 'last' servlet threw a real exception.
                if (!fPostProcess) {
                    status = REQ_ABORTED;
                }

            } finally {
                // Runs on every exit, so the thread's original context class loader and the
                // wrapper's acquire count are restored even when service() throws.
                Thread.currentThread().setContextClassLoader(threadCL);
                sw.release();
                if (fPostProcess) {
                    status = servicePostProcess(request, response, NSSession,
                                              status);
                }

        }

        return status;
    }

    /**
     * Run a Web Application.
     *
     * @param uri  cgiScriptName or the uri
     * @param servletName  if not null, unique value to servlet.
     * @param ses  session object
     * @param webApp  the web application entity found
     * @param level  start service loop (0), or start at an intermediate "restart" level
     *
     * @return  the web application's service result, or REQ_ABORTED
     *          if no web application was found
     */
    public int
    ServiceWebApp(String uri, String servletName, NSServletSession ses,
                  WebApplication webApp, int level)
    {
        WebApplication wa;

        // The web application's virtual server picks the application that serves uri. Without a
        // virtual server or a match, the request aborts.
        if (webApp != null && webApp.getVS() != null) {
            wa = webApp.getVS().checkWebApp(webApp, uri);
            if (wa != null) {
                return wa.service(uri, servletName, ses, level);
            }
        }

        LogUtil.logInfo("OOPS! ServiceWebApp: webApp == null uri = " + uri + " servletName = " + servletName);
        return REQ_ABORTED;
    }
}
