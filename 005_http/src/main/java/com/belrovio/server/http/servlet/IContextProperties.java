package com.belrovio.server.http.servlet;

import java.util.Properties;

/**
 * Each context setting is a getter and setter pair. The interface fixes no units, ranges or
 * defaults; implementations decide them.
 */
public interface IContextProperties {

    // Web Application Name
    String getName();
    void setName(String newname);

    // Document Root
    String getDocRoot();
    void setDocRoot(String newdocroot);

    // Session Manager Class Name
    String getSessionManagerClassName();
    void setSessionManagerClassName(String newsession_manager);

    // Session Manager Properties
    Properties getSessionManagerArgs();
    /**
     * Session manager arguments and servlet init arguments are passed as Properties objects.
     */
    void setSessionManagerArgs(Properties argv);

    // Servlet InitParameters
    Properties getInitArgs();
    void setInitArgs(Properties argv);


    // Cookie version used in responses
    int  getRespondCookieVersion();
    void setRespondCookieVersion(int cv);

    // Session Expires on Close
    boolean getSessionExpireOnClose();
    void setSessionExpireOnClose(boolean expire);

    // Use real path from request
    boolean getRealPathFromRequest();
    void setRealPathFromRequest(boolean usereal);

    // Include parameters transparently. 
    boolean getIncludeTransparency();
    void setIncludeTransparency(boolean transparent);

    // Single class loader
    boolean isSingleClassLoader();
    void setSingleClassLoader(boolean use);

    // ClassPath setting
    String getClassPath();
    void setClassPath(String classpath);

    // TempDir setting
    String getTempDir();
    void setTempDir(String tempdir);

    // Native Buffer Size
    int getNativeBufferSize();
    void setNativeBufferSize(int size);

    // Java Buffer Size
    int getBufferSize();
    void setBufferSize(int size);

    // ReloadInterval
    int getReloadInterval();
    void setReloadInterval(int reloadinterval);

    // OutputStreamFlushTimer
    int getOutputStreamFlushTimer();
    void setOutputStreamFlushTimer(int flushtimer);

    // Default Base URI for the Web Application
    String getBaseURI();
    void setBaseURI(String uri);

    // Host Name or IP Address
    String getHost();
    void setHost(String host);
    /**
     * Host name and IP address are separate settings; nothing here ties one to the other.
     */
    String getIPAddress();
    void setIPAddress(String ip_address);

    // AUTHDB
    String getAuthDB();
    void setAuthDB(String authdb);

    // ServerName
    String getServerName();
    void setServerName(String servername);

    // Parameter Encoding
    String getParameterEncoding();
    void setParameterEncoding(String encoding);

    // Session Cookie
    String getSessionCookie();
    void setSessionCookie(String cookie);

    // IsModifiedCheckAggressive
    boolean isModifiedCheckAggressive();
    /**
     * Pairs with isModifiedCheckAggressive despite the different name.
     */
    void setIsModifiedCheckAggressive(boolean predict);

    // Form Encoding Hint
    String getFormEncodingHint();
    void setFormEncodingHint(String encoding);

    // Cookie Encoding
    boolean isCookieEncoding();
    /**
     * Pairs with isCookieEncoding.
     */
    void setCookieEncoding(boolean encode);
}
