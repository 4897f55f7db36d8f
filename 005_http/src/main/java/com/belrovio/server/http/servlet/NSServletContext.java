package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * provider of support for servlets
 */
public class NSServletContext extends WServletContext {
    
    /**
     * One context serves every servlet of the runner, which is why getContext returns this.
     */
    private NSServletRunner _runner;
    private Hashtable _attrs = null;
    private String _docRoot = null;
    private IWSHttpSessionManager _sessionMgr = null;
    private String _name;
    private IContextProperties _ce;
    private Properties _initArgs;
    private NSServletLoader _classLoader = null;
    private static ResUtil _res = ResUtil.getDefaultResUtil();
    
    
    /**
     * constructor
     * @param name the name used to identify the context
     * @param runner the servlet runner to go through
     * @param sessionMgr the http session manager used by the object
     * @param ce context entity
     */
    public NSServletContext(String name, NSServletRunner runner, IWSHttpSessionManager sessionMgr,
    IContextProperties ce) {
        _name = name;
        _runner = runner;
        _sessionMgr = sessionMgr;
        _ce = ce;
        // ce must not be null, since the constructor uses it. Missing init args become an empty
        // Properties.
        _initArgs = ce.getInitArgs() != null ? ce.getInitArgs() : new Properties();
        _attrs = new Hashtable();
        // ce.getTempDir() must not be null, since File rejects a null path.
        _attrs.put("javax.servlet.context.tempdir", new File(ce.getTempDir()));
    }
    
    /**
     * get the object bound to the attribute via the key.
     * @param key the attribute name
     * @return the object
     */
    public Object getAttribute(String key) {
        // A null key returns null instead of reaching Hashtable, which rejects null keys.
        if (key == null)
            return null;
        return _attrs.get(key);
    }
    
    /**
     * enumerate the names of attributes
     * @return each attribute name
     */
    public Enumeration getAttributeNames() {
        return _attrs.keys();
    }
    
    /**
     * get the ServletContext from another servlet
     * @param path URL path
     * @return  this context if a servlet is mapped to the path or one of its parent paths
     */
    public ServletContext getContext(String path) {
        // Walks up the path until some prefix maps to a servlet. For example, "/a/b/c" tries
        // "/a/b/c", then "/a/b", then "/a". "/" alone is never tried, and a null or empty path
        // gives null.
        String ctx = path;
        while (ctx != null && ctx.length() > 0) {
            if (_runner.getServletByScriptName(ctx, _ce.getHost(), _ce.getIPAddress()) != null)
                return  this;
            int end = ctx.lastIndexOf('/');
            if (end <= 0)
                break;
            ctx = ctx.substring(0, end);
        }
        return null;
    }
    
    /**
     * get the major version.
     * @returns the integer of major version
     */
    public int getMajorVersion() {
        // Together with getMinorVersion this reports API version 2.1.
        return  2;
    }
    
    /**
     * get the minor version.
     * @returns the integer of minor version
     */
    public int getMinorVersion() {
        return  1;
    }
    
    /**
     * get the MIME type according to mime.type
     * @param filename the name of file
     * @return the mime type, null if no match
     */
    public String getMimeType(String filename) {
        return  _runner.getNSServletServer().getMimeType(filename);
    }
    
    /**
     * Translate a virtual path to real file path
     * @param path the virtual path, e.g. /abc/foo.html
     * @return the translated path, e.g. c:/htdoc/abc/foo.html
     */
    public String getRealPath(String path) {
        if (path == null)
            return  null;
        // An empty path means the base URI. A relative path is joined to the base URI by plain
        // concatenation, with no separator added.
        if (path.length() == 0)
            path = _ce.getBaseURI();
        else if (path.charAt(0) != '/')
            path = _ce.getBaseURI() + path;
        return  _runner.getNSServletServer().getRealPath(path);
    }
    
    /**
     * get a URL to a resource.
     * @param path the full path to resource
     * @return the URL, null if the path has no real path
     * @exception MalformedURLException when the path does not start with "/".
     */
    public URL getResource(String path)
    throws MalformedURLException {
        // Only absolute paths are accepted. Null and empty paths are refused the same way.
        if (path == null || path.length() == 0 || path.charAt(0) != '/')
            throw  new MalformedURLException(_res.getProp(
                "servlet.NSServletContext.msg_malformedURLException"));
        String file = getRealPath(path);
        if (file != null)
            return  new URL("file", null, file);
        else
            return  null;
    }
    
    public Set getResourcePaths(String path) {
        // Always an empty set, whatever the path.
        return  new HashSet();
    }
    
    /**
     * return an InputStream to resource path.
     * @param path  the location of the resource, relative to the context.
     * @return the InputStream to read from.  Null if the resource can't be read.
     */
    public InputStream getResourceAsStream(String path) {
        // Every failure, whether a bad path, no real path or an unreadable file, yields null
        // rather than an exception.
        InputStream ret = null;
        URL url = null;
        try {
            url = getResource(path);
        } catch (MalformedURLException mue) {
            return  null;
        }
        if (url != null) {
            try {
                return  url.openStream();
            } catch (IOException ie) {
                ret = null;
            }
        }
        return  ret;
    }
    
