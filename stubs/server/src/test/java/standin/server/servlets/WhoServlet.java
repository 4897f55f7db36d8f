package standin.server.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Tells who the request's user is (SecurityTest). */
public class WhoServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        res.setContentType("text/plain");
        res.getWriter().print("user=" + req.getRemoteUser() + " principal=" + req.getUserPrincipal().getName()
                              + " manager=" + req.isUserInRole("manager") + " clerk=" + req.isUserInRole("clerk")
                              + " type=" + req.getAuthType() + " q=" + req.getQueryString());
    }
}
