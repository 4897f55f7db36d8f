package com.belrovio.server.http.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * One element of a singly linked filter chain. Each element pairs one filter definition with the
 * element after it; getServlet expects the tail's filter to be the one wrapping the servlet.
 */
public class WFilterChain implements FilterChain {

    // L: 一个拦截器链里只会有一个过滤器，也就是filterDef是不会变的
    private WFilterDef filterDef;

    private WebApplication webApp;

    // L: 下一个过滤器链，这就说明所有拦截器链就是个链表结构
    private WFilterChain next;

    /**
     * Constructor.
     * @param filterDef the filter definition
     * @param webApp the web application
     */
    public WFilterChain(WFilterDef filterDef, WebApplication webApp)
    throws ClassCastException, ClassNotFoundException,
            IllegalAccessException, InstantiationException
    {
        this.webApp = webApp;
        this.filterDef = filterDef;
        this.next = null;
    }

    /**
     * Sets the next filter, to which this filter forwards the request.
     */
    // L: 将下一个过滤器设置为当前过滤器的下一个过滤器
    void setNextChain(WFilterChain nextChain) {
        this.next = nextChain;
    }

    /**
     * Returns the next chain element.
     */
    // L: 获取当前拦截器链的下一个拦截器链
    WFilterChain getNextChain() {
        return this.next;
    }

    /**
     * Returns the filter of this chain element.
     */
    Filter getFilter() {
        return this.filterDef.getFilter();
    }

    /**
     * Returns the next filter.
     */
    private Filter getNext() {
        if (this.next == null)
            return null;
        else
            return this.next.getFilter();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("WFilterChain[");
        sb.append("context=");
        sb.append(this.webApp.getContextPath());
        sb.append(", filterClass=");
        sb.append(this.filterDef.getFilterClass());
        sb.append("]");
        return sb.toString();
    }

    /**
     * Releases the references held by this chain element.
     */
    void destroy() {
        // Clears only this element's references. The filter is not destroyed and the following
        // elements are left untouched.
        this.webApp = null;
        this.filterDef = null;
        this.next = null;
    }

    /**
     * Walks to the last element and takes its filter. A servlet is returned only when that filter
     * is a WrapperFilter; otherwise the result is null.
     */
    public Servlet getServlet() {
        Filter filter = null;
        WFilterChain filterChain = this;
        while (filterChain != null) {
            filter = filterChain.getFilter();
            filterChain = filterChain.getNextChain();
        }
        Servlet servlet = null;
        if (filter instanceof WrapperFilter) {
            WrapperFilter wFilter = (WrapperFilter) filter;
            servlet = wFilter.getServlet();
        }
        return servlet;
    }

    /**
     * Applies the rest of the filter chain. The current filter
     * passes the request through to the rest of the filter chain.
     * @param req Request object
     * @param resp Response object
     * @exception IOException an I/O exception of some sort has occurred
     * @exception ServletException a servlet exception has occurred
     */
    public void doFilter(ServletRequest req, ServletResponse resp)
    throws IOException, ServletException {
        // L: 这里会根据当前过滤器链找到下一个过滤器链，然后执行它的过滤方法
        // L: 而下一个过滤器链就会指向下下一个
        Filter nextFilter = getNext();
        // The filter run here belongs to the following element, and that element is passed as the
        // chain. Its doFilter then moves one step further, so the caller must run the head filter
        // itself with the head as chain.
        WFilterChain nextChain = getNextChain();
        nextFilter.doFilter(req, resp, nextChain);
    }
}