    /**
     * return a RequestDispatcher for the resource at the given path.
     * @param path  the path, starting at the root of this servlet context,
     * to act as the RequestDispatcher's servlet path.
     * @return  the RequestDispatcher for the resource
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        // Unlike getResource, a bad path here throws IllegalArgumentException.
        if (path == null || path.length() == 0 || path.charAt(0) != '/') {
            throw  new IllegalArgumentException(_res.getProp(
                "servlet.NSServletContext.msg_illegalArgumentException"));
        }
        return  new NSRequestDispatcher(path, this);
    }
    
    /**
     * return information about this server.
     */
    public String getServerInfo() {
        return  _runner.getNSServletServer().getServerInfo();
    }
    
    /**
     * log
     * Writes the specified message to a servlet log file, usually an event log.
     */
    public void log(String msg) {
        LogUtil.logInfo(msg);
    }
    
    /**
     * Writes the specified message and a String serialization of the
     * given exception and logs it to a servlet log file
     */
    public void log(String msg, Throwable th) {
        // th must not be null. The message and the stack trace are logged as two separate info
        // entries.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        pw.close();
        LogUtil.logInfo(msg);
        LogUtil.logInfo(sw.toString());
    }
    
    /**
     * log
     * Writes an exception in a servlet log file.
     * @param  e  an exception
     * @param  msg a message
     */
    public void log(Exception e, String msg) {
        log(msg, e);
    }
    
    /**
     * set an attribute.
     * @param key name of the attribute
     * @param o   value of the object
     */
    public void setAttribute(String key, Object o) {
        // A null key is ignored. A null value still reaches Hashtable.put, which rejects it.
        if (key != null)
            _attrs.put(key, o);
    }
    
    /**
     * remove an attribute
     * @param key the name of attribute
     */
    public void removeAttribute(String key) {
        if (key != null)
            _attrs.remove(key);
    }
    
    /**
     * getServlets.
     * @return  always an empty enumeration
     */
    public Enumeration getServlets() {
        return  (new Vector()).elements();
    }
    
    /**
     * getServletNames.
     * @return always an empty enumeration
     */
    public Enumeration getServletNames() {
        return  (new Vector()).elements();
    }
    
    /**
     * getServlet
     * @param name name of the servlet
     * @return always null
     */
    public Servlet getServlet(String name)
    throws ServletException {
        return  null;
    }
    
    /**
     * get a named dispatcher.
     * @param name  name of the requested servlet
     * @return the dispatcher, null if the name is unknown
     */
    public RequestDispatcher getNamedDispatcher(String name) {
        // The runner maps the servlet name to a URI, and the dispatcher is built on that URI.
        String uri = _runner.getURIByName(name);
        if (uri != null)
            return  new NSRequestDispatcher(uri, this);
        else
            return  null;
    }
    
    /**
     * get an (servlet context) initial file parameter.
     * @param key key of the parameter
     */
    public String getInitParameter(String key) {
        // Reads only the context's init args. NSServletConfig.getInitParameter is the one that
        // falls back to here.
        return  (String) _initArgs.get(key);
    }

    public Enumeration getInitParameterNames() {
        return  _initArgs.keys();
    }
    
    void setDocRoot(String docRoot) {
        _docRoot = docRoot;
    }
    
    String getDocRoot() {
        return  _docRoot;
    }
    
    public IWSHttpSessionManager getHttpSessionManager() {
        return  _sessionMgr;
    }
    
    IContextProperties getContextProperties() {
        return  _ce;
    }
    
    /**
     * The context is always at the root.
     */
    public String getContextPath() {
        return  "";
    }
    
    /**
     * This is the doc root from setDocRoot, and null until that is called.
     */
    public String getRealPath() {
        return  getDocRoot();
    }
    
    public int getResponseCookieVersion() {
        return  _ce.getRespondCookieVersion();
    }
    
    public int getResponseBufferSize() {
        return  _ce.getBufferSize();
    }
    
    public int getResponseFlushTimeout() {
        return  _ce.getOutputStreamFlushTimer();
    }
    
    public String getServerName() {
        return  _ce.getServerName();
    }
    
    public String getFormEncodingHint() {
        return  _ce.getFormEncodingHint();
    }
    
    public String getParameterEncoding() {
        return  _ce.getParameterEncoding();
    }
    
    public String getSessionCookieName() {
        return  _ce.getSessionCookie();
    }
    
    public boolean getSessionExpireOnClose() {
        return  _ce.getSessionExpireOnClose();
    }
    
    public String getAuthDB() {
        return  _ce.getAuthDB();
    }
    
    public boolean shouldEncodeCookies() {
        return  _ce.isCookieEncoding();
    }
    
    NSServletRunner getRunner() {
        return  _runner;
    }
    
    String getName() {
        return  _name;
    }
    
    void setClassLoader(NSServletLoader classLoader) {
        _classLoader = classLoader;
    }
    
    NSServletLoader getClassLoader() {
        return  _classLoader;
    }
    
    /**
     * Returns the {@link NSServletConfig} for this Context and name.
     */
    public NSServletConfig getServletConfig(String name) {
        return  _runner.getServletConfig(name);
    }
    
    /**
     * Does nothing.
     */
    public void destroyServlet(String name) {
    }
    
    public String toString() {
        return  "<-context>";
    }
    
    public String getServletContextName() {
        return  _name;
    }
}
