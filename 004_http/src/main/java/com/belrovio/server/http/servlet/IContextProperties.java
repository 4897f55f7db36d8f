/*
 * Declares paired setters and getters for the settings of one servlet context. These cover its
 * name, host and address, base URI and document root, class path and class loading, session
 * manager and session cookies, buffering, encodings and init arguments. The interface holds no
 * behavior, so any implementing class decides how each value is stored and what a getter returns
 * before its setter runs.
 */
package com.belrovio.server.http.servlet;

import java.util.Properties;

/** ************************************************
 * IContextProperties
 ************************************************
 */

public interface IContextProperties {
    public void setParameterEncoding(String encoding);

    public String getParameterEncoding();

    public void setRealPathFromRequest(boolean bool);

    public boolean getRealPathFromRequest();

    public void setReloadInterval(int interval);

    public int getReloadInterval();

    public void setSessionManagerClassName(String name);

    public String getSessionManagerClassName();

    /**
     * The session manager is described by two separate values, a class name and a Properties bag
     * of arguments, each set and read on its own.
     */
    public void setSessionManagerArgs(Properties args);

    public Properties getSessionManagerArgs();

    public void setRespondCookieVersion(int version);

    public int getRespondCookieVersion();

    public void setName(String name);

    public String getName();

    public void setHost(String host);

    public String getHost();

    public void setServerName(String serverName);

    public String getServerName();

    public void setIPAddress(String address);

    public String getIPAddress();

    public void setBaseURI(String uri);

    public String getBaseURI();

    public void setInputStreamLengthCheck(boolean bool);

    public boolean getInputStreamLengthCheck();

    public void setTempDir(String tempDir);

    public String getTempDir();

    public void setClassPath(String classPath);

    public String getClassPath();

    /**
     * Boolean settings are read back with either a get or an is prefix, so callers must use the
     * exact name declared for each one.
     */
    public void setSingleClassLoader(boolean bool);

    public boolean isSingleClassLoader();

    public void setDocRoot(String value);

    public String getDocRoot();

    public void setIsModifiedCheckAggressive(boolean bool);

    public boolean isModifiedCheckAggressive();

    public void setContentTypeIgnoredFromSSI(boolean bool);

    public boolean isContentTypeIgnoredFromSSI();

    public void setFormEncodingHint(String encoding);

    public String getFormEncodingHint();

    public void setCookieEncoding(boolean bool);

    public boolean isCookieEncoding();

    public void setSessionCookie(String value);

    public String getSessionCookie();

    public void setSessionExpireOnClose(boolean bool);

    public boolean getSessionExpireOnClose();

    /**
     * Two buffer sizes are declared separately, one with a Java prefix; the interface sets no unit
     * or range for either.
     */
    public void setJavaBufferSize(int value);

    public int getJavaBufferSize();

    public void setBufferSize(int value);

    public int getBufferSize();

    public void setIncludeTransparency(boolean bool);

    public boolean getIncludeTransparency();

    public void setOutputStreamFlushTimer(int value);

    public int getOutputStreamFlushTimer();

    /**
     * Init arguments come as a Properties object, the same type used for the session manager
     * arguments.
     */
    public void setInitArgs(Properties args);

    public Properties getInitArgs();

    public void setAuthDB(String authdb);

    public String getAuthDB();

}
