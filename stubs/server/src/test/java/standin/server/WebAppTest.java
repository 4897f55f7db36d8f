package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A web app of the webapps file (VSInit) through the stand-in server: src/test/webapp with the standin.server.webapp classes. */
public class WebAppTest
{
    static StandinProcess server;
    static File app;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandinProcess("webapps");
        app = new File(server.config, "../app");
        Path src = new File("src/test/webapp").toPath();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                File to = new File(app, src.relativize(p).toString());
                if (Files.isDirectory(p))
                    to.mkdirs();
                else
                    Files.copy(p, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server.write("webapps.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE vs PUBLIC \"-//Netscape Communications Corp.; "
                     + "Netscape//DTD Virtual Server Web Applications 6.0//EN\" \"nes-webapps_6_0.dtd\">\n"
                     + "<vs><config update-interval=\"1\"/><web-app uri=\"/t\" dir=\"" + app.getCanonicalPath() + "\">"
                     + "<class-loader classpath=\"" + StandinProcess.testClasses() + "\"/></web-app></vs>\n");
        server.start("webapps=webapps.xml\n");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void webApplication() throws Exception {
        StandinProcess.Response r = server.get("/t");
        assertEquals(r.toString(), 302, r.status);
        assertTrue(r.toString(), r.headers.get("location").endsWith("/t/"));
        assertEquals("welcome\n", server.get("/t/").body);
        assertEquals("text/x-test", server.get("/t/hello.txt2").headers.get("content-type"));

        r = server.get("/t/exact?q=1");
        assertEquals(r.toString(), 200, r.status);
        assertEquals("servlet=app path=/exact info=null uri=/t/exact q=1 inc=null\n"
                     + "init=hello context=blue started=yes filter=null\nenv=42\n", r.body);
        assertTrue(r.body, server.get("/t/app/more").body.startsWith("servlet=app path=/app info=/more uri=/t/app/more"));
        assertTrue(server.get("/t/app/more").body.contains(" filter=filtered\n"));
        assertTrue(server.get("/t/x/hello.do").body.startsWith("servlet=app path=/x/hello.do info=null"));
        assertTrue(server.get("/t/app/session").body.contains("session=created\n"));
        assertEquals("started at init=yes", server.get("/t/app/init").body);
        assertTrue(server.get("/t/app/forward").body.startsWith("servlet=app path=/exact info=null uri=/t/exact q=fwd"));
        r = server.get("/t/app/include");
        assertTrue(r.body, r.body.startsWith("before,servlet=app path=/app info=null uri=/t/app/include"));
        assertTrue(r.body, r.body.contains(" inc=/hello.do\n") && r.body.endsWith("[other],after"));

        // error paths: a filter that answers, a dispatch loop, a folder not served
        assertEquals("blocked", server.get("/t/app/x?block=1").body);
        assertEquals(500, server.get("/t/app/loop").status);
        assertEquals(404, server.get("/t/WEB-INF/web.xml").status);
    }

    @Test
    public void errorPages() throws Exception {
        StandinProcess.Response r = server.get("/t/nosuch");
        assertEquals(r.toString(), 404, r.status);
        assertEquals("missing 404 Not Found", r.body.trim());
        r = server.get("/t/app/missing");
        assertEquals(r.toString(), 404, r.status);
        assertEquals("missing 404 no such thing", r.body.trim());
        assertEquals("oops\n", server.get("/t/app/throw").body);
    }

    @Test
    public void changedWebXmlReloads() throws Exception {
        assertEquals(404, server.get("/t/added").status);
        File xml = new File(app, "WEB-INF/web.xml");
        String s = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.ISO_8859_1);
        Files.write(xml.toPath(), s.replace("<mime-mapping>", "<servlet-mapping><servlet-name>app</servlet-name>"
                                            + "<url-pattern>/added</url-pattern></servlet-mapping>\n  <mime-mapping>")
                    .getBytes(StandardCharsets.ISO_8859_1));
        xml.setLastModified(System.currentTimeMillis() + 2000);
        StandinProcess.Response r = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(300))
            if ((r = server.get("/t/added")).status == 200)
                break;
        assertEquals(server.log(), 200, r.status);
        assertTrue(r.body, r.body.contains("context=blue started=yes") && r.body.contains("env=42"));
    }
}
