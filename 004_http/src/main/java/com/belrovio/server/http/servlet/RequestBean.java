/*
 * Exposes a request's properties as bean getters over one NSHttpServletRequest that is held from
 * construction. Some getters call the request interface directly, while others cast it to
 * NSServletRequest, so the wrapped object must be of that class or those getters throw
 * ClassCastException. The two list getters, for header names and parameter names, go past the
 * request to its _session and read the session's native name lists.
 */
package com.belrovio.server.http.servlet;

/**
 * Bean providing read access to the request properties
 */
public
class RequestBean {
  // Bean implementation
  NSHttpServletRequest req;

  // Constructor
  public
  RequestBean(NSHttpServletRequest req) {
    // There is no null check here, so a null request makes every getter throw NullPointerException
    // on first use.
    this.req = req;
  }

  public
  String getAuthType() {
    return req.getAuthType();
  }

  public
  String getCharacterEncoding() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getCharacterEncoding();
  }

  public
  int getContentLength() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getContentLength();
  }


  public String getContentType() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getContentType();
  }

  public String[] getHeaders() {
    // Returns every header name from the session's native list, whereas getHeaders(name) below
    // returns only the single value from getHeader.
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req)._session.getAllHeaderNames();
  }


  public String getHeaders(String name) {
    return req.getHeader(name);
  }

  public String getMethod() {
    return req.getMethod();
  }


  public String[] getParams() {
    // All parameter names come from the session, whereas getParams(name) below returns every value
    // of one parameter.
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req)._session.getAllParameterNames();
  }

  public String[] getParams(String name) {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getParameterValues(name);
  }

  public String getPathInfo() {
    return req.getPathInfo();
  }

  public String getPathTranslated() {
    return req.getPathTranslated();
  }

  public String getProtocol() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getProtocol();
  }

  public String getQueryString() {
    return req.getQueryString();
  }

  public String getRealPath() {
    return req.getRequestPath();
  }

  public String getRemoteAddr() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getRemoteAddr();
  }

  public String getRemoteHost() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getRemoteHost();
  }

  public String getRemoteUser() {
    return req.getRemoteUser();
  }

  public String getRequestURI() {
    return req.getRequestURI();
  }

  public String getScheme() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getScheme();
  }

  public String getServerName() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getServerName();
  }

  public int getServerPort() {
    return ((com.belrovio.server.http.servlet.NSServletRequest)this.req).getServerPort();
  }

  public String getServletPath() {
    return req.getServletPath();
  }

}
