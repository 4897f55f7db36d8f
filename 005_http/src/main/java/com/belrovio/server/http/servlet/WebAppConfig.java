package com.belrovio.server.http.servlet;

import com.belrovio.server.http.session.IWSHttpSessionManager;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SlashUtil;
import com.belrovio.server.http.util.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * this is the deployment descriptor parsing utility class
 *
 */
public class WebAppConfig {

    /**
     * Hash table mapping web application and virtual server elements
     */
    public static HashMap commonAppElements, webAppElements, vsAppElements;

    /**
     * Single instance of resource utility class.
     */
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    static {
	// Both sets start from the same five common elements; virtual server configs add "javac" and
	// web applications add "icon". Each set is its own map, so a later put into one does not
	// change the others.
	commonAppElements = new HashMap();
	commonAppElements.put("auth-native", "auth-native");
	commonAppElements.put("auth-manager", "auth-manager");
	commonAppElements.put("class-loader", "class-loader");
	commonAppElements.put("directory-index", "directory-index");
	commonAppElements.put("include-transparency", "include-transparency");
	vsAppElements = (HashMap) commonAppElements.clone();
	vsAppElements.put("javac", "javac");
	webAppElements = (HashMap) commonAppElements.clone();
	webAppElements.put("icon", "icon");
    }

    /**
     * Hides the defaut constructor
     */
    private WebAppConfig() { }

    /**
     * Builds an exception for a configuration error found during the
     * xml file parsing.
     */
    public static ServletException configException(XmlNode node, String e) {
	// Message format is file:line:text, for example "web.xml:12:bad value".
	return new ServletException(node.getXmlFile() + ":" +
		node.getLineNo() + ":" + e);
    }

    /**
     * Builds an exception for a configuration error found during the
     * xml file parsing, with the given cause.
     */
    public static ServletException configException(XmlNode node, String e,
						   Exception ex) {
	return new ServletException(node.getXmlFile() + ":" +
	    node.getLineNo() + ":" + e, ex);
    }

    /**
     * Called to validate the xml file tags.
     */
    public static void validateXmlTags(XmlNode node, String vsId) 
	throws ServletException 
    {
        // Children are checked against webAppElements only when vsId is "web-app"; for any other
        // vsId nothing is rejected.
        Iterator it = node.iterate();
	XmlNode nd;
	while (it.hasNext()) {
	    nd = (XmlNode) it.next();
	    if (vsId.equals("web-app") &&
		(webAppElements.get(nd.getName())) == null)
		throw configException(nd, "`" + nd.getName() + "':" + 
		    _res.getProp("servlet.WebAppConfig.msg_unknownElement"));
        }
    }

    /**
     * Called to assign user specified parameters to the servlet.
     * The specified parameters are defined in the xml file as within 
     * <init-param> tags.
     */
    public static void setParams(XmlNode node, HashMap params) {
        // A param-name pairs only with the child directly after it. If that child is not a
        // param-value, it is consumed and both are dropped. A param-name with a null value is
        // skipped without consuming the next child. Any other named child is stored under its own
        // name. A null value is stored as "", and a repeated key replaces the earlier value.
        Iterator it = node.iterate();
	XmlNode n;
	String key, value;
	boolean found = false;
	while (it.hasNext()) {
	    n = (XmlNode) it.next();
	    if (n.getName().equals("param-name")) {
	        key = n.getValue();
	        if (key != null && it.hasNext()) {
		    n = (XmlNode) it.next();
		    if (n.getName().equals("param-value")) {
			value = n.getValue();
			if (value == null)
			    value = "";
			if (LogUtil.enableTrace) {
			    LogUtil.TRACE(5,
			      "WebAppConfig:setParams " + key + ":" + value);
			}
			found = true;
			params.put(key, value);
		    }
		}
	    } else if (n.getName().equals("param-value")) { 
		// a param-value without a preceding param-name is ignored
	    } else if (n.getName() != null) {
		value = n.getValue();
		if (value == null)
		    value = "";
		if (LogUtil.enableTrace) {
		    LogUtil.TRACE(5,
		       "WebAppConfig:setParams " + n.getName() + ":" + 
		       n.getValue());
		}
		found = true;
		params.put(n.getName(), value);
	    }
        }
	// The warning is also logged for an element with no children at all.
	if (! found) {
	    LogUtil.logWarning(node.getXmlFile() + ":" + node.getLineNo() + 
	       " Incorrectly formatted " + node.getName() + " element (param-name or param-value may be missing)");
	}
    }

