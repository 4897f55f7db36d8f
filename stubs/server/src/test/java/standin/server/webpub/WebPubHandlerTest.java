package standin.server.webpub;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import netscape.net.HTTPResponse;
import netscape.net.WPAuthentication;
import netscape.net.WPIndexResource;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.net.WebPubContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.server.Request;

/** The web-publishing handler answering Communicator's netscape.net client over a loopback socket. */
public class WebPubHandlerTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File root;
    WebPubHandler handler;
    ServerSocket ss;
    String base;
    WPAuthentication jdoe = new WPAuthentication("jdoe", "pw");
    WPAuthentication ann = new WPAuthentication("ann", "pw2");

    @Before
    public void start() throws Exception {
        root = tmp.newFolder("docs");
        new File(root, "private").mkdir();
        Files.write(new File(root, "index.html").toPath(), "<a href=\"gone.html\">x</a>".getBytes());
        Properties settings = new Properties();
        settings.setProperty("webpub.users", "jdoe:pw ann:pw2");
        settings.setProperty("webpub.protect", "/private");
        handler = new WebPubHandler(settings);
        ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + ss.getLocalPort();
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true)
                        serve(ss.accept());
                } catch (Exception e) {
                    // socket closed: stop
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stop() throws Exception {
        ss.close();
    }

    /** A minimal loop: parse one request, hand it to the handler, 404 if it leaves it. */
    void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        Request req = new Request();
        String[] line = readLine(in).split(" ");
        req.method = line[0];
        int q = line[1].indexOf('?');
        req.uri = q < 0 ? line[1] : line[1].substring(0, q);
        req.query = q < 0 ? null : line[1].substring(q + 1);
        req.protocol = line[2];
        for (String h; (h = readLine(in)).length() > 0; )
            req.headers.put(h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        String len = req.header("content-length");
        req.body = new byte[len == null ? 0 : Integer.parseInt(len)];
        for (int n = 0; n < req.body.length; )
            n += in.read(req.body, n, req.body.length - n);
        req.docRoot = root;
        req.out = s.getOutputStream();
        if (!handler.handle(req)) {
            req.out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
            s.close();
        }
    }

    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n' && c != -1; )
            if (c != '\r')
                b.write(c);
        return b.toString("ISO-8859-1");
    }

    WPIndexResource index(String dir, WPAuthentication auth, int expected) throws Exception {
        WPIndexResource list = new WPIndexResource();
        HTTPResponse r = (HTTPResponse) new WebPubContainer(new URL(base + dir), auth).index(list);
        assertEquals(expected, r.getStatusCode());
        return list;
    }

    File local(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    @Test
    public void putGetLockAndListing() throws Exception {
        URL url = new URL(base + "/new%20page.html");
        assertEquals(201, new WebPubComponent(url, jdoe).save(local("up.html", "hello")).getStatusCode());
        File down = new File(tmp.getRoot(), "down.html");
        assertEquals(200, new WebPubComponent(url, jdoe).download(down).getStatusCode());
        assertEquals("hello", new String(Files.readAllBytes(down.toPath())));
        assertEquals(200, new WebPubComponent(url, jdoe).lock().getStatusCode());

        WPIndexResource list = index("/", null, 200);
        assertEquals(Arrays.asList("index.html", "new%20page.html", "private"), Collections.list(list.getAllFileNames()));
        assertEquals("text/html", list.getFieldValueForFile("new%20page.html", "content-type"));
        assertEquals("5", list.getFieldValueForFile("new%20page.html", "size"));
        assertEquals("16", list.getFieldValueForFile("new%20page.html", "state-code"));
        assertEquals("jdoe", list.getFieldValueForFile("new%20page.html", "lock-owner"));
        assertEquals("jdoe", list.getFieldValueForFile("new%20page.html", "file-owner"));
        assertEquals("directory", list.getFieldValueForFile("private", "content-type"));
        assertEquals("", list.getFieldValueForFile("private", "size"));
        assertEquals(new File(root, "index.html").lastModified() / 1000 + "",
                     list.getFieldValueForFile("index.html", "last-modification"));
        assertEquals("null", list.getFieldValueForFile("index.html", "lock-owner"));
    }

    @Test
    public void checkOutAndPublishANewVersion() throws Exception {
        URL url = new URL(base + "/index.html");
        assertEquals(200, new WebPubComponent(url, jdoe, new WPVersionInfo("head", null, null, "on")).startRev().getStatusCode());
        File work = new File(tmp.getRoot(), "work.html");
        assertEquals(200, new WebPubComponent(url, jdoe, new WPVersionInfo("head", null, "On", null)).edit(work).getStatusCode());
        assertEquals("19", index("/", ann, 200).getFieldValueForFile("index.html", "state-code"));
        assertEquals("51", index("/", jdoe, 200).getFieldValueForFile("index.html", "state-code"));

        Files.write(work.toPath(), "v2".getBytes());
        assertEquals(200, new WebPubComponent(url, jdoe, new WPVersionInfo("head", null, null, "second try")).save(work).getStatusCode());
        assertEquals("1", index("/", jdoe, 200).getFieldValueForFile("index.html", "state-code"));
        Properties meta = new Properties();
        meta.load(Files.newInputStream(new File(root, ".wpmeta").toPath()));
        assertTrue(meta.getProperty("/index.html|rev.2").matches("jdoe\t\\d+\tsecond try"));
        assertEquals("v2", new String(Files.readAllBytes(new File(root, ".wpversions/index.html/2").toPath())));
    }

    @Test
    public void refusesWrongCredentialsAndOthersLocks() throws Exception {
        index("/private/", new WPAuthentication("jdoe", "bad"), 401);
        index("/private/", null, 401);
        index("/private/", jdoe, 200);
        URL url = new URL(base + "/index.html");
        assertEquals(401, new WebPubComponent(url, null).lock().getStatusCode());
        assertEquals(200, new WebPubComponent(url, ann).lock().getStatusCode());
        assertEquals(403, new WebPubComponent(url, jdoe).lock().getStatusCode());
        assertEquals(403, new WebPubComponent(url, jdoe).save(local("x.html", "x")).getStatusCode());
        assertEquals(403, new WebPubComponent(new URL(base + "/"), jdoe).delete().getStatusCode());
    }

    @Test
    public void leavesPlainRequestsToTheServer() throws Exception {
        Request req = new Request();
        req.method = "GET";
        req.uri = "/index.html";
        req.docRoot = root;
        req.out = new ByteArrayOutputStream();
        assertFalse(handler.handle(req));
        req.method = "PUT";
        assertFalse(handler.handle(req));
        req.headers.put("x-web-publishing", "1");
        req.method = "INDEX";
        assertTrue(handler.handle(req));
    }
}
