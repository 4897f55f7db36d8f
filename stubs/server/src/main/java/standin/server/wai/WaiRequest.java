// Stand-in for the native web server's request object (absent): the
// HttpServerRequest that the server handed to a web application service,
// here over one HTTP exchange of the stand-in server.
package standin.server.wai;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import netscape.WAI.HttpServerBufferHolder;
import netscape.WAI.HttpServerContext;
import netscape.WAI.HttpServerReturnType;
import netscape.WAI._HttpServerRequestImplBase;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

import standin.server.Request;

public class WaiRequest extends _HttpServerRequestImplBase
{
    private Request req;
    private Properties settings;
    private HttpServerContext context;
    private Hashtable<String, String> info = new Hashtable<String, String>();   // CGI-like variables
    private int readPos = 0;
    private int status = 200;
    private String reason = "OK";
    private Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private Vector<String> cookies = new Vector<String>();
    private boolean started = false;

    public WaiRequest(Request req, String scriptName, Properties settings, HttpServerContext context)
    {
        this.req = req;
        this.settings = settings;
        this.context = context;
        put("REQUEST_METHOD", req.method);
        put("QUERY_STRING", req.query == null ? "" : req.query);
        put("SCRIPT_NAME", scriptName);
        if (req.uri.length() > scriptName.length())
            put("PATH_INFO", req.uri.substring(scriptName.length()));
        put("SERVER_PROTOCOL", req.protocol);
        put("SERVER_NAME", req.serverName);
        put("SERVER_PORT", String.valueOf(req.port));
        put("SERVER_SOFTWARE", WaiContext.SOFTWARE);
        put("REMOTE_ADDR", req.remoteAddr);
        if (req.header("content-length") != null || req.body.length > 0)
            put("CONTENT_LENGTH", String.valueOf(req.body.length));
        put("CONTENT_TYPE", req.header("content-type"));
        for (Map.Entry<String, String> h : req.headers.entrySet())
            put("HTTP_" + h.getKey().toUpperCase().replace('-', '_'), h.getValue());
    }

    private void put(String name, String value)
    {
        if (value != null)
            info.put(name, value);
    }

    private static HttpServerReturnType answer(String value, StringHolder holder)
    {
        holder.value = (value == null) ? "" : value;
        return (value == null) ? HttpServerReturnType.Failure : HttpServerReturnType.Success;
    }

    private static HttpServerReturnType success(boolean ok)
    {
        return ok ? HttpServerReturnType.Success : HttpServerReturnType.Failure;
    }

    public boolean isStarted()
    {
        return started;
    }

    public HttpServerContext getContext()
    {
        return context;
    }

    public HttpServerReturnType getRequestInfo(String name, StringHolder value)
    {
        return answer(info.get(name), value);
    }

    public HttpServerReturnType setRequestInfo(String name, String value)
    {
        info.put(name, value);
        return HttpServerReturnType.Success;
    }

    public HttpServerReturnType getRequestHeader(String header, StringHolder value)
    {
        return answer(req.header(header), value);
    }

    public HttpServerReturnType getConfigParameter(String name, StringHolder value)
    {
        return answer(settings.getProperty(name), value);
    }

    public int WriteClient(final byte[] buffer)
    {
        if (StartResponse() < 0)
            return -1;
        try {
            req.out.write(buffer);
        } catch (IOException e) {
            return -1;
        }
        return buffer.length;
    }

    /** Reads the posted body: at most as many bytes as the buffer holds; 0 at its end. */
    public int ReadClient(HttpServerBufferHolder buffer)
    {
        int n = Math.min(buffer.value == null ? 0 : buffer.value.length, req.body.length - readPos);
        byte[] data = new byte[n];
        System.arraycopy(req.body, readPos, data, 0, n);
        readPos += n;
        buffer.value = data;
        return n;
    }

    /** Sends the status line and the headers, once. */
    public int StartResponse()
    {
        if (started)
            return 0;
        started = true;
        StringBuffer sb = new StringBuffer();
        sb.append(req.protocol == null ? "HTTP/1.0" : req.protocol).append(' ').append(status).append(' ').append(reason).append("\r\n");
        sb.append("Server: ").append(WaiContext.SOFTWARE).append("\r\n");
        for (Iterator<Map.Entry<String, String>> i = headers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, String> h = i.next();
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        for (int i = 0; i < cookies.size(); i++)
            sb.append("Set-Cookie: ").append(cookies.elementAt(i)).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        try {
            req.out.write(sb.toString().getBytes("ISO-8859-1"));
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    public HttpServerReturnType setResponseStatus(int status, String reason)
    {
        if (started)
            return HttpServerReturnType.Failure;
        this.status = status;
        this.reason = reason;
        return HttpServerReturnType.Success;
    }

    public HttpServerReturnType setResponseContentType(String ContentType)
    {
        return addResponseHeader("Content-Type", ContentType);
    }

    public HttpServerReturnType setResponseContentLength(int Length)
    {
        return addResponseHeader("Content-Length", String.valueOf(Length & 0xffffffffL));
    }

    public HttpServerReturnType getResponseContentLength(IntHolder Length)
    {
        String value = headers.get("Content-Length");
        Length.value = (value == null) ? 0 : (int) Long.parseLong(value);
        return success(value != null);
    }

    public HttpServerReturnType getResponseHeader(String header, StringHolder value)
    {
        return answer(headers.get(header), value);
    }

    public HttpServerReturnType addResponseHeader(String header, String value)
    {
        if (started)
            return HttpServerReturnType.Failure;
        headers.put(header, value);
        return HttpServerReturnType.Success;
    }

    public HttpServerReturnType delResponseHeader(String header)
    {
        return success(!started && headers.remove(header) != null);
    }

    /** The absolute URL of prefix + suffix on this server. */
    public String BuildURL(String prefix, String suffix)
    {
        return "http://" + req.serverName + ":" + req.port + prefix + suffix;
    }

    public HttpServerReturnType LogError(int degree, String func, String msg, boolean clientinfo)
    {
        System.err.println("[wai] " + degree + " " + func + ": " + msg
                           + (clientinfo ? " (client " + req.remoteAddr + ")" : ""));
        return HttpServerReturnType.Success;
    }

    public HttpServerReturnType RespondRedirect(String url)
    {
        if (setResponseStatus(302, "Moved Temporarily") == HttpServerReturnType.Failure)
            return HttpServerReturnType.Failure;
        return addResponseHeader("Location", url);
    }

    public HttpServerReturnType setCookie(String name, String value, String expires, String domain, String path, boolean secure)
    {
        if (started)
            return HttpServerReturnType.Failure;
        StringBuffer c = new StringBuffer(name).append('=').append(value);
        if (expires.length() > 0)
            c.append("; expires=").append(expires);
        if (domain.length() > 0)
            c.append("; domain=").append(domain);
        if (path.length() > 0)
            c.append("; path=").append(path);
        if (secure)
            c.append("; secure");
        cookies.addElement(c.toString());
        return HttpServerReturnType.Success;
    }

    public HttpServerReturnType getCookie(StringHolder cookie)
    {
        return answer(req.header("cookie"), cookie);
    }
}
