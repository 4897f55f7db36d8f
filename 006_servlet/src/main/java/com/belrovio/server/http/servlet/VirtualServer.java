/*
 * Builds the servlet environment of one virtual server from its web-apps XML file. The constructor
 * parses that file against bundled DTDs, then sets up class loaders and session managers, then
 * creates a WebApplication for each enabled web-app node, adding a root-context app when none was
 * configured. Server-side state is reached through CWebAppSupport with the cws handle, and most
 * public methods simply forward to it. createVirtualServer wraps construction and returns null on
 * failure, init() then initializes each registered app, isModified and checkWebApp support
 * reloading, and close() tears everything down once.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SlashUtil;
import com.belrovio.server.http.util.XmlConfig;
import com.belrovio.server.http.util.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletException;

import org.xml.sax.SAXParseException;

/**
 * Encapsulates implementation of config and loaders for a vs.
 */
public
class VirtualServer {

    public static final String SESSION_DATA_DIR = "session-data-dir";
    public static final String SESSION_CONTEXT_NAME = "session-context-name";

    /**
     * Handle passed to every CWebAppSupport call; the server id and default flag are also read
     * through it.
     */
    private long cws;
    private String _vsID;
    private boolean _isDefaultVS;
    private String webAppsXml;
    private XmlConfig vsConfig;
    /**
     * Milliseconds, derived in the constructor from a setting given in seconds.
     */
    private long configUpdateInterval;
    private ClassLoader parentLoader;
    /**
     * Stays null when the config has no /vs/class-loader node, in which case getClassLoader falls
     * back to parentLoader.
     */
    private NSServletLoader servletLoader;
    /**
     * Both session managers stay null when their config nodes are absent, so callers of the
     * getters must handle null.
     */
    private IWSHttpSessionManager sm;
    private IWSHttpSessionManager smFormLogin;
    /**
     * Null unless /vs/tempdir/dir is configured.
     */
    private File tempDir;

    /**
     * These public ids are mapped in the constructor to the classpath DTD resources below, so
     * XmlConfig can resolve a DOCTYPE naming any of the three versions from bundled files.
     */
    public static final String IWS_WEBAPPS60_PUBLIC_DTD_ID =
        "-//Netscape Communications Corp.; Netscape//DTD Virtual Server Web Applications 6.0//EN";
    public static final String IWS_WEBAPPS61_PUBLIC_DTD_ID =
        "-//Netscape Communications Corp.; Netscape//DTD Virtual Server Web Applications 6.1//EN";
    public static final String IWS_WEBAPPS62_PUBLIC_DTD_ID =
        "-//Netscape Communications Corp.; Netscape//DTD Virtual Server Web Applications 6.2//EN";

    public static final String IWS_WEBAPPS60_DTD_RESOURCE =
        "/com/belrovio/server/http/nes-webapps_6_0.dtd";
    public static final String IWS_WEBAPPS61_DTD_RESOURCE =
        "/com/belrovio/server/http/nes-webapps_6_1.dtd";
    public static final String IWS_WEBAPPS62_DTD_RESOURCE =
        "/com/belrovio/server/http/nes-webapps_6_2.dtd";

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * Keyed by the normalized context uri, with "" for the root app; isModified and close lock on
     * this map.
     */
    HashMap webApps;
    private int appCount = 0;
    /**
     * Either the app set up at the root uri, a root context found through the runner when this is
     * the default server, or a synthetic root app.
     */
    WServletContext defaultContext;
    private boolean hasDefaultApp = false;

    private NSServletRunner runner;
    /**
     * Lets close() run its teardown only once.
     */
    private boolean isClosed;

