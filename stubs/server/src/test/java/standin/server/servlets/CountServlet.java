package standin.server.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Counts visits in its session (SessionTest); ?invalidate ends the session. */
public class CountServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        HttpSession s = req.getSession(true);
        Integer n = (Integer) s.getAttribute("count");
        n = new Integer(n == null ? 1 : n.intValue() + 1);
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();
        out.println("count=" + n + " id=" + s.getId() + " url=" + res.encodeURL("/count"));
        if (req.getParameter("invalidate") != null)
            s.invalidate();
        else
            s.setAttribute("count", n);
    }
}
