package standin.server.wai;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeMap;

import netscape.WAI.FormHandler;
import netscape.WAI.HttpServerContext;
import netscape.WAI.HttpServerRequest;
import netscape.WAI._WebApplicationBasicServiceImplBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

import standin.server.Request;

/** The gateway's ORB and a service's ORB, in one JVM, talking IIOP over loopback. */
public class WaiHandlerTest
{
    /** The README's example service. */
    public static class HelloService extends _WebApplicationBasicServiceImplBase
    {
        public int Run(HttpServerRequest req) {
            StringHolder method = new StringHolder(), agent = new StringHolder();
            req.getRequestInfo("REQUEST_METHOD", method);
            req.getRequestHeader("User-Agent", agent);
            FormHandler form = new FormHandler(req);     // the posted form, if any
            form.ParseQueryString();                     // and the query string
            HttpServerContext ctx = req.getContext();
            req.setResponseContentType("text/plain");
            req.StartResponse();
            req.WriteClient((method.value + " from " + agent.value + " form=" + new TreeMap(form.GetHashTable())
                             + " on " + ctx.getName() + " " + ctx.getHost() + ":" + ctx.getPort() + "\n").getBytes());
            return 0;
        }
        public String getServiceInfo() { return "Hello 1.0"; }
    }

    static ORB serviceOrb;
    static String ior;
    static WaiHandler gateway;

    static Properties loopback() {
        Properties p = new Properties();
        p.setProperty("com.sun.CORBA.ORBServerHost", "127.0.0.1");
        return p;
    }

    @BeforeClass
    public static void publish() throws Exception {
        serviceOrb = ORB.init(new String[0], loopback());
        HelloService hello = new HelloService();
        serviceOrb.connect(hello);
        ior = serviceOrb.object_to_string(hello);
        File iorFile = File.createTempFile("hello", ".ior");
        iorFile.deleteOnExit();
        Files.write(iorFile.toPath(), ior.getBytes());
        Properties settings = new Properties();
        settings.setProperty("wai.service.hello", iorFile.getPath());
        settings.setProperty("wai.server.name", "standin");
        gateway = new WaiHandler(settings);
    }

    @AfterClass
    public static void stop() {
        serviceOrb.shutdown(true);
    }

    static String send(String method, String uri, String query, String body, boolean[] handled) throws Exception {
        Request req = new Request();
        req.method = method;
        req.uri = uri;
        req.query = query;
        req.protocol = "HTTP/1.1";
        req.headers.put("user-agent", "junit");
        if (body != null) {
            req.body = body.getBytes();
            req.headers.put("content-length", "" + req.body.length);
        }
        req.serverName = "localhost";
        req.port = 8080;
        req.remoteAddr = "127.0.0.1";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        req.out = out;
        handled[0] = gateway.handle(req);
        return out.toString("ISO-8859-1");
    }

    @Test
    public void serviceAnswersGetAndPostThroughTheGateway() throws Exception {
        boolean[] handled = new boolean[1];
        String get = send("GET", "/iiop/hello", "q=a+b%26c", null, handled);
        assertTrue(handled[0]);
        assertTrue(get, get.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(get, get.contains("\r\nContent-Type: text/plain\r\n"));
        assertTrue(get, get.endsWith("\r\n\r\nGET from junit form={q=[a b&c]} on standin localhost:8080\n"));

        String post = send("POST", "/iiop/hello", null, "a=1&b=x+y%21&a=2", handled);
        assertTrue(post, post.endsWith("\r\n\r\nPOST from junit form={a=[1, 2], b=[x y!]} on standin localhost:8080\n"));

        ORB client = ORB.init(new String[0], loopback());
        org.omg.CORBA.Request info = client.string_to_object(ior)._request("getServiceInfo");
        info.set_return_type(client.get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        info.invoke();
        assertEquals("Hello 1.0", info.return_value().extract_string());
        client.shutdown(true);
    }

    @Test
    public void unknownServiceGetsNotFoundAndOtherPathsAreLeft() throws Exception {
        boolean[] handled = new boolean[1];
        assertTrue(send("GET", "/iiop/nosuch", null, null, handled).startsWith("HTTP/1.0 404 Not Found\r\n"));
        assertEquals("", send("GET", "/index.html", null, null, handled));
        assertFalse(handled[0]);
    }
}
