package standin.server.webapp;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** Filter of the test web app: tags the request with its init parameter, or answers itself for ?block. */
public class TagFilter implements Filter
{
    private FilterConfig config;

    public void init(FilterConfig config) {
        this.config = config;
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if (req.getParameter("block") != null) {
            res.getWriter().print("blocked");
            return;
        }
        req.setAttribute("tag", config.getInitParameter("tag"));
        chain.doFilter(req, res);
    }

    public void destroy() {
    }
}