    /**
     * Every later step reads vsConfig, so parsing must come first; the docRoot check follows
     * loader and session setup, so a missing docRoot still aborts after they were created.
     */
    private VirtualServer(NSServletRunner runner, String webAppsXml,
                          long cws) throws ServletException {
        this.cws = cws;
        this.webAppsXml = webAppsXml;
        this.runner = runner;
        this._vsID = CWebAppSupport.getVSId(cws);
        this._isDefaultVS = CWebAppSupport.isDefaultVS(cws);

        // parse the config xml file.
        HashMap dtdMap = new HashMap();
        dtdMap.put(IWS_WEBAPPS60_PUBLIC_DTD_ID, 
                   IWS_WEBAPPS60_DTD_RESOURCE);
        dtdMap.put(IWS_WEBAPPS61_PUBLIC_DTD_ID, 
                   IWS_WEBAPPS61_DTD_RESOURCE);
        dtdMap.put(IWS_WEBAPPS62_PUBLIC_DTD_ID, 
                   IWS_WEBAPPS62_DTD_RESOURCE);

        // Parse problems are collected per server id; checkParserErrors runs inside the try so
        // reported errors end in the same catch, and reset in finally clears the handler whether
        // parsing succeeded or not.
        WSAXErrorHandler errorHandler = WSAXErrorHandler.getErrorHandler(_vsID);
        try {
            vsConfig = new XmlConfig(webAppsXml, dtdMap);
            vsConfig.parseConfig(errorHandler);
            errorHandler.checkParserErrors();
        } catch (Exception ioe) {
            // Any exception, I/O or parse, is logged with the file name and rethrown wrapped,
            // which makes createVirtualServer return null.
            String errMsg = _res.getProp("servlet.VirtualServer.msg_errorParsingWebApps",			 
										 webAppsXml,
										 ioe.getMessage());

            LogUtil.logFailure(_vsID, errMsg);
            throw new ServletException(ioe);
        } finally {
            errorHandler.reset();
        }

        // config update interval, in milliseconds.
        configUpdateInterval = vsConfig.getInt("/vs/config/update-interval", 3600) * 1000;

        // setup class loaders.
        setupClassLoaders();

        // setup session manager
        setupSessionManager();

        // setup session manager for form login session
        setupFormLoginSessionManager();

        webApps = new HashMap();

        // The doc root is the base directory for web apps that give no dir, so without it no app
        // can be located.
        String docRoot = CWebAppSupport.getDocRoot(cws);
        if (docRoot == null) {
            LogUtil.logFailure(_vsID,
							   _res.getProp("servlet.VirtualServer.msg_errorNoDocRoot"));
            throw new ServletException(_res.getProp("servlet.VirtualServer.msg_noDocRoot"));
        }

        String tempDirPath = vsConfig.getString("/vs/tempdir/dir", null);
        if (tempDirPath != null)
            tempDir = new File(tempDirPath);

        // An exception thrown by setupWebApp here aborts the whole server, while a failure inside
        // an app's own setup is only logged and that app skipped.
        for (Iterator i = vsConfig.findConfig("vs").iterate("web-app"); i.hasNext(); ) {
            setupWebApp((XmlNode)i.next(), docRoot);
        }

        // Only when no configured app claimed the root uri does a fallback get chosen: first the
        // runner's "/" context for the default server, else a synthetic app.
        if (!hasDefaultApp) {
            if ((_isDefaultVS)) {
                // we are the default VS, if we don't have an app at "/" context
                // search from the netscape httpd.
                defaultContext = runner.findContext("/");
            }

            if (defaultContext == null) {
                // need to set up an app for default context using default uri=/ (root context)
                XmlNode root = new XmlNode();
                XmlNode wa = new XmlNode(null, "uri", "/", "<default>", 0);
                root.addChild(wa);
                defaultContext = setupWebApp(root, docRoot, true);
            }
        }


        // apply any config info into CWebAppSupport.
        CWebAppSupport.applyConfig(cws);
    }

