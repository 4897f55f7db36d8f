package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Servlet configuration read from one servlet element. JSP-backed servlets keep only the name,
 * class and file.
 */
public class WServletConfig extends NSServletConfig
{
    private String className;
    private String jspFile;
    private int loadOnStartup;
    private HashMap roleRefs;

    // L: 创建servlet会存储servlet类名及其对应的servlet名
    public WServletConfig(WebApplication wctx, String servletName,
        String className, String jspFile, XmlNode servletNode)
            throws ServletException
    {
        _servletName = servletName;
        _context = wctx;
        _props = new Properties();
        this.className = className;
        // With no explicit class, the servlet name is used as the class name.
        if (className == null)
            // if not explicit, take name as class
            this.className = servletName;
        this.jspFile = jspFile;
        // MIN_VALUE marks "no load-on-startup element", distinct from an explicit 0.
        this.loadOnStartup = Integer.MIN_VALUE;

        // process other xml information in the xml node
        if (jspFile == null && servletNode != null) {
            XmlNode node = null;
            for (Iterator it = servletNode.iterate(); it.hasNext();) {
                node = (XmlNode) it.next();
                // load-on-startup is read through servletNode.getInt with a default of 0.
                if (node.getName().equals("init-param"))
                    WebAppConfig.setParams(node, _props);
                else if (node.getName().equals("load-on-startup"))
                    this.loadOnStartup = servletNode.getInt("load-on-startup", 0);
                else if (node.getName().equals("icon"))
                    ;    // currently not supported
                else if (node.getName().equals("display-name"))
                    ;   // currently not supported
                else if (node.getName().equals("description"))
                    ;   // currently not supported
                else if (node.getName().equals("security-role-ref"))
                    setupSecurityRoleRef(node);
                else if (node.getName().equals("servlet-name"))
                    ;   // currently ignored since it is a separate parameter
                else if (node.getName().equals("servlet-class"))
                    ;   // currently ignored since it is a separate parameter
            }
        }
    }

    /**
     * Gets the name of the servlet class.
     */
    String getClassName() {
        return this.className;
    }

    /**
     * Gets the name of the JSP file for this servlet, if any.
     */
    String getJspFile() {
        return this.jspFile;
    }

    /**
     * Gets the load-on-startup value.
     */
    int getLoadOnStartup()
    {
        return this.loadOnStartup;
    }

    void setupSecurityRoleRef(XmlNode node)
            throws ServletException {
        if (roleRefs == null)
            roleRefs = new HashMap();

        XmlNode roleNameNode = node.findChildNode("role-name");
        XmlNode roleLinkNode = node.findChildNode("role-link");
        // Both child elements are required; a missing one is a configuration error.
        if (roleNameNode == null || roleLinkNode == null) {
            throw WebAppConfig.configException(node,
                                               "security-role-ref must have role-name and role-link elements");
        }

        String roleName = roleNameNode.getString();
        String roleLink = roleLinkNode.getString();
        // An empty role name or a null link is dropped without error, and a repeated role name
        // replaces the earlier link.
        if (roleName != null && roleName.length() > 0 &&
                roleLink != null)
            roleRefs.put(roleName, roleLink);
    }

    /**
     * Looks up 'roleName' in the list of role references and returns
     * the role to which it is linked.
     */
    String lookupSecurityRoleRef(String roleName) {
        // Returns null when no role refs were declared or the name is unknown.
        return (roleRefs != null) ? (String) roleRefs.get(roleName) : null;
    }
}
