package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.servlet.ServletException;

import org.apache.naming.ContextAccessController;
import org.apache.naming.ContextBindings;
import org.apache.naming.NamingContext;

/**
 * Helper class to set up the JNDI naming context for servlets/JSP
 * running as part of a web application. <p>
 *
 * Each web application gets a dedicated root naming context
 * containing a "comp/env" subcontext for its environment entries. <p>
 *
 * Resource references are not supported yet.
 */
public class WNamingSupport
{
    // Error localization support
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * Initialize the naming environment
     */
    public static void initNamingEnv() {

        // Ensure that the naming URL package is included: keep the
        // original value of java.naming.factory.url.pkgs and append
        // our own package after it.
        String pkgname = "org.apache.naming";
        // Any existing value is kept and ours is appended after a ':' separator. Each call appends
        // again.
        String val = System.getProperty("java.naming.factory.url.pkgs");
        if (val != null) {
            pkgname = val + ":" + pkgname;
        }
        System.setProperty("java.naming.factory.url.pkgs", pkgname);

        // Explicitly set the initial context factory.
        pkgname = "org.apache.naming.java.javaURLContextFactory";
        // Overwrites any initial context factory that was set before.
        System.setProperty("java.naming.factory.initial", pkgname);
    }

    /**
     * Create the naming context for the web application
     */
    public static Context createNamingContext(WebApplication app, XmlNode node)
            throws NamingException, ServletException {

        Hashtable env = new Hashtable();

        // Root NamingContext for the web application.
        // The component env will be stored under "comp/env".

        VirtualServer vs = app.getVS();
        // An empty id, like a missing server or a null id, makes the context path alone the
        // namespace name.
        String vsId = "";
        if (vs != null)
            vsId = vs.getVSId();

        Context ctx = null;
        String nameSpaceName;
        // The virtual server id is prefixed to the name so that
        // applications with the same context path on different
        // virtual servers do not conflict
        if ((vsId != null) && (vsId.length() > 0)) {
            // For example, id "vs1" and context path "/shop" give "vs1//shop".
            // releaseNamingContext must build exactly the same name.
            nameSpaceName = vsId + "/" + app.getContextPath();
        }
        else {
            nameSpaceName = app.getContextPath();
        }
        // L: 创建命名空间上下文对象
        ctx = new NamingContext(env, nameSpaceName);

        // L: 标识上下文是属于哪个应用的，用于鉴权
        ContextAccessController.setSecurityToken(nameSpaceName, app);

        // Associate the context with our application
        // L: 命名服务可以实现不同的上下文隔离
        ContextBindings.bindContext(app,ctx,app);
        // L: Bind thread to enable the naming dispatcher to find the context
        ContextBindings.bindThread(app,app);
        // Set the context to writable
        ContextAccessController.setWritable(nameSpaceName,app);

        // Now we can make subcontexts for the app
        // L: Create subcontext for application
        // 为每个应用创建上下文，上下文对应的路径是comp/env
        Context subctx = ctx.createSubcontext("comp");
        // Both subcontexts and every bind below depend on the namespace having been made writable
        // above. It is set read-only again only after the loop.
        subctx = subctx.createSubcontext("env");

        String envName = null;
        String envValue = null;
        String envType = null;
        XmlNode child = null;
        // L: 有多个环境变量节点
        for (Iterator it = node.iterate(); it.hasNext();) {
            // node must be non-null; every child element is examined, and only env-entry is acted
            // on.
            child = (XmlNode) it.next();
            if (child.getName().equals("env-entry")) {
                // L: 环境变量名称
                envName = child.getString("env-entry-name", null);
                // L: 环境变量值
                envValue = child.getString("env-entry-value", null);
                // L: 环境变量类型（Java类型）
                envType = child.getString("env-entry-type", null);
                // Check for errors
                if (envName == null) {
                    // Name, value and type are all required. The first missing one aborts the
                    // whole context with a configuration error.
                    throw WebAppConfig.configException(child,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryNameExpected"));
                }
                if (envValue == null) {
                    throw WebAppConfig.configException(child,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryValueExpected"));
                }
                if (envType == null) {
                    throw WebAppConfig.configException(child,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryTypeExpected"));
                }
                // Create the object to be bound to namespace
                Object envObj = null;
                try {
                    // decode accepts hex and octal: "0x1F" gives 31 and "010" gives 8. A value
                    // outside the type's range, like Byte "200", raises NumberFormatException.
                    // Boolean.valueOf never fails and yields false for anything but "true",
                    // ignoring case.
                    if (envType.equals("java.lang.String"))
                        envObj = envValue;
                    else if (envType.equals("java.lang.Byte"))
                        envObj = Byte.decode(envValue);
                    else if (envType.equals("java.lang.Short"))
                        envObj = Short.decode(envValue);
                    else if (envType.equals("java.lang.Integer"))
                        envObj = Integer.decode(envValue);
                    else if (envType.equals("java.lang.Long"))
                        envObj = Long.decode(envValue);
                    else if (envType.equals("java.lang.Boolean"))
                        envObj = Boolean.valueOf(envValue);
                    else if (envType.equals("java.lang.Double"))
                        envObj = Double.valueOf(envValue);
                    else if (envType.equals("java.lang.Float"))
                        envObj = Float.valueOf(envValue);
                    else
                        throw WebAppConfig.configException(child,
                                                           _res.getProp("servlet.WNamingSupport.msg_unknownEnvEntryType",
                                                                        envType));
                }
                catch (NumberFormatException ex) {
                    throw WebAppConfig.configException(child,
                                                       _res.getProp("servlet.WNamingSupport.msg_invalidEnvEntryValue"));
                }
                // Bind the environment into the application's namespace
                if (envObj != null)
                {
                    try {
                        // For "jdbc/url", only "jdbc" is created here; the leaf is then bound
                        // relative to comp/env. Binding a name that already exists raises a
                        // NamingException, reported as a configuration error.
                        createSubcontexts(subctx, envName);
                        // L: 直接将环境变量加载到服务上下文中
                        subctx.bind(envName,envObj);
                    }
                    catch (NamingException ex) {
                        String errmsg = _res.getProp("servlet.WNamingSupport.msg_exceptionBindingEnvEntry", ex.getMessage());
                        throw WebAppConfig.configException(child, errmsg);

                    }

                }
            } else if (child.getName().equals("resource-ref")) {
                // not supported
            } else if (child.getName().equals("resource-env-ref")) {
                // not supported
            }
        }

        // Now that we're done with creating the namespace, set the namespace tree
        // to read-only to avoid changes from outside the container.
        ContextAccessController.setReadOnly(nameSpaceName);
        // Unbind the current thread
        ContextBindings.unbindThread(app,app);
        // Bind the application classloader for use in the JNDI classloader
        ContextBindings.bindClassLoader(app,app,
                                        app.getClassLoader());

        return ctx;
    }

    /**
     * Release the naming context of a terminated web application, so that
     * an application set up again under the same name can create its own.
     */
    public static void releaseNamingContext(WebApplication app) {
        VirtualServer vs = app.getVS();
        String vsId = (vs != null) ? vs.getVSId() : "";
        // Must match the name computed in createNamingContext, or the token set there is not
        // cleared.
        String nameSpaceName = ((vsId != null) && (vsId.length() > 0)) ?
            vsId + "/" + app.getContextPath() : app.getContextPath();
        // The security token is unset last because unbinding the context is checked against that
        // token.
        ContextBindings.unbindClassLoader(app, app, app.getClassLoader());
        ContextBindings.unbindContext(app, app);
        ContextAccessController.unsetSecurityToken(nameSpaceName, app);
    }

    /**
     * Create subcontexts, if needed, to support the specified
     * 'path' argument.
     */
    private static void createSubcontexts(Context ctx, String path)
            throws NamingException {
        // Only tokens that have a successor become subcontexts. For "a/b/c", "a" and "a/b" are
        // created and "c" is left for the caller to bind.
        Context subctx = ctx;
        StringTokenizer st = new StringTokenizer(path, "/");
        String token = null;
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            if (token.equals(""))
                continue;
            // If more tokens remain, create context for current token
            if (st.hasMoreTokens()) {
                try {
                    subctx = subctx.createSubcontext(token);
                }
                catch (NamingException ex) {
                    // createSubcontext fails when the name already exists, so the existing context
                    // is looked up and descended into instead.
                    subctx = (Context) subctx.lookup(token);
                }
            }
        }
    }

}        // End of WNamingSupport