    /**
     * Only ServletException is caught; it is logged and null returned, so callers must check for
     * null.
     */
    public static VirtualServer createVirtualServer(NSServletRunner runner, String xml, long cws) {
        VirtualServer vs = null;
        try {
            vs = new VirtualServer(runner, xml, cws);
        } catch (ServletException e) {
            LogUtil.logFailure(CWebAppSupport.getVSId(cws),
							   _res.getProp("servlet.VirtualServer.msg_cannotCreateWebappVSEnv"));
        }
        return vs;
    }

    /**
     * Initializes every registered app in HashMap order, which is unspecified.
     */
    void init() {
        for (Iterator i = webApps.values().iterator(); i.hasNext(); ) {
            WebApplication wa = (WebApplication)i.next();
            wa.init();
        }                                                                                                                                    
    }

    public NSServletRunner getServletRunner() {
        return runner;
    }

    /**
     * The parent is the thread's context loader, or this class's own loader when that is null; a
     * servlet loader is layered over it only when /vs/class-loader exists.
     */
    private void setupClassLoaders() {
        parentLoader = Thread.currentThread().getContextClassLoader();
        if (parentLoader == null)
            parentLoader = getClass().getClassLoader();
        XmlNode cl = vsConfig.findConfig("/vs/class-loader");
        if (cl != null)
            servletLoader = WebAppConfig.createServletLoader(cl, null, null, parentLoader);
    }

    public ClassLoader getParentLoader() {
        return parentLoader;
    }

    public ClassLoader getClassLoader() {
        return servletLoader == null? parentLoader: servletLoader;
    }

    public NSServletLoader getServletLoader() {
        return servletLoader;
    }

    public File getTempDir() {
        return tempDir;
    }

    private void setupSessionManager() {
        XmlNode sess = vsConfig.findConfig("/vs/session-manager");
        if (sess != null) {
            sm = createSessionManager(sess);
        }
    }

    /**
     * Without a session-data-dir attribute, the directory is the servlet server's session data dir
     * resolved with the server id; the id is also passed as the session context name.
     */
    private IWSHttpSessionManager createSessionManager(XmlNode sess) {
        String sessDir = sess.getString(SESSION_DATA_DIR, null);
        if (sessDir == null)
            sessDir = SlashUtil.resolveNativePath(
                                             runner.getServletServer().getSessionDataDir(), 
                                             _vsID);

        Properties props = new Properties();
        props.put(SESSION_DATA_DIR, sessDir);
        props.put(SESSION_CONTEXT_NAME, _vsID);

        return WebAppConfig.createSessionManager(runner, sess, props);
    }

    public IWSHttpSessionManager getHttpSessionManager() {
        return sm;
    }

    /**
     * The early return keeps a second call from replacing an existing manager.
     */
    private void setupFormLoginSessionManager() {
        if (smFormLogin != null)
            return;

        XmlNode sess = vsConfig.findConfig("/vs/form-login-session");
        if (sess != null) {
            // An empty node means the manager is built from defaults only, with the data dir and
            // context name still supplied by createSessionManager.
            XmlNode smNode = sess.findChildNode("session-manager");

            // without a nested session-manager node, use an empty config
            if (smNode == null)
                smNode = new XmlNode();

            smFormLogin = createSessionManager(smNode);
            smFormLogin.setHandleFormLoginSessions(true);
        }
    }

    IWSHttpSessionManager getFormLoginSessionManager() {
            return smFormLogin;
    }

    private void setupAuthManager() {
    }

    public void getAuthManager() {
    }

