// Stand-in for the native web server's web-application container (absent):
// at start it hands the webapps file named by the "webapps" setting to
// NSServletRunner.VSInit; a request under a context path an app registered
// through CWebAppSupport runs by the app's servlet maps (Servlet 2.3: exact,
// longest prefix, extension, default) through ServiceWebApp, else as a file
// of the app (index files, MIME maps), with the app's error page for an
// error status.  Once per update-interval it asks VSIsModified and, on a
// change of the webapps file or a web.xml, runs VSClose and VSInit again.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.belrovio.server.http.servlet.NSServletRunner;
import com.belrovio.server.http.servlet.NSServletSession;
import com.belrovio.server.http.servlet.WebApplication;

public class WebApps
{
    final Server srv;
    final String file;
    final long vsId;            // also the cws pointer of the CWebAppSupport natives
    VirtualServerTable table;
    private boolean ok;
    private long checked, stamp, interval = 3600 * 1000L;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    WebApps(Server srv, String file) {
        this.srv = srv;
        this.file = new File(file).getAbsolutePath();
        vsId = Natives.ids.getAndIncrement();
        init();
    }

    /** VSInit with a fresh table for the apps to register in. */
    private void init() {
        table = new VirtualServerTable(srv, srv.setting("webapps.vs", srv.serverName), srv.docRoot, true);
        Natives.vss.put(vsId, table);
        stamp = new File(file).lastModified();
        ok = srv.runner.VSInit(vsId, file, vsId) == 0;
        if (!ok)
            System.err.println("standin.server: VSInit failed for " + file);
        for (VirtualServerTable.App a : table.apps.values())
            if (a.webApp instanceof WebApplication)
                interval = ((WebApplication) a.webApp).getVS().getConfigUpdateInterval();
        checked = System.currentTimeMillis();
    }

    /** After the update-interval: VSIsModified, then VSClose and VSInit if changed. */
    private void check() {
        if (System.currentTimeMillis() - checked < interval)
            return;
        lock.writeLock().lock();
        try {
            if (System.currentTimeMillis() - checked < interval)
                return;
            checked = System.currentTimeMillis();
            if (ok ? srv.runner.VSIsModified(vsId) == 0 : new File(file).lastModified() != stamp) {
                srv.runner.VSClose(vsId);
                init();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** A request from the client; false if no app has its path. */
    boolean serve(Exchange x) throws IOException {
        check();
        lock.readLock().lock();
        try {
            VirtualServerTable.App a = table.appFor(x.path);
            if (a == null)
                return false;
            x.webApp = a;
            if (!WebAppSecurity.check(x, a))
                return true;
            String rest = x.path.substring(a.uri.length());
            String up = rest.toUpperCase() + "/";
            int rc = NSServletRunner.REQ_ABORTED;
            if (up.startsWith("/WEB-INF/") || up.startsWith("/META-INF/"))
                x.status = 404;
            else
                rc = run(x, a, rest, 0);
            String page = rc != NSServletRunner.REQ_PROCEED && !x.committed ? a.errorPages.get(x.status) : null;
            if (page != null)
                rc = errorPage(x, a, page, x.status);
            x.finish(rc);
            return true;
        } finally {
            lock.readLock().unlock();
        }
    }

    /** An internal request (forward, include) on the same session; null if no app has the path. */
    Boolean dispatch(Exchange x) {
        VirtualServerTable.App a = table.appFor(x.path);
        if (a == null)
            return null;
        try {
            return run(x, a, x.path.substring(a.uri.length()), 0) == NSServletRunner.REQ_PROCEED;
        } catch (IOException e) {
            return false;
        }
    }

    /** The app's page for status code, run with the original request's status. */
    private int errorPage(Exchange x, VirtualServerTable.App a, String page, int code) throws IOException {
        x.origUri = x.req.uri;
        x.origStatusMsg = x.errorBody != null ? new String(x.errorBody, StandardCharsets.ISO_8859_1) : Exchange.reasonPhrase(code);
        x.errorBody = null;
        x.reset();
        x.errorStatus = code;
        x.path = a.uri + page;
        int rc = run(x, a, page, code);
        x.status = code;
        return rc;
    }

    /** Runs rest, a path within app a: REQ_PROCEED, or REQ_ABORTED with the error status in x.status. */
    private int run(Exchange x, VirtualServerTable.App a, String rest, int level) throws IOException {
        File f = new File(a.dir, rest);
        String[] m = map(a.servletMaps, rest, true);
        if (m == null && f.isDirectory()) {
            if (!rest.endsWith("/")) {
                x.setHeader("Location", x.getLocation(x.path + "/"));
                x.sendError(302);
                return NSServletRunner.REQ_PROCEED;
            }
            String[] index = a.indexFiles.length > 0 ? a.indexFiles : srv.setting("indexFiles", "index.html").split(",");
            for (String i : index)
                if (new File(f, i.trim()).isFile()) {
                    rest += i.trim();
                    f = new File(f, i.trim());
                    break;
                }
        }
        if (m == null)
            m = map(a.servletMaps, rest, false);
        // under FORM log-in the rest (the login page, j_security_check) goes by FormAuthenticator first
        if (m == null && "FORM".equalsIgnoreCase(a.authMethod))
            m = new String[] { WebApplication.FORMAUTH_SERVLET_NAME, rest, null };
        if (m != null) {
            x.scriptName = m[1];
            x.pathInfo = m[2];
            x.file = null;
            int rc = service(x, a, m[0], level);
            if (rc != NSServletRunner.REQ_NOACTION)
                return rc;
        }
        if (!f.isFile()) {
            x.status = 404;
            return NSServletRunner.REQ_ABORTED;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        if (x.getResponseHeader("content-type") == null) {
            String t = table.getMimeType(a.uri + "/" + f.getName());
            x.setHeader("Content-type", t != null ? t : "application/octet-stream");
        }
        x.write(b, 0, b.length);
        return NSServletRunner.REQ_PROCEED;
    }

    /** ServiceWebApp, on a new session for a request from the client, else on the request's. */
    private int service(Exchange x, VirtualServerTable.App a, String servlet, int level) {
        WebApplication app = (WebApplication) a.webApp;
        if (x.internal)
            return srv.runner.ServiceWebApp(x.path, servlet, x.ses, app, level);
        long sid = Natives.open(x);
        try {
            x.ses = new NSServletSession(sid);
            return srv.runner.ServiceWebApp(x.path, servlet, x.ses, app, level);
        } finally {
            Natives.close(sid);
        }
    }

    /**
     * The servlet for path by the Servlet 2.3 rules, { name, servlet path,
     * path info }: an exact pattern, the longest "/dir/*" prefix, then
     * (unless prefixOnly) "*.ext" and the default "/"; null if none.
     */
    static String[] map(Map<String, String> maps, String path, boolean prefixOnly) {
        String n = path.endsWith("/*") || path.startsWith("*.") ? null : maps.get(path);
        if (n != null)
            return new String[] { n, path, null };
        for (String p = path;; p = p.substring(0, p.lastIndexOf('/'))) {
            if ((n = maps.get(p + "/*")) != null)
                return new String[] { n, p, p.length() < path.length() ? path.substring(p.length()) : null };
            if (p.length() == 0)
                break;
        }
        if (prefixOnly)
            return null;
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && (n = maps.get("*" + path.substring(dot))) != null)
            return new String[] { n, path, null };
        n = maps.get("/");
        return n == null ? null : new String[] { n, path, null };
    }
}
