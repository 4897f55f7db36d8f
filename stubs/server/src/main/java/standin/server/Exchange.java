// Stand-in for the native web server's per-request structures (absent): the
// request and response of one NSServletSession, from which its natives answer.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.belrovio.server.http.servlet.NSServletSession;

public class Exchange
{
    public static final int REQ_PROCEED = 0;

    final Server srv;
    final Request req;
    NSServletSession ses;
    boolean valid = true;

    // what name translation found for the request
    String path;                // the decoded URI
    String query;
    String objectType;
    String scriptName;
    String pathInfo;
    File file;                  // the file the request names, if any
    boolean internal;           // inside internalRedirect
    Object entity;              // the NSServletEntity cached with a marked URI
    String token;               // the "@regexp" the URI matched
    VirtualServerTable.App webApp;  // the web app of a request under its context path
    Map<String, String> vars = new HashMap<String, String>();

    // <SERVLET> tag of server-parsed HTML
    boolean ssi;
    String ssiName, ssiCode, ssiCodebase;
    String[] ssiParams;

    // the original request, for error pages
    String origUri, origStatusMsg;
    int errorStatus;            // kept while the error page for it runs

    // request body
    private int pos;
    private Map<String, List<byte[]>> params;

    // response
    int status = 200;
    String reason;
    byte[] errorBody;
    List<String[]> headers = new ArrayList<String[]>();
    private ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private int bufSize = 8192;
    boolean committed;
    private String error;
    int flushTimer;

    Exchange(Server srv, Request req) {
        this.srv = srv;
        this.req = req;
        this.query = req.query;
    }

    // -- request line and headers

    String getHeader(String name) {
        return name == null ? null : req.header(name);
    }

    String[] getAllHeaderNames() {
        return req.headers.keySet().toArray(new String[0]);
    }

    String getRequestURI() {
        return internal ? path : req.uri;
    }

    String getRequestURL() {
        String host = req.header("host");
        if (host == null)
            host = srv.serverName + ":" + srv.getPort();
        return "http://" + host + req.uri;
    }

    String getQueryString() {
        return query;
    }

