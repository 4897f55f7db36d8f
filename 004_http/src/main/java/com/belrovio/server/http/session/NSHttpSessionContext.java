/*
 * Gives a session context that has no session ids and returns null for every lookup.
 */
package com.belrovio.server.http.session;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

class NSHttpSessionContext implements HttpSessionContext
{
    public Enumeration getIds() 
    {
        return (new Vector()).elements();
    };

    public HttpSession getSession(String s) 
    { 
        return null;
    };   

}
