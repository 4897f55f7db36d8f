// Stand-in for the native web server (absent): one parsed HTTP request as
// the stand-in server hands it to its parts.
package standin.server;

import java.io.File;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request
{
    public String method;            // "GET", "POST", "INDEX", ...
    public String uri;               // the path, still %-encoded, without the query
    public String query;             // after '?', or null
    public String protocol;          // "HTTP/1.0" or "HTTP/1.1"
    /** The headers in their order, names in lower case; a repeated header's values joined by ", ". */
    public Map<String, String> headers = new LinkedHashMap<String, String>();
    public byte[] body = new byte[0];
    public String remoteAddr;
    public String serverName;        // the server's host name
    public int port;                 // the port it listens on
    public File docRoot;             // the document root
    public OutputStream out;         // the connection's output; the server closes it after the response

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }
}
