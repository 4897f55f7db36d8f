import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A servlet class put under the document root by the test. */
public class DocServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        res.setContentType("text/plain");
        res.getWriter().println("doc " + req.getServletPath() + " info=" + req.getPathInfo() + " q=" + req.getParameter("q"));
    }
}