    int getContentLength() {
        String cl = req.header("content-length");
        if (cl == null)
            return req.header("transfer-encoding") != null ? req.body.length : -1;
        try {
            return Integer.parseInt(cl.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String getContentType() {
        return req.header("content-type");
    }

    String getRequestCharacterEncoding() {
        return charset(getContentType());
    }

    String getResponseCharacterEncoding() {
        return charset(getResponseHeader("content-type"));
    }

    String[] getAllResponseCharacterEncodings() {
        String ac = req.header("accept-charset");
        if (ac == null)
            return null;
        String[] cs = ac.split(",");
        for (int i = 0; i < cs.length; i++) {
            int semi = cs[i].indexOf(';');
            cs[i] = (semi < 0 ? cs[i] : cs[i].substring(0, semi)).trim();
        }
        return cs;
    }

    private static String charset(String contentType) {
        if (contentType == null)
            return null;
        int i = contentType.toLowerCase().indexOf("charset=");
        if (i < 0)
            return null;
        String cs = contentType.substring(i + 8);
        int semi = cs.indexOf(';');
        return (semi < 0 ? cs : cs.substring(0, semi)).trim();
    }

    String getCgiVariable(String name) {
        switch (name) {
        case "SERVER_SOFTWARE":   return srv.getServerInfo();
        case "SERVER_NAME":       return srv.serverName;
        case "SERVER_PORT":       return Integer.toString(srv.getPort());
        case "SERVER_PROTOCOL":   return req.protocol;
        case "GATEWAY_INTERFACE": return "CGI/1.1";
        case "REQUEST_METHOD":    return req.method;
        case "QUERY_STRING":      return query;
        case "REMOTE_ADDR":
        case "REMOTE_HOST":       return req.remoteAddr;
        case "REMOTE_USER":       return vars.get("auth-user");
        case "AUTH_TYPE":         return vars.get("auth-type");
        case "CONTENT_TYPE":      return getContentType();
        case "CONTENT_LENGTH":    return req.header("content-length");
        case "SCRIPT_NAME":       return scriptName;
        case "PATH_INFO":         return pathInfo;
        case "PATH_TRANSLATED":   return getPathTranslated();
        // Always OFF in this stub, which speaks only plain HTTP; a server with TLS reports ON for
        // secure requests.
        case "HTTPS":             return "OFF";
        }
        if (name.startsWith("HTTP_"))
            return req.header(name.substring(5).replace('_', '-'));
        return null;
    }

    String getPathTranslated() {
        if (pathInfo != null && webApp != null)
            return new File(webApp.dir, pathInfo).getPath();
        return pathInfo == null ? null : srv.realPath(pathInfo);
    }

    String getRequestPath() {
        return file == null ? null : file.getPath();
    }

    String getLocation(String link) {
        if (link == null || link.indexOf("://") > 0)
            return link;
        String base = getRequestURL();
        base = base.substring(0, base.indexOf('/', 7));
        if (!link.startsWith("/"))
            link = path.substring(0, path.lastIndexOf('/') + 1) + link;
        return base + link;
    }

    // -- parameters: query string and urlencoded form body, as raw bytes

    private Map<String, List<byte[]>> params() {
        if (params == null) {
            params = new LinkedHashMap<String, List<byte[]>>();
            parse(query, params);
            String ct = getContentType();
            if ("POST".equals(req.method) && ct != null
                && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parse(new String(req.body, pos, req.body.length - pos, StandardCharsets.ISO_8859_1), params);
                pos = req.body.length;
            }
        }
        return params;
    }

    private static void parse(String s, Map<String, List<byte[]>> m) {
        if (s == null)
            return;
        for (String pair : s.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String name = new String(unescape(eq < 0 ? pair : pair.substring(0, eq)), StandardCharsets.ISO_8859_1);
            byte[] value = unescape(eq < 0 ? "" : pair.substring(eq + 1));
            List<byte[]> l = m.get(name);
            if (l == null)
                m.put(name, l = new ArrayList<byte[]>());
            l.add(value);
        }
    }

    static byte[] unescape(String s) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                o.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                       && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                o.write(c);
            }
        }
        return o.toByteArray();
    }

    String[] getAllParameterNames() {
        return params().keySet().toArray(new String[0]);
    }

    byte[][] getParameterByteValues(String name) {
        List<byte[]> l = params().get(name);
        return l == null ? null : l.toArray(new byte[0][]);
    }

    byte[] getParameterBytes(String name) {
        List<byte[]> l = params().get(name);
        return l == null ? null : l.get(0);
    }

    String getParameter(String name) {
        byte[] b = getParameterBytes(name);
        return b == null ? null : new String(b, StandardCharsets.ISO_8859_1);
    }

    String[] getParameterValues(String name) {
        byte[][] b = getParameterByteValues(name);
        if (b == null)
            return null;
        String[] s = new String[b.length];
        for (int i = 0; i < b.length; i++)
            s[i] = new String(b[i], StandardCharsets.ISO_8859_1);
        return s;
    }

    // -- body input

    int read(byte[] b, int off, int len) {
        int n = Math.min(len, req.body.length - pos);
        if (n <= 0)
            return len == 0 ? 0 : -1;
        System.arraycopy(req.body, pos, b, off, n);
        pos += n;
        return n;
    }

    int readLine(byte[] b, int off, int len) {
        if (pos >= req.body.length)
            return -1;
        int n = 0;
        while (n < len && pos < req.body.length) {
            byte c = req.body[pos++];
            b[off + n++] = c;
            if (c == '\n')
                break;
        }
        return n;
    }

    int readByte() {
        return pos < req.body.length ? req.body[pos++] & 0xff : -1;
    }

    int available(int size) {
        int n = req.body.length - pos;
        if (n <= 0)
            return -1;
        return size >= 0 ? Math.min(n, size) : n;
    }

    boolean skip(int n) {
        if (n > 0)
            pos = Math.min(req.body.length, pos + n);
        return true;
    }

    // -- response

