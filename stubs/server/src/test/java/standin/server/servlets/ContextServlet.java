package standin.server.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.belrovio.server.http.servlet.NSHttpServletRequest;
import com.belrovio.server.http.servlet.NSServletContext;

/** Answers with the settings of its context (ContextsTest); with "session", opens a session. */
public class ContextServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        NSServletContext ctx = (NSServletContext) getServletContext();
        if (req.getParameter("session") != null)
            req.getSession(true);
        String p = req.getParameter("p");
        PrintWriter out = res.getWriter();
        out.print("context " + ctx.getServletContextName() + " who=" + ctx.getInitParameter("who")
                  + " color=" + getInitParameter("color") + " p=" + (p == null ? -1 : p.length())
                  + " buffer=" + res.getBufferSize() + " flush=" + ctx.getResponseFlushTimeout()
                  + " path=" + ((NSHttpServletRequest) req).getRequestPath());
    }
}
