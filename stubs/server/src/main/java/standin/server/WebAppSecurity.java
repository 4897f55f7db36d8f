// Stand-in for the native web server's access control of web applications
// (absent): the login-config and security-constraints each web app handed
// over (configWebAppAuthentication, configWebAppAcl), checked against the
// user files of the userdb.<name> settings (userdb.default when the app names
// none).  The server does BASIC log-in itself before the engine runs (it also
// stands for DIGEST and CLIENT-CERT); FORM log-in is done by the engine's
// FormAuthenticator, which asks isAuthRequired and Authorize.
package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class WebAppSecurity
{
    /** the app of uri on the server of x, by the longest context path */
    static VirtualServerTable.App appFor(Exchange x, String uri) {
        VirtualServerTable.App best = null;
        for (VirtualServerTable vs : Natives.vss.values()) {
            VirtualServerTable.App a = vs.server == x.srv && uri != null ? vs.appFor(uri) : null;
            if (a != null && (best == null || a.uri.length() > best.uri.length()))
                best = a;
        }
        return best;
    }

    static File userDb(Server srv, String name) {
        return srv.userDb(name != null ? name : "default");
    }

    /** The constraints on uri and method that name roles: { path, methods, guarantee, acls, uids, groups } each. */
    static List<String[]> constraints(VirtualServerTable.App a, String uri, String method) {
        List<String[]> l = new ArrayList<String[]>();
        String path = uri.substring(Math.min(a.uri.length(), uri.length()));
        for (String[] c : a.acls)
            if ((c[3] != null || c[4] != null || c[5] != null) && matches(c[0], path)
                && (c[1] == null || Arrays.asList(c[1].split("\\s*,\\s*")).contains(method)))
                l.add(c);
        return l;
    }

    private static boolean matches(String pattern, String path) {
        if (pattern.equals("/") || pattern.equals("/*"))
            return true;
        if (pattern.startsWith("*."))
            return path.endsWith(pattern.substring(1));
        if (pattern.endsWith("/*"))
            return path.equals(pattern.substring(0, pattern.length() - 2))
                || path.startsWith(pattern.substring(0, pattern.length() - 1));
        return path.equals(pattern);
    }

    /** true if user is in one of the roles of every constraint: user ids, or the groups of the user file */
    static boolean authorize(Server srv, VirtualServerTable.App a, String user, String uri, String method) {
        for (String[] c : constraints(a, uri, method)) {
            boolean ok = false;
            for (String role : (c[4] != null ? c[4] : c[5] != null ? c[5] : c[3]).split("\\s*,\\s*"))
                ok |= inRole(srv, user, c[4] != null ? 1 : 2, role, a.authDb);
            if (!ok)
                return false;
        }
        return true;
    }

    /** mapping 1: the role is a user id; 2 (groups) and 3 (roles): a group of the user in the user file */
    static boolean inRole(Server srv, String user, int mapping, String role, String db) {
        if (mapping == 1)
            return role.equals(user);
        File f = userDb(srv, db);
        String[] e = f == null ? null : UserDb.entry(f, user);
        return e != null && Arrays.asList(e).subList(1, e.length).contains(role);
    }

    /**
     * Before the engine runs a request of app a that is not under FORM
     * log-in: the user of its BASIC Authorization header, or 401 when a
     * constraint needs one and it is missing or wrong, 403 when the user
     * lacks the role.  Returns false when it has answered.
     */
    static boolean check(Exchange x, VirtualServerTable.App a) {
        String method = x.req.method;
        if ("FORM".equalsIgnoreCase(a.authMethod) || constraints(a, x.path, method).isEmpty())
            return true;
        String auth = x.req.header("authorization");
        String[] up = null;
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6))
            up = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1).split(":", 2);
        File db = userDb(x.srv, a.authDb);
        if (up == null || up.length < 2 || db == null || !UserDb.check(db, up[0], up[1])) {
            x.setHeader("WWW-Authenticate", "Basic realm=\"" + (a.realm != null ? a.realm : "") + "\"");
            x.sendError(401);
            return false;
        }
        x.vars.put("auth-user", up[0]);
        x.vars.put("auth-type", "BASIC");
        if (!authorize(x.srv, a, up[0], x.path, method)) {
            x.sendError(403);
            return false;
        }
        return true;
    }
}
