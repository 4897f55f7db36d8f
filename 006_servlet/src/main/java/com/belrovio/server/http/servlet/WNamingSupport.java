/*
 * Sets up JNDI naming for web applications with the Apache naming classes. initNamingEnv installs
 * process-wide naming factory properties, and createNamingContext builds one NamingContext per
 * app, owned by the app as security token. It opens the context for writing, binds a comp/env
 * subcontext, fills it from env-entry and resource-ref nodes, then makes it read-only and binds it
 * to the app's class loader. Resource references also receive extra string parameters taken from
 * ResourceParams entries in the app's resource table.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.servlet.ServletException;

import org.apache.naming.ContextAccessController;
import org.apache.naming.ContextBindings;
import org.apache.naming.NamingContext;
import org.apache.naming.ResourceRef;

public class 
WNamingSupport
{

    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * Sharing scope given to every ResourceRef this class builds.
     */
    private static String scope = "Shareable";

    /**
     * Existing package prefixes are kept ahead of org.apache.naming, for example "com.x" becomes
     * "com.x:org.apache.naming"; the initial context factory is always overwritten.
     */
    public static void initNamingEnv()
    {
                                
        String pkgs = "org.apache.naming";
        String old = System.getProperty("java.naming.factory.url.pkgs");
        if (old != null) {
            pkgs = old + ":" + pkgs;
        }
        System.setProperty("java.naming.factory.url.pkgs", pkgs);
        System.setProperty("java.naming.factory.initial", "org.apache.naming.java.javaURLContextFactory");
    }
    
    public static Context createNamingContext(WebApplication webApp, 
                                              XmlNode namingNode) 
        throws NamingException, ServletException
    {
        Hashtable envTable = new Hashtable();
        VirtualServer vs = webApp.getVS();
        String vsID = "";
        if (vs != null) vsID = vs.getVSId();
        Context root = null;
        // The context name is the server id, "/", then the context path, or just the context path
        // when there is no server or its id is empty.
        String compName = (vsID != null && vsID.length() > 0) ? 
            (vsID + "/" + webApp.getContextPath()) : webApp.getContextPath();
        root = new NamingContext(envTable, compName);
        
        // establish ownership for naming set-up
        Object token = webApp;
        // The order matters: the token guards the name, the context and current thread are bound
        // to it, and setWritable must precede the subcontext and bind calls below, which fail on a
        // read-only context.
        ContextAccessController.setSecurityToken(compName, token);
        ContextBindings.bindContext(token, root, token);
        ContextBindings.bindThread(token, token);
        
        // allow writes to new naming context for set-up
        ContextAccessController.setWritable(compName, token);
        
        // Entries are bound under comp/env, the standard location for component environment
        // entries.
        Context envCtx = root.createSubcontext("comp").createSubcontext("env");

        for (Iterator iter = namingNode.iterate();
             iter.hasNext(); ) {
            XmlNode childNode = (XmlNode)iter.next();
            // Name, value and type are all required; a missing one stops setup with a config
            // exception naming the node.
            if (childNode.getName().equals("env-entry")) {
                String key = childNode.getString("env-entry-name", null);
                String strValue = childNode.getString("env-entry-value", null);
                String type = childNode.getString("env-entry-type", null);
                if (key == null) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryNameExpected"));
                }
                if (strValue == null) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryValueExpected"));
                }

                if (type == null) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryTypeExpected"));
                }

                Object value = null;

                // decode accepts signs and hex or octal forms, so "0x10" as Integer yields 16; a
                // value out of range such as Byte "300" fails as invalid. Boolean.valueOf never
                // throws, and anything but "true" in any case gives false.
                try {
                    if (type.equals("java.lang.String"))
                        value = strValue;
                    else if (type.equals("java.lang.Byte"))
                        value = Byte.decode(strValue);
                    else if (type.equals("java.lang.Short"))
                        value = Short.decode(strValue);
                    else if (type.equals("java.lang.Integer"))
                        value = Integer.decode(strValue);
                    else if (type.equals("java.lang.Long"))
                        value = Long.decode(strValue);
                    else if (type.equals("java.lang.Boolean"))
                        value = Boolean.valueOf(strValue);
                    else if (type.equals("java.lang.Double"))
                        value = Double.valueOf(strValue);
                    else if (type.equals("java.lang.Float"))
                        value = Float.valueOf(strValue);
                    else 
                        throw WebAppConfig.configException(childNode,
                                                           _res.getProp("servlet.WNamingSupport.msg_unknownEnvEntryType",
                                                                        type));
                }
                catch (NumberFormatException e) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_invalidEnvEntryValue"));

                }

                try
                {
                    if (value != null) {
                        // bind all sub-contexts.
                        createSubcontexts(envCtx, key);
                        envCtx.bind(key, value);
                    }
                } 
                catch (NamingException e) {
                    String msg = _res.getProp("servlet.WNamingSupport.msg_exceptionBindingEnvEntry",
                                              e.getMessage());
                    throw WebAppConfig.configException(childNode, msg);
                }
            }

            else if (childNode.getName().equals("resource-ref")) {
                // A resource-ref needs res-ref-name, res-auth and res-type; the reference is built
                // from type, description, sharing scope and auth.
                String resourceName = childNode.getString("res-ref-name", null);
                String type = childNode.getString("res-type", null);
                String auth = childNode.getString("res-auth", null);
                String description = childNode.getString("res-auth", "description");

                if (resourceName == null) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryNameExpected"));
                }
                if (auth == null) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryValueExpected"));
                }

                if (type == null) {
                    throw WebAppConfig.configException(childNode,
                                                       _res.getProp("servlet.WNamingSupport.msg_envEntryTypeExpected"));
                }

                ResourceRef ref = new ResourceRef(type, description, scope, auth);

                // Parameters are attached before binding, so the bound reference already carries
                // them.
                addAdditionalParameters(webApp.getResourceTable(), ref, resourceName);

                // bind all sub-contexts.
                createSubcontexts(envCtx, resourceName);
                envCtx.bind(resourceName, ref);

                                
            }

            else if (childNode.getName().equals("resource-env-ref")) {
            }
        }
        // Close read/write subcontext
        ContextAccessController.setReadOnly(compName);

        // unbind thread
        ContextBindings.unbindThread(token, token);

        ContextBindings.bindClassLoader(webApp, webApp, webApp.getClassLoader());
        return root;
    }

    /**
     * When no ResourceParams exists for the resource name the reference is left unchanged;
     * otherwise each parameter becomes a StringRefAddr, in the Hashtable's unspecified enumeration
     * order.
     */
    private static void addAdditionalParameters(Hashtable resourceParamsTable, 
                                                Reference ref,
                                                String resourceName){

        ResourceParams resParam = (ResourceParams) resourceParamsTable.get(resourceName);
        if (resParam != null) {
            Hashtable params = resParam.getParameters();

            Enumeration paramNames = params.keys();

            while (paramNames.hasMoreElements()) {

                String paramName = (String) paramNames.nextElement();
                String paramValue = (String) params.get(paramName);
                ref.add(new StringRefAddr(paramName, paramValue));
            }
        }

    }

    /**
     * Creates every component of a slash-separated name except the last, which the caller binds
     * itself; for "jdbc/pool/main" this makes "jdbc" then "pool". StringTokenizer drops empty
     * pieces, so leading or doubled slashes add nothing. When creating fails, the existing
     * subcontext is looked up and used instead.
     */
    private static void 
    createSubcontexts(Context ctx, String name)
        throws NamingException
    {
        Context currentContext = ctx;
        for (StringTokenizer tokenizer 
                 = new StringTokenizer(name, "/");
             tokenizer.hasMoreTokens();) {
            String token = tokenizer.nextToken();
            if (!token.equals("")) {
                if (tokenizer.hasMoreTokens()) {
                    try {
                        currentContext = currentContext.createSubcontext(token);
                    } catch (NamingException e) {
                        // Silent catch. Probably an object is already bound in the context.
                        currentContext = (Context) currentContext.lookup(token);
                    }
                }
            }
        }
    }

}
