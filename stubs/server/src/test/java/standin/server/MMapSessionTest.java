package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.belrovio.server.http.session.MMapSessionManager;

/** MMapSessionManager over libMMapSession, in the test JVM (no server needed). */
public class MMapSessionTest
{
    MMapSessionManager mgr;

    MMapSessionManager start(String timeOut, String maxSessions) throws Exception {
        Properties p = new Properties();
        p.setProperty("timeOut", timeOut);
        p.setProperty("maxSessions", maxSessions);
        p.setProperty("session-data-dir", "target/SessionData");
        mgr = new MMapSessionManager();
        mgr.init(p);
        return mgr;
    }

    @After
    public void close() {
        if (mgr != null)
            mgr.close();
    }

    @Test
    public void storeReadBackInvalidate() throws Exception {
        start("600", "2");
        HttpSession s = mgr.createSession("one");
        s.setAttribute("name", "value");
        mgr.update(s);              // end of the first request: data goes native

        HttpSession t = mgr.getSession("one");   // second request reloads it
        assertEquals("value", t.getAttribute("name"));
        assertFalse(t.isNew());
        mgr.update(t);

        assertNotNull(mgr.createSession("two"));
        assertNull(mgr.createSession("three")); // the native table holds maxSessions

        t.invalidate();
        assertNull(mgr.getSession("one"));
    }

    @Test
    public void reaperEndsTimedOutSession() throws Exception {
        start("1", "10");
        mgr.update(mgr.createSession("old"));
        Thread.sleep(1100);
        mgr.reaper();
        assertEquals(1, mgr.getSessionReapCount());
        assertNull(mgr.getSession("old"));
    }
}
