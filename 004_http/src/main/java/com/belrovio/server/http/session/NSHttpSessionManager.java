/*
 * Defines the session manager contract: creation, lookup, deletion, initialization from
 * properties, and a periodic reaper. Count, maximum and update have default versions that do
 * nothing.
 */
package com.belrovio.server.http.session;

import com.belrovio.server.http.util.SrvUtil;

import java.util.Properties;

import javax.servlet.http.HttpSession;

public abstract class NSHttpSessionManager
{
	public abstract HttpSession createSession(String id);

	public abstract void deleteSession(HttpSession session);

    public String generateSID() {
        // The job of making ids is passed to SrvUtil.
        return SrvUtil.generateSID();
    }

	public abstract int getDefaultTimeOut();

    public int getMaxSession() {
        // The base version reports zero; subclasses that track a limit return it.
        return 0;
    }

	public abstract HttpSession getSession(String id);

    public int getSessionCount() {
        return 0;
    }

	public abstract void init(Properties props);

    public void update(HttpSession session) {
        return;
    }

	public abstract void reaper();
}
