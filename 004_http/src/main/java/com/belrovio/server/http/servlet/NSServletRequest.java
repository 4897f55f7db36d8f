package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * Servlet request backed by an NSServletSession. The body can be read only once, through either
 * getInputStream or getReader. Attribute lookups fall back to the session's CGI variables.
 */
public
class NSServletRequest implements javax.servlet.ServletRequest
{
    public static final String IWS_REQUEST_PARAMETER_ENCODING =
        "com.iplanet.server.http.servlet.parameterEncoding";

    protected NSServletSession _session;
    protected NSServletContext _context;

    private NSServletInputStream _inputStream = null;
    private BufferedReader _bufferedreader = null;
    private Hashtable _attrs = new Hashtable();
    private Vector _locales = null;
    private String _characterEncoding = null;
    private boolean _characterEncodingParsed = false;

    private static final int PARAM_ENC_AUTO = 1;
    private static final int PARAM_ENC_RESPONSE_CT = 2;
    private static final int PARAM_ENC_NONE = 3;
    private static final int PARAM_ENC_CONFIGURED = 4;

    /**
     * Chosen once per request in the constructor from the context's parameter encoding property.
     * It applies only when the request itself declares no charset.
     */
    private int _paramEncodingMode = PARAM_ENC_AUTO;
    private String _configParamEncoding;

    private String _dispatcherQuery;
    private Hashtable _dispatcherParams;

    public
    NSServletRequest(NSServletContext context, NSServletSession session)
    {
        this._context = context;
        this._session = session;

        String enc = _context.getContextProperties().getParameterEncoding();
        // null or "auto" means the encoding comes from request hints. Any value other than "auto",
        // "responseCT" or "none" is used as a charset name.
        if (enc == null || enc.equals("auto")) {
            _paramEncodingMode = PARAM_ENC_AUTO;
        } else if (enc.equals("responseCT")) {
            _paramEncodingMode = PARAM_ENC_RESPONSE_CT;
        } else if (enc.equals("none")) {
            _paramEncodingMode = PARAM_ENC_NONE;
        } else {
            _paramEncodingMode = PARAM_ENC_CONFIGURED;
            // "utf8" in any letter case is normalised to "UTF-8". Other names are kept as given;
            // an unsupported one makes getParameter return null later.
            if (enc.equalsIgnoreCase("utf8")) {
                enc = "UTF-8";
            }
            _configParamEncoding = enc;
        }
    }

