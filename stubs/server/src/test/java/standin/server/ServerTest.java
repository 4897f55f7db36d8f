package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The old-style engine through the stand-in server: registered servlets and their error paths. */
public class ServerTest
{
    static StandinProcess server;
    static File marker;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandinProcess("servlets");
        marker = new File(server.config, "echo.initialized");
        marker.delete();
        String cp = StandinProcess.testClasses().getPath();
        server.write("servlets.properties",
                     "servlet.echo.code=standin.server.servlets.EchoServlet\n"
                     + "servlet.echo.classpath=" + cp + "\n"
                     + "servlet.echo.initArgs=greeting=hello,marker=" + marker.getPath() + "\n"
                     + "servlet.boom.code=standin.server.servlets.FailServlet\n"
                     + "servlet.boom.classpath=" + cp + "\n"
                     + "servlet.busy.code=standin.server.servlets.FailServlet\n"
                     + "servlet.busy.classpath=" + cp + "\n"
                     + "servlet.busy.initArgs=unavailable=7\n"
                     + "servlets.startup=echo\n");
        server.write("rules.properties", "/echo=echo\n/boom=boom\n/busy=busy\n");
        new File(server.docs, "servlets").mkdirs();
        Files.copy(new File(StandinProcess.testClasses(), "DocServlet.class").toPath(),
                   new File(server.docs, "servlets/DocServlet.class").toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.start("");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void registeredServletAnswersGetAndPost() throws Exception {
        assertTrue("startup servlet initialized at start", marker.isFile());

        StandinProcess.Response r = server.send("GET /echo/more?a=1&a=2&b=x%20y HTTP/1.0\nX-Test: yes\n\n");
        assertEquals(r.toString(), 200, r.status);
        assertTrue(r.body, r.body.startsWith("GET /echo info=/more\n"));
        assertTrue(r.body, r.body.contains("param a=[1, 2]\nparam b=[x y]\n"));
        assertTrue(r.body, r.body.contains("header x-test=yes\n"));
        assertTrue(r.body, r.body.contains("init greeting=hello\n"));

        String form = "c=3&d=four";
        r = server.send("POST /echo?q=0 HTTP/1.1\nHost: localhost\nContent-Type: application/x-www-form-urlencoded\n"
                        + "Content-Length: " + form.length() + "\n\n" + form);
        assertEquals(r.toString(), 200, r.status);
        assertTrue(r.body, r.body.contains("POST /echo info=null\n"));
        assertTrue(r.body, r.body.contains("param q=[0]\nparam c=[3]\nparam d=[four]\n"));
    }

    @Test
    public void servletClassUnderDocumentRoot() throws Exception {
        StandinProcess.Response r = server.get("/servlets/DocServlet.class/x?q=1");
        assertEquals(r.toString(), 200, r.status);
        assertEquals("doc /servlets/DocServlet.class info=/x q=1\n", r.body);
    }

    @Test
    public void errorPaths() throws Exception {
        assertEquals(404, server.get("/nosuch").status);

        StandinProcess.Response r = server.get("/boom");
        assertEquals(r.toString(), 500, r.status);
        assertTrue(server.log(), server.log().contains("boom"));

        r = server.get("/busy");
        assertEquals(r.toString(), 503, r.status);
        assertEquals("7", r.headers.get("retry-after"));
    }
}