    /**
     * Returns null for a node with enable set false, the existing app for a duplicate uri, null
     * when the app's own setup fails, and throws when uri is missing, the directory does not
     * exist, or native registration is refused.
     */
    private WebApplication setupWebApp(XmlNode n, String docRoot, 
                                       boolean isDefaultContext) throws ServletException {
        if (!n.getBoolean("enable", true))
            return null;

        String uri = n.getString("uri", null);
        if (uri == null) {
            String errMsg = _res.getProp("servlet.VirtualServer.msg_uriAttrRequired",
                                         n.getXmlFile(),
                                         new Integer(n.getLineNo()));
            LogUtil.logFailure(_vsID, errMsg);
            throw new ServletException(_res.getProp("servlet.VirtualServer.msg_uriRequired"));
        }

        String dir = n.getString("dir", null);

        boolean isRootUri = false;
        if (uri.equals("") || uri.equals("/") || uri.equals("/*")) {
            isRootUri = true;
            uri = "";
        }

        // The normalized uri is the webApps key; a null result is treated as the root "".
        String nuri = SlashUtil.normalizeUriValue(uri);
        if (nuri == null)
            nuri = "";
        // A second node with the same uri is ignored with a warning and the first app returned, so
        // the first definition wins.
        WebApplication webApp = (WebApplication)webApps.get(nuri);
        if (webApp != null) {
            String errMsg = 
                _res.getProp("servlet.VirtualServer.msg_webAppAlreadyPresent",
                             nuri,
                             new Integer(n.getLineNo()),
                             n.getXmlFile());
            LogUtil.logWarning(_vsID, errMsg);
            return webApp;
        }

        // With no dir attribute the app lives under docRoot; for example uri "/shop" resolves
        // against docRoot via SlashUtil.
        if (dir == null) {
            dir = SlashUtil.resolveNativePath(docRoot, nuri);
        }

        File appDir = new File(dir);
        if (!appDir.exists()) {
            String errMsg = 
                _res.getProp("servlet.VirtualServer.msg_webAppDirNotFound", dir);

            LogUtil.logFailure(_vsID, errMsg);
            throw new ServletException(_res.getProp("servlet.VirtualServer.msg_dirNotFound"));
        }

        webApp = new WebApplication(runner, this, nuri, dir);

        // add the webapp only if we are not the default context in setupWebApps
        // creating one.
        if (isDefaultContext || CWebAppSupport.addWebAppObject(cws, nuri, dir, webApp)) {
            // On setup failure the native registration made just above is removed again so
            // CWebAppSupport does not keep an app that webApps lacks; the synthetic default app
            // was never registered, so nothing is removed for it.
            try {
                webApp.setup(n, isDefaultContext);
                webApps.put(nuri, webApp);
                if (isRootUri) {
                    defaultContext = webApp;
                    hasDefaultApp = true;
                }
                appCount++;
            } catch (ServletException se) {
                if (!isDefaultContext)
                    CWebAppSupport.removeWebAppObject(cws, nuri);
                webApp = null;

                // The root cause gives the more useful message; SAX parse errors are logged
                // without a stack trace.
                Throwable e = se.getRootCause();
                if (e == null)
                    e = se;
                String eMsg = "";
                if (!(e instanceof SAXParseException))
                    eMsg = LogUtil.getStackTrace(e);
                String errMsg =
                    _res.getProp("servlet.VirtualServer.msg_cannotCreateWebApp",
                                 nuri,
                                 dir,
                                 eMsg);
                LogUtil.logFailure(_vsID, errMsg);
            }
        } else {
            // Reached when CWebAppSupport refuses the app; unlike a setup failure this aborts with
            // an exception.
            String errMsg = 
                _res.getProp("servlet.VirtualServer.msg_cannotCreateWebApp",
                             nuri,
                             dir,
                             null);
            LogUtil.logFailure(_vsID, errMsg);
            throw new ServletException(_res.getProp("servlet.VirtualServer.msg_cannotCreateApp"));
        }

        return webApp;
    }

    private WebApplication setupWebApp(XmlNode n,
                                       String docRoot) throws ServletException {
        return setupWebApp(n, docRoot, false);
    }

    public XmlConfig getConfig() {
        return vsConfig;
    }

    public String getVSId() {
        return _vsID;
    }

    public WServletContext getDefaultContext() {
        return defaultContext;
    }

