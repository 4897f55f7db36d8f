// Stand-in for the native web server's WAI gateway (absent): hands a request
// for /iiop/<service> to the web application service registered under that
// name, over CORBA, with a WaiRequest servant for the HTTP exchange.
//
// Settings:  wai.service.<name>=<file holding the service's stringified IOR>
//            wai.server.name=<the name getContext().getName() answers>
//            com.sun.CORBA.* / org.omg.CORBA.*  passed to the gateway's ORB
//            (its IIOP listener is on 127.0.0.1 unless ORBServerHost says else)
package standin.server.wai;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Properties;

import netscape.WAI.HttpServerRequestHelper;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;

import standin.server.Request;
import standin.server.RequestHandler;

public class WaiHandler implements RequestHandler
{
    static final String PREFIX = "/iiop/";   // Netscape's URL space for WAI services

    private Properties settings;
    private ORB orb;

    public WaiHandler(Properties settings)
    {
        this.settings = settings;
        Properties props = new Properties();
        props.setProperty("com.sun.CORBA.ORBServerHost", "127.0.0.1");
        for (Enumeration<?> e = settings.propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            if (key.startsWith("com.sun.CORBA.") || key.startsWith("org.omg.CORBA."))
                props.setProperty(key, settings.getProperty(key));
        }
        orb = ORB.init(new String[0], props);
    }

    public boolean handle(Request req) throws IOException
    {
        if (!req.uri.startsWith(PREFIX))
            return false;
        int end = req.uri.indexOf('/', PREFIX.length());
        String name = req.uri.substring(PREFIX.length(), end < 0 ? req.uri.length() : end);
        String iorFile = settings.getProperty("wai.service." + name);
        if (name.length() == 0 || iorFile == null) {
            error(req, 404, "Not Found", "No web application service " + name);
            return true;
        }
        WaiContext context = new WaiContext(settings.getProperty("wai.server.name", req.serverName),
                                            req.serverName, req.port, settings);
        WaiRequest servant = new WaiRequest(req, PREFIX + name, settings, context);
        orb.connect(context);
        orb.connect(servant);
        try {
            org.omg.CORBA.Object was = orb.string_to_object(new String(Files.readAllBytes(Paths.get(iorFile)), "ISO-8859-1").trim());
            org.omg.CORBA.Request run = was._request("Run");
            run.set_return_type(orb.get_primitive_tc(TCKind.tk_long));
            HttpServerRequestHelper.insert(run.add_in_arg(), servant);
            run.invoke();
            Exception ex = run.env().exception();
            if (ex != null)
                throw (SystemException) ex;
            servant.StartResponse();
        } catch (IOException | SystemException e) {
            System.err.println("[wai] service " + name + " failed: " + e);
            if (!servant.isStarted())
                error(req, 500, "Server Error", "WAI service " + name + " failed: " + e.getClass().getName());
        } finally {
            orb.disconnect(servant);
            orb.disconnect(context);
        }
        return true;
    }

    private static void error(Request req, int status, String reason, String msg) throws IOException
    {
        byte[] body = ("<HTML><HEAD><TITLE>" + reason + "</TITLE></HEAD><BODY><H1>" + reason + "</H1>\n"
                       + msg.replace("&", "&amp;").replace("<", "&lt;") + "</BODY></HTML>\n").getBytes("ISO-8859-1");
        req.out.write(("HTTP/1.0 " + status + " " + reason + "\r\nServer: " + WaiContext.SOFTWARE
                       + "\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                       + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        req.out.write(body);
    }
}
