/*
 * Stores the request URI, context path, servlet path, path info, translated path and query string
 * given at construction, and builds a parameter table from a separate aggregate query string. Each
 * call to aggregateQuery or setAggregateQueryString reparses the whole aggregate with
 * HttpUtils.parseQueryString, so lookups reflect the latest aggregate; until one of them supplies
 * a query, the table is null and lookups return null.
 */
package com.belrovio.server.http.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpUtils;

/**
 * Internal class used by the NSHttpServletRequest to
 * cache parameter data.
 */
public class RequestParameterCache {
    private String _requestUri;
    private String _queryString;
    private String _pathInfo;
    private String _pathTranslated;
    private String _servletPath;
    private String _contextPath;
    private String _aggregateQueryString;
    private Hashtable _queryHash;
    private Exception _storeException = null;

    RequestParameterCache(String requestUri, String contextPath,
			  String pathInfo, String pathTranslated,
			  String queryString, String servletPath) {
	_requestUri = requestUri;
	_contextPath = contextPath;
	_pathInfo = pathInfo;
	_pathTranslated = pathTranslated;
	_queryString = queryString;
	_servletPath = servletPath;
    }

    /**
     * Returns the first value for key; since aggregateQuery prepends new queries and
     * parseQueryString keeps values in order of appearance, this is the most recently added value.
     */
    String getParameter(String key) {
        String s = null;
        String[] va = getParameterValues(key);
        if (va != null) 
            s = va[0];
        return s;
    }

    /**
     * Returns null, not an empty enumeration, when no query has been parsed.
     */
    Enumeration getParameterNames() {
        Enumeration e = null;
        if (_queryHash != null)
            e = _queryHash.keys();
        return e;
    }

    String[] getParameterValues(String key) {
        String[] va = null;
        if (_queryHash != null)
            va = (String[])_queryHash.get(key);
        return va;
    }

    private void parseQuery() {
        if (_aggregateQueryString == null) {
            _queryHash = null;
        } else {
            // parseQueryString decodes + and %XX escapes and throws IllegalArgumentException on a
            // malformed escape, which reaches the caller.
            _queryHash = HttpUtils.parseQueryString(_aggregateQueryString);
        }
    }

    String getRequestUri() {
        return _requestUri;
    }

    String getContextPath() {
	return _contextPath;
    }

    String getPathInfo() {
        return _pathInfo;
    }

    String getPathTranslated() {
        return _pathTranslated;
    }

    String getQueryString() {
        return _queryString;
    }

    String getServletPath() {
	return _servletPath;
    }

    // Save query as parameters.
    void aggregateQuery(String s) {
        // Null or empty input leaves the aggregate and table untouched. Example: with aggregate
        // "a=1", adding "a=2&b=3" gives "a=2&b=3&a=1", so getParameterValues("a") is {"2","1"}.
        if (s == null || s.length() == 0)
            return;
        if (_aggregateQueryString == null)
            _aggregateQueryString = s;
        else // Aggregate parameters: put new string in front of existing.
            _aggregateQueryString = s + "&" + _aggregateQueryString;
        parseQuery();
    }
    
    String getAggregateQueryString() {
        return _aggregateQueryString;
    }

    void setException(Exception e) {
        _storeException = e;
    }

    Exception getException() {
        return _storeException;
    }

    /**
     * Replaces rather than extends the aggregate; null clears the table.
     */
    void setAggregateQueryString(String query) {
        _aggregateQueryString = query;
        parseQuery();
    }
}
