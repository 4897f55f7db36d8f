package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.CertUtil;
import com.belrovio.server.http.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

/**
  * NSServletRequest class. This is the servlet engine's implementation of the
  * javax.servlet.ServletRequest interface. Request data is retrieved through
  * the NSServletSession.
  */
public class NSServletRequest implements ServletRequest, IWSWebContainerSupport {

    protected NSServletSession _session;

    private NSServletInputStream _inputStream = null;
    private BufferedReader _bufferedreader = null;
    private Hashtable _attrs = new Hashtable();
    /** Parsed lazily from the accept-language header */
    private Vector _locales = null;

    protected int nestCounter = 0;

    // Nickname or Key of Request character encoding
    private String _characterEncoding = null;
    private boolean _characterEncodingParsed = false;

    /**
       Whether we can set the character encoding (soon after
       creating request) or not (after some "get" data-parsing 
       methods have been called).  
    */
    private boolean _canSetEncoding = true;

    private static final int PARAM_ENC_AUTO = 1;
    private static final int PARAM_ENC_RESPONSE_CT = 2;
    private static final int PARAM_ENC_NONE = 3;
    private static final int PARAM_ENC_CONFIGURED = 4;
    private int _paramEncodingMode = PARAM_ENC_AUTO;
    private String _configParamEncoding;

    protected RequestParameterCache _paramCache;


    private boolean _isSecure;

    public NSServletRequest(WServletContext ctx, NSServletSession session) {
        _context = ctx;
        _session = session;
        _isSecure = _session.isSecure();

	if (_isSecure) {
	    setSSLAttributes();
	}

        // The request exposes itself under this attribute name.
        _attrs.put("com.belrovio.server.http.servlet.web_container_support", this);
            
        String paramEncoding = _context.getParameterEncoding();
        // null and "auto" select auto mode, and "utf8" in any case becomes "UTF-8". Any other name
        // is kept unchecked until a parameter is decoded.
        if ((paramEncoding == null) || 
            (paramEncoding.equals("auto"))) {
            _paramEncodingMode = PARAM_ENC_AUTO;
        } else if (paramEncoding.equals("responseCT")) {
            _paramEncodingMode = PARAM_ENC_RESPONSE_CT;
        } else if (paramEncoding.equals("none")) {
            _paramEncodingMode = PARAM_ENC_NONE;
        } else {
            _paramEncodingMode = PARAM_ENC_CONFIGURED;
            if (paramEncoding.equalsIgnoreCase("utf8"))
                _configParamEncoding = "UTF-8";
            else
                _configParamEncoding = paramEncoding;
        }
    }    
    

    /**
     * Returns an NSAPI request variable that is not part of the Servlet
     * APIs, or null if the variable name is null or blank.
     */
    public String getNsapiRequestVar(String variableName) {
	if (variableName != null && !variableName.trim().equals("")) {
	    return _session.getRequestVariable(variableName);
	}
	return null;
    }

    public Object getAttribute(String key) {
      if (key == null) return null;
        return _attrs.get(key);
    }

    /**
     * Increments the dispatch level counter, i.e. nestCounter field
     */   
    public void incrnestCounter() {
        this.nestCounter++;
    }

    /**
     * Decrements the dispatch level counter, i.e. nestCounter field
     */
    public void decrnestCounter() {
        this.nestCounter--;
    }
    
    /**
     * Checks whether recursion depth of forward or include method
     * is deeper than maximum forward or include recursion depth defined
     * for Servlet Engine.
     * Returns true if the current depth does not exceed the limit,
     * otherwise false.
     */
    public boolean checkRecursionDepth() {
        // A depth equal to the maximum is still allowed. For example, with a maximum of 5,
        // nestCounter 5 passes and 6 fails.
        if (NSServletRunner.maxRequestDispatcherRecursionDepth>=this.nestCounter)
	    return true;
	else
	    return false; 
    }

    public Enumeration getAttributeNames() {
        return _attrs.keys();
    }

    /**
     * Return the key which defines the request's character encoding
     *
     * @return The character encoding name of the request, or null
     */
    public String getCharacterEncoding() {
        // The flag also caches a null result, so the session is asked only once.
        // setCharacterEncoding sets the flag so the session value never overrides it.
        if (!_characterEncodingParsed) {
            _characterEncoding = 
		NSServletSession.unquote(_session.getRequestCharacterEncoding());
            _characterEncodingParsed = true;
        }
        return _characterEncoding;
    }

