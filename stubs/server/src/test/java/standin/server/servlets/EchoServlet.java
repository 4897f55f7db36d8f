package standin.server.servlets;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers with what it read; at init, writes the file its init arg "marker" names. */
public class EchoServlet extends HttpServlet
{
    public void init() throws ServletException {
        String marker = getInitParameter("marker");
        if (marker != null)
            try (FileWriter w = new FileWriter(marker)) {
                w.write("initialized");
            } catch (IOException e) {
                throw new ServletException(e);
            }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();
        out.println(req.getMethod() + " " + req.getServletPath() + " info=" + req.getPathInfo());
        for (Object n : Collections.list(req.getParameterNames()))
            out.println("param " + n + "=" + Arrays.asList(req.getParameterValues((String) n)));
        out.println("header x-test=" + req.getHeader("X-Test"));
        for (Enumeration e = getInitParameterNames(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            out.println("init " + n + "=" + getInitParameter(n));
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
        doGet(req, res);
    }
}
