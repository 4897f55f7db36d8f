/*
 * Declares the settable description of one servlet: its class name and class path, startup
 * loading, init arguments, name and owning context. It also declares two checks, canLoad and
 * isValid, whose rules are left to the implementing class.
 */
package com.belrovio.server.http.servlet;

import java.util.Properties;

/** ************************************************
 * IServletProperties
 ************************************************
 */

public interface IServletProperties {
    public void setClassPath(String classPath);

    public String getClassPath();

    public void setLoadOnStartup(boolean bool);

    public boolean getLoadOnStartup();

    public void setClassName(String className);

    public String getClassName();

    public void setInitArgs(Properties args);

    public Properties getInitArgs();

    public void setName(String name);

    public String getName();

    public void setContext(String context);

    public String getContext();

    public boolean canLoad();

    public boolean isValid();

}