    /**
     * One byte is used only to test a charset name through the String constructor.
     */
    private static byte[] _constbytes = { 97 };
    /**
     * Set the charset for the encoding of this request, but only if
     * no parameter value has been decoded and no reader has been
     * obtained yet (otherwise this call is ignored).
     *
     * Only characterset names which can be used for 
     * java.lang.String(byte[], characterset) constructor can be used.
     * Otherwise UnsupportedEncodingException is thrown.
     */
    public void setCharacterEncoding(String characterencoding)
        throws UnsupportedEncodingException {
        // Once a parameter has been decoded or a reader created, the call is ignored apart from a
        // trace. The name is checked before it is stored, so an unsupported name leaves the
        // previous encoding in place.
        if (_canSetEncoding) { 
            // Validates the encoding name; throws if it is unsupported
            new String(_constbytes, characterencoding);
            _characterEncoding = characterencoding;
            _characterEncodingParsed = true;
        } else {
            if (LogUtil.enableTrace)
                LogUtil.TRACE(5, "setCharacterEncoding(): java.io.UnsupportedEncodingException -- encoding:" +
                              characterencoding);
        }

    }

    /**
     * Getter: Get the CGI Content-Length variable, which was set during
     * session construction
     */
    public int getContentLength() {
        return _session.getContentLength();
    }

    /**
     * Return the MIME type of the request body.
     */
    public String getContentType() {
        return _session.getContentType();
    }

    /**
     * Return the binary stream of a posted data stream.
     */
    public ServletInputStream getInputStream()
        throws IOException, IllegalStateException {
        // getInputStream and getReader exclude each other. Each returns the same object on
        // repeated calls.
        if (_bufferedreader != null) throw new IllegalStateException();
        if (_inputStream == null) {
            // Limit the stream to the content length when it is known
            int size = getContentLength();
            // A negative content length means unknown, so the stream is not limited.
            if (size >= 0)
                _inputStream = new NSServletInputStream(_session, size);
            else            
                _inputStream = new NSServletInputStream(_session);
        }
        return _inputStream;
    }

    /**
     * Get the first value for a URL query string, or MIME encoded
     * form
     */
    public String getParameter(String key) {
        String paramValue = null;
        String cacheParamValue = null;

        // A cached value wins over the session's bytes. Answering from the cache does not lock the
        // encoding.
        if (_paramCache != null) {
            cacheParamValue = _paramCache.getParameter(key);
            if (cacheParamValue != null) {
                return cacheParamValue;
            }
        }
        
        byte[] bytes = _session.getParameterBytes(key);

        // The encoding is locked only when the session actually holds this parameter.
        if(bytes != null) {
            _canSetEncoding = false;
            String enc = getParameterEncoding();

            try {
                if(enc != null) {
                    paramValue = new String(bytes, enc);
                } else {
                    paramValue = new String(bytes);
                }
            } catch ( java.io.UnsupportedEncodingException e) { 
                if (LogUtil.enableTrace)
                    LogUtil.TRACE(5, "getParameter(): java.io.UnsupportedEncodingException -- encoding:" +
                                  enc);
            }
        }

        return paramValue;
    }

    /**
     * Return an enumeration of the available query or MIME keys
     */
    public Enumeration getParameterNames() {
        Vector enumList = new Vector();
        
        if (_paramCache != null) {
            Enumeration e = _paramCache.getParameterNames();
            if (e != null) {
                while (e.hasMoreElements())
                    enumList.add((String)e.nextElement());
            }
        }
        
        // Cache names come first and session names are added only if not already listed. The
        // contains check scans the whole list each time.
        String[] sarray = _session.getAllParameterNames();
        if (sarray != null) {
            for (int i=0; i < sarray.length ;i++) {
                if (!enumList.contains(sarray[i]))
                    enumList.add(sarray[i]);
            }
        }
        return enumList.elements();
    }


