package standin.server.webapp;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlet of the test web app: prints what its request, config and context hold; dispatches by path info. */
public class AppServlet extends HttpServlet
{
    // what the context held when the servlet was initialized
    private Object startedAtInit;

    public void init() {
        startedAtInit = getServletContext().getAttribute("started");
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // an included servlet sees the including request's path
        String info = req.getAttribute("javax.servlet.include.servlet_path") == null ? req.getPathInfo() : null;
        if (getServletName().equals("other")) {
            res.getWriter().print("[other]");
        } else if ("/forward".equals(info)) {
            getServletContext().getRequestDispatcher("/exact?q=fwd").forward(req, res);
        } else if ("/loop".equals(info)) {
            req.getRequestDispatcher("/app/loop").forward(req, res);
        } else if ("/missing".equals(info)) {
            res.sendError(404, "no such thing");
        } else if ("/init".equals(info)) {
            res.getWriter().print("started at init=" + startedAtInit);
        } else if ("/throw".equals(info)) {
            throw new IllegalStateException("thrown");
        } else if ("/include".equals(info)) {
            res.getWriter().print("before,");
            getServletContext().getRequestDispatcher("/hello.do").include(req, res);
            getServletContext().getNamedDispatcher("other").include(req, res);
            res.getWriter().print(",after");
        } else {
            res.setContentType("text/plain");
            PrintWriter w = res.getWriter();
            w.println("servlet=" + getServletName() + " path=" + req.getServletPath() + " info=" + info
                      + " uri=" + req.getRequestURI() + " q=" + req.getParameter("q")
                      + " inc=" + req.getAttribute("javax.servlet.include.servlet_path"));
            w.println("init=" + getInitParameter("greeting") + " context=" + getServletContext().getInitParameter("color")
                      + " started=" + getServletContext().getAttribute("started") + " filter=" + req.getAttribute("tag"));
            if ("/session".equals(info))
                w.println("session=" + req.getSession(true).getAttribute("listener"));
            try {
                w.println("env=" + new InitialContext().lookup("java:comp/env/limit"));
            } catch (NamingException e) {
                w.println("env=" + e);
            }
        }
    }
}
