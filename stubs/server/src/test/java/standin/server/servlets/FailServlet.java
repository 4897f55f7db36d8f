package standin.server.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Throws: UnavailableException for the seconds its init arg "unavailable" gives, else a RuntimeException. */
public class FailServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String secs = getInitParameter("unavailable");
        if (secs != null)
            throw new UnavailableException("busy", Integer.parseInt(secs));
        throw new IllegalStateException("boom");
    }
}
