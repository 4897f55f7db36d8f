// Stand-in for the native web server's virtual-server tables (absent): what
// the web applications of one virtual server register through CWebAppSupport.
package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualServerTable
{
    public static class App
    {
        public String uri, dir;
        public Object webApp;
        public Map<String, String> servletMaps = new LinkedHashMap<String, String>();
        public Map<String, String> mimeMaps = new ConcurrentHashMap<String, String>();
        public Map<Integer, String> errorPages = new ConcurrentHashMap<Integer, String>();
        public String[] indexFiles = new String[0];
        public String authMethod, realm, authDb;
        public List<String[]> acls = new ArrayList<String[]>();

        boolean indexFiles(String files) {
            indexFiles = files.split("\\s*,\\s*");
            return true;
        }

        int auth(String method, String realm, String db) {
            authMethod = method;
            this.realm = realm;
            authDb = db;
            return 0;
        }
    }

    final Server server;
    final String id;
    final File docRoot;
    final boolean isDefault;
    final Map<String, App> apps = new ConcurrentHashMap<String, App>();
    boolean applied;

    VirtualServerTable(Server server, String id, File docRoot, boolean isDefault) {
        this.server = server;
        this.id = id;
        this.docRoot = docRoot;
        this.isDefault = isDefault;
    }

    App app(String uri) {
        App a = apps.get(uri);
        if (a == null) {
            apps.put(uri, a = new App());
            a.uri = uri;
        }
        return a;
    }

    boolean addApp(String uri, String dir, Object webApp) {
        App a = app(uri);
        a.dir = dir;
        a.webApp = webApp;
        // the app's JSP scratch folder under the class cache
        new File(server.classCacheDir, id + uri).mkdirs();
        return true;
    }

    /** The app of context path uri, else the app whose context uri is in. */
    Object getWebApp(String uri) {
        App a = apps.get(uri);
        if (a == null)
            a = appFor(uri);
        return a == null ? null : a.webApp;
    }

    /** The app whose context path is the longest prefix of uri, or null. */
    App appFor(String uri) {
        App best = null;
        for (App a : apps.values())
            if ((uri.equals(a.uri) || uri.startsWith(a.uri.endsWith("/") ? a.uri : a.uri + "/") || a.uri.length() == 0)
                && a.dir != null && (best == null || a.uri.length() > best.uri.length()))
                best = a;
        return best;
    }

    String translateUri(String uri) {
        App a = appFor(uri);
        if (a == null)
            return new File(docRoot, uri).getPath();
        return new File(a.dir, uri.substring(a.uri.length())).getPath();
    }

    String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            App a = appFor(name);
            String t = a == null ? null : a.mimeMaps.get(name.substring(dot + 1));
            if (t != null)
                return t;
        }
        return server.getMimeType(name);
    }

    int applyConfig() {
        applied = true;
        return 0;
    }
}
