package standin.server.webapp;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/** Listener of the test web app: marks the context started and each new session. */
public class AppListener implements ServletContextListener, HttpSessionListener
{
    public void contextInitialized(ServletContextEvent e) {
        e.getServletContext().setAttribute("started", "yes");
    }

    public void contextDestroyed(ServletContextEvent e) {
    }

    public void sessionCreated(HttpSessionEvent e) {
        e.getSession().setAttribute("listener", "created");
    }

    public void sessionDestroyed(HttpSessionEvent e) {
    }
}
