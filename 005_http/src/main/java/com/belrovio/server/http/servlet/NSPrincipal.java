package com.belrovio.server.http.servlet;

import java.io.Serializable;
import java.security.Principal;

/**
 * The authenticated user; kept in the HTTP session by the form login,
 * so it is serializable.
 */
public class NSPrincipal implements Principal, Serializable {

    /**
     * The user name as reported by the server; getUserPrincipal never passes null.
     */
    private String _name;

    public NSPrincipal(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
