package com.belrovio.server.http.servlet;

import java.util.Properties;

/**
 * Settings for one servlet. isValid and canLoad are separate checks with separate results.
 */
public interface IServletProperties {

    String getName();
    void setName(String newname);

    // Context
    String getContext();
    void setContext(String context);

    String getClassName();
    void setClassName(String newclassname);

    String getClassPath();
    void setClassPath(String runtimeclasspath);

    Properties getInitArgs();
    void setInitArgs(Properties argv);

    // Load on Startup 
    boolean getLoadOnStartup();
    void setLoadOnStartup(boolean loadonstartup);

    // Check if ServletProperties is valid.
    boolean isValid();

    // Check if ServletProperties can be loaded.
    boolean canLoad();
}
