package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/** Sessions of the old-style engine through the stand-in, with each session manager (servlets.sessionmgr). */
public class SessionTest
{
    static final String PKG = "com.belrovio.server.http.session.";
    StandinProcess server;

    @After
    public void stop() {
        if (server != null)
            server.close();
    }

    StandinProcess start(String name, String mgr, String initArgs) throws Exception {
        server = new StandinProcess(name);
        server.write("servlets.properties", "servlet.count.code=standin.server.servlets.CountServlet\n"
                     + "servlet.count.classpath=" + StandinProcess.testClasses().getPath() + "\n"
                     + (mgr == null ? "" : "servlets.sessionmgr=" + PKG + mgr + "\n")
                     + "servlets.sessionmgr.initArgs=" + initArgs + "\n");
        server.write("contexts.properties", "context.global.initArgs=\n");
        server.write("rules.properties", "/count=count\n");
        return server.start("");
    }

    /** GET /count with the cookie (if any); returns the body's count, id and url. */
    String[] visit(String uri, String cookie) throws Exception {
        StandinProcess.Response r = server.send("GET " + uri + " HTTP/1.0\n"
                                                + (cookie == null ? "" : "Cookie: JSESSIONID=" + cookie + "\n") + "\n");
        assertEquals(r + server.log(), 200, r.status);
        Matcher m = Pattern.compile("count=(\\d+) id=(\\S+) url=(\\S+)").matcher(r.body);
        assertTrue(r.toString(), m.find());
        return new String[] { m.group(1), m.group(2), m.group(3), r.headers.get("set-cookie") };
    }

    String session(String[] v) {
        assertNotNull("Set-Cookie", v[3]);
        assertTrue(v[3], v[3].startsWith("JSESSIONID=" + v[1]));
        return v[1];
    }

    @Test
    public void keptByCookieWithEachManager() throws Exception {
        File data = new File("target/standin/session-data").getAbsoluteFile();
        File db = new File("target/standin/session-db/sessions").getAbsoluteFile();
        new File(db.getPath() + ".mv.db").delete();
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + db, null, null)) {
            c.createStatement().execute(new String(Files.readAllBytes(new File("../../conf/config/sessions.sql").toPath())));
        }
        String[][] mgrs = {
            { "session-iws", null, "session-data-store=" + PKG + "FileStore,session-data-dir=" + data },
            { "session-simple", "SimpleSessionManager", "" },
            { "session-mmap", "MMapSessionManager", "session-data-dir=" + data + "-mmap" },
            { "session-jdbc", "JdbcSessionManager", "provider=org.h2.Driver,url=jdbc:h2:" + db + ",valueColumn=SessionValue" } };
        for (String[] m : mgrs) {
            start(m[0], m[1], m[2]);
            String id = session(visit("/count", null));
            assertEquals(m[0], "2", visit("/count", id)[0]);
            if (m[1] == null) {     // the FileStore keeps the session over a restart
                server.close();
                start(m[0], m[1], m[2]);
                assertEquals("3", visit("/count", id)[0]);
            }
            visit("/count?invalidate=1", id);
            String[] v = visit("/count", id);
            assertEquals(m[0], "1", v[0]);
            assertNotEquals(id, session(v));
            assertFalse(server.log(), server.log().contains("[warning]"));
            server.close();
        }
    }

    @Test
    public void reaperEndsTimedOutSession() throws Exception {
        File data = new File("target/standin/session-reap/data").getAbsoluteFile();
        start("session-reap", null, "timeOut=1,reapInterval=1,session-data-store=" + PKG + "FileStore,session-data-dir=" + data);
        String id = session(visit("/count", null));
        assertTrue(data.list().length > 0);
        for (int i = 0; i < 50 && data.list().length > 0; i++)
            Thread.sleep(100);
        assertEquals("stored session reaped", 0, data.list().length);
        assertEquals("1", visit("/count", id)[0]);
    }

    @Test
    public void idInUrlWhenCookiesOff() throws Exception {
        start("session-url", "SimpleSessionManager", "");
        String[] v = visit("/count", null);
        assertEquals("/count;jsessionid=" + v[1], v[2]);
        v = visit(v[2], null);
        assertEquals("2", v[0]);
        assertEquals("/count;jsessionid=" + v[1], v[2]);
    }
}
