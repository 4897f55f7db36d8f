/*
 * Runs IWSSessionManager with a file store in a temporary folder and a one-second time-out,
 * checking that the reaper ends only the idle session, tells the listener once, deletes its file,
 * and leaves the unlimited session readable by a second manager over the same folder.
 */
package com.belrovio.server.http.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWSSessionManagerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Each call builds a new manager over the same folder, so a later manager reads what an
     * earlier one stored.
     */
    private IWSSessionManager manager() {
        Properties p = new Properties();
        p.put("timeOut", "1");
        p.put("session-data-store", "com.belrovio.server.http.session.FileStore");
        p.put("session-data-dir", dir.getRoot().getPath());
        IWSSessionManager mgr = new IWSSessionManager();
        mgr.init(p);
        return mgr;
    }

    // A session idle past its time-out is ended by the reaper, in memory and
    // in the store; one with no time-out outlives the manager.
    @Test
    public void reaperEndsTimedOutSessionsOnly() throws Exception {
        IWSSessionManager mgr = manager();
        final List destroyed = new ArrayList();
        mgr.setSessionListeners(Collections.singletonList(new HttpSessionListener() {
            public void sessionCreated(HttpSessionEvent se) {
            }
            public void sessionDestroyed(HttpSessionEvent se) {
                destroyed.add(se.getSession().getId());
            }
        }));
        HttpSession old = mgr.createSession("old");
        old.setAttribute("a", "1");
        HttpSession kept = mgr.createSession("kept");
        // A negative interval means the session never times out.
        kept.setMaxInactiveInterval(-1);
        kept.setAttribute("a", "2");
        // update() marks the end of the request that used each session; the second manager's read
        // of "kept" depends on its data having reached the store.
        mgr.update(old);
        mgr.update(kept);

        // 1.1 seconds exceeds the one-second timeOut, so "old" is idle past its limit when
        // reaper() is called directly.
        Thread.sleep(1100);
        mgr.reaper();

        assertEquals(Collections.singletonList("old"), destroyed);
        assertEquals(1, mgr.getSessionCount());
        assertNull(mgr.getSession("old"));
        assertFalse(new File(dir.getRoot(), "old.iws").exists());
        mgr.close();

        IWSSessionManager next = manager();
        assertEquals("2", next.getSession("kept").getAttribute("a"));
        assertNull(next.getSession("old"));
        next.close();
    }
}
