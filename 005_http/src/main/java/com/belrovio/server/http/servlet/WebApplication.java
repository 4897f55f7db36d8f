/*
 * Builds and runs one web application inside a virtual server: setup merges the virtual-server app
 * node with the parsed WEB-INF/web.xml and registers servlets, mappings, filters, listeners, error
 * pages, security rules and container settings, then creates the class loader, session manager,
 * JSP servlet and naming context. init then starts listeners, filters and load-on-startup
 * servlets. service answers each request by lazily loading the named servlet and running it either
 * directly or through a filter chain that ends in a wrapper filter. reload and terminate tear down
 * servlets, filters, the session manager and the class loader. Most settings are read first from
 * the app node and then from a VS-wide fallback.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SlashUtil;
import com.belrovio.server.http.util.XmlConfig;
import com.belrovio.server.http.util.XmlNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

public class WebApplication extends WServletContext {

    /**
     * Name under which the JSP servlet is registered; addServlet keeps an existing entry, so a
     * web.xml servlet called "jsp" takes precedence over the built-in one.
     */
    public static final String JSP_SERVLET_NAME = "jsp";
    public static final String JSP_SERVLET_CLASS = "org.apache.jasper.servlet.JspServlet";
    /**
     * Init-parameter name for the JSP servlet's output directory; addJspServlet fills it from
     * getJspOutputDir only when the configuration left it unset.
     */
    public static final String JSP_SERVLET_OUTPUT_DIR = "scratchdir";
    public static final String JSP_URL_PATTERN = "*.jsp";

    /**
     * Context-attribute key under which the effective class path of the app loader is published.
     */
    public static final String SERVLET_CLASSPATH =
            "com.belrovio.server.http.servlet.classpath";
    /**
     * Context-attribute key for the class reload interval, stored in seconds even though the field
     * keeps milliseconds.
     */
    public static final String SERVLET_CLASSRELOAD_INTERVAL =
            "com.belrovio.server.http.servlet.reload-interval";

    /**
     * Built-in filter that always closes each filter chain and hands the request to the target
     * servlet; getFilterChain casts its instance to WrapperFilter.
     */
    public static final String DEF_FILTER_NAME = "iws-wrapper-filter";
    public static final String DEF_FILTER_CLASS =
            "com.belrovio.server.http.servlet.WrapperFilter";

    // default parameter encoding
    public static final String DEF_PARAM_ENCODING = "auto";
    public static final String DEF_FORM_HINT_FIELD = "j_encoding";
    public static final String DEF_AUTH_REALM = "iWS Web Container";

    /**
     * Servlet name that form login treats specially: once authentication has nothing more to do, a
     * request for this servlet returns REQ_NOACTION so the login page is served.
     */
    public static final String FORMAUTH_SERVLET_NAME = "iWSFormAuthServlet";
    // web.xml DTD public id
    public static final String WEBXML_PUBLIC_DTD_ID_2_2 =
            "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";

    // web.xml DTD resource
    public static final String WEBXML_DTD_RESOURCE_2_2 = "/com/belrovio/server/http/web-app_2_2.dtd";
    // web.xml DTD public id
    public static final String WEBXML_PUBLIC_DTD_ID_2_3 =
            "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";
    // web.xml DTD resource
    public static final String WEBXML_DTD_RESOURCE_2_3 = "/com/belrovio/server/http/web-app_2_3.dtd";
    /**
     * Shared by every instance: it resolves message keys and also serves as the lock for the error
     * and exception counters, so all applications contend on one monitor.
     */
    private static ResUtil _res =
            ResUtil.getDefaultResUtil();
    // runner and vs
    private VirtualServer vs;
    private NSServletRunner runner;
    private String contextPath;
    private String appDir;
    private String webXml;
    // config
    private XmlNode vsAppConf;
    /**
     * Merged configuration: a clone of the VS app node with web.xml's web-app element appended,
     * read by every setup step and by the naming context.
     */
    private XmlNode appConfig;
    private XmlConfig webXmlConf;
    // servlet tables
    private Hashtable servletsByName;
    /**
     * Loaded servlet wrappers keyed by name; created fresh in init, filled by addServletWrapper,
     * and set to null by unloadClassLoader until init runs again.
     */
    private Hashtable servletInstances;
    private int servletCount;
    // filter tables
    HashMap filtersByName;
    ArrayList urlFilterMaps;
    ArrayList servletFilterMaps;
    /**
     * Created together with filtersByName, so whenever any filter is defined this wrapper
     * definition exists for getFilterChain to append.
     */
    WFilterDef appFilterDef;
    private WAppListeners listeners = new WAppListeners();
    // context attributes, initialParameters, classloader
    private Hashtable contextAttrs;
    private String displayName;
    private HashMap initParams;
    /**
     * Guards init so that repeated calls do nothing; unloadClassLoader clears it so that reload
     * can initialise again.
     */
    private boolean initDone = false;
    private ClassLoader parentClassLoader;

    private NSServletLoader servletLoader;

    IWSHttpSessionManager sm;
    /**
     * Error-page locations keyed by the exact exception-type string from web.xml; status-code
     * error pages go to the virtual server instead.
     */
    HashMap exceptionMap;
    // authentication attributes
    String authMethod;
    String authRealm;
    String authDB;
    boolean requireFormLogin;
    FormAuthenticator formAuth;
    /**
     * Selects which ACL argument the security-constraint roles are passed as; role-mapping
     * configuration can change it before constraints are read.
     */
    int roleMapping = ROLEMAP_GROUP;
    /**
     * Milliseconds between class-change checks in isModified, derived from the reload-interval
     * setting in seconds.
     */
    private int classReloadInterval;
    private long lastClassUpdateCheckTime;
    private boolean isTerminated;
    private int responseCookieVersion = 0; // uninitialized
    private int responseBufferSize = 8192;
    private int responseFlushTimeout = 0;
    private String paramEncoding = DEF_PARAM_ENCODING;
    private String formHintField = DEF_FORM_HINT_FIELD;
    // false means don't enforce check on input streams
    private boolean inputStreamLengthCheck = true;
    // server side session timeout
    private boolean bTimeoutConfigured = false;
    /**
     * Session timeout in seconds once session-config is read (minutes times 60), -1 for a negative
     * value, or the session manager's default when web.xml sets none.
     */
    private int snTimeout = 0;
    // session tracking parameters
    private boolean useSessionCookies = true;
    private boolean useSessionUrlRewriting = true;
    private boolean encodeCookies = true;
    // stats
    private int errorCount = 0;
    private int exceptionCount = 0;
    // default app?
    private boolean isDefaultApp = false;
    // "hidden" servlet mux server's default dir app?
    private boolean isImplicitDefaultApp = false;
    private String jspOutputDir;
    private String sessionCookieDomain;
    private boolean sessionCookieIsSecure;
    /**
     * Defaults to the context path in setupIWSWebAppElements, but setupSessionManager resets it to
     * "/" when the virtual server's shared session manager is used.
     */
    private String sessionCookiePath;
    private Context namingContext;

    /**
     * WebApplication constructor
     */
    public WebApplication(NSServletRunner sr,
                          VirtualServer vs,
                          String contextPath,
                          String appDir) {
        // The constructor only records paths and allocates tables; nothing is parsed or loaded
        // until setup is called. The descriptor path is always appDir plus WEB-INF/web.xml, and an
        // empty context path marks the default application.
        this.runner = sr;
        this.vs = vs;
        this.contextPath = contextPath;
        this.appDir = appDir;
        initParams = new HashMap();
        contextAttrs = new Hashtable();
        exceptionMap = new HashMap();
        webXml = SlashUtil.resolveNativePath(appDir, "WEB-INF/web.xml");
        if (contextPath.length() == 0)
            isDefaultApp = true;
    }

    /**
     * parse the deployment descriptor(web.xml)
     */
    private void parseDeploymentDescriptor() throws ServletException {
        // Error handler is looked up per virtual server id; checkParserErrors turns collected
        // parser errors into an exception, and reset in the finally block clears it whether or not
        // parsing failed.
        WSAXErrorHandler handler = WSAXErrorHandler.getErrorHandler(this.vs.getVSId());
        HashMap dtdMap = new HashMap();
        dtdMap.put(WEBXML_PUBLIC_DTD_ID_2_3, WEBXML_DTD_RESOURCE_2_3);
        dtdMap.put(WEBXML_PUBLIC_DTD_ID_2_2, WEBXML_DTD_RESOURCE_2_2);
        webXmlConf =
                new XmlConfig(webXml, dtdMap);
        try {
            webXmlConf.parseConfig(handler);
            handler.checkParserErrors();
        }
        catch (Exception e) {
            // A missing descriptor is only logged, without an exception, so setup continues with
            // whatever findConfig returns; a present but broken file is logged and rethrown as
            // ServletException.
            if (!webXmlConf.fileExists())
                LogUtil.logFailure(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_cannotFindDeploymentDesc", webXml));
            else {
                LogUtil.logFailure(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_errorParsingDeploymentDesc", webXml, e.getMessage()));
                // When the parser message mentions a NullPointerException, a second log entry
                // points at migration to the 2.3 descriptor format before the exception is thrown.
                if (e.getMessage() != null && e.getMessage().indexOf("java.lang.NullPointerException") >= 0) {
                    LogUtil.logFailure(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_errorParsingDeploymentDesc", webXml,
                             "The deployment descriptor (web.xml) is not from servlet specification 2.3. Consult the Release Notes for " +
                            "information regarding migration of the deployment descriptor from earlier servlet specifications."));
                }
                throw new ServletException(e);
            }
        }
        finally {
            handler.reset();
        }
    }

    /**
     * setup configuration property of the web application
     *
     * @param vsAppConf virtual server configuration of the web application
     */
    public void setup(XmlNode vsAppConf, boolean isImplicitDefaultApp)
            throws ServletException {
        // Order matters here: web.xml must be merged before setupWebAppElements reads it, and
        // those elements (session-config, cookie settings) must be known before
        // setupClassLoaderAndDependents builds the session manager. The implicit default app skips
        // web.xml entirely and uses only the VS node.
        this.vsAppConf = vsAppConf;
        this.isImplicitDefaultApp = isImplicitDefaultApp;
        // read and parse web.xml
        if (!isImplicitDefaultApp)
            parseDeploymentDescriptor();
        // setup app config file object
        appConfig = (XmlNode) vsAppConf.clone();
        if (webXmlConf != null) {
            appConfig.append(webXmlConf.findConfig("web-app"));
        }
        setupWebAppElements();
        // setup temp dir for web app
        File wtdir = null;
        // Temp directory choice: an explicit tempdir/dir setting wins, then the virtual server's
        // temp dir, then the java.io.tmpdir system property.
        String wst = appConfig.getString("tempdir/dir", null);
        if (wst != null)
            wtdir = new File(wst);
        else {
            wtdir = vs.getTempDir();
            if (wtdir == null) {
                String tmpDir = System.getProperty("java.io.tmpdir");
                if (tmpDir != null)
                    wtdir = new File(tmpDir);
            }
        }
        contextAttrs.put("javax.servlet.context.tempdir", wtdir);
        setupClassLoaderAndDependents();
    }

    /**
     * Runs during setup and again on every reload. The loader must exist first because the context
     * attributes and the JSP servlet depend on it; the session manager is created before the JSP
     * servlet and naming context, and a naming failure is logged and rethrown.
     */
    private void setupClassLoaderAndDependents() throws ServletException {
        // initialize the classloader
        setupServletLoader();
        // put classpath into the context attributes
        contextAttrs.put(SERVLET_CLASSPATH, getClassLoader().getClassPath());
        if (LogUtil.enableTrace) LogUtil.TRACE(5, " Effective context classpath = " + contextAttrs.get(SERVLET_CLASSPATH));
        // also the classloader
        contextAttrs.put(SERVLET_CLASSLOADER, getClassLoader());
        // also the interval
        contextAttrs.put(SERVLET_CLASSRELOAD_INTERVAL, new Integer(this.classReloadInterval / 1000));
        setupSessionManager();
        // add the jsp servlet
        if (!isImplicitDefaultApp) addJspServlet();
        // Setup JNDI context
        try {
            namingContext = WNamingSupport.createNamingContext(this, this.appConfig);
        }
        catch (NamingException e) {
            LogUtil.logWarning(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_errorCreatingNamingContext", webXml, e.getMessage()));
            throw new ServletException(e);
        }
        if (LogUtil.enableTrace) LogUtil.TRACE(5, "JNDI Naming context initialized" + namingContext);
    }

    /**
     * Initialize the configured servlets
     */
    public void init() {
        // Builds an ordering of load-on-startup servlets, then fires listener and context events,
        // starts filters, and finally loads those servlets in ascending load-on-startup order.
        // Servlets that are not preloaded are loaded on their first request in service.
        if (initDone) {
            return;
        }

        // instantiate all registered servlets
        servletInstances = new Hashtable();
        servletCount = 0;
        // build list containing load on startup servlets and preload appropriate servlets
        ArrayList initSplist = new ArrayList();
        WServletEntity se;
        for (Enumeration e = servletsByName.elements();
                e.hasMoreElements();) {
            se = (WServletEntity) e.nextElement();
            WServletConfig sc = se.getServletConfig();
            int cli = sc.getLoadOnStartup();
            // Integer.MIN_VALUE from getLoadOnStartup means no load-on-startup value, so the
            // servlet stays lazy.
            if (cli == Integer.MIN_VALUE) {
                continue;
            }
            // insert in sorted list
            int j = 0;
            // Insertion sort: the entry goes before the first element with a strictly greater
            // value, so equal values keep enumeration order. For example, with [1,5], a 3 inserts
            // at index 1 giving [1,3,5], and another 5 finds no larger value and is appended
            // giving [1,3,5,5].
            for (; j < initSplist.size(); j++) {
                WServletConfig nsc = ((WServletEntity) initSplist.get(j)).getServletConfig();
                int nli = nsc.getLoadOnStartup();
                if (cli < nli) {
                    initSplist.add(j, se);
                    break;
                }
            }
            if (j == initSplist.size())
                initSplist.add(se);
        }
        // Instantiate context and session listeners
        listeners.init();
        // Signal context creation
        listeners.fireContextCreationEvent(this);
        // instantiate filters before servlets
        initFilters();
        for (int i = 0; i < initSplist.size(); i++) {
            se = (WServletEntity) initSplist.get(i);
            try {
                se.loadAndInitServlet();
            }
            catch (ServletException ex) {
            }
        }

        initDone = true;
    }

    /**
     * The wrapper filter is initialised before the user filters; each init failure is logged and
     * the remaining filters still start.
     */
    private void initFilters() {
        if (filtersByName == null)
            return;
        try {
            appFilterDef.init();
        }
        catch (Exception e) {
            LogUtil.logWarning(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_exceptionWhileCreateServletWrapper")
                     + LogUtil.getStackTrace(e));
        }
        for (Enumeration e = Collections.enumeration(filtersByName.values());
                e.hasMoreElements();) {
            WFilterDef fd = (WFilterDef) e.nextElement();
            try {
                fd.init();
            }
            catch (Exception ex) {
                LogUtil.logWarning(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_cannotInstantiateTheFilter") + fd.getFilterName() + "':\n" +
                         LogUtil.getStackTrace(ex));
            }
        }
    }

    /**
     * Reload this web application. Destroys all servlets, reloads classes and
     * re-initializes servlets. Rebuilds session manager.
     */
    public void reload() throws ServletException {
        // Full restart in dependency order: unloadClassLoader destroys servlets, filters, the
        // session manager and the loader; setupClassLoaderAndDependents rebuilds them; init
        // restarts listeners, filters and startup servlets. Resetting the check time makes
        // isModified wait a whole interval before checking the new loader.
        unloadClassLoader();
        setupClassLoaderAndDependents();
        init();
        lastClassUpdateCheckTime = System.currentTimeMillis();
    }

    /**
     * Setup servlet loader for the web application
     */
    private void setupServletLoader() {
        // Default of 30 seconds when no class-loader node exists at the app or VS level; the same
        // 30 is the default for a node that omits reload-interval.
        int interval = 30 * 1000;
        XmlNode cl =
                appConfig.findConfig("class-loader");
        if (cl == null)
            cl = vs.getConfig().findConfig("/vs/class-loader");
        if (cl != null)
            interval = cl.getInt("reload-interval", 30) * 1000;
        classReloadInterval = interval;
        // The loader is built from the chosen node and the app directory, with the virtual
        // server's loader as its parent.
        servletLoader = WebAppConfig.createServletLoader(cl, appDir, null, vs.getClassLoader());
    }

    /**
     * Get the servlet loader of this web application
     */
    public NSServletLoader getClassLoader() {
        return servletLoader;
    }

    /**
     * Setup session manager for the web application
     */
    private void setupSessionManager() {
        // Three ways to get a manager: an app-level session-manager node creates a private one,
        // otherwise the virtual server's shared manager is reused, otherwise the runner's default
        // manager type is created. The timeout property is only set when web.xml configured it,
        // and otherwise snTimeout is read back from the manager.
        Properties p = new Properties();
        if (bTimeoutConfigured)
            p.put("timeOut", Integer.toString(snTimeout));
        XmlNode sm =
                appConfig.findConfig("session-manager");
        // The virtual server id and context path joined with a slash and passed through de_slashes
        // name this app's session context and, when no data dir is configured, its subdirectory
        // under the server's session data dir.
        String smd = SlashUtil.de_slashes(vs.getVSId() + "/" + this.contextPath);
        p.put("session-context-name", smd);
        if (sm != null) {
            String sd = sm.getString("session-data-dir", null);
            if (sd == null)
                sd = SlashUtil.resolveNativePath(runner.getServletServer().getSessionDataDir(),
                                                 smd);
            p.put("session-data-dir", sd);
            this.sm = WebAppConfig.createSessionManager(runner,
                                     sm,
                                     p);
        }
        else if ((this.sm = this.vs.getHttpSessionManager()) != null) {
            // shared session manager of the virtual server
            this.sessionCookiePath = "/";
        }
        else {
            String smName = runner.getDefaultSessionManagerName();
            p.put("session-data-dir",
                  SlashUtil.resolveNativePath(runner.getServletServer().getSessionDataDir(),
                                              smd));
            this.sm = runner.createSessionManager(smName,
                                                  p);
        }
        if (!bTimeoutConfigured)
            snTimeout = this.sm.getDefaultTimeOut();
    }

    /**
     * Get session manager for this web application.
     *
     * @return session manager
     */
    public IWSHttpSessionManager getHttpSessionManager() {
        return this.sm;
    }

    /**
     * setup servlet definition
     */
    private void setupServletElement(XmlNode servletNode)
            throws ServletException {
        // Each servlet element needs a name and either servlet-class or jsp-file; a later element
        // with the same name replaces the earlier entry in the table.
        String servletName =
                servletNode.getString("servlet-name",
                                      null);
        if (servletName == null)
            throw WebAppConfig.configException(servletNode, _res.getProp("servlet.WebApplication.msg_servletDefNeedsServletName"));

        String servletClass =
                servletNode.getString("servlet-class",
                                      null);
        String jspFile = servletNode.getString("jsp-file",
                                               null);
        if (servletClass == null && jspFile == null)
            throw WebAppConfig.configException(servletNode, _res.getProp("servlet.WebApplication.msg_servletDefNeedsServletClassOrJsp"));

        WServletConfig config =
                new WServletConfig(this, servletName, servletClass, jspFile, servletNode);
        WServletEntity entity = new WServletEntity(this, config);
        servletsByName.put(servletName, entity);
    }

    private void setupListener(XmlNode listenerNode) throws ServletException {
        String listenerClass = listenerNode.getString("listener-class", null);
        if (listenerClass == null)
            throw WebAppConfig.configException(listenerNode, _res.getProp("servlet.WebApplication.msg_listenerDefNeedsListenerClass"));
        // Only the class name is stored here; instances are created in WAppListeners.init with the
        // app class loader.
        listeners.add(listenerClass);
    }

    private void setupFilterElement(XmlNode filterNode) throws ServletException {
        String filterName =
                filterNode.getString("filter-name",
                                     null);
        if (filterName == null)
            throw WebAppConfig.configException(filterNode, _res.getProp("servlet.WebApplication.msg_filterDefNeedsFilterName"));

        String filterClass =
                filterNode.getString("filter-class",
                                     null);
        if (filterClass == null)
            throw WebAppConfig.configException(filterNode, _res.getProp("servlet.WebApplication.msg_filterDefNeedsFilterClass"));
        // The first filter element lazily creates both the filter table and the wrapper filter
        // definition, which keeps the invariant that a non-null table implies appFilterDef is set.
        if (filtersByName == null) {
            filtersByName = new HashMap();
            this.appFilterDef = new WFilterDef(DEF_FILTER_NAME,
                                               DEF_FILTER_CLASS,
                                               null,
                                               this);
        }
        WFilterDef fd = new WFilterDef(filterName, filterClass, filterNode,
                                       this);
        filtersByName.put(filterName, fd);
    }

    private void setupFilterMapping(XmlNode filterMapNode) throws ServletException {

        String filterName = filterMapNode.getString("filter-name",
                                                    null);

        if (filterName == null)
            throw WebAppConfig.configException(filterMapNode, _res.getProp("servlet.WebApplication.msg_filterMappingDefNeedsFilterName"));

        String urlPattern = filterMapNode.getString("url-pattern",
                                                    null);

        String servletName = filterMapNode.getString("servlet-name",
                                                     null);

        // A mapping needs a filter name and at least one target; when both url-pattern and
        // servlet-name are given, only the URL list receives it, so the servlet name is not
        // matched.
        if (urlPattern == null && servletName == null)
            throw WebAppConfig.configException(filterMapNode, _res.getProp("servlet.WebApplication.msg_servletDefNeedsUrlPatternOrServletName"));

        WFilterMap fm = new WFilterMap(urlPattern,
                                       servletName,
                                       filterName);

        if (urlPattern != null) {
            // map by url
            if (urlFilterMaps == null)
                urlFilterMaps = new ArrayList();
            if (LogUtil.enableTrace) LogUtil.TRACE(7,
                                                   "Adding filter-mapping by path '"
                                                   + fm.getFilterName()
                                                   + "' url-pattern = '"
                                                   + fm.getURLPattern()
                                                   + "'");
            urlFilterMaps.add(fm);
        }
        else {
            // map by servlet name
            if (servletFilterMaps == null)
                servletFilterMaps = new ArrayList();
            if (LogUtil.enableTrace) LogUtil.TRACE(7,
                                                   "Adding filter-mapping by servlet '"
                                                   + fm.getFilterName()
                                                   + "' servlet-name = "
                                                   + fm.getServletName()
                                                   + "'");
            servletFilterMaps.add(fm);
        }
    }

    /**
     * add a servlet definition unless one with that name exists
     */
    WServletEntity addServlet(String name, String sc, XmlNode sNode)
            throws ServletException {
        // The lookup and insert happen under the table's lock, so concurrent callers such as
        // service and addJspServlet get the same entity; an existing definition is returned
        // unchanged, not replaced.
        WServletEntity se = null;
        // add the servlet to the table
        synchronized (servletsByName) {
            se = (WServletEntity) servletsByName.get(name);
            if (se == null) {
                if (LogUtil.enableTrace) LogUtil.TRACE(5, " Adding servlet '" + name + "' class '" + sc + "'");
                WServletConfig config =
                        new WServletConfig(this, name, sc, null, sNode);
                se = new WServletEntity(this, config);
                servletsByName.put(name, se);
            }
        }
        return se;
    }

    /**
     * add a servlet definition without config node
     */
    WServletEntity addServlet(String name, String sc)
            throws ServletException {
        return addServlet(name, sc, null);
    }

    /**
     * register a loaded servlet wrapper
     */
    NSServletWrapper addServletWrapper(String name, NSServletWrapper sw) {
        // servletCount grows on every registration, including a second registration under a name
        // that is already present.
        servletInstances.put(name, sw);
        servletCount++;
        return sw;
    }

    /**
     * get ServletWrapper from its name or null
     */
    NSServletWrapper getServletWrapper(String name) {
        return (NSServletWrapper) servletInstances.get(name);
    }

    /**
     * get jsp servlet output dir
     */
    public String getJspOutputDir() {
        // Computed once and cached: the server's class cache directory resolved with the virtual
        // server id and context path.
        if (this.jspOutputDir != null)
            return this.jspOutputDir;
        this.jspOutputDir = SlashUtil.resolveNativePath(runner.getServletServer().getClassCacheDir(),
                                                        vs.getVSId() + "/" + this.contextPath);
        return this.jspOutputDir;
    }

    /**
     * config and add the jsp servlet
     */
    private void addJspServlet() {
        // check if jsp is explicitly disabled?
        XmlNode jn = appConfig.findConfig("jsp-servlet");
        // An app-level jsp-servlet node overrides the VS-wide one; only an explicit enable=false
        // turns the JSP servlet and its *.jsp mapping off.
        if (jn == null)
            jn = vs.getConfig().findConfig("/vs/jsp-servlet");
        if (jn != null) {
            boolean enable = jn.getBoolean("enable", true);
            if (!enable) {
                LogUtil.logVerbose(this.vs.getVSId(), "JspServlet disabled");
                return;
            }
        }
        String sname = WebApplication.JSP_SERVLET_NAME;
        String sclass = WebApplication.JSP_SERVLET_CLASS;
        try {
            WServletEntity se = addServlet(sname, sclass, jn);
            // let the jsp servlet handle .jsp files directly
            vs.addServletMap(this.contextPath,
                             WebApplication.JSP_URL_PATTERN,
                             sname);
            // Keeps a scratchdir supplied by the configuration node and only fills in the default
            // cache directory when it is missing.
            if (se.getServletConfig().getInitParameter(WebApplication.JSP_SERVLET_OUTPUT_DIR) == null)
                se.getServletConfig().setInitParameter(WebApplication.JSP_SERVLET_OUTPUT_DIR,
                                                       getJspOutputDir());
        }
        catch (ServletException e) {
            LogUtil.logFailure(this.vs.getVSId(), _res.getProp("servlet.WebApplication.msg_cannotAddJspServlet") +
                     sname + "(" + sclass + "):\n" +
                     LogUtil.getStackTrace(e));
        }
    }

    /**
     * setup servlet mapping definition
     */
    private void setupServletMapping(XmlNode servletMapNode)
            throws ServletException {
        String sn =
                servletMapNode.getString("servlet-name",
                                         null);
        String up =
                servletMapNode.getString("url-pattern",
                                         null);
        // Both names are required; the mapping is registered with the virtual server, which does
        // the request routing, not with this object.
        if (sn == null || up == null)
            throw WebAppConfig.configException(servletMapNode, _res.getProp("servlet.WebApplication.msg_servletMapDefNeedsBothUrlPatternAndServletName"));

        if (LogUtil.enableTrace) LogUtil.TRACE(5, vs.getVSId() + ": adding servlet-mapping " + up + " servletName " + sn);
        vs.addServletMap(this.contextPath, up, sn);
    }

    /**
     * setup mime mapping definition
     */
    private void setupMimeMapping(XmlNode mimeMapNode)
            throws ServletException {
        String ext =
                mimeMapNode.getString("extension",
                                      null);
        String type =
                mimeMapNode.getString("mime-type",
                                      null);
        if (ext == null || type == null)
            throw WebAppConfig.configException(mimeMapNode, _res.getProp("servlet.WebApplication.msg_mimeMapDefNeedsBothExtensionAndMimeType"));
        vs.addMimeMap(this.contextPath,
                      ext,
                      type);
    }

    /**
     * setup context welcome file list
     */
    private void setupWelcomeFileList(XmlNode wfNode)
            throws ServletException {
        // The list starts from any welcome-file-list string value on the node itself, then each
        // welcome-file child is trimmed and appended with commas; for example, children index.html
        // and default.jsp give "index.html,default.jsp". Any other child element is a
        // configuration error.
        String wfs = null;

        // iWS request container's format file list
        String wfl =
                wfNode.getString("welcome-file-list",
                                 null);

        wfs = wfl;

        for (Iterator wn = wfNode.iterate();
                wn.hasNext();) {
            XmlNode xn =
                    (XmlNode) wn.next();
            if (!xn.getName().equals("welcome-file"))
                throw WebAppConfig.configException(wfNode, _res.getProp("servlet.WebApplication.msg_elementNotPermittedInWelcomeFieList", xn.getName()));
            String fn = xn.getString();
            if (fn != null) {
                // cleanup the name
                fn = fn.trim();
                // add
                if (wfs == null)
                    wfs = fn;
                else
                    wfs += ("," + fn);
            }
        }
        if (wfs != null)
            vs.addIndexFileList(this.contextPath, wfs);
    }

    /**
     * setup context display name
     */
    private void setupDisplayName(XmlNode dnNode)
            throws ServletException {
        this.displayName = dnNode.getString();
    }

    /**
     * setup web app error page
     */
    private void setupErrorPage(XmlNode epn)
            throws ServletException {
        // Get the error code, exception type, and location
        String ec =
                epn.getString("error-code",
                              null);
        String et =
                epn.getString("exception-type",
                              null);
        String lc =
                epn.getString("location",
                              null);

        // Verify input
        if (ec == null && et == null)
            throw WebAppConfig.configException(epn, _res.getProp("servlet.WebApplication.msg_errorPageDefNeedsErrorCodeOrExceptionType"));
        if (lc == null)
            throw WebAppConfig.configException(epn, _res.getProp("servlet.WebApplication.msg_errorPageDefNeedsLocation"));

        // register them in the map
        if (et != null)
            exceptionMap.put(et, lc);
        else if (ec != null) {
            int code;
            try {
                code = Integer.parseInt(ec, 10);
            }
            catch (NumberFormatException nfe) {
                throw WebAppConfig.configException(epn, _res.getProp("servlet.WebApplication.msg_cannotParseErrorCodeDef"));
            }
            vs.addErrorPage(this.contextPath,
                            code,
                            lc);
        }
    }

    /**
     * setup web app login config
     */
    private void setupLoginConfig(XmlNode loginC)
            throws ServletException {
        // Called even when web.xml has no login-config, so the virtual server always receives the
        // (possibly null) method, realm and the authDB found earlier by setupIWSWebAppElements.
        if (loginC != null) {
            this.authMethod =
                    loginC.getString("auth-method",
                                     null);
            this.authRealm =
                    loginC.getString("realm-name",
                                     null);
        }
        // Accepted methods are BASIC, DIGEST, FORM and CLIENT-CERT, compared without case; any
        // other value is a configuration error.
        if (authMethod != null && (!authMethod.equalsIgnoreCase("BASIC") && !authMethod.equalsIgnoreCase("DIGEST") && !authMethod.equalsIgnoreCase("FORM") && !authMethod.equalsIgnoreCase("CLIENT-CERT")))
            throw WebAppConfig.configException(loginC, authMethod + _res.getProp("servlet.WebApplication.msg_notValidAuthenticationMethod"));
        if (this.authRealm == null)
            this.authRealm = DEF_AUTH_REALM;
        if (LogUtil.enableTrace) LogUtil.TRACE(7,
                                               "Setting up auth method=" + authMethod + "; realm="
                                               + authRealm + "; authdb=" + authDB);
        vs.configWebAppAuthentication(this.contextPath,
                                      this.authMethod,
                                      this.authRealm,
                                      this.authDB);
        // FORM login also needs form-login-config with both a login and an error page; service
        // then calls the authenticator on every request because requireFormLogin is set.
        if (this.authMethod != null && this.authMethod.equalsIgnoreCase("FORM")) {
            this.formAuth = new FormAuthenticator(this);
            this.requireFormLogin = true;
            // Configure login/error pages - unique to Form Login
            XmlNode flc;
            if ((flc = loginC.findChildNode("form-login-config")) == null)
                throw WebAppConfig.configException(loginC, _res.getProp("servlet.WebApplication.msg_formLoginConfigSpecifyLoginAndError"));
            // Check for form-login-config elements
            String loginPage = flc.getString("form-login-page",
                                             null);
            String errorPage = flc.getString("form-error-page",
                                             null);
            if (loginPage == null || errorPage == null)
                throw WebAppConfig.configException(flc, _res.getProp("servlet.WebApplication.msg_formLoginConfigAndFormErrorPage"));
            formAuth.setFormLoginPage(loginPage);
            formAuth.setFormErrorPage(errorPage);
        }
    }

    /**
     * Setup roles
     */
    private void setupSecurityRole(XmlNode secRN) throws ServletException {
    }

    /**
     * setup ACL definition
     */
    private void setupSecurityConstraint(XmlNode constN)
            throws ServletException {
        // iWS request container's format roles list
        String iroles = null;
        // Allowed roles
        XmlNode ar;

        // Missing auth-constraint leaves iroles null, so the ACLs below are passed no roles at
        // all.
        if ((ar = constN.findChildNode("auth-constraint")) != null)
            iroles = getRoleNames(ar);

        String uids = null;
        String groups = null;
        String acls = null;

        // 1 = user ids, 2 = group ids, 3 = role ids
        switch (roleMapping) {
        case ROLEMAP_USER:
            uids = iroles;
            if (LogUtil.enableTrace) LogUtil.TRACE(5, "Mapping roles to users ids");
            break;
        case ROLEMAP_GROUP:
            groups = iroles;
            if (LogUtil.enableTrace) LogUtil.TRACE(5, "Mapping roles to group ids");
            break;
        case ROLEMAP_ROLE:
            acls = iroles;
            if (LogUtil.enableTrace) LogUtil.TRACE(5, "Mapping roles to role ids");
            break;
        }

        //
        // Transport guarantee
        //
        String transport_guarantee;
        transport_guarantee = constN.getString("user-data-constraint/transport-guarantee", null);

        // A missing or unrecognised transport guarantee falls back to NONE; recognised values are
        // kept in their original case.
        if (transport_guarantee == null ||
                (!transport_guarantee.equalsIgnoreCase("NONE") &&
                !transport_guarantee.equalsIgnoreCase("INTEGRAL") &&
                !transport_guarantee.equalsIgnoreCase("CONFIDENTIAL")))
            transport_guarantee = "NONE";

        //
        // Find all resource collections
        //
        Iterator rc = constN.iterate("web-resource-collection");
        // At least one web-resource-collection is required; each url-pattern in each collection
        // then produces a separate ACL call carrying that collection's method list, which is null
        // when no http-method is listed.
        if (!rc.hasNext())
            throw WebAppConfig.configException(constN, _res.getProp("servlet.WebApplication.msg_securityConstraintDefNeedsWebResource"));
        while (rc.hasNext()) {
            XmlNode wrc = (XmlNode) rc.next();

            // Method
            String httpMethods = getHttpMethods(wrc);
            for (Iterator pn = wrc.iterate("url-pattern");
                    pn.hasNext();) {
                String pi = ((XmlNode) pn.next()).getString();
                if (pi != null) {

                    // setup ACL for the path pi
                    if (LogUtil.enableTrace) LogUtil.TRACE(5, "Setting up acl for " + pi + "; methods = " +
                                                                   httpMethods + "; roles = " + iroles + "; guarantee = " + transport_guarantee);
                    vs.configWebAppAcl(this.contextPath,
                                       pi, // path
                                       httpMethods, // methods
                                       transport_guarantee, // transport guarantee
                                       acls, // allowed ACL
                                       uids, // allowed user ids
                                       groups); // allowed group ids
                }
            }
        }
    }

    /**
     * Get the list of roles names required to access a resource
     */
    private String getRoleNames(XmlNode an) throws ServletException {
        // Starts from any auth-constraint string found under the node and appends each role-name
        // child with commas; null when nothing is found.
        String roles = null;

        roles = an.getString("auth-constraint",
                             null);

        for (Iterator rn = an.iterate("role-name");
                rn.hasNext();) {
            XmlNode rNode =
                    (XmlNode) rn.next();
            String fn = rNode.getString();
            if (fn != null) {
                // add
                if (roles == null)
                    roles = fn;
                else
                    roles += ("," + fn);
            }
        }
        return roles;
    }

    /**
     * get the list of constraints on http methods
     */
    private String getHttpMethods(XmlNode wrc)
            throws ServletException {
        // Joins http-method values with commas, for example GET and POST give "GET,POST"; null
        // means no method restriction was listed.
        String mn = null;
        for (Iterator pn = wrc.iterate("http-method");
                pn.hasNext();) {
            String mni = ((XmlNode) pn.next()).getString();
            if (mni != null) {
                if (mn == null)
                    mn = mni;
                else
                    mn += ("," + mni);
            }
        }
        return mn;
    }

    /**
     * setup web app elements from the app config
     */
    private void setupWebAppElements()
            throws ServletException {
        // Container-specific settings are read first so that authDB and roleMapping are known
        // before login-config and security constraints are processed, and login-config is handled
        // before the loop that reads the rest of the elements in document order.
        servletsByName = new Hashtable();
        XmlNode n = null;
        setupIWSWebAppElements();

        n = appConfig.findChildNode("login-config");
        setupLoginConfig(n);

        for (Iterator wn = appConfig.iterate();
                wn.hasNext();) {
            XmlNode nn =
                    (XmlNode) wn.next();
            if (nn.getName().equals("context-param"))
                WebAppConfig.setParams(nn, initParams);
            else if (nn.getName().equals("display-name"))
                setupDisplayName(nn);

            if (nn.getName().equals("servlet"))
                setupServletElement(nn);
            else if (nn.getName().equals("servlet-mapping"))
                setupServletMapping(nn);
            else if (nn.getName().equals("mime-mapping"))
                setupMimeMapping(nn);
            else if (nn.getName().equals("welcome-file-list"))
                setupWelcomeFileList(nn);
            else if (nn.getName().equals("error-page"))
                setupErrorPage(nn);
            else if (nn.getName().equals("security-constraint"))
                setupSecurityConstraint(nn);
            else if (nn.getName().equals("security-role"))
                setupSecurityRole(nn);
            else if (nn.getName().equals("session-config")) {
                // Deal with Session Configuration (i.e Server Side Timeout)
                XmlNode sesConf = nn.findChildNode("session-timeout");
                if (sesConf != null) {
                    bTimeoutConfigured = true;
                    // Converts minutes to seconds, for example 30 becomes 1800; a negative or
                    // missing value becomes -1, and the flag is set even then so
                    // setupSessionManager passes the value instead of the manager default.
                    snTimeout = nn.getInt("session-timeout", -1);
                    if (snTimeout >= 0)
                        snTimeout *= 60;
                    else
                        snTimeout = -1;
                }
            }
            else if (nn.getName().equals("filter"))
                setupFilterElement(nn);
            else if (nn.getName().equals("filter-mapping"))
                setupFilterMapping(nn);
            else if (nn.getName().equals("listener"))
                setupListener(nn);
        }
    }

    /**
     * get exception page location
     */
    public String getExceptionPage(String exception) {
        // the caller dispatches through getRequestDispatcher, which adds the context path
        return (String) exceptionMap.get(exception);
    }

    /**
     * service a request with the named servlet of this web application
     */
    public int service(String reqUri,
                       String servletName,
                       NSServletSession sess,
                       int oldStatus) {
        // Request handling: reuse or create the request and response, apply form login, find or
        // lazily load the servlet, then run it through filters when any mapping exists or invoke
        // it directly. The return value is one of the runner's REQ_ codes.
        String sp = sess.getServletPath();
        String pi = sess.getPathInfo();

        if (LogUtil.enableTrace) LogUtil.TRACE(5, "WebApp service: uri = " + reqUri + " contextPath = "
                                                       + getContextPath() + " servletPath = " + sp + " pathInfo = " + pi
                                                       + " servletName = " + servletName);

        boolean topLevel = true;
        NSHttpServletRequest req = sess.getHttpServletRequest();
        // No request on the session means this is the top-level call; a request already present
        // means a nested dispatch, so dispatcher attributes are set instead and errors are
        // reported as non-top-level.
        if (req == null) {
            req = new NSHttpServletRequest(this, sess);
            // A prior status other than 0 or 200 means this is an error-page dispatch, so the
            // standard javax.servlet.error attributes carry the original status, message and URI.
            if (oldStatus != 0 && oldStatus != 200) {
                req.setAttribute("javax.servlet.error.status_code",
                                 new Integer(oldStatus));
                req.setAttribute("javax.servlet.error.message",
                                 sess.getOrigReqStatusMsg());
                req.setAttribute("javax.servlet.error.uri",
                                 sess.getOrigReqUri());
            }
        }

        else {
            topLevel = false;
            req.setRequestDispatcherAttrs();
        }
        NSHttpServletResponse resp = sess.getHttpServletResponse();
        if (resp == null)
            resp = new NSHttpServletResponse(this, sess);

        if (requireFormLogin) {
            int val = formAuth.Authenticate(req, resp, sess);
            if (val != NSServletRunner.REQ_NOACTION)
                // Authentication handled or failed
                return val;
            else if (servletName.equals(FORMAUTH_SERVLET_NAME))
                // Send them the login page
                return NSServletRunner.REQ_NOACTION;
        }

        NSServletWrapper serv = (NSServletWrapper)
                                servletInstances.get(servletName);
        // if just created then create a servlet wrapper
        if (serv == null) {
            // An unknown name is registered on the fly with a null class, and loading it then
            // resolves from the name; a failure is reported through the runner and the request is
            // aborted.
            WServletEntity se = (WServletEntity) servletsByName.get(servletName);
            if (se == null) {
                try {
                    se = addServlet(servletName, null);
                }
                catch (ServletException ex) {
                    runner.serviceException(reqUri, servletName,
                                            null, req, resp, sess, ex, ex.toString(), this, topLevel);
                    return NSServletRunner.REQ_ABORTED;
                }
            }
            // A jsp-file servlet is not loaded as a wrapper: each request is re-dispatched to the
            // JSP path, as an include when the response is in include mode and as a forward
            // otherwise, so no instance is cached for it.
            String jspPath = se.getServletConfig().getJspFile();
            if (jspPath != null) {
                int status = NSServletRunner.REQ_PROCEED;
                try {
                    if (resp.getIncludeFlag()) {
                        getRequestDispatcher("/"
                                             + jspPath)
                                .include(req, resp);
                    }
                    else {
                        getRequestDispatcher("/"
                                             + jspPath)
                                .forward(req, resp);
                    }
                }
                catch (Exception ex) {
                    runner.serviceException(reqUri, servletName,
                                            null, req, resp, sess, ex, se.getExceptionMsg(), this, topLevel);

                    LogUtil.logWarning(_res.getProp("servlet.WebApplication.msg_CannotLoadServlet", servletName, vs.getVSId(), getContextPath()));
                    status = NSServletRunner.REQ_ABORTED;
                }
                return status;
            }
            else {
                try {
                    serv = se.loadAndInitServlet();
                }
                catch (ServletException ex) {
                    runner.serviceException(reqUri, servletName,
                                            null, req, resp, sess, ex, se.getExceptionMsg(), this, topLevel);

                    LogUtil.logWarning(_res.getProp("servlet.WebApplication.msg_CannotLoadServlet", servletName, vs.getVSId(), getContextPath()));
                    return NSServletRunner.REQ_ABORTED;
                }
            }
        }
        // process matching filters or dispatch directly to servlet
        if (filtersByName != null &&
                (urlFilterMaps != null || servletFilterMaps != null))
            return serviceServletFilters(reqUri, servletName, sp,
                                         serv, req, resp, sess,
                                         topLevel);
        else
            return runner.invokeServletService(reqUri, serv, req, resp, sess, this, topLevel);
    }

    /**
     * process service with filters
     */
    public int serviceServletFilters(String reqUri, String servletName,
                                     String servletPath,
                                     NSServletWrapper serv,
                                     NSHttpServletRequest req,
                                     NSHttpServletResponse resp,
                                     NSServletSession sess,
                                     boolean topLevel) {
        int status = NSServletRunner.REQ_PROCEED;
        // Create the filter chain for this request
        WFilterChain filterChain = null;
        ClassLoader saveLoader = null;

        // A chain-building failure is reported and aborts before any filter runs, so no chain has
        // to be released.
        try {
            filterChain = getFilterChain(reqUri, servletName,
                                         servletPath, serv);
        }
        catch (Exception e) {
            runner.serviceException(reqUri, servletName, serv, req, resp, sess, e, e.toString(), this, topLevel);
            return NSServletRunner.REQ_ABORTED;
        }
        if (filterChain == null) {
            // no filters
            status = runner.invokeServletService(reqUri, serv, req,
                                                  resp, sess, this, topLevel);
            return status;
        }
        // we have a filter chain
        Filter first = filterChain.getFilter();
        // The app loader is made the thread's context loader while filters and the servlet run,
        // and the caller's loader is restored in finally even if a filter throws.
        saveLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(getClassLoader());
            first.doFilter(req, resp, filterChain);
        }
        catch (Exception e) {
            // On a filter or servlet exception, a nested dispatch returns REQ_ABORTED, while a
            // top-level request keeps its status and still goes through servicePostProcess.
            runner.serviceException(reqUri, servletName, serv, req, resp, sess, e, e.toString(), this, topLevel);
            if (!topLevel)
                status = NSServletRunner.REQ_ABORTED;
        }
        finally {
            // Chain links are created per request, so each is destroyed here after use.
            releaseFilterChain(reqUri, filterChain);
            Thread.currentThread().setContextClassLoader(saveLoader);
            if (topLevel) {
                status = runner.servicePostProcess(req, resp, sess, status);
            }
        }
        return status;
    }

    private WFilterChain getFilterChain(String reqUri, String servletName,
                                        String servletPath,
                                        NSServletWrapper serv)
            throws Exception {
        // URL mappings are matched first, then servlet-name mappings, each in declaration order,
        // and the wrapper filter is always the last link. For example, with URL maps A matching
        // and B not, plus a servlet map C for this servlet, the chain is A, C, wrapper. Mappings
        // naming an undefined filter are logged and skipped.
        WFilterChain head = null;
        WFilterChain tail = null;
        WFilterChain chain = null;
        int i = 0, pos = 0;
        // match URL mappings
        if (urlFilterMaps != null) {
            for (i = 0; i < urlFilterMaps.size(); i++) {
                WFilterMap fm = (WFilterMap) urlFilterMaps.get(i);
                if (matchFiltersURL(fm.getURLPattern(), servletPath)) {
                    if (LogUtil.enableTrace) LogUtil.TRACE(5, "Filter " + fm.getFilterName() +
                                                                   " matches for servletPath  '" + servletPath);
                    WFilterDef def = (WFilterDef) filtersByName.get(fm.getFilterName());
                    if (def == null) {
                        LogUtil.logWarning(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_cannotFindFilterForServletPath",
                                 fm.getFilterName(), servletPath));
                        continue;
                    }
                    chain = new WFilterChain(def, this);
                    if (head == null)
                        head = chain;
                    if (tail != null)
                        tail.setNextChain(chain);
                    tail = chain;
                    pos++;
                }
            }
        }
        // match servlet name
        if (servletFilterMaps != null) {
            for (i = 0; i < servletFilterMaps.size(); i++) {
                WFilterMap fm = (WFilterMap) servletFilterMaps.get(i);
                if (fm.getServletName().equals(servletName)) {
                    if (LogUtil.enableTrace) LogUtil.TRACE(5, "Filter " + fm.getFilterName() +
                                                                   " matches for servlet  '" + servletName);
                    WFilterDef def = (WFilterDef) filtersByName.get(fm.getFilterName());
                    if (def == null) {
                        LogUtil.logWarning(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_cannotFindFilterForServletName",
                                 fm.getFilterName(), servletName));
                        continue;
                    }
                    chain = new WFilterChain(def, this);
                    if (head == null)
                        head = chain;
                    if (tail != null)
                        tail.setNextChain(chain);
                    tail = chain;
                    pos++;
                }
            }
        }
        if (LogUtil.enableTrace) LogUtil.TRACE(5, "Matched " + pos + " filters for uri = " +
                                                       reqUri +
                                                       " servletName = " + servletName);
        // Add the wrapper filter pointing to the servlet
        chain = new WFilterChain(this.appFilterDef, this);
        ((WrapperFilter) chain.getFilter()).setServlet(serv);
        if (head == null)
            head = chain;
        if (tail != null)
            tail.setNextChain(chain);
        tail = chain;
        pos++;
        return head;
    }

    private void releaseFilterChain(String uri, WFilterChain chain) {
        // The next link is read before destroy, so the walk does not depend on the link's state
        // after destruction.
        while (chain != null) {
            WFilterChain next =
                    chain.getNextChain();

            chain.destroy();
            chain = next;
        }
    }

    /**
     * match filters by path
     */
    private boolean matchFiltersURL(String urlPattern, String servletPath) {
        // The order of tests for mappings is:
        // 1. exact
        // 2. path prefix
        // 3. extension.

        if (LogUtil.enableTrace) LogUtil.TRACE(5, "  Matching filters for request path '" + servletPath +
                                                       "' against mapping " + urlPattern);
        // Matching works on the servlet path only, not the full request URI.
        if (servletPath == null) return false;
        if (urlPattern == null) return false;

        // test exact
        if (urlPattern.equals(servletPath)) return true;
        // test path prefix
        if (urlPattern.equals("/*")) return true;
        if (urlPattern.endsWith("/*")) {
            String test = servletPath;
            while (true) {
                if (urlPattern.equals(test + "/*")) return true;
                int sPos = test.lastIndexOf("/");
                if (sPos < 0) return false;
                test = test.substring(0, sPos);
            }
        }
        // Test extension
        if (urlPattern.startsWith("*.")) {
            // Extension test uses the text after the last dot only if that dot is in the last
            // segment; /x/y.jsp matches *.jsp, but /a.b/c has its dot before the last slash and
            // matches nothing.
            int slash = servletPath.lastIndexOf("/");
            int period = servletPath.lastIndexOf(".");
            if (slash >= 0 && period > slash) {
                if (urlPattern.equals("*." + servletPath.substring(period + 1)))
                    return true;
            }
        }
        // otherwise no match
        return false;
    }

    /**
     * Each container setting is looked up on the app node first and then under /vs/ in the virtual
     * server configuration; an app-level node replaces the VS node entirely, so its missing
     * attributes fall back to the defaults here, not to the VS values.
     */
    private void setupIWSWebAppElements() {
        // check for authentication database
        XmlNode nan = appConfig.findChildNode("auth-native");
        if (nan == null)
            nan = vs.getConfig().findConfig("/vs/auth-native");
        if (nan != null) {
            String adb = nan.getString("authdb",
                                       null);
            if (adb != null) {
                // A configured auth database is only used if the virtual server reports it valid;
                // otherwise it is logged and authDB stays null.
                if (vs.isUserDBValid(adb))
                    this.authDB = adb;
                else
                    LogUtil.logWarning(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_userDBinvalid", adb));
            }
        }

        // check for session cookie encoding
        XmlNode ce =
                appConfig.findChildNode("cookie-encoding");
        if (ce == null)
            ce = vs.getConfig().findConfig("/vs/cookie-encoding");
        if (ce != null)
            encodeCookies = ce.getBoolean("enable",
                                          true);

        // check for input-stream config directives
        XmlNode ie =
                appConfig.findChildNode("input-stream");
        if (ie == null)
            ie = vs.getConfig().findConfig("/vs/input-stream");
        if (ie != null) {
            this.inputStreamLengthCheck = ie.getBoolean("length-check",
                                                        true);
        }

        // check for parameter-encoding config directives
        XmlNode pe =
                appConfig.findChildNode("parameter-encoding");
        if (pe == null)
            pe = vs.getConfig().findConfig("/vs/parameter-encoding");
        if (pe != null) {
            this.paramEncoding = pe.getString("enc",
                                              DEF_PARAM_ENCODING);
            this.formHintField =
                    pe.getString("form-hint-field",
                                 DEF_FORM_HINT_FIELD);
        }

        // check for response cookie version
        XmlNode rc = appConfig.findChildNode("response-cookie");
        if (rc == null)
            rc = vs.getConfig().findConfig("/vs/response-cookie");
        if (rc != null) {
            this.responseCookieVersion =
                    rc.getInt("version",
                              0 /* uninitialized */);
        }

        // check for response buffers
        XmlNode rb = appConfig.findChildNode("response-buffer");
        if (rb == null)
            rb = vs.getConfig().findConfig("/vs/response-buffer");
        if (rb != null) {
            this.responseBufferSize =
                    rb.getInt("size",
                              this.responseBufferSize);
            this.responseFlushTimeout =
                    rb.getInt("flush-timeout",
                              this.responseFlushTimeout);
        }

        // check for role mapping
        XmlNode rm = appConfig.findChildNode("role-mapping");
        if (rm == null)
            rm = vs.getConfig().findConfig("/vs/role-mapping");
        if (rm != null) {
            String roleMap = rm.getString("map-to",
                                          null);
            // Values are compared without case; an unrecognised map-to value leaves the current
            // mapping, which starts as group mapping.
            if (roleMap != null) {
                if (roleMap.equalsIgnoreCase("user"))
                    this.roleMapping = ROLEMAP_USER;
                else if (roleMap.equalsIgnoreCase("group"))
                    this.roleMapping = ROLEMAP_GROUP;
                else if (roleMap.equalsIgnoreCase("role"))
                    this.roleMapping = ROLEMAP_ROLE;
            }
        }

        // check for session tracking mechanisms
        XmlNode st = appConfig.findChildNode("session-tracking");
        if (st == null)
            st = vs.getConfig().findConfig("/vs/session-tracking");
        if (st != null) {
            // deal with session tracking via cookie
            XmlNode sc = st.findChildNode("use-cookies");
            // Each tracking mode is only changed when its child element is present, so an empty
            // session-tracking node keeps both cookies and URL rewriting enabled.
            if (sc != null) {
                this.useSessionCookies =
                        st.getBoolean("use-cookies",
                                      this.useSessionCookies);
                if (LogUtil.enableTrace) LogUtil.TRACE(5, "use-cookies = " + this.useSessionCookies);
            }
            // deal with session tracking via URL rewriting
            sc = st.findChildNode("use-url-rewriting");
            if (sc != null) {
                this.useSessionUrlRewriting =
                        st.getBoolean("use-url-rewriting",
                                      this.useSessionUrlRewriting);
                if (LogUtil.enableTrace) LogUtil.TRACE(5, "use-url-rewriting = " + this.useSessionUrlRewriting);
            }
        }

        // check for session cookie attributes
        XmlNode sc = appConfig.findChildNode("session-cookie");
        if (sc == null)
            sc = vs.getConfig().findConfig("/vs/session-cookie");
        if (sc != null) {
            this.sessionCookieDomain = sc.getString("domain", null);
            this.sessionCookieIsSecure =
                    sc.getBoolean("is-secure",
                                  false);
            this.sessionCookiePath = sc.getString("path", null);
        }

        // now put in application defaults
        if (this.sessionCookiePath == null)
            this.sessionCookiePath = getContextPath();
    }

    boolean isDefaultApp() {
        return this.isDefaultApp;
    }

    public String getContextPath() {
        // The default app always reports an empty context path, as the servlet API requires for
        // the root context.
        if (this.isDefaultApp)
            return "";
        else
            return this.contextPath;
    }

    public String getRealPath() {
        return this.appDir;
    }

    public int getResponseCookieVersion() {
        return this.responseCookieVersion;
    }

    public int getResponseBufferSize() {
        return responseBufferSize;
    }

    public int getResponseFlushTimeout() {
        return responseFlushTimeout;
    }

    public String getServerName() {
        return this.vs.getVSId();
    }

    public VirtualServer getVS() {
        return this.vs;
    }

    public String getParameterEncoding() {
        return this.paramEncoding;
    }

    public String getFormEncodingHint() {
        return this.formHintField;
    }

    public int getSessionTimeout() {
        return this.snTimeout;
    }

    public boolean isSessionTrackingViaCookie() {
        return this.useSessionCookies;
    }

    public boolean isSessionTrackingViaURL() {
        return this.useSessionUrlRewriting;
    }

    public String getSessionCookieDomain() {
        return this.sessionCookieDomain;
    }

    public boolean getSessionCookieIsSecure() {
        return this.sessionCookieIsSecure;
    }

    public String getSessionCookiePath() {
        return this.sessionCookiePath;
    }

    public String getAuthDB() {
        return this.authDB;
    }

    public boolean shouldEncodeCookies() {
        return this.encodeCookies;
    }

    public boolean useFormLogin() {
        return this.requireFormLogin;
    }

    public int getRoleMapping() {
        return roleMapping;
    }

    public void incrementExceptionCount() {
        // Both counters synchronise on the static message resolver, so the lock is shared by every
        // application instance.
        synchronized (WebApplication._res) {
            this.exceptionCount++;
        }
    }

    public int getExceptionCount() {
        return this.exceptionCount;
    }

    public void incrementErrorCount() {
        synchronized (WebApplication._res) {
            this.errorCount++;
        }
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public NSServletConfig getServletConfig(String name) {
        // Returns the configuration of a defined servlet whether or not it has been loaded, or
        // null for an unknown name.
        WServletEntity entity = (WServletEntity)
                                this.servletsByName.get(name);
        if (entity != null)
            return entity.getServletConfig();
        return null;
    }

    /**
     * Only the loaded wrapper is removed and destroyed; the definition stays, so the next request
     * reloads the servlet through service.
     */
    public void destroyServlet(String name) {
        if (name == null)
            return;
        NSServletWrapper sw =
                (NSServletWrapper)
                this.servletInstances.remove(name);
        if (sw != null)
            sw.destroy();
    }

    /**
     * Checks the class loader at most once per reload interval; for example, with a 30000 ms
     * interval and the last check at t, calls before t+30000 return false. A detected change
     * returns true without moving the check time, so the next call checks again at once.
     */
    public boolean isModified() {
        long now = System.currentTimeMillis();
        if (this.servletLoader != null && !this.isTerminated) {
            if ((this.lastClassUpdateCheckTime + this.classReloadInterval > now))
                return false;
            if (this.servletLoader.isModified())
                return true;
            this.lastClassUpdateCheckTime = now;
        }
        else {
            // servlets stubbed out, we're down
            return true;
        }
        return false;
    }

    public XmlConfig getWebXmlConfig() {
        return this.webXmlConf;
    }

    public String getMimeType(String file) {
        if (file == null)
            return null;
        // MIME lookup is delegated to the virtual server using the context path joined to the file
        // name.
        return this.vs.getMimeType(this.contextPath + '/' + file);
    }

    public URL getResource(String path)
            throws MalformedURLException {
        // check for proper fully qualified path
        if (path == null || path.length() == 0 || path.charAt(0) != '/')
            throw new MalformedURLException(_res.getProp("servlet.WebApplication.msg_malformedURLException"));
        String rp = getRealPath(path);
        if (rp != null)
            return new URL("file", null, rp);
        return null;
    }

    public Set getResourcePaths(String path) {
        return new HashSet();
    }

    public InputStream getResourceAsStream(String path) {
        URL url = null;
        try {
            // Both a malformed path and an open failure end in null rather than an exception, as
            // the ServletContext contract for this method expects.
            if ((url = getResource(path)) != null)
                return url.openStream();
        }
        catch (MalformedURLException mue) {}
        catch (IOException ioe) {}
        return null;
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        // check for proper fully qualified path
        if (path != null && path.length() != 0 &&
                path.charAt(0) == '/') {
            // NOTE: No path validation performed here
            path = this.contextPath + path;
            return new NSRequestDispatcher(path, this);
        }
        throw new IllegalArgumentException(_res.getProp("servlet.WebApplication.msg_illegalArgumentException"));
    }

    public RequestDispatcher getNamedDispatcher(String name) {
        // Only servlets defined in the table can be named; unknown names yield null.
        WServletEntity se = (WServletEntity) servletsByName.get(name);
        if (se != null)
            return new WNamedDispatcher(runner, this, se);
        return null;
    }

    public String getRealPath(String path) {
        if (path == null || path.length() == 0) return null;
        // The implicit default app has no directory of its own, so its paths resolve through the
        // virtual server; other apps resolve under appDir and return null when the file does not
        // exist.
        if (this.isImplicitDefaultApp)
            return this.vs.getRealPath(path);
        String dpath = SlashUtil.resolveNativePath(this.appDir, path);
        File f = new File(dpath);
        if (f == null || !f.exists()) {
            if (LogUtil.enableTrace) LogUtil.TRACE(5, "getRealPath: the path " + dpath + " doesn't exist.");
            return null;
        }
        return dpath;
    }

    public ServletContext getContext(String path) {
        if (path == null)
            return null;
        // Looks up the app that owns the given path on the same virtual server, falling back to
        // the server's default context.
        WebApplication app = this.vs.getWebAppObject(path);
        if (app != null) {
            return app;
        }
        else {
            return this.vs.getDefaultContext();
        }
    }

    public String getServerInfo() {
        return this.runner.getNSServletServer().getServerInfo();
    }

    public String getInitParameter(String s) {
        return (String) this.initParams.get(s);
    }

    public Enumeration getInitParameterNames() {
        return Collections.enumeration(this.initParams.keySet());
    }

    public String getServletContextName() {
        return this.displayName;
    }

    public Object getAttribute(String name) {
        if (name == null) return null;
        // return the attribute
        return this.contextAttrs.get(name);
    }

    public Enumeration getAttributeNames() {
        return this.contextAttrs.keys();
    }

    public void setAttribute(String name, Object value) {
        // A null value acts as removal; otherwise the previous value from put decides between a
        // replaced and an added event.
        Object previous = null;
        if (name != null && value != null) {
            previous = this.contextAttrs.put(name, value);
            // Signal interested parties
            listeners.fireContextSetAttributeEvent(this, name, value, previous);
        }
        else if (name != null) {
            // a null value removes the attribute
            removeAttribute(name);
        }
    }

    public void removeAttribute(String name) {
        if (name == null) return;

        // remove the attribute
        Object value = this.contextAttrs.remove(name);
        // A removal event fires only when an attribute was actually present.
        if (value != null) {
            // Signal interested parties
            listeners.fireContextRemoveAttributeEvent(this, name, value);
        }
    }

    /**
     * Reports servlet API version 2.2 to applications.
     */
    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 2;
    }

    public void log(String msg) {
        LogUtil.logInfo(msg);
    }

    public void log(String s, Throwable e) {
        // The message and the formatted stack trace are written as two separate warnings under the
        // virtual server id.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        e.printStackTrace(pw);
        pw.close();

        LogUtil.logWarning(vs.getVSId(), s);
        LogUtil.logWarning(vs.getVSId(), sw.toString());
    }

    public void log(Exception e, String msg) {
        log(msg, e);
    }

    // Deprecated
    public Servlet getServlet(String name) {
        return null;
    }

    // Deprecated
    public Enumeration getServlets() {
        return (new Vector()).elements();
    }

    // Deprecated
    public Enumeration getServletNames() {
        return (new Vector()).elements();
    }

    public int getServletCount() {
        return this.servletCount;
    }

    /**
     * Unload the java classloader for this web app.
     * Destroys all the servlets, the servlet wrappers,
     * http session manager.
     */
    private void unloadClassLoader() {
        int count = 0;
        // Every loaded wrapper is destroyed under the table lock and the table is then dropped;
        // servletInstances stays null until init recreates it, which is why reload calls init
        // right after.
        synchronized (servletInstances) {
            NSServletWrapper w;
            for (Enumeration e = servletInstances.elements();
                    e.hasMoreElements();) {
                count++;
                w = (NSServletWrapper) e.nextElement();
                LogUtil.logInfo(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_destroyServlet") + w.getServletName());
                w.destroy();
            }
            servletInstances.clear();
        }
        servletInstances = null;
        servletCount = 0;
        initDone = false;
        LogUtil.logInfo(vs.getVSId(), _res.getProp("servlet.WebApplication.msg_destroyedServletInWebapp", count, contextPath));
        if (filtersByName != null) {
            for (Enumeration e = Collections.enumeration(filtersByName.values());
                    e.hasMoreElements();) {
                WFilterDef fd = (WFilterDef) e.nextElement();
                fd.destroy();
            }
        }

        // The shared session manager of the virtual server is left open because other applications
        // may still use it; a private manager is closed.
        if (this.sm != this.vs.getHttpSessionManager())
            this.sm.close();
        this.sm = null;

        // Classes are unloaded only after every servlet and filter created from them has been
        // destroyed.
        servletLoader.unloadAll();
        this.servletLoader = null;
        this.namingContext = null;
    }

    /**
     * Force a destroy of all the servlets; app code can implement the
     * Servlet::destroy() method to clean up.
     */
    void terminate() {
        // Runs at most once. The destruction event fires while the loader, attributes and naming
        // context still exist, then the naming context is released, everything is unloaded, and
        // references are cleared; afterwards isModified always reports true.
        if (this.isTerminated)
            return;

        // Signal context destruction
        listeners.fireContextDestructionEvent(this);

        this.isTerminated = true;
        WNamingSupport.releaseNamingContext(this);
        // cleanly unload classloader
        unloadClassLoader();

        this.parentClassLoader = null;
        this.runner = null;
        this.jspOutputDir = null;
        this.vs = null;
        this.contextPath = null;
        this.appDir = null;
        this.exceptionCount = 0;
        this.errorCount = 0;
    }

    public boolean isTerminated() {
        return this.isTerminated;
    }

    public XmlNode getAppConfig() {
        return this.appConfig;
    }

    public XmlNode getVSAppConfig() {
        return this.vsAppConf;
    }

    public Context getNamingContext() {
        return this.namingContext;
    }

    public String toString() {
        return new StringBuffer("web-app ").append(this.contextPath).toString();
    }

    // Encapsulation of application listeners and their state changes.
    class WAppListeners {
        /**
         * Class names are collected at setup time, and each init creates instances of them; the
         * four typed lists stay null when empty so the fire methods can return at once.
         */
        private ArrayList listenerDefs = null;
        private ArrayList ctxListeners = null;
        private ArrayList ctxAttributeListeners = null;
        private ArrayList sessionListeners = null;
        private ArrayList sessionAttributeListeners = null;

        public WAppListeners() {
        }
        public boolean hasSessionListeners() {
            return (sessionListeners != null);
        }

        public boolean hasSessionAttributeListeners() {
            return (sessionAttributeListeners != null);
        }

        private void _fireContextLifecycleEvent(ServletContext app, boolean creationEvent) {
            // fast fail if no listeners present
            ArrayList listener = ctxListeners;
            if (listener == null) return;

            // One event object is shared by every listener, in registration order.
            ServletContextEvent ace = new ServletContextEvent(app);
            int size = listener.size();
            if (creationEvent) {
                for (int i = 0; i < size; i++) {
                    ((ServletContextListener) listener.get(i)).contextInitialized(ace);
                }
            }
            else {
                for (int i = 0; i < size; i++) {
                    ((ServletContextListener) listener.get(i)).contextDestroyed(ace);
                }
            }
        }

        public void fireContextCreationEvent(ServletContext app) {
            _fireContextLifecycleEvent(app, true);
        }
        public void fireContextDestructionEvent(ServletContext app) {
            _fireContextLifecycleEvent(app, false);
        }

        public void fireContextSetAttributeEvent(ServletContext app, String name, Object value, Object previous) {
            // fast fail if no attribute listeners present
            ArrayList listener = ctxAttributeListeners;
            if (ctxAttributeListeners == null) return;

            // Empty 'previous' Hashtable value means attribute name was new
            boolean replacedAttr = (previous != null);

            ServletContextAttributeEvent ace =
                new ServletContextAttributeEvent(app, name, replacedAttr ? previous : value);
            int size = listener.size();
            if (replacedAttr) {
                for (int i = 0; i < size; i++) {
                    ((ServletContextAttributeListener) listener.get(i)).attributeReplaced(ace);
                }
            }
            else {
                for (int i = 0; i < size; i++) {
                    ((ServletContextAttributeListener) listener.get(i)).attributeAdded(ace);
                }
            }
        }

        public void fireContextRemoveAttributeEvent(ServletContext app, String name, Object value) {
            // fast fail if no attribute listeners present
            ArrayList listener = ctxAttributeListeners;
            if (listener == null) return;

            ServletContextAttributeEvent ace =
                new ServletContextAttributeEvent(app, name, value);
            int size = listener.size();
            for (int i = 0; i < size; i++) {
                ((ServletContextAttributeListener) listener.get(i)).attributeRemoved(ace);
            }
        }

        public final List getContextListeners() { return this.ctxListeners; }
        public final List getContextAttributeListeners() { return this.ctxAttributeListeners; }
        public final List getSessionListeners() { return this.sessionListeners; }
        public final List getSessionAttributeListeners() { return this.sessionAttributeListeners; }

        public void add(String listenerClass) {
            if (listenerDefs == null)
                listenerDefs = new ArrayList();
            listenerDefs.add(listenerClass);
        }
        /**
         * Instances are loaded through the app class loader, so init must run after
         * setupClassLoaderAndDependents. A class implementing several listener interfaces is
         * placed in each matching list, and a failure for one class is logged without stopping the
         * rest.
         */
        public void init() {
            if (listenerDefs == null)
                return;

            // Create all listeners and store by type
            ArrayList ctxList = null;
            ArrayList ctxAttrList = null;
            ArrayList sessList = null;
            ArrayList sessAttrList = null;

            Iterator it = listenerDefs.iterator();

            while (it.hasNext()) {
                String listenerClass = (String) it.next();

                try {
                    Object listener =
                        WebApplication.this.getClassLoader()
                            .loadClass(listenerClass, true).newInstance();

                    // Could implement multiple interfaces
                    boolean handled = false;
                    if (listener instanceof ServletContextListener) {
                        handled = true;
                        if (ctxList == null)
                            ctxList = new ArrayList();
                        ctxList.add(listener);
                    }
                    if (listener instanceof ServletContextAttributeListener) {
                        handled = true;
                        if (ctxAttrList == null)
                            ctxAttrList = new ArrayList();
                        ctxAttrList.add(listener);
                    }
                    if (listener instanceof HttpSessionListener) {
                        handled = true;
                        if (sessList == null)
                            sessList = new ArrayList();
                        sessList.add(listener);
                    }
                    if (listener instanceof HttpSessionAttributeListener) {
                        handled = true;
                        if (sessAttrList == null)
                            sessAttrList = new ArrayList();
                        sessAttrList.add(listener);
                    }
                    if (!handled)
                        LogUtil.logWarning(vs.getVSId(),
                                _res.getProp("servlet.WebApplication.msg_listenerClassDoesntImplementInterface") + " (" + listenerClass + ")");
                }
                catch (Exception e) {
                    // log etc, but keep trying
                    LogUtil.logWarning(vs.getVSId(),
                            _res.getProp("servlet.WebApplication.msg_exceptionWhileCreateListener")
                            + " (" + listenerClass + ")" +
                            " Exception: " + e.getMessage() +
                            " Stack trace :" + LogUtil.getStackTrace(e));
                }
            }

            // Install list(s) into dispatch tables
            this.ctxListeners = ctxList;
            this.ctxAttributeListeners = ctxAttrList;
            this.sessionListeners = sessList;
            this.sessionAttributeListeners = sessAttrList;


            // Hand the session listeners to the session manager
            IWSHttpSessionManager sessMan = WebApplication.this.getHttpSessionManager();
            if (sessMan != null &&  sessList != null)
                sessMan.setSessionListeners(sessList);
            if (sessMan != null &&  sessAttrList != null)
                sessMan.setSessionAttributeListeners(sessAttrList);
        }

    }
}