    void setStatus(int code, String msg, byte[] body) {
        status = code == 200 && errorStatus != 0 ? errorStatus : code;
        reason = msg;
        if (body != null)
            errorBody = body;
    }

    void setHeader(String name, String value) {
        removeHeader(name);
        headers.add(new String[] { name, value });
    }

    void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    void removeHeader(String name) {
        for (Iterator<String[]> i = headers.iterator(); i.hasNext();)
            if (i.next()[0].equalsIgnoreCase(name))
                i.remove();
    }

    String getResponseHeader(String name) {
        for (String[] h : headers)
            if (h[0].equalsIgnoreCase(name))
                return h[1];
        return null;
    }

    String[] getAllResponseHeaders(String name) {
        List<String> l = new ArrayList<String>();
        for (String[] h : headers)
            if (h[0].equalsIgnoreCase(name))
                l.add(h[1]);
        return l.isEmpty() ? null : l.toArray(new String[0]);
    }

    int write(byte[] b, int off, int len) {
        if (!valid || req.out == null) {
            error = "the request is over";
            return -1;
        }
        buf.write(b, off, len);
        if (buf.size() >= bufSize && !flush())
            return -1;
        return len;
    }

    boolean canWrite() {
        return valid && req.out != null && error == null;
    }

    void reset() {
        if (!committed)
            buf.reset();
    }

    int getSize() {
        return bufSize;
    }

    void setSize(int size) {
        if (size > 0)
            bufSize = size;
    }

    String getErrorMessage() {
        return error;
    }

    /** Sends the status line and headers if not yet sent, then the buffered body. */
    boolean flush() {
        try {
            if (!committed) {
                committed = true;
                writeHead();
            }
            if (!"HEAD".equals(req.method))
                buf.writeTo(req.out);
            buf.reset();
            req.out.flush();
            return true;
        } catch (IOException e) {
            error = e.toString();
            return false;
        }
    }

    private void writeHead() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason != null ? reason : reasonPhrase(status)).append("\r\n");
        sb.append("Server: ").append(srv.getServerInfo()).append("\r\n");
        sb.append("Date: ").append(httpDate(new Date())).append("\r\n");
        for (String[] h : headers)
            if (!h[0].equalsIgnoreCase("connection"))
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        // This stub closes every connection and drops any Connection header the engine set, unlike
        // a server that keeps HTTP/1.1 connections open.
        sb.append("Connection: close\r\n\r\n");
        req.out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Ends the response after the engine's Service returned rc. */
    void finish(int rc) {
        if (!committed) {
            if (rc == REQ_PROCEED) {
                if (getResponseHeader("content-length") == null)
                    setHeader("Content-length", Integer.toString(buf.size()));
                flush();
            } else {
                sendError(status >= 400 ? status : 500);
            }
        }
        valid = false;
    }

    /** An error response, with the body the engine set or the server's own. */
    void sendError(int code) {
        status = code;
        String msg = reasonPhrase(code);
        String text = errorBody != null ? new String(errorBody, StandardCharsets.ISO_8859_1) : msg;
        byte[] page = ("<HTML><HEAD><TITLE>" + msg + "</TITLE></HEAD>\n<BODY><H1>" + msg
                       + "</H1>\n" + text + "\n</BODY></HTML>\n").getBytes(StandardCharsets.ISO_8859_1);
        buf.reset();
        setHeader("Content-type", "text/html");
        setHeader("Content-length", Integer.toString(page.length));
        buf.write(page, 0, page.length);
        flush();
    }

    static String reasonPhrase(int code) {
        switch (code) {
        case 200: return "OK";
        case 201: return "Created";
        case 204: return "No Content";
        case 301: return "Moved Permanently";
        case 302: return "Moved Temporarily";
        case 304: return "Not Modified";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 403: return "Forbidden";
        case 404: return "Not Found";
        case 405: return "Method Not Allowed";
        case 500: return "Server Error";
        case 501: return "Not Implemented";
        case 503: return "Service Unavailable";
        }
        return "Status " + code;
    }

    static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }
}
