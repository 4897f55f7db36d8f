/*
 * Holds one filter declaration (its name, class name and the init parameters read from the
 * filter's XML node) and acts as the FilterConfig handed to the filter it creates. The filter
 * field stays null until init loads the class through the web application's class loader, makes an
 * instance and calls its init with this object. So getFilter returns null before init and again
 * after destroy, which calls the filter's destroy and drops the reference. The web application
 * also serves as the ServletContext.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.XmlNode;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class WFilterDef implements FilterConfig {

    private String filterName;

    private String filterClass;

    private HashMap initParams;

    private WebApplication webApp;

    // L: 每个过滤器定义都会对应一个过滤器类，在init方法调用时创建
    private Filter filter;

    public WFilterDef() {
        // Passes nulls for everything, so only the empty parameter map is set up.
        this(null, null, null, null);
    }

    public WFilterDef(String filterName, String filterClass,
        XmlNode node, WebApplication webApp) {
        this.filterName = filterName;
        this.filterClass = filterClass;
        this.webApp = webApp;
        // The map is created even when there is no node, so getInitParameter and
        // getInitParameterNames never meet a null map.
        this.initParams = new HashMap();
        if (node != null) {
            Iterator it = node.iterate();
            while (it.hasNext()) {
                XmlNode childNode = (XmlNode) it.next();
                // Only children named init-param are read; every other child of the filter node is
                // skipped here.
                if (childNode.getName().equals("init-param"))
                    WebAppConfig.setParams(childNode, this.initParams);
            }
        }
    }

    /**
     * Returns the filter class name.
     */
    String getFilterClass() {
        return filterClass;
    }

    /**
     * Returns the filter, or null if it has not been initialized.
     */
    Filter getFilter() {
        return this.filter;
    }

    /**
     * Loads and initializes the filter.
     */
    // L: 加载并初始化过滤器
    void init() throws ClassCastException, ClassNotFoundException,
    IllegalAccessException, InstantiationException, ServletException {
        // The cast throws ClassCastException when the loaded class does not implement Filter. The
        // field is assigned before filter.init runs, so if that init throws, getFilter still
        // returns the new instance.
        this.filter = (Filter) this.webApp.getClassLoader().loadClass(this.filterClass, true).newInstance();
        // L: 执行过滤器的初始化方法
        // L: 会传递过滤器自己的初始化参数，也就是当前类
        this.filter.init(this);
    }

    /**
     * Destroys the filter.
     */
    void destroy() {
        // The null check makes destroy before init, or a second destroy, do nothing.
        if (this.filter != null) {
            this.filter.destroy();
            this.filter = null;
        }
    }

    // FilterConfig implementation

    public String getFilterName() {
        return this.filterName;
    }

    public String getInitParameter(String name) {
        // Returns null for a name that no init-param declared.
        return (String) this.initParams.get(name);
    }

    public Enumeration getInitParameterNames() {
        return Collections.enumeration(this.initParams.keySet());
    }

    public ServletContext getServletContext() {
        return this.webApp;
    }

}
