// Stand-in for the native web server's side of the engine's natives (absent):
// the C forwarders of libStandinServer and libNSJavaMiscUtil call these, one
// per native method, named <prefix>_<method>.  NSServletServer and
// NSServletSession natives come with their pointer (_s_ptr, _d_ptr).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Natives
{
    static final AtomicLong ids = new AtomicLong(1);
    static final Map<Long, Server> servers = new ConcurrentHashMap<Long, Server>();
    static final Map<Long, Exchange> sessions = new ConcurrentHashMap<Long, Exchange>();
    static final Map<Long, VirtualServerTable> vss = new ConcurrentHashMap<Long, VirtualServerTable>();
    // answers the natives of a session after its request is over
    private static final Exchange ENDED = new Exchange(null, new Request());

    static {
        ENDED.valid = false;
    }

    static long open(Exchange x) {
        long id = ids.getAndIncrement();
        sessions.put(id, x);
        return id;
    }

    static void close(long id) {
        sessions.remove(id);
    }

    private static Server s(long p) {
        return servers.get(p);
    }

    private static Exchange x(long p) {
        Exchange x = sessions.get(p);
        return x != null ? x : ENDED;
    }

    // -- NSServletServer

    static String srv_getServerInfo(long p) { return s(p).getServerInfo(); }
    static String srv_getServerName(long p) { return s(p).serverName; }
    static String srv_getMimeType(long p, String uri) { return s(p).getMimeType(uri); }
    static String srv_getClassCacheDir(long p) { return s(p).classCacheDir.getPath(); }
    static String srv_getSessionDataDir(long p) { return s(p).sessionDataDir.getPath(); }
    static String srv_getDocRoot(long p, String host, String ip) { return s(p).docRoot.getPath(); }
    static String srv_getRealPath(long p, String uri) { return s(p).realPath(uri); }

    static Object srv_findServletObj(long p, String uri, String host, String ip) {
        Object[] m = s(p).marks.get(uri);
        return m == null ? null : m[0];
    }

    static int srv_findServletURI(long p, String uri, String host, String ip) {
        return s(p).marks.containsKey(uri) ? 1 : 0;
    }

    static void srv_markServletURI(long p, String uri, String host, String ip, boolean b,
                                   Object entity, String servletPath, String baseDir) {
        if (!ServerParsedHtml.inTag())
            s(p).marks.put(uri, new Object[] { entity, servletPath, baseDir });
    }

    static int srv_markRegexpURI(long p, String regexp) {
        try {
            s(p).regexps.put(regexp, Pattern.compile(regexp.substring(1)));
            return 1;
        } catch (PatternSyntaxException e) {
            return 0;
        }
    }

    // -- NSServletSession

    static String ses_getHeader(long p, String n) { return x(p).getHeader(n); }
    static String[] ses_getAllHeaderNames(long p) { return x(p).getAllHeaderNames(); }
    static String[] ses_getAllResponseHeaders(long p, String n) { return x(p).getAllResponseHeaders(n); }
    static String ses_getResponseHeader(long p, String n) { return x(p).getResponseHeader(n); }
    static String ses_getCgiVariable(long p, String n) { return x(p).getCgiVariable(n); }
    static String ses_getRequestURI(long p) { return x(p).getRequestURI(); }
    static String ses_getRequestURL(long p) { return x(p).getRequestURL(); }
    static String ses_getMethodName(long p) { return x(p).req.method; }
    static String ses_getProtocol(long p) { return x(p).req.protocol; }
    static int ses_getServerPort(long p) { return x(p).req.port; }
    static String ses_getParameter(long p, String n) { return x(p).getParameter(n); }
    static String[] ses_getParameterValues(long p, String n) { return x(p).getParameterValues(n); }
    static String[] ses_getAllParameterNames(long p) { return x(p).getAllParameterNames(); }
    static byte[] ses_getParameterBytes(long p, String n) { return x(p).getParameterBytes(n); }
    static byte[][] ses_getParameterByteValues(long p, String n) { return x(p).getParameterByteValues(n); }
    static String ses_getRealPath(long p, String uri) { return x(p).srv.realPath(uri); }
    static String ses_getRequestPath(long p) { return x(p).getRequestPath(); }
    static String ses_getServerNamePrivate(long p) { return x(p).req.serverName; }
    static int ses_read(long p, byte[] b, int off, int len) { return x(p).read(b, off, len); }
    static int ses_readLine(long p, byte[] b, int off, int len) { return x(p).readLine(b, off, len); }
    static int ses_readByte(long p) { return x(p).readByte(); }
    static int ses_available(long p, int size) { return x(p).available(size); }
    static boolean ses_skip(long p, int n) { return x(p).skip(n); }
    static String ses_getQueryString(long p) { return x(p).getQueryString(); }
    static String ses_getServletPath(long p) { return x(p).scriptName; }
    static String ses_getPathInfo(long p) { return x(p).pathInfo; }
    static void ses_setPathInfo(long p, String s) { x(p).pathInfo = s; }
    static String ses_getPathTranslated(long p) { return x(p).getPathTranslated(); }
    static String ses_getScriptName(long p) { return x(p).scriptName; }
    static void ses_setScriptName(long p, String s) { x(p).scriptName = s; }
    static int ses_getContentLength(long p) { return x(p).getContentLength(); }
    static String ses_getContentType(long p) { return x(p).getContentType(); }
    static String ses_getRemoteAddr(long p) { return x(p).req.remoteAddr; }
    static String ses_getRemoteHost(long p) { return x(p).req.remoteAddr; }
    static String ses_getAuthType(long p) { return x(p).vars.get("auth-type"); }
    static String ses_getRemoteUser(long p) { return x(p).vars.get("auth-user"); }
    static boolean ses_isSecure(long p) { return false; }
    static String ses_getLocation(long p, String link) { return x(p).getLocation(link); }
    static String ses_getRequestCharacterEncoding(long p) { return x(p).getRequestCharacterEncoding(); }
    static String ses_getResponseCharacterEncoding(long p) { return x(p).getResponseCharacterEncoding(); }
    static String[] ses_getAllResponseCharacterEncodings(long p) { return x(p).getAllResponseCharacterEncodings(); }

    // access control: the constraints of the request's web app (none on the old-style path)
    static boolean ses_isUserInRole(long p, String user, int mapping, String role, String db) {
        return user != null && role != null && WebAppSecurity.inRole(x(p).srv, user, mapping, role, db);
    }

    static boolean ses_isAuthRequired(long p, String uri, String method) {
        VirtualServerTable.App a = WebAppSecurity.appFor(x(p), uri);
        return a != null && !WebAppSecurity.constraints(a, uri, method).isEmpty();
    }

    static boolean ses_Authorize(long p, String user, String uri, String method) {
        VirtualServerTable.App a = WebAppSecurity.appFor(x(p), uri);
        return a == null || WebAppSecurity.authorize(x(p).srv, a, user, uri, method);
    }

    static boolean ses_isSSIRequest(long p) { return x(p).ssi; }
    static String ses_getSSIServletName(long p) { return x(p).ssiName; }
    static String ses_getSSIServletCode(long p) { return x(p).ssiCode; }
    static String ses_getSSIServletCodebase(long p) { return x(p).ssiCodebase; }
    static String[] ses_getSSIServletInitParams(long p) { return x(p).ssiParams; }

    static String ses_getObjectType(long p) { return x(p).objectType; }
    static String ses_getServerOption(long p, String key) { return x(p).srv.setting("option." + key, null); }
    static String ses_getClientOption(long p, String key) { return x(p).srv.setting("client." + key, null); }
    static String ses_getRequestVariable(long p, String key) { return x(p).vars.get(key); }
    static boolean ses_isInternalRequest(long p) { return x(p).internal; }
    static String ses_getErrorMessage(long p) { return x(p).getErrorMessage(); }
    static String ses_getOrigReqStatusMsg(long p) { return x(p).origStatusMsg; }
    static String ses_getOrigReqUri(long p) { return x(p).origUri; }

    static void ses_setRequestVariable(long p, String key, String value) {
        if (value == null)
            x(p).vars.remove(key);
        else
            x(p).vars.put(key, value);
    }

    static boolean ses_internalRedirect(long p, String uri, boolean reset) {
        Exchange x = x(p);
        return x.valid && x.srv.internalRedirect(x, uri, reset);
    }

    static void ses_setStatusPrivate(long p, int code, String msg, byte[] body) { x(p).setStatus(code, msg, body); }
    static boolean ses_startResponsePrivate(long p) { return x(p).flush(); }
    static void ses_setHeaderPrivate(long p, String k, String v) { x(p).setHeader(k, v); }
    static void ses_addHeaderPrivate(long p, String k, String v) { x(p).addHeader(k, v); }
    static int ses_writePrivate(long p, byte[] b, int off, int len) { return x(p).write(b, off, len); }
    static boolean ses_writeBytePrivate(long p, byte b) { return x(p).write(new byte[] { b }, 0, 1) == 1; }
    static boolean ses_ostream_wasFlushed(long p) { return x(p).committed; }
    static boolean ses_ostream_canWrite(long p, int size) { return x(p).canWrite(); }
    static void ses_ostream_reset(long p) { x(p).reset(); }
    static void ses_ostream_flush(long p) { x(p).flush(); }
    static int ses_ostream_getSize(long p) { return x(p).getSize(); }
    static void ses_ostream_setSize(long p, int size) { x(p).setSize(size); }
    static void ses_ostream_setFlushTimer(long p, int t) { x(p).flushTimer = t; }

    // -- CWebAppSupport: vsp is the cws pointer the server passed to VSInit

    private static VirtualServerTable vs(long vsp) {
        return vss.get(vsp);
    }

    static String wa_getVSId(long v) { return vs(v).id; }
    static String wa_getDocRoot(long v) { return vs(v).docRoot.getPath(); }
    static boolean wa_isDefaultVS(long v) { return vs(v).isDefault; }
    static boolean wa_addWebAppObject(long v, String uri, String dir, Object app) { return vs(v).addApp(uri, dir, app); }
    static boolean wa_removeWebAppObject(long v, String uri) { return vs(v).apps.remove(uri) != null; }
    static Object wa_getJWebAppObject(long v, String uri) { return vs(v).getWebApp(uri); }
    static boolean wa_addIndexFileList(long v, String uri, String files) { return vs(v).app(uri).indexFiles(files); }
    static boolean wa_addServletMap(long v, String uri, String pattern, String name) { return vs(v).app(uri).servletMaps.put(pattern, name) == null; }
    static boolean wa_addMimeMap(long v, String uri, String ext, String type) { return vs(v).app(uri).mimeMaps.put(ext, type) == null; }
    static boolean wa_addErrorPage(long v, String uri, int status, String page) { return vs(v).app(uri).errorPages.put(status, page) == null; }
    static String wa_translateUri(long v, String uri) { return vs(v).translateUri(uri); }
    static String wa_getMimeType(long v, String name) { return vs(v).getMimeType(name); }
    static int wa_applyConfig(long v) { return vs(v).applyConfig(); }
    static boolean wa_isUserDBValid(long v, String db) { return vs(v).server.userDb(db) != null; }

    static int wa_configWebAppAuthentication(long v, String uri, String method, String realm, String db) {
        return vs(v).app(uri).auth(method, realm, db);
    }

    static int wa_configWebAppAcl(long v, String uri, String path, String methods, String guarantee, String acls, String uids, String groups) {
        vs(v).app(uri).acls.add(new String[] { path, methods, guarantee, acls, uids, groups });
        return 0;
    }

    static boolean wa_Authenticate(long v, String user, String password, String db) {
        File f = WebAppSecurity.userDb(vs(v).server, db);
        return f != null && UserDb.check(f, user, password);
    }

    // -- MonUtil: file-change monitor by name, checked at most once per interval

    private static volatile long monInterval = 0;
    private static final Map<String, long[]> monitored = new ConcurrentHashMap<String, long[]>();
    private static final Map<String, String> monFiles = new ConcurrentHashMap<String, String>();

    static void mon_setInterval(int secs) { monInterval = secs * 1000L; }
    static void mon_remove(String name) { monitored.remove(name); monFiles.remove(name); }

    static void mon_add(String name, String file, int flag) {
        monFiles.put(name, file != null ? file : name);
        monitored.put(name, new long[] { flag, stamp(new File(monFiles.get(name)), flag), System.currentTimeMillis() });
    }

    static boolean mon_isModified(String name) {
        long[] m = monitored.get(name);
        long now = System.currentTimeMillis();
        if (m == null || now - m[2] < monInterval)
            return false;
        m[2] = now;
        long s = stamp(new File(monFiles.get(name)), (int) m[0]);
        if (s == m[1])
            return false;
        m[1] = s;
        return true;
    }

    private static long stamp(File f, int flag) {
        if (flag == 1)
            f = f.getAbsoluteFile().getParentFile();
        long s = f.lastModified();
        File[] kids = flag == 2 ? f.listFiles() : null;
        if (kids != null)
            for (File k : kids)
                s = Math.max(s, stamp(k, 2));
        return s;
    }

    // -- SemUtil: named semaphores, one holder at a time

    private static final List<Semaphore> sems = new ArrayList<Semaphore>();
    private static final Map<String, Long> semNames = new ConcurrentHashMap<String, Long>();

    static synchronized long sem_get(String name) {
        Long id = semNames.get(name);
        if (id == null) {
            sems.add(new Semaphore(1));
            semNames.put(name, id = (long) sems.size() - 1);
        }
        return id;
    }

    static synchronized void sem_close(long id) {
        semNames.values().remove(id);
    }

    static int sem_grab(long id) {
        sem(id).acquireUninterruptibly();
        return 0;
    }

    static int sem_release(long id) {
        sem(id).release();
        return 0;
    }

    private static synchronized Semaphore sem(long id) {
        return sems.get((int) id);
    }

    // -- SrvUtil: URI escaping of cookie values, session ids

    private static final String UNSAFE = "%?#:+&*\"<>;, =";
    private static final SecureRandom random = new SecureRandom();

    static String srvutil_encodeURI(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c < 0x20 || c > 0x7e || UNSAFE.indexOf(c) >= 0)
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                  .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            else
                sb.append((char) c);
        }
        return sb.toString();
    }

    static String srvutil_decodeURI(String s) {
        if (s == null)
            return null;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                && Character.digit(s.charAt(i + 2), 16) >= 0) {
                o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                o.write(b, 0, b.length);
            }
        }
        return new String(o.toByteArray(), StandardCharsets.UTF_8);
    }

    static String srvutil_generateSID() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return sb.toString();
    }

    // -- libNSJavaMiscUtil: EnvUtil, TimeUtil, ThreadUtil

    private static Map<Object, Thread> threads;

    static String env_getenv(String name) { return System.getenv(name); }
    static long time_time() { return System.currentTimeMillis() / 1000; }

    static synchronized void thr_init() {
        if (threads == null)
            threads = new ConcurrentHashMap<Object, Thread>();
    }

    static int thr_start(final Object t) {
        try {
            Class<?> c = t.getClass();
            Method m = null;
            for (; m == null && c != null; c = c.getSuperclass())
                try {
                    m = c.getDeclaredMethod("run");
                } catch (NoSuchMethodException e) {
                }
            final Method run = m;
            run.setAccessible(true);
            Thread th = new Thread() {
                public void run() {
                    try {
                        run.invoke(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            threads.put(t, th);
            th.start();
            return 0;
        } catch (RuntimeException e) {
            return 1;
        }
    }

    static void thr_join(Object t) {
        Thread th = threads.remove(t);
        if (th != null)
            try {
                th.join();
            } catch (InterruptedException e) {
            }
    }
}
