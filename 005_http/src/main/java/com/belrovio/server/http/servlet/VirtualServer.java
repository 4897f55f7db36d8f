/*
 * Builds and manages one virtual server's web applications from its web-apps XML file. The
 * constructor parses the file, derives the update interval, sets up the class loaders and the
 * shared and form-login session managers, then one WebApplication per enabled web-app entry plus a
 * default root context, and finally calls CWebAppSupport.applyConfig; init must follow to
 * initialise the applications. Most other methods forward to CWebAppSupport with the cws value,
 * while checkWebApp and isModified drive reloading and close terminates the applications and drops
 * loaders and session managers.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SlashUtil;
import com.belrovio.server.http.util.XmlConfig;
import com.belrovio.server.http.util.XmlNode;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletException;

import org.xml.sax.SAXParseException;

public class VirtualServer {
	
	
    /**
     * Passed as first argument to every CWebAppSupport call made by this class.
     */
    private long cws;

    private String _vsID;

    private boolean _isDefaultVS;

    private String webAppsXml;

    private XmlConfig vsConfig;

    /**
     * Milliseconds between configuration checks, derived from the update-interval setting given in
     * seconds.
     */
    private long configUpdateInterval;
    
    private ClassLoader parentLoader;
    
    private NSServletLoader servletLoader;
    
    private IWSHttpSessionManager sm;
    
    private IWSHttpSessionManager smFormLogin;
    
    private File tempDir;
    
    public static final String SESSION_DATA_DIR    = "session-data-dir";

    public static final String SESSION_CONTEXT_NAME    = "session-context-name";

    /**
     * Public IDs of the three supported web-apps DTD versions; the constructor maps each one to
     * the matching resource path below before parsing.
     */
    public static final String IWS_WEBAPPS60_PUBLIC_DTD_ID =
        "-//Netscape Communications Corp.; Netscape//DTD Virtual Server Web Applications 6.0//EN";

    public static final String IWS_WEBAPPS61_PUBLIC_DTD_ID = 
        "-//Netscape Communications Corp.; Netscape//DTD Virtual Server Web Applications 6.1//EN";
    public static final String IWS_WEBAPPS62_PUBLIC_DTD_ID =
        "-//Netscape Communications Corp.; Netscape//DTD Virtual Server Web Applications 6.2//EN";

    public static final String IWS_WEBAPPS60_DTD_RESOURCE = "/com/belrovio/server/http/nes-webapps_6_0.dtd";
    
    public static final String IWS_WEBAPPS61_DTD_RESOURCE = "/com/belrovio/server/http/nes-webapps_6_1.dtd";
    public static final String IWS_WEBAPPS62_DTD_RESOURCE = "/com/belrovio/server/http/nes-webapps_6_2.dtd";

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    	    	
    	
	/**
	 * Maps normalized web-app URI to WebApplication, with the root app under the empty string;
	 * also the lock for isModified and close.
	 */
	HashMap webApps;
	private int appCount = 0;
	WServletContext defaultContext;
	private boolean hasDefaultApp = false;
	private NSServletRunner runner;
	/**
	 * Set once by close so later calls return at once.
	 */
	private boolean isClosed;
    	
    	
    	/**
    	 * Creates a VirtualServer environment from its web applications config.
    	 */
    	private VirtualServer(NSServletRunner runner, String webAppsXml, long cws) throws ServletException {
    		this.cws = cws;
    		this.webAppsXml = webAppsXml;
    		this.runner = runner;
    		_vsID = CWebAppSupport.getVSId(cws);
    		_isDefaultVS = CWebAppSupport.isDefaultVS(cws);
    		
    		HashMap dtdMap = new HashMap();
    		
            /**
             * Associate IDs for entities (DTDs) used by each version
             * of the web applications configuration file.
             */            
        	dtdMap.put(IWS_WEBAPPS60_PUBLIC_DTD_ID, IWS_WEBAPPS60_DTD_RESOURCE);
        	dtdMap.put(IWS_WEBAPPS61_PUBLIC_DTD_ID, IWS_WEBAPPS61_DTD_RESOURCE);
        	dtdMap.put(IWS_WEBAPPS62_PUBLIC_DTD_ID, IWS_WEBAPPS62_DTD_RESOURCE);
        	
        	// The error handler is fetched per virtual server ID, checked after parsing so
        	// reported errors fail construction, and reset in the finally block whether or not
        	// parsing succeeded.
        	WSAXErrorHandler errorHandler=WSAXErrorHandler.getErrorHandler(_vsID);
            
			try {
				vsConfig = new XmlConfig(webAppsXml, dtdMap);
				vsConfig.parseConfig(errorHandler);
				errorHandler.checkParserErrors();
			} catch (Exception e) {     
	            // Any parse failure is logged with the file name and wrapped, which makes
	            // createVirtualServer return null.
	            LogUtil.logFailure(_vsID, _res.getProp("servlet.VirtualServer.msg_errorParsingWebApps", webAppsXml, e.getMessage()));
				throw new ServletException(e);
			} finally {
				errorHandler.reset();        
			}
			
			// Example: the default of 3600 seconds gives 3,600,000 ms.
			configUpdateInterval = vsConfig.getInt("/vs/config/update-interval", 3600) * 1000;
			
			setupClassLoaders();
			
			setupSessionManager();
			
			setupFormLoginSessionManager();
			
			webApps = new HashMap();
			
			String docRoot = CWebAppSupport.getDocRoot(cws);
			
			// A null document root aborts construction; web-app directories default to paths under
			// it.
			if (docRoot == null) {
	            LogUtil.logFailure(_vsID, _res.getProp("servlet.VirtualServer.msg_errorNoDocRoot"));
				throw new ServletException(_res.getProp("servlet.VirtualServer.msg_noDocRoot"));
			}
			
			String strTempDir = vsConfig.getString("/vs/tempdir/dir", null);
			if (strTempDir != null) {
				tempDir = new File(strTempDir);
			}
			
			
			
	    	/**
	    	 * Setup each web application, record the fact
	    	 * that at least 1 webapp had been setup
	    	 */
	    	Iterator it = vsConfig.findConfig("vs").iterate("web-app");
	
	    	// A web-app entry without uri, with a missing directory, or rejected by CWebAppSupport
	    	// throws out of this loop and fails the whole virtual server, whereas a failure inside
	    	// WebApplication.setup only skips that entry.
	    	while(it.hasNext()) {
	    		XmlNode config = (XmlNode) it.next();
	    		setupWebApp(config, docRoot);      
	    	}

			
    	    // When no entry used a root URI, the default VS first reuses the runner's existing "/"
    	    // context; otherwise a made-up web-app node with uri "/" is set up as a default
    	    // context, which is not registered with CWebAppSupport. If that setup fails,
    	    // defaultContext stays null.
    	    if (!hasDefaultApp) {
    	    	if (_isDefaultVS) {
    	    		defaultContext = runner.findContext("/");
    	    	}
    	    	
    	        if (defaultContext == null) {
    	            XmlNode config2 = new XmlNode();
    	            config2.addChild(new XmlNode(null, "uri", "/", "<default>", 0));
    	            defaultContext = setupWebApp(config2, docRoot, true); 
    	        }              
    	    }
    		CWebAppSupport.applyConfig(cws);
    		
    	}
    	
    	/**
    	 * Returns null instead of throwing when construction fails; the cause has already been
    	 * logged by the constructor or setupWebApp.
    	 */
    	public static VirtualServer createVirtualServer(NSServletRunner runner, String webAppsXml, long cws) {
    		
    		VirtualServer vs = null;
			try {
				vs = new VirtualServer(runner, webAppsXml, cws);
			} catch (ServletException e) {
	            LogUtil.logFailure(CWebAppSupport.getVSId(cws), _res.getProp("servlet.VirtualServer.msg_cannotCreateWebappVSEnv"));
				return null;
			}
    		return vs;
    	}
    	
    	/**
    	 * Initialises each stored WebApplication in HashMap order, which is unspecified; apps
    	 * whose setup failed were never stored and are skipped.
    	 */
    	void init() {
    		WebApplication wa;
    		Iterator it = webApps.values().iterator();
	        
    		while(it.hasNext()) {
    			wa = (WebApplication) it.next();
    			wa.init();
    		}     
    		
    	}
    	
    	
    	public NSServletRunner getServletRunner() {
    		return runner;
    	}
    	
		private void setupClassLoaders()  {
			
	        // Falls back to the loader of this class when the thread has no context loader.
	        parentLoader = Thread.currentThread().getContextClassLoader();
	        if (parentLoader == null) {
	        	parentLoader = this.getClass().getClassLoader(); 
	        }

	        XmlNode cl = vsConfig.findConfig("/vs/class-loader");
	        if (cl != null) {
	        	// A servlet loader exists only if the config has a class-loader node;
	        	// getClassLoader otherwise returns the parent loader.
	        	servletLoader = WebAppConfig.createServletLoader(cl, null, null, parentLoader);
	        }

		}
    	
    	public ClassLoader getParentLoader() {
    		return parentLoader;
    	}
    	
    	public ClassLoader getClassLoader() {
    		return servletLoader == null ? parentLoader : servletLoader;
    	}
    	
    	public NSServletLoader getServletLoader() {
    		return servletLoader;
    	}
    	
    	public File getTempDir() {
    		return tempDir;
    	}
		
    	private void setupSessionManager() {
    		XmlNode smConfig = vsConfig.findConfig("/vs/session-manager");
    		if (smConfig != null) {
    			sm = createSessionManager(smConfig);
    		}
    	}


		private IWSHttpSessionManager createSessionManager(XmlNode smConfig) {
			// When no session-data-dir is configured, the server-wide session data directory is
			// resolved with the virtual server ID through SlashUtil.resolveNativePath; that
			// directory and the ID, as context name, are handed to
			// WebAppConfig.createSessionManager.
			String sessionDataDir = smConfig.getString(SESSION_DATA_DIR, null);
			if (sessionDataDir == null) {
				sessionDataDir = SlashUtil.resolveNativePath(runner.getServletServer().getSessionDataDir(), _vsID);
			}
			Properties smProperties = new Properties();
			smProperties.put(SESSION_DATA_DIR, sessionDataDir);
			smProperties.put(VirtualServer.SESSION_CONTEXT_NAME, _vsID);
			
			return WebAppConfig.createSessionManager(runner, smConfig, smProperties);			
		}
		
		public IWSHttpSessionManager getHttpSessionManager() {
			return sm;
		}
		
		
		private void setupFormLoginSessionManager() {
			
			// Returns early if the manager already exists, so a second call creates nothing.
			if (smFormLogin != null) return;
			
			XmlNode flSession = vsConfig.findConfig("/vs/form-login-session");
			if (flSession != null) {				
				XmlNode smConfig = flSession.findChildNode("session-manager");
				// Without a nested session-manager node an empty node is used, so the manager gets
				// only the derived data directory and context name; it is then flagged to handle
				// form-login sessions.
				if (smConfig == null) {
					smConfig = new XmlNode();
				}				
				smFormLogin = createSessionManager(smConfig);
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
    	private WebApplication setupWebApp(XmlNode config, String docRoot, boolean isDefaultContext) throws ServletException {
    		XmlNode fileLoader = null;    		
    		
    		// Disabled entries return null and are neither registered nor stored.
    		if (!config.getBoolean("enable", true)) { 
    			return null;
    		}
    		
    		String uri = config.getString("uri", null);   
    		
    		if (uri == null) {
    			LogUtil.logFailure(_vsID, _res.getProp("servlet.VirtualServer.msg_uriAttrRequired",  config.getXmlFile(), Integer.valueOf(config.getLineNo())));
    			throw new ServletException(_res.getProp("servlet.VirtualServer.msg_uriRequired"));
    		}
    		
    		String dir = config.getString("dir", null);       		     		
    		boolean isRootUri = false;		
    		
    		// Root uri forms ("", "/", "/*") make this the default web application
    		if (uri.equals("") || uri.equals("/") || uri.equals("/*")) {    			
    			isRootUri = true;
    			uri = "";
    		} 		
    		
    		String u = SlashUtil.normalizeUriValue(uri);
    		if (u == null) 
    			u = "";    		

    		WebApplication app = (WebApplication) webApps.get(u);
    		// A duplicate URI keeps the first application, logs a warning and returns that
    		// existing instance.
    		if (app != null) {  
    			LogUtil.logWarning(_vsID, _res.getProp("servlet.VirtualServer.msg_webAppAlreadyPresent", u, Integer.valueOf(config.getLineNo()), config.getXmlFile()));
    			return app;
    		}
    		
    		if (dir == null) {
    			// no dir specified, resolve to doc root and normalized uri value			
    			dir = SlashUtil.resolveNativePath(docRoot, u);			
    		}
    		
    		// Without a dir attribute the app directory is docRoot joined with the normalized URI;
    		// it must exist or the whole virtual server fails.
    		if (!(new File(dir)).exists()) {
    			LogUtil.logFailure(_vsID, _res.getProp("servlet.VirtualServer.msg_webAppDirNotFound", dir));
    			throw new ServletException(_res.getProp("servlet.VirtualServer.msg_dirNotFound"));
    		} 
    		
			app = new WebApplication(runner, this, u, dir);
    		// Default contexts stay out of CWebAppSupport, so removal on failure is skipped for
    		// them too.
    		if (!isDefaultContext) {
	    		if (!CWebAppSupport.addWebAppObject(cws, u, dir, app)) {
	    			LogUtil.logFailure(_vsID, _res.getProp("servlet.VirtualServer.msg_cannotCreateWebApp", u, dir, null));
	    			throw new ServletException(_res.getProp("servlet.VirtualServer.msg_cannotCreateApp"));
	    		}
    		}
    		
    		// The app is stored, and becomes the default context, only after setup succeeds; a
    		// ServletException undoes the CWebAppSupport registration, is logged, and makes this
    		// method return null instead of throwing.
    		try {
    			app.setup(config, isDefaultContext);
				webApps.put(u, app);
				if (isRootUri) {
					defaultContext = app;
					hasDefaultApp = true;
				}
				appCount++;
				
    		} catch (ServletException se) {
        			if (!isDefaultContext) {
        				CWebAppSupport.removeWebAppObject(cws, u);
        			}
        			app = null;

					Throwable rootCause = se.getRootCause();
					if (rootCause == null) rootCause = se;
				
					String sst = "";
					
					// Suppress the stack trace if it's a parse error, otherwise print with it
					if (!(rootCause instanceof SAXParseException)) {
						sst=LogUtil.getStackTrace(rootCause);
					}

	    			LogUtil.logFailure(_vsID, _res.getProp("servlet.VirtualServer.msg_cannotCreateWebApp", u, dir, sst));
    		}
    		return app;
    	}
    	
    	private WebApplication setupWebApp(XmlNode config, String docRoot) throws ServletException {
    		return setupWebApp(config, docRoot, false);
    	}

    	
    	
    	/**
    	 * Returns the current config currently loaded to a VirtualServer context 
    	 */
    	
    	public XmlConfig getConfig() {
    		return this.vsConfig;
    	}
    	
    	
    	/**
    	 * Returns the current VS ID currently loaded to a VirtualServer 
    	 */
    	public String getVSId() {
    		return _vsID;
    	}
    	

    	public WServletContext getDefaultContext() {
    		return defaultContext;
    	}

    	/**
    	 * These methods forward to CWebAppSupport, adding the cws value as first argument.
    	 */
    	public void addServletMap(String appName, String urlPattern, String servletName) {
    		CWebAppSupport.addServletMap(cws, appName, urlPattern, servletName);
    	}
    	
    	public void addMimeMap(String appName, String extensions, String contType) {
    		CWebAppSupport.addMimeMap(cws, appName, extensions, contType);
    	}

    	public void addErrorPage(String uri, int errorcode, String pfile) {
    		CWebAppSupport.addErrorPage(cws, uri, errorcode, pfile);
    	}

    	public void addIndexFileList(String uri, String flist) {
    		CWebAppSupport.addIndexFileList(cws, uri, flist);
    	}
    	
    	public boolean isUserDBValid(String userDB) {
    		return CWebAppSupport.isUserDBValid(cws, userDB);
    	}
    	
    	public void configWebAppAuthentication(String uri, String authType, String realmName, String userDBName) {
    		CWebAppSupport.configWebAppAuthentication(cws, uri, authType, realmName, userDBName);
    	}
    	
    	public void configWebAppAcl(String appName, String path, String methods, String guarantee, String acls, String uids, String groups) {
    		CWebAppSupport.configWebAppAcl(cws, appName, path, methods, guarantee, acls, uids, groups);
    	}
    	
    	public boolean Authenticate(String user, String password, String authDB) {
    		return CWebAppSupport.Authenticate(cws, user, password, authDB);
    	}
    	
    	public String getMimeType(String targetFile) {
    		return CWebAppSupport.getMimeType(cws, targetFile);
    	}
    	
    	public String getRealPath(String uri) {
    		return CWebAppSupport.translateUri(cws, uri);
    	}
    	
    	public WebApplication getWebAppObject(String uri) {
    		return (WebApplication) CWebAppSupport.getJWebAppObject(cws, uri);
    	}
    	
    	
    	/**
    	 * Returns the whether the VS currently loaded to a VirtualServer 
    	 * is a default VS
    	 */
    	
    	public boolean isDefaultVS() {
    			return _isDefaultVS;
    	}
    	
    	public long getConfigUpdateInterval() {
    		return this.configUpdateInterval;
    	}
    	
    	/**
    	 * Reloads a modified app under its own lock, rechecking isModified inside so concurrent
    	 * callers reload it once; returns null if the reload throws, otherwise the app passed in.
    	 */
    	public WebApplication checkWebApp(WebApplication webApp, String uri) {
    		WebApplication app = webApp;
    		
    		if (app != null && app.isModified()) {
    			synchronized(app) {
    				if (app != null && app.isModified()) {
    					try {
    						app.reload();
    					} catch (ServletException e) {
    						app = null;
    						return null;
    					}
    				}
    			}
    		}
    		return app;
    	}
    	
    	/**
    	 * True if the web-apps XML changed or any stored app has a web.xml config that changed;
    	 * the loop stops at the first change.
    	 */
    	public boolean isModified() {
    		if (vsConfig.isModified()) {
    			return true;
    		}
    		
    		synchronized(webApps) {
        		Iterator it = webApps.values().iterator();
            	WebApplication app;
            	boolean rc = false;
            	
            	while(it.hasNext()) {
            		app = (WebApplication) it.next();
            		if (app.getWebXmlConfig() != null && app.getWebXmlConfig().isModified()) {
            			rc = true;
            			break;
            		}
            	}
            	return rc;
    		}
    	}
    	
    	/**
    	 * Only the first call terminates the apps, since isClosed is checked and set under the
    	 * webApps lock. The map is not emptied; loaders, session managers, the default context and
    	 * the runner are then released outside the lock, each session manager being closed before
    	 * it is dropped.
    	 */
    	public void close() {
    		synchronized(webApps) {
    			
    			if (isClosed) return;
    			
    			LogUtil.logInfo(_vsID, _res.getProp("servlet.VirtualServer.msg_closingWebapp"));
    			isClosed = true;
    			Iterator it = webApps.values().iterator();
    			while(it.hasNext()) {
    				WebApplication app = (WebApplication) it.next();
    				app.terminate();
    				appCount--;
    			}
    			
    			
    		}
    		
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
