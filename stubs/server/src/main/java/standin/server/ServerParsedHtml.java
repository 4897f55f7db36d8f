// Stand-in for the native web server's server-parsed HTML (absent): pages
// whose extension the setting ssi.ext names (e.g. ssi.ext=shtml) are sent
// with each <SERVLET NAME=.. CODE=.. CODEBASE=..><PARAM NAME=.. VALUE=..>
// </SERVLET> tag replaced by the output of that servlet, run by the engine's
// Service as an SSI request (isSSIRequest, getSSIServlet*).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belrovio.server.http.servlet.NSServletSession;

class ServerParsedHtml
{
    private static final Pattern TAG = Pattern.compile("<SERVLET\\b([^>]*)>(.*?)</SERVLET\\s*>",
                                                       Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<PARAM\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

    /** set while a tag's servlet runs: the engine's URI marks are not kept for it */
    private static final ThreadLocal<Boolean> inTag = new ThreadLocal<Boolean>();

    static boolean inTag() {
        return inTag.get() != null;
    }

    static boolean isParsed(Server srv, File f) {
        String name = f.getName().toLowerCase();
        for (String ext : srv.setting("ssi.ext", "").split(","))
            if (ext.trim().length() > 0 && name.endsWith("." + ext.trim().toLowerCase()))
                return true;
        return false;
    }

    /** Sends the page f with its tags replaced. */
    static void send(Exchange x, File f) throws IOException {
        String page = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Matcher m = TAG.matcher(page);
        int at = 0;
        while (m.find()) {
            out.write(page.substring(at, m.start()).getBytes(StandardCharsets.ISO_8859_1));
            Map<String, String> tag = attrs(m.group(1));
            List<String> params = new ArrayList<String>();
            Matcher p = PARAM.matcher(m.group(2));
            while (p.find()) {
                Map<String, String> a = attrs(p.group(1));
                if (a.get("name") != null) {
                    params.add(a.get("name"));
                    params.add(a.get("value") != null ? a.get("value") : "");
                }
            }
            out.write(run(x, f, tag, params.toArray(new String[0])));
            at = m.end();
        }
        out.write(page.substring(at).getBytes(StandardCharsets.ISO_8859_1));
        String type = x.srv.getMimeType(f.getName());
        x.setHeader("Content-type", type != null ? type : "text/html");
        x.setHeader("Content-length", Integer.toString(out.size()));
        x.write(out.toByteArray(), 0, out.size());
        x.finish(Exchange.REQ_PROCEED);
    }

    private static Map<String, String> attrs(String s) {
        Map<String, String> a = new HashMap<String, String>();
        Matcher m = ATTR.matcher(s);
        while (m.find()) {
            String v = m.group(2);
            if (v.startsWith("\"") || v.startsWith("'"))
                v = v.substring(1, v.length() - 1);
            a.put(m.group(1).toLowerCase(), v);
        }
        return a;
    }

    /**
     * Runs the tag's servlet in a session of its own over the page's request,
     * whose output is kept here rather than sent; the servlet is named by the
     * tag's NAME, or by its CODE.
     */
    private static byte[] run(Exchange page, File f, Map<String, String> tag, String[] params) {
        Request r = new Request();
        r.method = page.req.method;
        r.uri = page.req.uri;
        r.query = page.req.query;
        r.protocol = page.req.protocol;
        r.headers = page.req.headers;
        r.body = page.req.body;
        r.remoteAddr = page.req.remoteAddr;
        r.serverName = page.req.serverName;
        r.port = page.req.port;
        r.docRoot = page.req.docRoot;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        r.out = out;
        Exchange x = new Exchange(page.srv, r);
        x.path = page.path;
        x.scriptName = page.path;
        x.file = f;
        x.vars.putAll(page.vars);
        x.committed = true;
        x.ssi = true;
        String code = tag.get("code");
        x.ssiCode = code != null && code.endsWith(".class") ? code.substring(0, code.length() - 6) : code;
        x.ssiName = tag.get("name") != null ? tag.get("name") : x.ssiCode;
        x.ssiCodebase = tag.get("codebase");
        x.ssiParams = params;
        long sid = Natives.open(x);
        inTag.set(Boolean.TRUE);
        try {
            x.ses = new NSServletSession(sid);
            page.srv.runner.Service(x.path, x.scriptName, x.ses, null, null);
            x.flush();
        } finally {
            inTag.remove();
            Natives.close(sid);
        }
        return out.toByteArray();
    }
}
