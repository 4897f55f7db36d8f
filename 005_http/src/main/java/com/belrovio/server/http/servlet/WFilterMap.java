/*
 * An unchanging record that ties a filter name to a URL pattern and a servlet name. All three
 * values are set once in the constructor and read back through getters; no matching is done here.
 */
package com.belrovio.server.http.servlet;

public final class WFilterMap {

    private String urlPattern;

    private String servletName;

    private String filterName;

    public WFilterMap(String urlPattern, String servletName,
                      String filterName) {
        this.urlPattern = urlPattern;
        this.servletName = servletName;
        this.filterName = filterName;
    }

    public String getURLPattern() {
        return this.urlPattern;
    }

    public String getServletName() {
        return this.servletName;
    }

    public String getFilterName() {
        return this.filterName;
    }

}
