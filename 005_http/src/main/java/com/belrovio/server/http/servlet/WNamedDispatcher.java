/*
 * Runs forward and include for a servlet picked by its registered entity rather than by URI. Each
 * call unwraps the request and response down to the native objects and takes the session. It then
 * saves and rewrites request state through the base class, runs the target and restores that
 * state. A target with a JSP file is reached by an internal redirect to its context-relative path.
 * Otherwise its wrapper is fetched from the application, or loaded and initialized when missing,
 * and run through the servlet runner.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SlashUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Request dispatcher based on servlet names.
 */
public class WNamedDispatcher extends WRequestDispatcher {
    // Error localization support
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    /**
     * Runner that executes the servlet once its wrapper is found.
     */
    private NSServletRunner runner;
    // L: 服务注册对象
    private WServletEntity se;

    WNamedDispatcher(NSServletRunner rnr, WServletContext wctx, WServletEntity se) {
        super(wctx);
        this.se = se;
        this.runner = rnr;
    }

    // implementation of javax.servlet.RequestDispatcher interface

    public void forward(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        // L: type=2
        NSHttpServletRequest nsreq = getHttpServletRequest(2, req);
        // Wrappers around the response are peeled off first. A response that is not the native
        // type ends the forward with a ServletException before any request state is changed.
        NSHttpServletResponse nsres = getHttpServletResponse(res);

        // L: 获取session
        NSServletSession nsse = checkNativeSession(2, nsreq);
        // L: 设置原始值及修改请求对象相关参数
        prepareDispatch(2, nsreq, nsres);
        // L: 保存session状态
        saveNativeSessionStatus(nsse);

        // L: 开始响应
        nsse.startResponse();
        // L: 清空响应内容
        nsres.clearOutputStream();
        // L: 根据servlet名称找到服务对象，之后调用其service方法
        int retval = service(nsreq, nsres, nsse);

        // L: 恢复原始值
        restoreDispatchState(2, nsreq, nsres);

        // On failure the status saved before dispatch is put back and any exception stored by the
        // target is rethrown as its own type. The generic forward-failed exception is thrown only
        // when nothing of those types was stored.
        if (retval != NSServletRunner.REQ_PROCEED) {
            // L: 恢复session状态
            restoreNativeSessionStatus(nsse);
            handleIncludeForwardException(nsreq);
            String errmsg = _res.getProp("servlet.WNamedDispatcher.msg_forwardFailed");
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }
        // L: 请求完成，不再继续
        nsres.flushOutputStream(true);
        // After a successful forward the output is flushed with true and the stream is marked
        // closed, so the caller can add nothing more to the response.
        nsres.markOutputStreamClosed();
    }

    public void include(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        // L: 类型=1
        NSHttpServletRequest nsreq = getHttpServletRequest(1, req);
        NSHttpServletResponse nsres = getHttpServletResponse(res);

        NSServletSession nsse = checkNativeSession(1, nsreq);

        // L: 设置原始值及修改请求对象相关参数
        prepareDispatch(1, nsreq, nsres);

        // L: 开始响应
        nsse.startResponse();
        // L: 刷新输出流
        nsres.flushOutputStream(false);
        // Here the status is saved after prepareDispatch and the flush; in forward it is saved
        // before the buffer is cleared.
        saveNativeSessionStatus(nsse);

        int retval = service(nsreq, nsres, nsse);

        // Restoring before the result is checked returns the query, context, request type, wrapper
        // and include flag to the caller's values on success and failure alike.
        restoreDispatchState(1, nsreq, nsres);

        // A successful include leaves the output stream open, so the including servlet can keep
        // writing.
        if (retval != NSServletRunner.REQ_PROCEED) {
            restoreNativeSessionStatus(nsse);
            handleIncludeForwardException(nsreq);
            String errmsg = _res.getProp("servlet.WNamedDispatcher.msg_includeFailed");
            LogUtil.logWarning(errmsg);
            throw new ServletException(errmsg);
        }
    }

    // L: 服务指定请求
    private int service(NSHttpServletRequest req,
                        NSHttpServletResponse res, NSServletSession nsse) {
        // L: 获取其上下文对象
        WebApplication wctx = (WebApplication) this.se
                .getServletConfig().getServletContext();
        // L: 获取该servlet对应的jsp文件
        String jspfile = this.se.getServletConfig().getJspFile();

        if (jspfile != null) {
            // Example: with context path "/app", "index.jsp" becomes "/app/index.jsp" and an empty
            // value becomes "/app/" before duplicate slashes are removed.
            if (jspfile.length() == 0 || jspfile.charAt(0) != '/')
                jspfile = "/" + jspfile;
            jspfile = this._context.getContextPath() + jspfile;
            // Remove duplicate slashes, if any
            jspfile = SlashUtil.de_slashes(jspfile);
            LogUtil.TRACE(5, "WNamedDispatcher service : uriPath = " + jspfile);
            // A true result from the redirect maps to REQ_PROCEED and false to REQ_ABORTED.
            return nsse.internalRedirect(jspfile, true) ? NSServletRunner.REQ_PROCEED : NSServletRunner.REQ_ABORTED;
        }
        // L: 获取该servlet的对象
        NSServletWrapper wrapper =
                wctx.getServletWrapper(this.se.getServletConfig().getServletName());

        // When the application has no wrapper under this servlet name, the servlet is loaded now.
        // A ServletException is stored on the request and reported as REQ_ABORTED, so forward or
        // include rethrows it.
        if (wrapper == null) {
            try {
                wrapper = this.se.loadAndInitServlet();
            } catch (ServletException ex) {
                req.setStoredException(ex);
                return NSServletRunner.REQ_ABORTED;
            }
        }

        // The wrapper set here is replaced by the saved one when restoreDispatchState runs.
        req.setServletWrapper(wrapper);
        /* L: 开始服务
            不是根据uri找到servlet，而是根据名字找到的
         */
        return this.runner.invokeServletService(req._getRequestURI(),
                wrapper, req, res, nsse, wctx, false);
    }
}
