// Stand-in for the native web server (absent) that hosted the servlet engine:
// it creates NSServletServer and NSServletRunner at start, listens on a
// loopback port, and per request runs the engine (URIs it marked, servlet and
// JSP object types by file extension), the plugged-in RequestHandlers, or
// the static file.  Settings: see conf/config/host.properties.
package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import com.belrovio.server.http.servlet.NSServletEntity;
import com.belrovio.server.http.servlet.NSServletRunner;
import com.belrovio.server.http.servlet.NSServletServer;
import com.belrovio.server.http.servlet.NSServletSession;

public class Server
{
    static {
        System.loadLibrary("StandinServer");
    }

    final Properties props;
    final long id;
    final String serverName;
    final File docRoot;
    final File classCacheDir, sessionDataDir;
    private int port;
    private ServerSocket listener;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    NSServletServer engine;
    NSServletRunner runner;
    WebApps webApps;            // the web apps of the "webapps" file, if set
    final List<RequestHandler> handlers = new ArrayList<RequestHandler>();

    /** URIs the engine marked: uri -> { entity, servletPath, baseDir } */
    final Map<String, Object[]> marks = new ConcurrentHashMap<String, Object[]>();
    /** "@regexp" tokens the engine marked */
    final Map<String, Pattern> regexps = new ConcurrentHashMap<String, Pattern>();
    /** file extension -> object type */
    final Map<String, String> types = new HashMap<String, String>();

    public Server(Properties props) throws Exception {
        this.props = props;
        id = Natives.ids.getAndIncrement();
        serverName = setting("serverName", "localhost");
        docRoot = new File(setting("docRoot", "docs")).getAbsoluteFile();
        classCacheDir = new File(setting("classCacheDir", "../ClassCache")).getAbsoluteFile();
        sessionDataDir = new File(setting("sessionDataDir", "../SessionData")).getAbsoluteFile();
        port = Integer.parseInt(setting("port", "8080"));
        for (String t : setting("types", "class=magnus-internal/servlet,jsp=magnus-internal/jsp").split(",")) {
            int eq = t.indexOf('=');
            if (eq > 0)
                types.put(t.substring(0, eq).trim().toLowerCase(), t.substring(eq + 1).trim());
        }
        for (String c : setting("handlers", "").split(",")) {
            if (c.trim().length() > 0)
                handlers.add(newHandler(Class.forName(c.trim())));
        }
        Natives.servers.put(id, this);
    }

    private RequestHandler newHandler(Class<?> c) throws Exception {
        try {
            return (RequestHandler) c.getConstructor(Properties.class).newInstance(props);
        } catch (NoSuchMethodException e) {
            return (RequestHandler) c.getConstructor().newInstance();
        }
    }

    public String setting(String key, String dflt) {
        return props.getProperty(key, dflt);
    }

    public int getPort() {
        return port;
    }

    public NSServletRunner getRunner() {
        return runner;
    }

    public void addHandler(RequestHandler h) {
        handlers.add(h);
    }

    String getServerInfo() {
        return setting("serverInfo", "Standin-Enterprise/1.0");
    }

    String getMimeType(String uri) {
        if (uri == null)
            return null;
        int dot = uri.lastIndexOf('.');
        String t = dot < 0 ? null : setting("mime." + uri.substring(dot + 1).toLowerCase(), null);
        return t != null ? t : URLConnection.guessContentTypeFromName(uri);
    }

    String realPath(String uri) {
        return uri == null ? null : new File(docRoot, uri).getPath();
    }

    File userDb(String name) {
        String f = name == null ? null : setting("userdb." + name, null);
        return f != null && new File(f).isFile() ? new File(f) : null;
    }

