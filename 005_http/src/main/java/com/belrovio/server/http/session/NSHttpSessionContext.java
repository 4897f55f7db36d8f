/*
 * A session context that exposes no sessions: getIds returns an enumeration over a new empty
 * Vector, and getSession returns null for any id.
 */
package com.belrovio.server.http.session;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class NSHttpSessionContext implements HttpSessionContext {

    public NSHttpSessionContext()
    ////////////////////////////////////////////////////////////////////////
    {
    }

    public Enumeration getIds()
    ////////////////////////////////////////////////////////////////////////
    {
        Vector ret = new Vector();
        return ret.elements();
    }

    public HttpSession getSession(String sessionId)
    ////////////////////////////////////////////////////////////////////////
    {
        return null;
    }

}