    /**
     * These methods up to isDefaultVS forward to CWebAppSupport with this server's cws handle and
     * add no logic of their own.
     */
    public void addServletMap(String uri, String sn, String url) {
        CWebAppSupport.addServletMap(cws, uri, sn, url);
    }

    public void addMimeMap(String uri, String ext, String type) {
        CWebAppSupport.addMimeMap(cws, uri, ext, type);
    }

    public void addErrorPage(String uri, int code, String page) {
        CWebAppSupport.addErrorPage(cws, uri, code, page);
    }

    public void addIndexFileList(String uri, String indexList) {
        CWebAppSupport.addIndexFileList(cws, uri, indexList);
    }

    public boolean isUserDBValid(String dbname) {
        return CWebAppSupport.isUserDBValid(cws, dbname);
    }

    public void configWebAppAuthentication(String uri, String dbname, String basicUsers, String methods) {
        CWebAppSupport.configWebAppAuthentication(cws, uri, dbname, basicUsers, methods);
    }

    public void configWebAppAcl(String uri, String path, String method, String trans, String obj, String users, String groups) {
        CWebAppSupport.configWebAppAcl(cws, uri, path, method, trans, obj, users, groups);
    }

    public boolean Authenticate(String dbname, String username, String password) {
        return CWebAppSupport.Authenticate(cws, dbname, username, password);
    }

    public String getMimeType(String filename) {
        return CWebAppSupport.getMimeType(cws, filename);
    }

    public String getRealPath(String uri) {
        return CWebAppSupport.translateUri(cws, uri);
    }

    public WebApplication getWebAppObject(String uri) {
        return (WebApplication) CWebAppSupport.getJWebAppObject(cws, uri);
    }

    public boolean isDefaultVS() {
        return _isDefaultVS;
    }

    public long getConfigUpdateInterval() {
        return configUpdateInterval;
    }

    /**
     * The unlocked check avoids locking unmodified apps; the repeated check under the app's lock
     * makes a thread that waited see the state the first reload left. A failed reload returns
     * null, so the caller gets no app.
     */
    public WebApplication checkWebApp(WebApplication webApp, String uri) {
        if (webApp != null && webApp.isModified()) {
            synchronized (webApp) {
                if (webApp != null && webApp.isModified()) {
                    // the webapp is modified.

                    try {
                        // reload that webapp.
                        webApp.reload();
                    } catch (ServletException e) {
                        return null;
                    }
                }
                return webApp;
            }
        }
        return webApp;
    }

    /**
     * The server config is checked first, then each app's web.xml config, under the same lock
     * close uses.
     */
    public boolean isModified() {
        if (vsConfig.isModified())
            return true;

        synchronized (webApps) {
            for (Iterator i = webApps.values().iterator(); i.hasNext(); ) {
                WebApplication wa = (WebApplication)i.next();
                if (wa.getWebXmlConfig().isModified())
                    return true;
            }

            return false;
        }
    }

    public void close() {
        // The lock and isClosed flag make teardown of apps happen once even with concurrent
        // callers; appCount drops by one per terminated app.
        synchronized (webApps) {
            if (isClosed)
                return;

            LogUtil.logInfo(_vsID,  _res.getProp("servlet.VirtualServer.msg_closingWebapp"));

            isClosed = true;

            for (Iterator i = webApps.values().iterator(); i.hasNext(); ) {
                WebApplication webApp = (WebApplication)i.next();
                webApp.terminate();
                appCount--;
            }
        }

        // Releasing loaders, session managers and the runner after the apps are terminated; each
        // session manager is closed before its field is cleared.
        tempDir = null;
        servletLoader = null;
        parentLoader = null;

        if (sm != null) {
            sm.close();
            sm = null;
        }

        if (smFormLogin != null) {
            smFormLogin.close();
            smFormLogin = null;
        }

        defaultContext = null;
        runner = null;
    }
    
}