    /** Creates the engine as the real server did, then listens. */
    public void start() throws IOException {
        classCacheDir.mkdirs();
        sessionDataDir.mkdirs();
        engine = new NSServletServer(id);
        runner = new NSServletRunner(engine);
        if (setting("webapps", null) != null)
            webApps = new WebApps(this, setting("webapps", null));
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        port = listener.getLocalPort();
        Thread t = new Thread("standin-accept") {
            public void run() {
                accept();
            }
        };
        t.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                runner.shutdown();
            }
        });
    }

    public void stop() throws IOException {
        listener.close();
        pool.shutdown();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                final Socket s = listener.accept();
                pool.execute(new Runnable() {
                    public void run() {
                        connection(s);
                    }
                });
            } catch (IOException e) {
            }
        }
    }

    private void connection(Socket s) {
        try {
            Request r = read(s);
            if (r != null) {
                serve(r);
                r.out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    // -- one request

    void serve(Request r) throws IOException {
        Exchange x = new Exchange(this, r);
        int js = r.uri.toLowerCase().indexOf(";jsessionid=");
        if (js >= 0) {
            x.vars.put("JSESSIONID", r.uri.substring(js + 12));
            r.uri = r.uri.substring(0, js);
        }
        x.path = new String(Exchange.unescape(r.uri.replace("+", "%2B")), StandardCharsets.UTF_8);
        x.vars.put("ntrans-base", docRoot.getPath());
        if (!x.path.startsWith("/") || ("/" + x.path + "/").contains("/../")) {
            x.sendError(400);
            return;
        }
        if (webApps != null && webApps.serve(x))
            return;
        if (route(x) && service(x))
            return;
        for (RequestHandler h : handlers)
            if (h.handle(r))
                return;
        sendFile(x);
    }

    /**
     * Name translation: a URI the engine marked (exact, or a prefix at a '/'
     * with the rest as path info), a marked regexp, or for GET, HEAD and POST
     * a file under the document root whose extension has an object type.
     */
    boolean route(Exchange x) {
        x.entity = null;
        x.token = null;
        x.file = null;
        for (String p = x.path; p.length() > 0; p = p.substring(0, Math.max(0, p.lastIndexOf('/')))) {
            Object[] m = marks.get(p);
            if (m != null) {
                x.scriptName = p;
                x.pathInfo = p.length() < x.path.length() ? x.path.substring(p.length()) : null;
                x.objectType = NSServletRunner.servletObjectType;
                x.entity = m[0];
                return true;
            }
        }
        for (Map.Entry<String, Pattern> e : regexps.entrySet()) {
            if (e.getValue().matcher(x.path).matches()) {
                x.scriptName = x.path;
                x.pathInfo = null;
                x.objectType = NSServletRunner.servletObjectType;
                x.token = e.getKey();
                return true;
            }
        }
        String m = x.req.method;
        if (!x.internal && !"GET".equals(m) && !"HEAD".equals(m) && !"POST".equals(m))
            return false;
        File f = docRoot;
        String[] segs = x.path.substring(1).split("/");
        StringBuilder script = new StringBuilder();
        for (int i = 0; i < segs.length && f.isDirectory(); i++) {
            f = new File(f, segs[i]);
            script.append('/').append(segs[i]);
        }
        int dot = script.lastIndexOf(".");
        String type = f.isFile() && dot > script.lastIndexOf("/") ? types.get(script.substring(dot + 1).toLowerCase()) : null;
        if (type == null)
            return false;
        x.objectType = type;
        x.file = f;
        x.scriptName = script.toString();
        x.pathInfo = script.length() < x.path.length() ? x.path.substring(script.length()) : null;
        return true;
    }

    /** Runs the engine for the request; false if it left the request to the server. */
    boolean service(Exchange x) {
        long sid = Natives.open(x);
        try {
            x.ses = new NSServletSession(sid);
            int rc = runner.Service(x.path, x.scriptName, x.ses, (NSServletEntity) x.entity, x.token);
            if (rc == NSServletRunner.REQ_NOACTION)
                return false;
            x.finish(rc);
            return true;
        } finally {
            Natives.close(sid);
        }
    }

    /** Runs uri within the same request and session object. */
    boolean internalRedirect(Exchange x, String uri, boolean reset) {
        String path = x.path, query = x.query, script = x.scriptName, info = x.pathInfo, type = x.objectType, token = x.token;
        File file = x.file;
        Object entity = x.entity;
        boolean internal = x.internal;
        try {
            int q = uri.indexOf('?');
            x.path = q < 0 ? uri : uri.substring(0, q);
            if (q >= 0)
                x.query = uri.substring(q + 1);
            x.internal = true;
            Boolean done = webApps == null ? null : webApps.dispatch(x);
            if (done != null)
                return done;
            if (route(x))
                return runner.Service(x.path, x.scriptName, x.ses, (NSServletEntity) x.entity, x.token)
                    == NSServletRunner.REQ_PROCEED;
            // no servlet has the URI: as the native server, send the static file under the document root
            File f = new File(docRoot, x.path);
            byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            return b != null && x.write(b, 0, b.length) == b.length;
        } catch (IOException e) {
            return false;
        } finally {
            x.internal = internal;
            if (!reset) {
                x.path = path;
                x.query = query;
                x.scriptName = script;
                x.pathInfo = info;
                x.objectType = type;
                x.file = file;
                x.entity = entity;
                x.token = token;
            }
        }
    }

    private void sendFile(Exchange x) throws IOException {
        File f = new File(docRoot, x.path);
        if (f.isDirectory()) {
            if (!x.path.endsWith("/")) {
                x.setHeader("Location", x.getLocation(x.path + "/"));
                x.sendError(302);
                return;
            }
            for (String index : setting("indexFiles", "index.html,index.htm").split(","))
                if (new File(f, index.trim()).isFile()) {
                    f = new File(f, index.trim());
                    break;
                }
        }
        if (!f.isFile()) {
            x.sendError(404);
            return;
        }
        if (!"GET".equals(x.req.method) && !"HEAD".equals(x.req.method)) {
            x.setHeader("Allow", "GET, HEAD");
            x.sendError(405);
            return;
        }
        if (ServerParsedHtml.isParsed(this, f)) {
            ServerParsedHtml.send(x, f);
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        String type = getMimeType(f.getName());
        x.setHeader("Content-type", type != null ? type : "application/octet-stream");
        x.setHeader("Content-length", Integer.toString(b.length));
        x.setHeader("Last-modified", Exchange.httpDate(new Date(f.lastModified())));
        x.write(b, 0, b.length);
        x.finish(Exchange.REQ_PROCEED);
    }

    // -- HTTP/1.0 and 1.1 request parsing

    Request read(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String line = line(in);
        while (line != null && line.length() == 0)
            line = line(in);
        if (line == null)
            return null;
        String[] p = line.trim().split("\\s+");
        Request r = new Request();
        r.method = p[0];
        String target = p.length > 1 ? p[1] : "/";
        r.protocol = p.length > 2 ? p[2] : "HTTP/1.0";
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        r.uri = q < 0 ? target : target.substring(0, q);
        r.query = q < 0 ? null : target.substring(q + 1);
        String name = null;
        while ((line = line(in)) != null && line.length() > 0) {
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && name != null) {
                r.headers.put(name, r.headers.get(name) + " " + line.trim());
                continue;
            }
            int c = line.indexOf(':');
            if (c <= 0)
                continue;
            name = line.substring(0, c).trim().toLowerCase();
            String v = line.substring(c + 1).trim();
            String old = r.headers.get(name);
            r.headers.put(name, old == null ? v : old + ", " + v);
        }
        if ("100-continue".equalsIgnoreCase(r.header("expect")))
            s.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        String te = r.header("transfer-encoding");
        String cl = r.header("content-length");
        if (te != null && te.toLowerCase().contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (;;) {
                String size = line(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0)
                    break;
                body.write(in.readNBytes(n));
                line(in);
            }
            while ((line = line(in)) != null && line.length() > 0)
                ;
            r.body = body.toByteArray();
        } else if (cl != null) {
            r.body = in.readNBytes(Integer.parseInt(cl.trim()));
        }
        r.remoteAddr = s.getInetAddress().getHostAddress();
        r.serverName = serverName;
        r.port = port;
        r.docRoot = docRoot;
        r.out = new BufferedOutputStream(s.getOutputStream());
        return r;
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }
}