    /**
     * Return a java.util.Map of the parameters of this request. The Map keys
     * are java.lang.String parameter names, and the values are
     * java.lang.String[] arrays of parameter values. If no parameters,
     * method returns an empty java.util.Map.
     * @return a java.util.Map of the parameters of this request
     */
    public Map getParameterMap() {
        HashMap paramMap = new HashMap();

	// Build the properties
	Enumeration e = getParameterNames();
	while (e != null && e.hasMoreElements()) {
	    String name = (String)e.nextElement();
	    String[] values = getParameterValues(name);
	    if (!paramMap.containsKey(name)) {
		paramMap.put(name, values);
	    }
	}

	return paramMap; 
    }

    /**
     * Get the array of values for a URL query string, or MIME encoded
     * form key
     */
    public String[] getParameterValues(String key) {
        int cnt = 0;
        byte[][] barrays = _session.getParameterByteValues(key);

        String[] valarray = null;
        String[] cacheValarray = null;
        
        if (barrays != null) {
            _canSetEncoding = false;
            cnt = barrays.length;
        }
        
        if (_paramCache != null) {
            cacheValarray = _paramCache.getParameterValues(key);
            if (cacheValarray != null) {
                cnt += cacheValarray.length;
            }
        }

        // When neither source has values, null is returned, not an empty array.
        if (cnt > 0) {
            valarray = new String[cnt];
        } else {
            return valarray;
        }

        int i=0;

        // Cached values fill the front of the array. For example, 1 cached and 2 session values
        // give an array of 3 with the cached value at index 0.
        if (cacheValarray != null) {
            for (int j=0; j<cacheValarray.length; j++) {
                valarray[i++] = cacheValarray[j];
            }
        }

        if (barrays != null) {
            String enc = getParameterEncoding();
            try {
                for (int j=0; j<barrays.length; j++) {
                    if (enc != null) {
                        valarray[i++] = new String(barrays[j], enc);
                    } else {
                        valarray[i++] = new String(barrays[j]);
                    }
                }
            } catch (java.io.UnsupportedEncodingException e) { 
                if (LogUtil.enableTrace)
                    LogUtil.TRACE(5, "getParameterValues(): java.io.UnsupportedEncodingException -- encoding:" +
                                  enc);
            }
        }

        return valarray;
    }

    /**
     * Getter: Get the Request Line HTTP protocol value (ex: HTTP/1.0)
     */
    public String getProtocol() {
        return _session.getProtocol();
    }

    /**
     * Return a buffered reader as per HTTP/1.1
     */
    public BufferedReader getReader()
        throws IOException, IllegalStateException, UnsupportedEncodingException {

        int size;
        String characterEncoding = null;

        if (_inputStream != null) throw new IllegalStateException();
        else if (_bufferedreader == null) {
            NSServletInputStream stream;
            // Limit the stream to the content length when it is known
            size = getContentLength();
            if (size >= 0)
                stream = new NSServletInputStream(_session, size);
            else
                stream = new NSServletInputStream(_session);

            characterEncoding = getCharacterEncoding();
            _canSetEncoding = false;

            if (characterEncoding == null) {
                _bufferedreader = new BufferedReader(
                    new InputStreamReader(stream));
            } else {
                _bufferedreader = new BufferedReader(
                    new InputStreamReader(stream, characterEncoding));
            }
        }
        return _bufferedreader;
    }

    /**
     * Getter: Get the REMOTE_ADDRESS CGI variable which was set during
     * session construction
     */
    public String getRemoteAddr() {
        return _session.getRemoteAddr();
    }

    /**
     * Getter: Get the REMOTE_HOST CGI variable which was set during
     * session construction
     */
    public String getRemoteHost() { 
        return _session.getRemoteHost(); 
        
    }

    /**
     * Getter: Get scheme - the part of the request URL before the first ':'
     * e.g. "http" for http://host:port/path
     */
    public String getScheme() {
        // Only the text before the first ':' is kept. A URL with no colon is returned whole.
        String url = _session.getRequestURL();
        if (url != null) {
            int index = url.indexOf(':');
            if (index != -1)
                url = url.substring(0, index);
        }
        return url;
    }

    /**
     * Getter: Get the CGI SERVER_NAME variable which was set during session
     * construction
     */
    public String getServerName() {
        return _session.getServerName();
    }

