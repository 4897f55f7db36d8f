package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.SrvUtil;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringBufferInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.Cookie;

/*==========================================================
 * The private code of the servlet session
 *========================================================*/

public class
NSServletSession {

    /*----------------------------------------------------------
     * private data members
     *--------------------------------------------------------*/
    private long _d_ptr;
    /**
     * Set once by startResponse() and never cleared, so the status line and headers go out only
     * once per session.
     */
    private boolean _responseStarted = false; // true once the response has been started
    private int _statusCode = 200; // default response status code
    private String _statusMessage = null; // _statusMessage
    private boolean _valid = true; // true if the session is still valid
    private boolean _error = false; // true if an error occurred
    private NSHttpServletRequest _req = null;
    private NSHttpServletResponse _res = null;


	static private SimpleDateFormat nscpCookieFormat = null;

	static {
		/*
		 * format the date to the Netscape Cookie Format:
		 * EEE, DD-MMM-YYYY HH:mm:ss z
		 */
		nscpCookieFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
		// Cookie expiry dates are given in GMT; this fixes the zone that the trailing "z" prints,
		// whatever the host's default zone is.
		nscpCookieFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private Date _date = null;
	private int _cookieVersion = 0; // the highest version number of any cookie read from the request
	private int _respondCookieVersion = 0; // the version that this server shall respond time
	private boolean _cookieEncoding;
	private boolean _transparency = true;
	private String _sessionIdPrefix = null;
	private String _sessionIdPrefixEncoded = null;
	private String _serverName = null;

    /*----------------------------------------------------------
     * constructor and destructor
     *--------------------------------------------------------*/
    public
    NSServletSession(long ptr) {
        _d_ptr = ptr;

    }

    /*----------------------------------------------------------
     * protected functions
     *--------------------------------------------------------*/
	void addCookie(Cookie cookie) {
		String name = cookie.getName();
		String value = cookie.getValue();
		String domain = cookie.getDomain();
		String path = cookie.getPath();
		String comment = cookie.getComment();   // cookie comment
		int maxAge = cookie.getMaxAge(); // maximum age in seconds
		int version = cookie.getVersion(); // cookie version

		// name cannot be null (value can be an empty "" or null string)
		if (name == null)
			return;

		/*
		 * if the server is configured for Netscape cookies
		 */

		if (_respondCookieVersion >= 0) {
			/*
			 * JSDK1.1 says this:
			 *   If the cookie information is set by the top-level servlet
			 * using the version of the protocol, that is lower than 1,
			 * then use the same version in its response.
			 *   If the cookie information is set by the top-level servlet
			 * using the version of the protocol, that is greater than 1,
			 * then use 1 in its response.
			 * so we have to modify the cookie version that is set by the servlet
			 */
			if (version == 0 && _cookieVersion > version) {
				// A servlet cookie left at version 0 takes the highest version seen in the
				// request. This relies on getCookies() having run first, because only that sets
				// _cookieVersion.
				version = _cookieVersion; /* as the highest version number of
												 any cookie read from the request */
			}
			// The version is then capped by the configured respond version. A negative respond
			// version skips this whole block, and the servlet's own version is used unchanged.
			if (version > _respondCookieVersion)
				version = _respondCookieVersion; /* if the version is greater than
															the highest version number that
															the server can respond */

			/* if the client agent is using HTTP Version 1.0 and the
			 * cookie version is greater than 0, then lower the cookie version
			 * to 0 */
			if (version > 0 && _respondCookieVersion > 0) {
				String protocol = getProtocol();
				if (protocol != null) {
					try {
						// This expects a protocol such as "HTTP/1.0": char 5 is the major digit
						// and char 7 the minor one. "HTTP/1.1" keeps the version, while "HTTP/1.0"
						// or "HTTP/0.9" lower it to 0. A shorter string throws, and the version is
						// left unchanged.
						int httpVersionMajor = protocol.charAt(5) - '0';
						int httpVersionMinor = protocol.charAt(7) - '0';
						if (httpVersionMajor < 1 ||
							(httpVersionMajor == 1 && httpVersionMinor == 0)) {
							// Also zeroing _respondCookieVersion makes every later cookie in this
							// session stay at version 0 without repeating the protocol check.
							version = _respondCookieVersion = 0;
						}
					} catch (StringIndexOutOfBoundsException e) {}
				}
			}
		}

		/*
		 * Build the 'Set-Cookie' header value.
		 */
		StringBuffer sb = new StringBuffer();


		if (_cookieEncoding) {
			sb.append(SrvUtil.encodeURI(cookie.getName()) + "=");
		} else {
			sb.append(cookie.getName() + "=");
		}

		// A null value still writes "name=" with nothing after it.
		if (value != null) {
			if (version == 0) { // Netscape Cookie : ignore the cookie option
				if (_cookieEncoding) {
					sb.append(SrvUtil.encodeURI(value));
				} else {
					sb.append(value);
				}
			} else {
				if (_cookieEncoding) {
					// Version 1 values are sent as quoted strings; version 0 values are sent bare.
					sb.append('"' + SrvUtil.encodeURI(value) + '"');
				} else {
					sb.append('"' + value + '"');
				}
			}
		}

		if (domain != null) {
			if (version == 0) // Netscape Cookie
				sb.append(";domain=" + domain);
			else
				sb.append(";Domain=" + domain);
		}

		if (path != null) {
			if (version == 0) // Netscape Cookie
				sb.append(";path=" + path);
			else
				sb.append(";Path=\"" + path + '"');
		}

		/*
		 * version 0 : using 'expires' option ( EEE, dd-MMM-yyyy HH:mm:ss z )
		 * version 1 : using 'Max-Age' option ( x[,y] : non-negative decimal number )
		 * The maximum age until the cookie expires. This is represented as
		 * the number of seconds since the cookie was sent.
		 */
		if (maxAge != -1) {
			if (cookie.getVersion() == 0) { // Netscape Cookie
				// One Date per session is reused for every expiring cookie instead of allocating
				// one each time.
				if (_date == null) {
					_date = new Date();
				}
				// convert seconds into milliseconds
				_date.setTime((long)maxAge*1000L + System.currentTimeMillis());
				// The formatter is a single static shared by all sessions, and SimpleDateFormat is
				// not thread-safe, so every use locks it.
				synchronized (nscpCookieFormat) {
					sb.append(";expires=" + nscpCookieFormat.format(_date));
				}
			} else {
				sb.append(";Max-Age=" + maxAge);
			}
		}

		// if this cookie needs to be sent only through a secure protocol
		if (cookie.getSecure()) {
			if (version == 0) { // Netscape Cookie
				sb.append(";secure");
			} else {
				sb.append(";Secure");
			}
		}

		if (version > 0) {
				sb.append(";Version=" + version);
		}

        if (LogUtil.enableTrace) {
			LogUtil.TRACE(5, "addCookie(): cookie=" + sb.toString());
		}
		// The header is dropped silently if the session is invalid or not transparent (see
		// addHeader).
		this.addHeader("set-cookie", sb.toString());
    }

	void addHeader(String name, String value) {
		// Inside a non-transparent internal request, and after invalidate(), header additions are
		// ignored rather than reported.
		if (_valid && _transparency) {
			if (value != null) {
				addHeaderPrivate(name, value);
			}
		}
	}

	private native void addHeaderPrivate(String name, String value);
	native int available(int len);

    void flush()
		throws IOException
	{
		// The response is started before flushing, so the status and headers precede any body
		// bytes.
		startResponse();
		ostream_flush();
	}

    native String[] getAllHeaderNames();
    native String[] getAllHeaders(String name);
    native String[] getAllParameterNames();
    native String[] getAllResponseCharacterEncodings();
    native String getAuthType();
    native String getCgiVariable(String name);
    native String getClientOption(String name);
    native int getContentLength();
    native String getContentType();

    Cookie[] getCookies() {
        String value = getHeader("Cookie");
		Vector cookies = new Vector();
        Cookie currCookie = null;
        String name = null;
        String decoded_value = null;
        int cookieVer = 0;

        // This loop body runs exactly once. The inner breaks serve as an early exit, for example
        // when there is no Cookie header.
        do {    // break out of the loop when done
            if (value == null) break;

            // The whole header is decoded before it is split into cookies.
            if (_cookieEncoding) {
                value = SrvUtil.decodeURI(value);
            }
            try {
                // "$Version=1" yields 1 from char 9, and "$Version=\"1\"" yields 1 from char 10. A
                // header of exactly "$Version=" throws here, and the result is an empty array.
                if (value.length() >= 9  && value.substring(0, 9).equalsIgnoreCase("$Version=")) {
                    cookieVer = (value.charAt(9) == '"')? (value.charAt(10)-'0'):(value.charAt(9)-'0');
                }

                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(5, "getCookies (): version=" + cookieVer);
                }

                // try RFC2109 Cookies (version=1), and if it is not, use Netscape Cookies (version= 0)
                if (cookieVer > 0) {

                    // The highest version seen is kept so that addCookie() can answer with the
                    // same version.
                    if (cookieVer > _cookieVersion)
                        _cookieVersion = cookieVer;

                    // create a String Tokenizer.
                    StreamTokenizer tok = new StreamTokenizer(new StringBufferInputStream(value));

                    // ctrl char,space,quote, and separators
                    tok.resetSyntax();
                    tok.slashSlashComments(false);
                    tok.slashStarComments(false);

                    // Word chars cover printable ASCII and Latin-1. The later calls override them,
                    // so '"' becomes a quote and '=', ';' and ',' become separators.
                    tok.wordChars('!', 126);
                    tok.wordChars(160, 255);
                    tok.quoteChar('"');

                    // control sequeces from ctrl-space, and chars =,;
                    tok.commentChar(-1);
                    tok.whitespaceChars(0, ' ');
                    tok.whitespaceChars('=', '=');
                    tok.whitespaceChars(';', ';');
                    tok.whitespaceChars(',', ',');

                    for (boolean bStart = true; bStart;) {
                        switch (tok.nextToken()) {
                            case StreamTokenizer.TT_WORD:
                            // For a quoted string the tokenizer returns '"' as the type, and sval
                            // holds the text without the quotes.
                            case '"': // support quoted string
                                // Tokens alternate between name and value. A name left without a
                                // value at EOF is dropped.
                                if (name == null) {
                                    name = tok.sval;
                                } else {
                                    // support $Path and $Domain and form
                                    // new cookie object
                                    if (name.charAt(0) == '$') {
                                        if (currCookie != null) {
                                    		if (name.equalsIgnoreCase("$Path")) {
                                        		currCookie.setPath(tok.sval);
                                    		} else if (name.equalsIgnoreCase("$Domain")) {
                                        		currCookie.setDomain(tok.sval);
                                    		}
										}
                                    } else {
                                    	// A new cookie name closes the previous cookie, which is
                                    	// added only at this point.
                                    	if (currCookie != null) {
											cookies.addElement(currCookie);
										}
                                        currCookie = new Cookie(name, tok.sval);
                                        currCookie.setVersion(cookieVer);
                                    }
                                    name = null;
                                }
                                break;
                            // EOF adds the last pending cookie.
                            case StreamTokenizer.TT_EOF:
								if (currCookie != null) {
									cookies.addElement(currCookie);
								}
                                currCookie = null;
                                bStart = false;
                                break;
                            default:
                                break;
                        }

                    }   //for
                } else {// NETSCAPE Cookies (version = 0)

                    currCookie = null;
                    // retrieve (name, value) pairs using StringTokenizer
                    StringTokenizer tok = new StringTokenizer(value, ";");

                    while (tok.hasMoreElements()) {
                        String token = (String)tok.nextToken();
                        int idx;

                        // idx > 0 requires a non-empty name before '='. Splitting at the first '='
                        // turns "a=b=c" into name "a" and value "b=c".
                        if ((idx = token.indexOf('=')) > 0) {
                            String nm = (token.substring(0, idx)).trim();
                            String vl = (token.substring(idx + 1)).trim();
                            try {
                                currCookie = new Cookie(nm, vl);
                                currCookie.setVersion(0);
                                cookies.addElement(currCookie);
                            }
							// ignores the malformed cookie here
							catch (java.lang.IllegalArgumentException e) {}
                        } else {

                            try { // for cookies like Cookie: foo ;
                                // A bare token such as "foo" becomes a cookie with an empty value.
                                // Names the Cookie constructor rejects are skipped.
                                currCookie = new Cookie(token, "");
                                currCookie.setVersion(0);
                                cookies.addElement(currCookie);
                            }
							// ignores the malformed cookie here
							catch (java.lang.IllegalArgumentException e) {}

                        }   // if idx...

                    }   // while
                }   // if cookieVer
            } catch (StringIndexOutOfBoundsException e) {
            } catch (IOException e2) {
            }
            break;
        } while (true);     // runs once (handling 'nothing to do' with break)

        Cookie cookieArr[] = new Cookie[cookies.size()];

        for (int i = 0; i < cookieArr.length; i++) {
            cookieArr[i] = (Cookie)(cookies.elementAt(i));
            if (LogUtil.enableTrace) {
            	LogUtil.TRACE(5, "getCookies (): cookie[" + i + "]= " + cookieArr[i].getName() + "," + cookieArr[i].getValue());
            }
        }
        return cookieArr;
    }

    native String getErrorMessage();
    native String getHeader(String name);

    NSHttpServletRequest getHttpServletRequest() {
        return _req;
    }

	NSHttpServletResponse getHttpServletResponse() {
        return _res;
    }

	String getHttpSessionIdFromURL() { return getRequestVariable("JSESSIONID"); }
    native String getHttpStatusMessage(int code);
    native String getMethodName();
    native String getObjectType();
    native String getParameter(String name);
    native byte[][] getParameterByteValues(String name);
    native byte[] getParameterBytes(String name);
    native String[] getParameterValues(String name);
    native String getPathInfo();
    native String getPathTranslated();

    long getPrivate() {
        return _d_ptr;
    }

    native String getProtocol();
    native String getQueryString();
    native String getRealPath(String uri);
    native String getRemoteAddr();
    native String getRemoteHost();
    native String getRemoteUser();
    native String getRequestCharacterEncoding();
    native String getRequestPath();
    native String getRequestURI();
    native String getRequestURL();
    native String getRequestVariable(String name);
    native String getResponseCharacterEncoding();

    boolean getResponseError() {
        return _error;
    }

    native String getResponseHeader(String name);

    String getResponseMessage() {
        return _statusMessage;
    }

    int getResponseStatus() {
        return _statusCode;
    }

    native String getSSIServletCode();
    native String getSSIServletCodebase();
    native String[] getSSIServletInitParams();

	/**
	 * The native array holds alternating keys and values. A null result gives empty properties.
	 */
	Properties getSSIServletInitProperties() {
		Properties p = new Properties();
		String[] sifp = getSSIServletInitParams();

		if (sifp == null)
			return p;

		for (int i = 0; i < sifp.length; i+=2) {
			String key = sifp[i];
			String value = sifp[i+1];
			try {
				// Pairs that Properties rejects, such as a null key or value, are skipped.
				p.put (key, value);
			} catch (Exception e) {
				// ignore it
			}
		}
		return p;
	}

    native String getSSIServletName();

	/**
	 * The name is looked up natively only once. setContextProperties() can preset it; if it sets
	 * null, the native lookup runs on the next call.
	 */
	String getServerName() {
		if (_serverName == null) {
			_serverName = getServerNamePrivate();
		}
		return _serverName;
	}

	private native String getServerNamePrivate();

    native String getServerOption(String name);
    native int getServerPort();
    native String getServletPath();
    native boolean internalRedirect(String uri, boolean qualify);

    /**
     * This clears the native pointer and marks the session invalid, so writes then throw and
     * header or status changes are ignored.
     */
    void invalidate() {
        setPrivate(0);
        _valid = false;
    }

	/**
	 * returns true if the current request is an internal (RequestDispatcher-mediated)
	 * request.
	 */
    native boolean isInternalRequest();

    native boolean isSSIRequest();
    native boolean isSecure();
    native boolean isUserInRole(String dbname, String user, String password);
    native boolean ostream_canWrite(int size);
    native void ostream_flush();
    native int ostream_getSize();
    native void ostream_reset();
    native void ostream_setFlushTimer(int seconds);
    native void ostream_setSize(int size);
    native boolean ostream_wasFlushed();
    native int read(byte[] b, int off, int len);
    native int readByte();
    native int readLine(byte[] b, int off, int len);

    void setContentLength(int length) {
        setHeader("Content-length", Integer.toString(length));
    }

    void setContextProperties(IContextProperties cprops) {
        this._respondCookieVersion = cprops.getRespondCookieVersion();
        this._cookieEncoding = cprops.isCookieEncoding();
        int sz = cprops.getBufferSize();
        int ti = cprops.getOutputStreamFlushTimer();
        // A size of -1 and a timer of 0 keep the native defaults.
        if(-1 != sz)
            ostream_setSize(sz);
        if(0 != ti)
            ostream_setFlushTimer(ti);
		this._serverName = cprops.getServerName();
		// Headers and status may be changed unless this is an internal request and include
		// transparency is off.
		this._transparency = cprops.getIncludeTransparency() || !isInternalRequest();
    }

	void setHeader(String name, String value) {
		if (_valid && _transparency) {
			if (value != null) {
				setHeaderPrivate(name, value);
			}
		}
	}

	private native void setHeaderPrivate(String name, String value);

	void setHttpServletRequest(NSHttpServletRequest newReq) {
        _req = newReq;
    }

    void setHttpServletResponse(NSHttpServletResponse newRes) {
        _res = newRes;
    }

    native void setPathInfo(String path);

    void setPrivate(long ptr) {
        _d_ptr = ptr;
    }

    void setResponseError(boolean flag) {
        _error = flag;

    }

    void setResponseStatus(int sc, String sm) {
        setResponseStatus(sc, sm, null);
    }

	void setResponseStatus(int sc, String sm, String baseMessage) {

		// A non-transparent internal request cannot change the status; the call is ignored.
		if (_transparency) {
			_statusCode = sc;
			_statusMessage = sm;
			setStatusPrivate(_statusCode, _statusMessage, baseMessage);
		}

	}

    native void setScriptName(String path);
	private native void setStatusPrivate(int code, String message, String baseMessage);

    native boolean skip(int len);

    void startResponse()
		throws IOException
	{
        if (!_responseStarted) {
           	if (LogUtil.enableTrace) {
				LogUtil.TRACE(5, "startResponse (): error=" + _error);
			}
            // The flag is set before the native start, so a failed start is not retried on the
            // next write.
            _responseStarted = true;
			// The stored status is pushed again here, so a response whose status was never set
			// still goes out as 200.
			setStatusPrivate(_statusCode, _statusMessage, null);
			if (!startResponsePrivate()) {
				throw new IOException(getErrorMessage());
			}
        }
    }

	private native boolean startResponsePrivate();

    void write(byte b)
        throws IOException
    {
		// the session is no longer valid
		if (!_valid)
			throw new IOException();

        startResponse();
		if (!writeBytePrivate(b)) {
			throw new IOException(getErrorMessage());
		}

    }

    void write(byte[] b, int off, int len)
		throws IOException
	{
		// the session is no longer valid
		if (!_valid)
			throw new IOException();

		// if there are some data to write
		if (len > 0) {
			startResponse();
        	// A short write counts as a failure.
        	if (writePrivate(b, off, len) != len) {
				throw new IOException(getErrorMessage());
			}
    	}
	}

	private native boolean writeBytePrivate(byte b);
	private native int writePrivate(byte[] b, int off, int len);
}
