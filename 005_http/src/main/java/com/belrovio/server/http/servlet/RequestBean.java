package com.belrovio.server.http.servlet;

/**
* A RequestBean can be looked up to obtain the request information from 
* the context.
*/
public class RequestBean {
    /**
     * Holds no state of its own. Every call reads the wrapped request at the time it is made.
     */
    NSHttpServletRequest req;

    public RequestBean(NSHttpServletRequest req) {
        this.req = req;
    }

    /**
    * Get the headers
    */
    public String[] getHeaders() {
        // Header and parameter names are read from req._session. Single values go through the
        // request's own accessors.
        return req._session.getAllHeaderNames();
    }

    /**
    * Get the header
    */
    public String getHeaders(String name) {
        // Despite the plural name, this returns one header value. The no-argument overload returns
        // the names.
        return req.getHeader(name);
    }

    /**
    * Get parameter names 
    */
    public String[] getParams() {
        return req._session.getAllParameterNames();
    }


    /**
    * Get parameter values
    */
    public String[] getParams(String name) {
        // Returns all values of the named parameter, whereas getParams() returns names.
        return req.getParameterValues(name);
    }

    /**
    * Get content length
    */
    public int getContentLength() {
        return req.getContentLength();
    }

    /**
    * Get content type 
    */
    public String getContentType() {
        return req.getContentType();
    }

    /**
    * Get protocol name - HTTP/1.0 or HTTP/1.1
    */
    public String getProtocol() {
        return req.getProtocol();
    }

    /**
    * Get Scheme or protocol in case of HTTP
    */
    public String getScheme() {
        return req.getScheme();
    }

    /**
    * Get Server name 
    */
    public String getServerName() {
        return req.getServerName();
    }

    /**
    * Get Server port
    */
    public int getServerPort() {
        return req.getServerPort();
    }

    /**
    * Get client address
    */
    public String getRemoteAddr() {
        return req.getRemoteAddr();
    }

    /**
    * Get client hostname
    */
    public String getRemoteHost() {
        return req.getRemoteHost();
    }


    /**
    * Get the real path corresponding to current request
    */
    public String getRealPath() {
        return req.getRequestPath();
    }

    /**
    * Get the character encoding currently in use
    */
    public String getCharacterEncoding() {
    	return req.getCharacterEncoding();
    }

     /**
     * Get the request method
     */
     public String getMethod() {
        return req.getMethod();
     }


    /**
    * Returns the request URI.
    */
    public String getRequestURI() {
        // URI and path parts come from the request's underscore accessors rather than the public
        // HttpServletRequest methods.
        return req._getRequestURI();
    }
    
    /**
    * Returns the part of this request's URL that calls 
    * the servlet.  This includes
    * either the servlet name or a path to the servlet,
    * but does not include any extra path information
    * or a query string.<BR>
    * Corresponds to CGI variable SCRIPT_NAME.
    */
    public String getServletPath() {
        return req._getServletPath();
    }

    /**
    * Returns any extra path information associated with
    * the URL the client sent when it made this request.
    * The extra path information follows the servlet path
    * but precedes the query string.
    * Corresponds to CGI variable PATH_INFO
    */
    public String getPathInfo() {
        return req._getPathInfo();
    }

    /**
    * Returns any extra path information after the servlet name
    * but before the query string, and translates it to a real
    * path.
    * Corresponds to CGI variable PATH_TRANSLATED.
    */
    public String getPathTranslated() {
        return req._getPathTranslated();
    }

    /**
    * Returns the query string 
    * in the request URL after the path. Returns null if no 
    * query string.
    * Corresponds to CGI variable QUERY_STRING.
    */
    public String getQueryString() {
        return req._getQueryString();
    }

    /**
    * Get the remote user if any.
    * Corresponds to CGI variable REMOTE_USER.
    * returns null if no user
    */
    public String getRemoteUser() {
        return req.getRemoteUser();
    }

     /**
      * Get the Auth type, if any. 
      * Corresponds to CGI variable AUTH_TYPE
      * returns null if no Auth method
      */
    public String getAuthType() {
        return req.getAuthType();
    }

}