    /**
     * Getter: Get the CGI variable SERVER_PORT which was set during
     * construction
     */
    public int getServerPort() {
        return _session.getServerPort();
    }

    /**
     * Translate the real path.
     * @param name  the short path name to be translated
     */
    public String getRealPath(String name) {
        if (name == null) {
            return null;
        }
        return _session.getRealPath(name);
    }

    /**
     * Getter: Return whether this request was made with a secure (SSL)
     * channel
     */
    public boolean isSecure() {
        return _isSecure;
    }

    /**
     * Store an attribute in the request; a null name is ignored.
     */
    public void setAttribute(String name, Object value) {

        if(name != null) {
            if (value == null)
                _attrs.remove(name);
            else
                _attrs.put(name, value);
        }

    }   

    /**
     * Remove an attribute from the request, where name is a non-NULL
     * string
     */
    public void removeAttribute(String name) {
        if(name != null)
            _attrs.remove(name);
    }

    /**
     * Getter: Get the Locale object
     */
    public Locale getLocale() { 
        parseLocales();
        return (Locale)_locales.elementAt(0); 
    }

    /**
     * Getter: Get the Locales array
     */
    public Enumeration getLocales() {
        parseLocales();
        return _locales.elements();
    }

    public RequestDispatcher getRequestDispatcher(String pathWithoutPrefix) {

        if (pathWithoutPrefix == null) {
            return null;
        } else if (pathWithoutPrefix.startsWith("/")) {
            return _context.getRequestDispatcher(pathWithoutPrefix);
        } else {
            String firstPart = "";

            // Resolve the relative path against the current servlet path
            String temp = _session.getServletPath();
            if (temp != null) {
                int n_temp = temp.lastIndexOf('/');
                if (n_temp >= 0) {
                    firstPart = temp.substring(0, n_temp);
                }
            }
            String path = firstPart + "/" + pathWithoutPrefix;

            if (LogUtil.enableTrace)
                LogUtil.TRACE(5, "NSServletRequest.getDispacher: " + path);
            return _context.getRequestDispatcher(path);            
        }
    }
   
    // non public methods and helper methods

    NSServletSession getNSServletSession() {
        return _session;
    }

    /**
     * The following is called to reclaim the socket. It should be called
     * after the servlet is invoked.
     */
    void closeInputStream() {
        // Closing whichever stream was opened drains the unread body. If none was opened, the
        // content length is skipped on the session. IOExceptions are swallowed.
        try {
            // This will drain any unread stuff in the socketbuffer
            if (_bufferedreader != null) {
                _bufferedreader.close();
            } else if (_inputStream != null) {
                _inputStream.close();
            } else {
                _session.skip(getContentLength()); 

            }
        } catch (IOException e) {
        }
    }

    protected WServletContext _context;

    WServletContext getWServletContext() {
        return _context;
    }

    void setWServletContext(WServletContext context) {
        _context = context; 
    }


    /**
     * called internally to set the SSL attributes in the request.
     */
    private void setSSLAttributes() {

	String clientCert  = _session.getCgiVariable("CLIENT_CERT");
	String cipherSuite = _session.getCgiVariable("HTTPS_CIPHER");
	String keySize     = _session.getCgiVariable("HTTPS_KEYSIZE");

	if (clientCert != null) {
	    // A one-element array holds the certificate converted from the CLIENT_CERT variable.
	    X509Certificate[] certs = new X509Certificate[1]; 
	    certs[0] = CertUtil.getX509Certificate(clientCert);
	    setAttribute("javax.servlet.request.X509Certificate", certs);
	}

	if (cipherSuite != null) 
	    setAttribute("javax.servlet.request.cipher_suite", cipherSuite);

	if (keySize != null) 
	    setAttribute("javax.servlet.request.key_size", keySize);

    }