    /**
     * Called to assign user specified parameters to the servlet.
     * The specified parameters are defined in the xml file as within 
     * <init-param> tags. The parameters are stored in a Properties object.
     */
    public static void setParams(XmlNode node, Properties params) {
        // Same pairing rules as the HashMap version. Properties rejects null values, and the ""
        // default keeps them out.
        Iterator it = node.iterate();
	XmlNode n;
	String key, value;
	boolean found = false;
	while (it.hasNext()) {
	    n = (XmlNode) it.next();
	    if (n.getName().equals("param-name")) {
	        key = n.getValue();
	        if (key != null && it.hasNext()) {
		    n = (XmlNode) it.next();
		    if (n.getName().equals("param-value")) {
			value = n.getValue();
			if (value == null)
			    value = "";
			if (LogUtil.enableTrace) {
			    LogUtil.TRACE(5,
			      "WebAppConfig:setParams " + key + ":" + value);
			}
			found = true;
			params.put(key, value);
		    }
		}
	    } else if (n.getName().equals("param-value")) { 
		// a param-value without a preceding param-name is ignored
	    } else if (n.getName() != null) {
		value = n.getValue();
		if (value == null)
		    value = "";
		if (LogUtil.enableTrace) {
		    LogUtil.TRACE(5,
		       "WebAppConfig:setParams " + n.getName() + ":" + 
		       n.getValue());
		}
		found = true;
		params.put(n.getName(), value);
	    }
        }
	if (! found) {
	    LogUtil.logWarning(node.getXmlFile() + ":" + node.getLineNo() + 
	       " Incorrectly formatted " + node.getName() + " element (param-name or param-value may be missing)");
	}
    }

    /**
     * Called to create a session manager from the xml file.
     */
    public static IWSHttpSessionManager createSessionManager(
	NSServletRunner srvRunner, XmlNode node, Properties params) {
        // A timeOut already present in the given params wins over one from an init-param: it is
        // saved here and put back after parsing. A null params becomes an empty set, so nothing is
        // overridden.
        boolean found = false;
	Object timeOutValue = null;
 
	if (params == null) {
	    params = new Properties();
	} else {
	    timeOutValue = params.get("timeOut");
	}
        Iterator it = node.iterate();
	XmlNode n;
	String tagName;
	while (it.hasNext()) {
	    n = (XmlNode) it.next();
	    tagName = n.getName();
	    if (tagName.equals("init-param")) {
		found = true;
		setParams(n, params);
	    } else if (tagName.equals("class")) {
		// The class child is read below through getString, so the loop only skips it.
		continue;
	    } else {
		LogUtil.logWarning(n.getXmlFile() + ":" + n.getLineNo() +
		    _res.getProp("servlet.WebAppConfig.msg_unknownElementInSessionManager", tagName));
	    }
        }
	if (found == false) {
	    LogUtil.logInfo(
	       _res.getProp("servlet.WebAppConfig.msg_defaultInitParam") +
	       node.getXmlFile() + ":" + node.getLineNo() + ")");
	}
	if (timeOutValue != null) {
	    // override the timeout specified in the xml file
	    params.put("timeOut", timeOutValue);
	}
        String className = node.getString("class", null);
	IWSHttpSessionManager sessionManager = null;
        if (className != null && className.length() > 0) {
	    sessionManager = srvRunner.createSessionManager(className, params);
	}
        // Falls back to the runner's default manager when no class is configured or creating the
        // configured one returned null.
        if (sessionManager == null) {
	    className = srvRunner.getDefaultSessionManagerName();
	    sessionManager = srvRunner.createSessionManager(className, params);
	}
	return sessionManager;
    }

    /**
     * Called to create a servlet class loader
     */
    public static NSServletLoader createServletLoader(
	String docBase, String appLoc, ClassLoader cl, boolean delegate) {
	// Returns null only when both locations are null. The search order is WEB-INF/classes first,
	// then each .jar or .zip in WEB-INF/lib in the order File.list gives, which is not sorted. A
	// missing lib directory makes list return null and adds no archives.
	if (docBase == null && appLoc == null)
	    return null;
	ArrayList urls = null;
	if (docBase != null) {
	    urls = new ArrayList();
	    urls.add(SlashUtil.resolveNativePath(docBase, "WEB-INF/classes"));
	    File f = new File(SlashUtil.resolveNativePath(docBase, "WEB-INF/lib"));
	    String files[] = f.list();
	    for (int i = 0; files != null && i < files.length; ++i) {
	       if (files[i].endsWith(".jar") || files[i].endsWith(".zip")) {
		   urls.add(
		       SlashUtil.resolveNativePath(f.getAbsolutePath(), files[i]));
	       }
	    }
	}
	return new NSServletLoader(cl, urls, appLoc, delegate);
    }

    public static NSServletLoader createServletLoader(XmlNode node, String docBase,
        String appLoc, ClassLoader cl) {

        String loc = null;
        // With no node, there is no extra classpath and delegate stays false.
        boolean delegate = false;

        if (node != null) {
            loc = node.getString("classpath", null);
            // read but currently not used
            node.getBoolean("check-aggressive", false);
            node.getBoolean("auto-compile", false);
            node.getString("class-source", null);
            delegate = node.getBoolean("delegate", false);
        }
            
        // Example: classpath "x.jar" with appLoc "y" gives "x.jar", then the platform delimiter,
        // then "y". Configured entries come before appLoc.
        if (appLoc != null) {
            if (loc == null){
                loc = appLoc;
            } else {
                loc = loc+SlashUtil.getClassPathDelimiter()+appLoc;
            }
        }

        return createServletLoader(docBase, loc, cl, delegate);
    }
}
