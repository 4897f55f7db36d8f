/*
 * Wraps one native request handle and bridges the servlet layer to it: request data, headers,
 * status and body bytes all pass through native methods, while the Java side tracks the status
 * code and message, whether the response has started, and whether the session is still valid.
 * Cookies are parsed from the Cookie header in either the simple version 0 form or the tokenized
 * versioned form, and outgoing cookies are formatted into set-cookie headers whose version depends
 * on the request's cookie version, a configured minimum and the client protocol.
 * setHttpServletResponse must run before setResponseStatus is given an encoded message, because
 * that path reads the response's character encoding. After invalidate, writes throw and header and
 * remote-user setters do nothing.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.SrvUtil;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.Cookie;

public class NSServletSession {

    /**
     * Native handle, set by the constructor, replaced by setPrivate and zeroed by invalidate.
     */
    private long _d_ptr;
    /**
     * Set by startResponse and by writes; once true, startResponse no longer resends the status.
     */
    private boolean _responseStarted = false;
    private int _statusCode = 200;
    private String _statusMessage = null;
    /**
     * False after invalidate: both write methods throw IOException, and setHeader, addHeader and
     * setRemoteUser become no-ops.
     */
    private boolean _valid = true;
    private boolean _error = false;
    private NSHttpServletRequest _req = null;
    private NSHttpServletResponse _res = null;
    /**
     * One formatter is shared by every instance, and SimpleDateFormat is not thread-safe, so
     * addCookie formats inside a synchronized block on it.
     */
    private static SimpleDateFormat nscpCookieFormat = null;

    static {
        nscpCookieFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z",Locale.US);
        // Forcing GMT keeps cookie expires values independent of the server's time zone, matching
        // the literal zone printed by the pattern.
        nscpCookieFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Reused by addCookie for each version 0 expiry instead of allocating a new Date per cookie.
     */
    private Date _date = null;
    /**
     * Highest cookie version seen by getCookies on the request; it only ever increases, and
     * addCookie raises version 0 replies to it.
     */
    private int _cookieVersion = 0;
    /**
     * Minimum version for outgoing cookies; addCookie resets it to 0 once it detects an HTTP/1.0
     * or older client.
     */
    private int _respondCookieVersion = 0;
    /**
     * When true, the incoming Cookie header is URI-decoded before parsing, and outgoing names and
     * values are URI-encoded.
     */
    private boolean _encodeCookies = true;

    private boolean _isSSI = false;

    public NSServletSession(long session_ptr) {
        _d_ptr = session_ptr;
        // Computed once here; _d_ptr must already be assigned, since the native call presumably
        // uses the handle.
        _isSSI = isSSIRequest();
    }

    long getPrivate() {
        return _d_ptr;
    }

    void setPrivate(long s_ptr) {
        _d_ptr = s_ptr;
    }

    NSHttpServletRequest getHttpServletRequest() {
        return _req;
    }

    NSHttpServletResponse getHttpServletResponse() {
        return _res;
    }

    void setHttpServletRequest(NSHttpServletRequest req){
        _req = req;
    }

    void setHttpServletResponse(NSHttpServletResponse res, int cookieVersion, boolean encodeCookies) {
        _res = res;
        _respondCookieVersion = cookieVersion;
        _encodeCookies = encodeCookies;
    }

    void setResponseError(boolean error) {
        _error = error;
    }

    boolean getResponseError() {
        return _error;
    }

    void setResponseStatus(int statusCode, String statusMessage) {
        setResponseStatus(statusCode, statusMessage, null);
    }

    //
    // allows for encoded messages if non-null
    //
    void setResponseStatus(int statusCode, String statusMessage, String encodedStatusMessage) {
	// Once output reached the client or the request is a server-side include, status calls are
	// ignored entirely.
	if (!ostream_wasFlushed() && (!_isSSI)) {
            // status cannot change once output was flushed or within SSI
            _statusCode = statusCode;
            _statusMessage = statusMessage;
	    
            byte[] bytes = null;

            if (encodedStatusMessage != null) {
                // -- convert string into corresponding bytes --
                try {
                    // Encodes with the response charset first and falls back to ISO-8859-1; if
                    // both fail, bytes stays null and only the plain message is passed.
                    bytes = encodedStatusMessage.getBytes(_res.getCharacterEncoding());
                } catch (UnsupportedEncodingException e) {
                    ;
                }
                if (bytes == null) {
                    try  {
                        bytes = encodedStatusMessage.getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        ;
                    }
                }
            }
            // The status is pushed to native code immediately, not deferred until startResponse.
            setStatusPrivate(_statusCode, _statusMessage, bytes);
	}
    }

    int getResponseStatus() {
        return _statusCode;
    }

    String getResponseMessage() {
        return _statusMessage;
    }

    void startResponse()
        throws IOException {
        // Sends the stored status once; later calls, including those from flush, do nothing.
        if (!_responseStarted) {
            _responseStarted = true;
	    setStatusPrivate(_statusCode, _statusMessage, null);
        }
    }

    boolean responseStarted() {
        return _responseStarted;
    }

    void write(byte bytes[], int offset, int length)
        throws IOException {
        if (!_valid) throw new IOException();
        // A zero-length write neither marks the response started nor reaches native code.
        if (length > 0) {
            _responseStarted = true;
            // A short native write counts as failure, and the message comes from getErrorMessage.
            if (writePrivate(bytes, offset, length) != length) {
                throw new IOException(getErrorMessage());
            }
        }
    }

    void write(byte b)
        throws IOException {
        if (!_valid) throw new IOException();
        // Unlike the array form, a single byte marks the response started before the native write
        // is attempted.
        _responseStarted = true;
        if (!writeBytePrivate(b)) {
            throw new IOException(getErrorMessage());
        }
    }

    //////////////////////////////////////////////////////
    //Cookies
    //////////////////////////////////////////////////////

    Cookie[] getCookies() {

        // The header is reparsed on every call with no caching, so each getCookie call repeats the
        // full parse.
        String cookie = getHeader("Cookie");
        Vector vec = new Vector();
        Cookie v_cookie = null;
        Cookie cookies[] = null;
        String key = null;
        int version = 0;
        boolean moreTokens = true;

        if (cookie != null) {

        if ( _encodeCookies) {
            // Decoding happens before splitting, so decoded characters take part in separating
            // names and values.
            cookie = SrvUtil.decodeURI(cookie);
        }

        // Expected Cookie: format
        //  Cookie = "Cookie:" cookie-version 1*((";" | ",") cookie-value)
        //  cookie-version = "$Version" "=" value
        //  cookie-value = NAME "=" VALUE [";" path] [";" domain]
        //  cookie-value = "$Path" "=" value
        //  cookie-value = "$Domain" "=" value

        try {
            // Reads one digit after "$Version=", skipping an opening quote: for "$Version=\"1\";
            // a=b" it reads index 10 and gets version 1. A header that is exactly "$Version="
            // throws StringIndexOutOfBoundsException, which is caught below, so an empty array is
            // returned.
            if (cookie.length() >= 9 && cookie.substring(0, 9).equalsIgnoreCase("$Version=")) {
                version = cookie.charAt(((cookie.charAt(9) == '\"') ? 10 : 9))-'0';
            }

            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "getCookies (): version=" + version);
            }

            if (version > 0) {

                if (version > _cookieVersion)
                    _cookieVersion = version;

                StreamTokenizer st = new StreamTokenizer(new StringBufferInputStream(cookie));

                // user defined tokenizing rules
                st.resetSyntax();
                st.slashSlashComments(false); // disable c++ style comments
                st.slashStarComments(false);  // disable c style comments
                // Printable ASCII and characters 160 to 255 are word characters, double quote
                // delimits quoted values, and control characters, space, '=', ';' and ',' all
                // become separators, so "a=b; $Path=/x" tokenizes as a, b, $Path, /x.
                st.wordChars('!','~');
                st.wordChars((char)160,(char)255);
                st.quoteChar('\"');
                st.commentChar(-1);
                st.whitespaceChars(0, ' ');     // defines whitespace
                st.whitespaceChars('=','=');
                st.whitespaceChars(';',';');
                st.whitespaceChars(',',',');

                // Tokens are taken in key/value pairs. For "$Version=1; a=b; $Path=/x", the
                // $Version pair is skipped because no cookie exists yet, a/b creates a version 1
                // cookie, $Path sets its path, and EOF adds it, giving one cookie.
                while (moreTokens) {

                    switch (st.nextToken()) {
                    case StreamTokenizer.TT_EOF:
                        if (v_cookie != null)
                            vec.addElement(v_cookie);
                        moreTokens = false;
                        break;
                    case StreamTokenizer.TT_WORD:
                    case '\"':
                        if (key == null) {
                            key = st.sval;
                            break;
                        }
                        // Dollar-prefixed attributes apply to the most recent cookie; any dollar
                        // name other than $Path or $Domain is dropped.
                        if (key.charAt(0) == '$') {
                            if (v_cookie != null) {
                                if (key.equalsIgnoreCase("$Path")) {
                                    v_cookie.setPath(st.sval);
                                } else if (key.equalsIgnoreCase("$Domain")) {
                                    v_cookie.setDomain(st.sval);
                                }
                            }
                        }
                        else {
                            // A new name flushes the previous cookie to the list before starting
                            // the next one.
                            if (v_cookie != null)
                                vec.addElement(v_cookie);
                            v_cookie = new Cookie(key, st.sval);
                            v_cookie.setVersion(version);
                        }
                        key = null;
                        break;
                    default:
                        break;
                    }

                } // while (moreTokens)

            } else { // version 0 Cookies, the simple name=value; form

                // Only ';' separates version 0 cookies, and each piece splits at its first '=':
                // "a=x=y; b=2" gives a with "x=y" and b with "2".
                StringTokenizer st = new StringTokenizer(cookie, ";");
                while (st.hasMoreElements()) {

                    String s = st.nextToken();
                    int equals;

                    if ((equals = s.indexOf('=')) > 0) {

                        String name = s.substring(0, equals).trim();
                        String value = s.substring(equals+1).trim();

                        try {
                            v_cookie = new Cookie(name, value);
                            v_cookie.setVersion(0);
                            vec.addElement(v_cookie);
                        } catch (IllegalArgumentException e) {
                        }

                    } else {

                        // A piece with no '=', or one that starts with '=', becomes a cookie named
                        // by the whole untrimmed piece with an empty value; names the Cookie
                        // constructor rejects are dropped through the caught
                        // IllegalArgumentException.
                        try {
                            v_cookie = new Cookie(s, "");
                            v_cookie.setVersion(0);
                            vec.addElement(v_cookie);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }


            } // else

        } catch (StringIndexOutOfBoundsException se) {
        } catch (IOException ex) {
        }

        }

        // Cookies already added before a parsing exception are still returned; with no Cookie
        // header the result is an empty array, never null.
        cookies = new Cookie [vec.size()];
        for (int i = 0; i < cookies.length; i++) {
            cookies[i] = (Cookie) vec.elementAt(i);
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5, "getCookies (): cookie["+i+"]= "+cookies[i].getName()+","+cookies[i].getValue());
            }
        }

        return cookies;

    } // getCookies()

    Cookie getCookie(String name) {
        return getCookie(name, true);
    }

    /**
     * With returnFirst false, the loop keeps going and returns the last cookie with a matching
     * name.
     */
    Cookie getCookie(String name, boolean returnFirst) {
        Cookie cookie = null;
        Cookie cookies[] = getCookies();

        for (int i = 0; i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) {
                cookie = cookies[i];
                if (returnFirst)
                    break;
            }
        }
        return cookie;
    }

    void addCookie(Cookie cookie) {

        //  Set-Cookie = "Set-Cookie" ":" cookies
        //  cookies =1#cookie
        //  cookie = NAME "=" VALUE *(";" set-cookie-av)
        //  set-cookie-av = "Comment" "=" value
        //  set-cookie-av = "Domain" "=" value
        //  set-cookie-av = "Max-Age" "=" value
        //  set-cookie-av = "Path" "=" value
        //  set-cookie-av = "Secure"
        //  set-cookie-av = "Version" "=" 1*DIGIT

        //  cookie = NAME "=" VALUE *(";" NAME[=VALUE])

        String name = cookie.getName();
        String value = cookie.getValue();
        String domain = cookie.getDomain();
        String path = cookie.getPath();
        String comment = cookie.getComment();
        int age = cookie.getMaxAge();
        int version = cookie.getVersion();

        if (name == null)
            return;

        // The effective version is at least the configured minimum, and a version 0 cookie is
        // raised to the highest version the client sent.
        if (version < _respondCookieVersion) {
            version = _respondCookieVersion;
        }

        // answer with the cookie version the client sent, if higher
        if (version == 0 && _cookieVersion > version) version = _cookieVersion;
	
        // HTTP/1.0 and older clients get version 0 cookies
        if (version > 0) {
            String protocol = getProtocol();
            if(protocol != null){
                try{
                    // Reads the digits at positions 5 and 7, so "HTTP/1.0" gives 1.0 and
                    // downgrades both this cookie and all later ones to version 0, while
                    // "HTTP/1.1" keeps the version. A protocol string too short throws, which is
                    // ignored, leaving the version unchanged.
                    int major = protocol.charAt(5)-'0';
                    int minor = protocol.charAt(7)-'0';
                    if( major < 1 || (major == 1 && minor == 0) ){
                        _respondCookieVersion = 0;
                        version = 0;
                    }
                }catch(StringIndexOutOfBoundsException e){
                }
            }
        }
	
        StringBuffer cval = new StringBuffer();

        if ( _encodeCookies) {
            cval.append(SrvUtil.encodeURI(cookie.getName())+"=");
        } else {
            cval.append(cookie.getName()+"=");
        }

        if (value != null) {
            if ( _encodeCookies)
                cval.append(SrvUtil.encodeURI(value));
            else
                cval.append(value);
        }

        // comments are sent quoted with ""
        if (comment != null && version > 0) {
            // Version 0 cookies never carry a comment; an empty comment is sent as a pair of
            // quotes.
            if (comment.length() == 0 || comment.charAt(0) != '\"') {
                comment = '\"' + comment + '\"';
            }
            cval.append("; Comment=" + comment);
        }

        if (domain != null) {
            // Version 0 uses lowercase attributes with no space after ';', while versioned cookies
            // use capitalized attributes separated by "; ".
            if (version == 0) cval.append(";domain="+domain);
            else cval.append("; Domain="+domain);
        }
        if (path != null) {
            if (version == 0) cval.append(";path="+path);
            else cval.append("; Path="+path);
        }
        // -1 means no expiry attribute. Version 0 turns seconds into an absolute date, so 3600
        // gives one hour from now in GMT and 0 expires immediately. The long cast comes before
        // multiplying, because int arithmetic would overflow for ages above about 2147483 seconds.
        if (age != -1) {
            if (version == 0) {
                if (_date == null)
                    _date = new Date();
                _date.setTime(((long)age)*1000+System.currentTimeMillis());
                synchronized (nscpCookieFormat) {
                    cval.append(";expires="+nscpCookieFormat.format(_date));
                }
            } else {
                    cval.append("; Max-Age="+age);
            }
        }
        if (cookie.getSecure()) {
            if (version == 0) cval.append(";secure");
            else cval.append("; Secure");
        }
        if (version > 0) {
            cval.append("; Version="+version);
        }
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(5, "addCookie(): cookie="+cval.toString());
        }
        // addHeader, not setHeader, is used so each cookie produces its own set-cookie header.
        addHeader("set-cookie", cval.toString());
    }

    void invalidate() {
        // Drops the request and response references and zeroes the handle before marking the
        // session invalid.
        _req = null;
        _res = null;
        setPrivate(0);
        _valid = false;
    }

    void setRemoteUser(String remoteUser) {
        if (_valid && remoteUser != null) {
            // The user is stored as the "auth-user" request variable rather than in a Java field.
            setRequestVariable("auth-user", remoteUser);
        }
    }

    void setContentLength(int length) {
        // Goes through setHeader, so it is ignored once the session is invalidated.
        setHeader("Content-length", Integer.toString(length));
    }

    void setHeader(String key, String value) {
        // A null key or value is silently ignored, as in addHeader.
        if (_valid && key != null && value != null) {
            setHeaderPrivate(key, value);
        }
    }

    void addHeader(String key, String value) {
        if (_valid && key != null && value != null) {
            addHeaderPrivate(key, value);
        }
    }

    String getServerName() {
        return getServerNamePrivate();
    }

    String getHttpSessionIdFromURL() {
        // The session id is read from the "JSESSIONID" request variable rather than parsed from
        // the URL here.
        return getRequestVariable("JSESSIONID");
    }

    Properties getSSIServletInitProperties() {

        Properties props = new Properties();
        // The native array holds alternating keys and values: {"a","1","b","2"} gives a=1 and b=2.
        // A null array returns empty Properties.
        String s[] = getSSIServletInitParams();

        if (s != null) {
            for (int i = 0; i < s.length; i += 2) {
                String key = s[i];
                String val = s[i + 1];
                try {
                    // Properties.put throws on a null key or value, and the catch skips just that
                    // pair.
                    props.put(key, val);
                } catch (Exception e) {
                    // just ignore this one
                }
            }
            return props;

        } else
            return props;
    }

    // force a flush of the output stream
    void flush()
        throws IOException{
        // startResponse runs first so the status is sent before the native flush.
        startResponse();
        ostream_flush();
    }

    boolean isSSI() {
        return _isSSI;
    }

    

    /**
     * Trims, then strips one pair of surrounding double quotes and trims again: " \"UTF-8\" "
     * becomes "UTF-8". NSServletResponse.setContentType uses it for the charset value. A bare pair
     * of quotes is left unchanged because the length must exceed 2.
     */
    public static String unquote(String s) {

        if (s != null) {
            s = s.trim();
            int len = s.length();

            if (len > 2 && s.startsWith("\"") &&
                            s.endsWith("\"")) {
                s = s.substring(1, len-1).trim();
            }
        }

        return s;
    }


    /////////////////////////////////////////////////////////////
    // Native helper methods
    /////////////////////////////////////////////////////////////

    native String getHeader(String name);

    native String[] getAllHeaderNames();

    native String[] getAllResponseHeaders(String name);

    native String getResponseHeader(String name);

    native String getCgiVariable(String name);

    native String getRequestURI();

    native String getRequestURL();

    native String getMethodName();

    native String getProtocol();

    native int getServerPort();

    native String getParameter(String name);

    native String[] getParameterValues(String name);

    native String[] getAllParameterNames();

    native byte[] getParameterBytes(String name);

    native byte[][] getParameterByteValues(String name);

    native String getRealPath(String uri);

    native String getRequestPath();

    ///////////////////////////////////////////////
    //Private methods
    ///////////////////////////////////////////////

    private native void setStatusPrivate(int statusCode, String msg, byte[] encodedBytes);

    private native boolean startResponsePrivate();

    private native void setHeaderPrivate(String key, String value);

    private native void addHeaderPrivate(String key, String value);

    private native int writePrivate(byte bytes[], int offset, int length);

    private native boolean writeBytePrivate(byte b);

    private native String getServerNamePrivate();

    native int read(byte bytes[], int offset, int size);

    native int readLine(byte bytes[], int offset, int size);

    native int readByte();

    native int available(int size);

    native String getQueryString();

    native String getServletPath();

    native String getPathInfo();

    native void setPathInfo(String s);

    native String getPathTranslated();

    native String getScriptName();

    native void setScriptName(String script_name);

    native int getContentLength();

    native String getContentType();

    native String getRemoteAddr();

    native String getRemoteHost();

    native String getAuthType();

    native String getRemoteUser();

    native boolean isSecure();

    native String getLocation(String errorLink);

    native boolean isUserInRole(String user, int roleMapping, String role, String authDB);

    native boolean isAuthRequired(String uri, String method);

    native boolean Authorize(String user, String uri, String method);

    native String getRequestCharacterEncoding();

    native String getResponseCharacterEncoding();

    native String[] getAllResponseCharacterEncodings();

    native boolean isSSIRequest();

    native String getSSIServletName();

    native String getSSIServletCode();

    native String getSSIServletCodebase();

    native String[] getSSIServletInitParams();

    native String getObjectType();

    native String getServerOption(String key); //key is one from WRAPPER_OPT

    native String getClientOption(String key); //key is one from WRAPPER_OPT

    native String getRequestVariable(String key);

    native void setRequestVariable(String key, String value);

    native boolean isInternalRequest();

    native boolean internalRedirect(String uri, boolean resetWrapperVars);

    native String getErrorMessage();

    native String getOrigReqStatusMsg();

    native String getOrigReqUri();

    //returns boolean true if data was flushed to client
    native boolean ostream_wasFlushed();

    native boolean ostream_canWrite(int size);

    native void ostream_reset();

    native void ostream_flush();

    native int ostream_getSize();

    native void ostream_setSize(int size);

    native void ostream_setFlushTimer(int timeout);

    native boolean skip(int num);
}