    /**
     * called internally. The order of precedence for determining how
     * to decode the query string is:
     * 
     * 1. if Request.setCharacterEncoding was called, internal
     * charset field is set, so use it.
     *
     * 2. Otherwise use the configured parameter encoding mode.
     * 
     * In auto mode, the order of hint precedence is:
     *
     * 1) attribute support (handled by checkParameterEncodingHints)
     * 2) looking up parameter-name from configuration
     *
     */
    private String getParameterEncoding() {
        // A request charset, whether set or from the session, overrides every configured mode.
        String encoding = getCharacterEncoding();

        if (encoding != null) {
            if (LogUtil.enableTrace)
                LogUtil.TRACE(5, "encoding from request charset : " + encoding);
            
            return encoding;
        }

        switch (_paramEncodingMode) {
        case PARAM_ENC_AUTO:
            encoding = checkParameterEncodingHints();
            break;
        case PARAM_ENC_RESPONSE_CT:
            encoding = _session.getResponseCharacterEncoding();
            
            if (LogUtil.enableTrace)
                if (encoding != null)
                    LogUtil.TRACE(5, "hint from response charset: "+encoding);
            break;            
        case PARAM_ENC_NONE:
            encoding = null;
            if (LogUtil.enableTrace)
                LogUtil.TRACE(5, "configured to use platform default encoding.");
            break;            
        case PARAM_ENC_CONFIGURED:
            encoding = _configParamEncoding;
            if (LogUtil.enableTrace)
                LogUtil.TRACE(5, "encoding from context : "+encoding);
            break;            
        default:
            encoding = null;
        }

        return encoding;
    }

    public static final String IWS_REQUEST_PARAMETER_ENCODING = 
        "com.belrovio.server.http.servlet.parameterEncoding";
    
    private String checkParameterEncodingHints() {
        String hint;
        
        hint = (String) getAttribute
            (IWS_REQUEST_PARAMETER_ENCODING);
        if (hint != null) {
            if (LogUtil.enableTrace)
                LogUtil.TRACE(5, "hint from request attribute: "+hint);
            return hint;
        } 
        
        // Raw bytes are read here instead of calling getParameter. getParameter would ask
        // getParameterEncoding again and recurse back into this method. This read also leaves
        // _canSetEncoding unchanged.
        byte[] bh = _session.getParameterBytes
            (_context.getFormEncodingHint());
        
        if ( bh != null ) {
            hint = null;
            try {
                hint = new String(bh, "ISO-8859-1");
            } catch ( java.io.UnsupportedEncodingException ignore) {
            }
            if (hint != null) {
                if (LogUtil.enableTrace)
                    LogUtil.TRACE(5, "hint from j_encoding param: "+hint);
                return hint; 
            }            
        }
        
        return null;        
    }    


    /**
     * Parses the locales from the corresponding request header
     */
    private void parseLocales() {
	// Parsed once, and later calls reuse the list.
	if (_locales != null) {
	    return;
	}

	_locales = new Vector();
	String acceptLanguageStr = _session.getHeader("accept-language");

	if (acceptLanguageStr != null) {
	    // Locales keep header order; q values are dropped, not used for sorting. For example,
	    // "fr-CA;q=0.8,en" gives fr_CA then en.
	    StringTokenizer st = new StringTokenizer(acceptLanguageStr, ",");

	    while (st.hasMoreTokens()) {
		// checks if the locales lists do not contain more
		// than three parts (^language[-country[-variant]])
		String languageStr = st.nextToken();
		StringTokenizer st2 = new StringTokenizer(languageStr, "-");

		String language = null;
		String country = null;
		String variant = null;

		while (st2.hasMoreTokens()) {
		    String token = st2.nextToken();

		    // checks if the part has q=...
		    int p = token.indexOf(';');
		    if (p != -1) {
			token = token.substring(0, p);
		    }

		    // Empty parts are skipped, so "en--US" still gives en and US. A fourth part ends
		    // parsing of that entry.
		    if (token.length() > 0) {
			if (language == null) {
			    language = token;
			} else if (country == null) {
			    country = token;
			} else if (variant == null) {
			    variant = token;
			} else {
			    // do nothing => too many parts in the
			    // language token
			    break;
			}
		    }
		}

		if (language != null) {
		    _locales.addElement(
			new Locale(language,
			    (country == null) ? "" : country,
			    (variant == null) ? "" : variant));
		}
	    }
	}

	// sessions without a registered request header must at least accept
	// the default locale
	if (_locales.size() == 0) {
	  // This keeps the list non-empty, which getLocale relies on when it reads element 0.
	  _locales.addElement(Locale.getDefault());
	}
    }
}