    /**
     * Extracts the parameter encoding name from the request's
     * encoding hints.
     *
     * The sources of encoding hints, in order, are:
     * 1) request attribute "com.iplanet.server.http.servlet.parameterEncoding"
     * 2) the configured form encoding hint parameter
     *
     * @return the encoding set by request parameter encoding hints,
     * or null if no hint is found.
     */
    private String
    checkParameterEncodingHints()
    {
        // The attribute hint is read through getAttribute, so a CGI variable of that name also
        // counts when no request attribute is set.
        String enc = null;

        // check request attribute
        String attrEnc = (String) getAttribute(IWS_REQUEST_PARAMETER_ENCODING);
        if (attrEnc != null) {
            enc = attrEnc;
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5,
                    "hint from request attribute: " + enc); 
            }
           return enc;
        }

        // check form encoding hint parameter
        byte[] paramBytes = _session.getParameterBytes(
                _context.getContextProperties().getFormEncodingHint());
        if (paramBytes != null) {
            try {
                // ISO-8859-1 is always available in Java, so the hint is decoded one byte per char
                // and the catch is not reached in practice.
                enc = new String(paramBytes, "ISO-8859-1");
            } catch (java.io.UnsupportedEncodingException ex) {
                // ignore
            }
            if (enc != null) {
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5,
                        "hint from j_encoding param: " + enc);
                }
                return enc;
            }
        }
        return null;
    }

    void
    closeInputStream()
    {
        // Only one of the reader or the stream can exist, and closing it ends the body. If neither
        // was handed out, the body is skipped by its declared length instead.
        try {
            if (_bufferedreader != null)
                _bufferedreader.close();
            else if (_inputStream != null)
                _inputStream.close();
            else
                _session.skip(getContentLength());
        } catch (IOException e) {
            // I do nothing as something is already wrong.
        }
    }

    public Object
    getAttribute(String key)
    {
        // A request attribute hides a CGI variable of the same name. removeAttribute therefore
        // uncovers the CGI value again.
        Object obj = _attrs.get(key);
        if (obj == null)
            obj = _session.getCgiVariable(key);

        return obj;
    }

    public Enumeration
    getAttributeNames()
    {
        // Lists only attributes set on this request, never the CGI variables that getAttribute can
        // also return.
        return _attrs.keys();
    }

    public String
    getCharacterEncoding()
    {
        // The lookup is cached after the first call, including a null result, so later calls do
        // not ask the session again.
        if (!_characterEncodingParsed) {
            _characterEncoding = _session.getRequestCharacterEncoding();
            _characterEncodingParsed = true;
        }
        return _characterEncoding;
    }

    public int
    getContentLength()
    {
        return _session.getContentLength();
    }

    public String
    getContentType()
    {
        return _session.getContentType();
    }

    String
    getDispatcherQuery()
    {
        return _dispatcherQuery;
    }

    /**
     * Returns an input stream for reading the message-body.  Note that only one of
     * getReader() or getInputStream() may be called successfully.
     */
    public ServletInputStream
    getInputStream()
        throws IOException, IllegalStateException
    {
        // getReader and getInputStream exclude each other. Calling the same one again returns the
        // same object.
        if (_bufferedreader != null)
            throw new IllegalStateException();

        if (_inputStream == null) {
            // With the length check on, the stream is capped at the declared length. An unknown
            // (negative) length caps it at 0.
            if (_context.getContextProperties().getInputStreamLengthCheck()) {
                int len = getContentLength();
                _inputStream = new NSServletInputStream(_session,(len > 0) ? len : 0);
            } else {
                _inputStream = new NSServletInputStream(_session);
            }
        }
        return _inputStream;
    }

    /**
     * Returns the preferred Locale for this request, from
     * the "Accept-Language:" header, or the default locale if none is given.
     */
    public Locale
    getLocale()
    {
        parseLocales();
        // parseLocales always leaves at least one element, so index 0 is safe.
        return (Locale) _locales.elementAt(0);
    }

    /**
     * Returns an enumeration of Locale objects for which the client would like responses,
     * in the order given in the request, or an enumeration holding only the
     * default locale if none has been specified.
     */
    public Enumeration
    getLocales()
    {
        parseLocales();
        return _locales.elements();
    }

    NSServletContext
    getNSServletContext()
    {
        return _context;
    }

    public NSServletSession
    getNSServletSession()
    {
        return _session;
    }

    /**
     * @param name  Request parameter name.
     *
     * @return the value of the named parameter if parameter exists,
     * otherwise null.
     */
    public String
    getParameter(String name)
    {
        // dispatch parameters have precedence
        if (_dispatcherParams != null) {
            // Dispatcher values are already decoded strings from parseQueryString, so no parameter
            // encoding is applied to them. Only the first value is returned.
            String[] params = (String[]) _dispatcherParams.get(name);
            if (params != null)
                return params[0];
        }

        String value = null;
        byte[] bytes = _session.getParameterBytes(name);
        if (bytes != null) {
            // Resolved again on every call. If the charset name is unsupported, value stays null
            // even though the parameter exists.
            String enc = getParameterEncoding();
            try {
                if (enc != null)
                    value = new String(bytes, enc);
                else
                    value = new String(bytes);
            } catch (java.io.UnsupportedEncodingException e) {                
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5,
                        "getParameter(): java.io.UnsupportedEncodingException -- encoding:" + enc);
                }                
            }
        }
        return value;      
    }

    private String
    getParameterEncoding()
    {
        String enc;
        // A charset declared by the request overrides every configured mode.
        String encoding = getCharacterEncoding();
        if (encoding != null) {
            // If a valid encoding exists in the request
            // getCharacterEncoding(), use it.
            enc = encoding;
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(5,
                    "encoding from request charset : " + enc);
            }
        }
        else {
            switch(_paramEncodingMode) {
            case PARAM_ENC_AUTO :
                // In auto mode this can still return null, and null means the platform default
                // charset.
                enc = checkParameterEncodingHints();
                break;
            case PARAM_ENC_RESPONSE_CT :
                enc = _session.getResponseCharacterEncoding();
                if (enc != null && LogUtil.enableTrace) {
                    LogUtil.TRACE(5,
                        "hint from response charset: " + enc);
                }
                break;
            case PARAM_ENC_NONE :
                enc = null;
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5,
                        "configured to use platform default encoding.");
                }
                break;
            case PARAM_ENC_CONFIGURED :
                enc = _configParamEncoding;
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5,
                        "encoding from context : " + enc);
                }
                break;
            default :
                enc = null;
                break;
            }
        }

        return enc;
    }

    /**
     * Returns an enumeration of the names of the parameters contained in
     * this request, dispatcher parameters first.
     */
    public Enumeration
    getParameterNames()
    {        
        // Dispatcher names come first. A session name is added only if it is not already present,
        // so each name appears once.
        Vector names = new Vector();
        if (_dispatcherParams != null) {
            Enumeration keys = _dispatcherParams.keys();
            if (keys != null) {
                while (keys.hasMoreElements()) {
                    names.add((String) keys.nextElement());
                }
            }
        }

        String[] elements = _session.getAllParameterNames();
        if (elements != null) {
            for (int i=0; i<elements.length; ++i) {
                if (!names.contains(elements[i]))
                    names.add(elements[i]);
            }
        }

        return names.elements();
    }

    /**
     * Returns an array of Strings containing all of the
     * values of the parameters in this request with name "Name".
     * @param name  Parameter name.
     *
     * @return an array of Strings containing all of the
     * values of a parameter, or null if there are none.
     */
    public String[]
    getParameterValues(String name)
    {
        int len = 0;
        String[] values = null;
        byte[][] bytesArray = _session.getParameterByteValues(name);
        if (bytesArray != null)
            len = bytesArray.length;
        
        String[] params = null;
        if (_dispatcherParams != null) {
            params = (String[]) _dispatcherParams.get(name);
            if (params != null)
                len += params.length;
        }

        // Dispatcher values come first, then session values. Example: dispatch query "a=1" and
        // request "a=2&a=3" give {"1","2","3"}. The result is null when neither source has the
        // name.
        if (len > 0) {
            values = new String[len];
            int idx = 0;

            // dispatch parameters have precedence
            if (params != null) {
                for (int i=0; i<params.length; i++) {
                    values[idx++] = params[i];
                }
            }

            if (bytesArray != null) {
                String enc = getParameterEncoding();
                // If the encoding is unsupported, the loop stops and every slot from that entry
                // onward stays null.
                try {
                    for (int i=0; i<bytesArray.length; i++) {
                        if (enc != null) {
                            values[idx++] = new String(bytesArray[i], enc);
                        } else {
                            values[idx++] = new String(bytesArray[i]);
                        }
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    if (LogUtil.enableTrace) {
                        LogUtil.TRACE(5,
                            "getParameterValues(): java.io.UnsupportedEncodingException -- encoding:" + enc);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Returns the protocol used by the request.
     */
    public String
    getProtocol()
    {
        return _session.getProtocol();
    }

    /**
     * Returns a BufferedReader containing the message-body read.  Note that only one of
     * getInputStream() or getReader() may be called successfully.
     */
    public BufferedReader
    getReader()
        throws IOException, IllegalStateException, UnsupportedEncodingException
    {
        // The reader wraps its own NSServletInputStream, which is never stored in _inputStream.
        // The check in getInputStream relies on _bufferedreader for that reason.
        if (_inputStream != null)
            throw new IllegalStateException();

        if (_bufferedreader == null) {
            NSServletInputStream ns;
            if (_context.getContextProperties().getInputStreamLengthCheck()) {
                int len = getContentLength();
                ns = new NSServletInputStream(_session,(len > 0) ? len : 0);
            } else {
                ns = new NSServletInputStream(_session);
            }

            // The charset is fixed when the reader is built; with no declared charset the platform
            // default is used.
            String encoding = getCharacterEncoding();
            if (encoding == null)
                _bufferedreader = new BufferedReader(new InputStreamReader(ns));
            else
                _bufferedreader = new BufferedReader(new InputStreamReader(ns, encoding));
        }
        return _bufferedreader;
    }

    /**
     * @deprecated
     */
    public String
    getRealPath(String path)
    {
        if (path == null)
            return null;
        else
            return _session.getRealPath(path);
    }

    /**
     * Returns the Internet Protocol (IP) address of the client that sent the request.
     */
    public String
    getRemoteAddr()
    {
        return _session.getRemoteAddr();
    }

    /**
     * Returns the fully qualified name of the client that sent the request.
     */
    public String
    getRemoteHost()
    {
        return _session.getRemoteHost();
    }

    /**
     * Returns a RequestDispatcher object that acts as a wrapper for the named servlet.
     * Same as calling getServletContext().getRequestDispatcher()
     */
    public RequestDispatcher
    getRequestDispatcher(String path)
    {
        return _context.getRequestDispatcher(path);
    }

    /**
     * Returns the scheme of the URL used in this request, for example "http", "https", or
     * "ftp". The return value does not include "://".
     */
    public String
    getScheme()
    {
        String url = _session.getRequestURL();
        if (url != null) {
            int idx = url.indexOf(':');
            if (idx != -1)
                url = url.substring(0, idx);
        }
        return url;
    }

    /**
     * Returns the server name.
     */
    public String
    getServerName()
    {
        return _session.getServerName();
    }

    /**
     * Returns the server's port number.
     */
    public int
    getServerPort()
    {
        return _session.getServerPort();
    }

    /**
     * Returns a boolean indicating whether this request was made using a secure channel,
     * such as HTTPS.
     */
    public boolean
    isSecure()
    {
        return _session.isSecure();
    }

    /**
     * Parsed once per request. Each comma-separated entry splits on '-' into language, country and
     * variant; parts after the third are dropped. Entries keep header order and q values are not
     * used for ranking. Example: "de-CH,en;q=0.5" gives de_CH, then en.
     */
    private void
    parseLocales()
    {
        if (_locales == null) {
            String lang;
            String country;
            String variant;
            String accept;
            StringTokenizer token1, token2;

            _locales = new Vector();
            accept = _session.getHeader("accept-language");
            if (accept != null) {
                token1 = new StringTokenizer(accept, ",");
                while (token1.hasMoreTokens()) {
                    lang = country = variant = null;
                    token2 = new StringTokenizer(token1.nextToken(), "-");
                    while (token2.hasMoreTokens()) {
                        String str = token2.nextToken();
                        int idx = str.indexOf(';');   // Ignore quality value
                        if (idx != -1)
                            str = str.substring(0, idx);
                        if (str.length() > 0) {
                            if (lang == null)
                                lang = str;
                            else if (country == null)
                                country = str;
                            else if (variant == null)
                                variant = str;
                            else
                                break;
                        }
                    }
                    // An entry that contributes no language, e.g. ";q=1", adds no locale.
                    if (lang != null)
                        _locales.addElement(new Locale(lang, (country == null) ? "" : country,
                                                       (variant == null) ? "" : variant));
                }
            }
            if (_locales.size() == 0)   // fall back to the default locale
                _locales.addElement(Locale.getDefault());
        }
    }

    /**
     * Removes an attribute from this request.
     */
    public void
    removeAttribute(String key)
    {
        _attrs.remove(key);
    }

    /**
     * Stores an attribute in this request.
     */
    public void
    setAttribute(String key, Object obj)
    {
        _attrs.put(key, obj);
    }

    void
    setDispatcherQuery(String query)
    {
        _dispatcherQuery = query;

        // A null query clears the dispatcher parameters, and getParameter falls back to the
        // session alone.
        if (_dispatcherQuery == null) 
            _dispatcherParams = null;
        else
            _dispatcherParams = HttpUtils.parseQueryString(_dispatcherQuery);
    }
}
