// Stand-in for the web-publishing side of the native web server (Enterprise
// Server 3.x, absent): answers the requests of Communicator's netscape.net
// client on the document root: INDEX, GET/PUT/DELETE (sent with the header
// X-Web-Publishing), EDIT, UNEDIT, LOCK, UNLOCK, COPY, MOVE (destination in
// New-URI), MKDIR, STARTREV, STOPREV, POST ?wp-verify-link and GET
// ?wp-link-info. Any other request is left to the rest of the server.
// Owners, locks, check-outs (per user) and version comments are kept in
// <docroot>/.wpmeta, old versions under <docroot>/.wpversions; listings leave
// out names starting with ".wp".
//
// Settings:  webpub.users=<name>:<password> ...  the users (blank-separated)
//            webpub.protect=<folder> ...         folders only known users may reach
// A request with wrong credentials, or without any to a protected folder or
// for a change, is answered 401.
package standin.server.webpub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Request;
import standin.server.RequestHandler;

public class WebPubHandler implements RequestHandler
{
    static final String METHODS = " INDEX EDIT UNEDIT LOCK UNLOCK COPY MOVE MKDIR STARTREV STOPREV ";
    static final String MARKED = " GET PUT DELETE ";
    static final String FIELDS = "name\tcontent-type\tsize\tlast-modification\tstate-code\tlock-owner\tfile-owner";
    static final Pattern LINK = Pattern.compile("(?i)(?:href|src)\\s*=\\s*[\"']?([^\"'\\s>]+)");

    private Properties users = new Properties();
    private String[] protect;
    private Map<File, Properties> metas = new HashMap<File, Properties>();

    public WebPubHandler(Properties settings)
    {
        for (String u : settings.getProperty("webpub.users", "").trim().split("\\s+"))
            if (u.indexOf(':') > 0)
                users.setProperty(u.substring(0, u.indexOf(':')), u.substring(u.indexOf(':') + 1));
        protect = settings.getProperty("webpub.protect", "").trim().split("\\s+");
    }

    public synchronized boolean handle(Request req) throws IOException
    {
        String m = req.method;
        boolean links = ("POST".equals(m) && "wp-verify-link".equals(req.query))
                        || ("GET".equals(m) && "wp-link-info".equals(req.query));
        if (!links && METHODS.indexOf(" " + m + " ") < 0
            && !(MARKED.indexOf(" " + m + " ") >= 0 && req.header("x-web-publishing") != null))
            return false;
        String path = path(req.uri);
        if (path == null) {
            answer(req, 403, "Forbidden", null);
            return true;
        }
        String user = null;
        boolean known = false;
        String auth = req.header("authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "ISO-8859-1");
            int c = up.indexOf(':');
            user = c < 0 ? up : up.substring(0, c);
            known = users.isEmpty() || up.substring(c + 1).equals(users.getProperty(user));
        }
        boolean change = !links && !"INDEX".equals(m) && !"GET".equals(m);
        if ((auth != null && !known) || (user == null && (change || isProtected(path)))) {
            answer(req, 401, "Unauthorized", null, "WWW-Authenticate", "Basic realm=\"Web Publishing\"");
            return true;
        }
        File f = new File(req.docRoot, path);
        Properties meta = meta(req.docRoot);
        String dest = null;
        if ("COPY".equals(m) || "MOVE".equals(m)) {
            String to = req.header("new-uri");
            dest = to == null ? null : path(to.replaceFirst("^[a-zA-Z]+://[^/]*", ""));
            if (dest == null) {
                answer(req, 400, "Bad Request", null);
                return true;
            }
        }
        if (change && !"UNEDIT".equals(m)
            && ((!"COPY".equals(m) && lockedByOther(meta, path, user, !"LOCK".equals(m) && !"UNLOCK".equals(m)))
                || (dest != null && lockedByOther(meta, dest, user, true)))) {
            answer(req, 403, "Forbidden", null);
            return true;
        }
        if (links) {
            answer(req, 200, "OK", checkLinks(req.docRoot, path, f).getBytes("UTF-8"), "Content-Type", "text/plain; charset=UTF-8");
            return true;
        }
        if (!f.exists() && !"PUT".equals(m) && !"MKDIR".equals(m)) {
            answer(req, 404, "Not Found", null);
            return true;
        }
        String key = path.equals("/") ? path : path.replaceAll("/$", "");
        int code = 200;
        byte[] body = null;
        if ("INDEX".equals(m)) {
            if (!f.isDirectory())
                code = 404;
            else
                body = index(meta, key, f, user).getBytes();
        } else if ("GET".equals(m) || "EDIT".equals(m)) {
            if (f.isDirectory())
                code = 404;
            else {
                body = Files.readAllBytes(f.toPath());
                if ("EDIT".equals(m)) {
                    if ("On".equalsIgnoreCase(req.header("lock")))
                        meta.setProperty(key + "|lock", user);
                    meta.setProperty(key + "|edit", (meta.getProperty(key + "|edit", "") + " " + user).trim());
                }
            }
        } else if ("PUT".equals(m)) {
            if (f.isDirectory() || key.equals("/"))
                code = 403;
            else if (!f.getParentFile().isDirectory())
                code = 404;
            else {
                code = f.exists() ? 200 : 201;
                Files.write(f.toPath(), req.body);
                if (code == 201)
                    meta.setProperty(key + "|owner", user);
                if (meta.getProperty(key + "|revs") != null)
                    addVersion(req.docRoot, meta, key, f, user, decode(req.header("comments")));
                endEdit(meta, key, user);
            }
        } else if ("UNEDIT".equals(m)) {
            endEdit(meta, key, user);
        } else if ("LOCK".equals(m)) {
            meta.setProperty(key + "|lock", user);
        } else if ("UNLOCK".equals(m)) {
            meta.remove(key + "|lock");
        } else if ("DELETE".equals(m)) {
            if (key.equals("/"))
                code = 403;
            else {
                delete(f);
                drop(req.docRoot, meta, key);
            }
        } else if ("COPY".equals(m) || "MOVE".equals(m)) {
            File to = new File(req.docRoot, dest);
            String toKey = dest.replaceAll("/$", "");
            if (key.equals("/") || toKey.length() == 0 || (toKey + "/").startsWith(key + "/")
                || ("MOVE".equals(m) && to.exists()))
                code = 403;
            else if (!to.getParentFile().isDirectory())
                code = 404;
            else {
                code = 201;
                delete(to);
                drop(req.docRoot, meta, toKey);
                if ("COPY".equals(m)) {
                    copy(f, to);
                    own(meta, toKey, to, user);
                } else {
                    File versions = new File(req.docRoot, ".wpversions");
                    Files.move(f.toPath(), to.toPath());
                    if (new File(versions, key).exists()) {
                        new File(versions, toKey).getParentFile().mkdirs();
                        Files.move(new File(versions, key).toPath(), new File(versions, toKey).toPath());
                    }
                    move(meta, key, toKey);
                }
            }
        } else if ("MKDIR".equals(m)) {
            if (f.exists())
                code = 403;
            else if (!f.getParentFile().isDirectory())
                code = 404;
            else {
                code = f.mkdir() ? 201 : 500;
                meta.setProperty(key + "|owner", user);
            }
        } else if ("STARTREV".equals(m)) {
            if (f.isDirectory())
                code = 404;
            else if (meta.getProperty(key + "|revs") == null)
                addVersion(req.docRoot, meta, key, f, user, decode(req.header("comments")));
        } else if ("STOPREV".equals(m)) {
            delete(new File(new File(req.docRoot, ".wpversions"), key));
            for (Object k : meta.keySet().toArray())
                if (((String) k).startsWith(key + "|rev"))
                    meta.remove(k);
        }
        if (change)
            save(req.docRoot, meta);
        if (code >= 400)
            answer(req, code, code == 403 ? "Forbidden" : code == 404 ? "Not Found" : "Server Error", null);
        else
            answer(req, code, code == 201 ? "Created" : "OK", body, "Content-Type",
                   "INDEX".equals(m) ? "text/plain" : body != null ? type(f) : null);
        return true;
    }

    /** The decoded path of a URI, or null if it climbs out of the root. */
    static String path(String uri)
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            if (c == '%' && i + 2 < uri.length() && Character.digit(uri.charAt(i + 1), 16) >= 0
                && Character.digit(uri.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(uri.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] u = String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        String p = new String(b.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        if (!p.startsWith("/"))
            p = "/" + p;
        return Arrays.asList(p.split("/")).contains("..") ? null : p;
    }

    static String decode(String s) throws IOException
    {
        return s == null ? null : URLDecoder.decode(s, "UTF-8");
    }

    boolean isProtected(String path)
    {
        for (String p : protect)
            if (p.length() > 0 && (path + "/").startsWith(p.endsWith("/") ? p : p + "/"))
                return true;
        return false;
    }

    /** Whether path, or with deep anything below it, is locked by someone else than user. */
    static boolean lockedByOther(Properties meta, String path, String user, boolean deep)
    {
        String key = path.replaceAll("/$", "");
        for (String k : meta.stringPropertyNames())
            if (k.endsWith("|lock") && !meta.getProperty(k).equals(user)
                && (k.equals(key + "|lock") || (deep && k.startsWith(key + "/"))))
                return true;
        return false;
    }

    String index(Properties meta, String key, File dir, String user)
    {
        StringBuffer sb = new StringBuffer(FIELDS).append("\n");
        String[] names = dir.list();
        Arrays.sort(names);
        for (String n : names) {
            if (n.startsWith(".wp"))
                continue;
            File f = new File(dir, n);
            String k = (key.equals("/") ? "" : key) + "/" + n;
            String edits = " " + meta.getProperty(k + "|edit", "") + " ";
            int state = (meta.getProperty(k + "|revs") != null ? 1 : 0)
                        + (edits.trim().length() > 0 ? 2 : 0)
                        + (meta.getProperty(k + "|lock") != null ? 16 : 0)
                        + (user != null && edits.indexOf(" " + user + " ") >= 0 ? 32 : 0);
            String owner = meta.getProperty(k + "|owner");
            if (owner == null) {
                try {
                    owner = Files.getOwner(f.toPath()).getName();
                } catch (IOException | UnsupportedOperationException e) {
                    owner = "null";
                }
            }
            sb.append(encode(n)).append('\t')
              .append(f.isDirectory() ? "directory" : type(f)).append('\t')
              .append(f.isDirectory() ? "" : String.valueOf(f.length())).append('\t')
              .append(f.lastModified() / 1000).append('\t')
              .append(state).append('\t')
              .append(meta.getProperty(k + "|lock", "null")).append('\t')
              .append(owner).append('\n');
        }
        return sb.toString();
    }

    /** %XX for '%', blanks, controls and other chars below 256 outside ASCII. */
    static String encode(String name)
    {
        StringBuffer sb = new StringBuffer();
        for (char c : name.toCharArray()) {
            if (c == '%' || c <= ' ' || (c >= 127 && c < 256))
                sb.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    static String type(File f)
    {
        String t = URLConnection.guessContentTypeFromName(f.getName());
        return t == null ? "application/octet-stream" : t;
    }

    static void endEdit(Properties meta, String key, String user)
    {
        String edits = (" " + meta.getProperty(key + "|edit", "") + " ").replace(" " + user + " ", " ").trim();
        if (edits.equals(meta.getProperty(key + "|edit", "").trim()))
            return;
        if (edits.length() == 0)
            meta.remove(key + "|edit");
        else
            meta.setProperty(key + "|edit", edits);
        if (user.equals(meta.getProperty(key + "|lock")))
            meta.remove(key + "|lock");
    }

    static void addVersion(File root, Properties meta, String key, File f, String user, String comment) throws IOException
    {
        int n = Integer.parseInt(meta.getProperty(key + "|revs", "0")) + 1;
        File v = new File(new File(root, ".wpversions"), key + "/" + n);
        v.getParentFile().mkdirs();
        Files.copy(f.toPath(), v.toPath(), StandardCopyOption.REPLACE_EXISTING);
        meta.setProperty(key + "|revs", String.valueOf(n));
        meta.setProperty(key + "|rev." + n, user + "\t" + System.currentTimeMillis() / 1000 + "\t" + (comment == null ? "" : comment));
    }

    /** Moves the entries of key and below to toKey; a null toKey drops them. */
    static void move(Properties meta, String key, String toKey)
    {
        for (String k : meta.stringPropertyNames()) {
            if (!k.startsWith(key + "|") && !k.startsWith(key + "/"))
                continue;
            String v = meta.getProperty(k);
            meta.remove(k);
            if (toKey != null)
                meta.setProperty(toKey + k.substring(key.length()), v);
        }
    }

    /** Forgets key and what is below it, with their old versions. */
    static void drop(File root, Properties meta, String key)
    {
        delete(new File(new File(root, ".wpversions"), key));
        move(meta, key, null);
    }

    static void own(Properties meta, String key, File f, String user)
    {
        meta.setProperty(key + "|owner", user);
        if (f.isDirectory())
            for (String n : f.list())
                own(meta, key + "/" + n, new File(f, n), user);
    }

    static void copy(File from, File to) throws IOException
    {
        if (from.isDirectory()) {
            to.mkdir();
            for (String n : from.list())
                if (!n.startsWith(".wp"))
                    copy(new File(from, n), new File(to, n));
        } else
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void delete(File f)
    {
        File[] in = f.listFiles();
        if (in != null)
            for (File g : in)
                delete(g);
        f.delete();
    }

    /** The links of the page(s) at path: a line "OK|CM_LM_INVALID page link" for each. */
    static String checkLinks(File root, String path, File f) throws IOException
    {
        List<File> pages = new ArrayList<File>();
        pages(f, pages);
        StringBuffer sb = new StringBuffer();
        String rootPath = root.getCanonicalPath();
        for (File p : pages) {
            String page = p.getCanonicalPath().substring(rootPath.length()).replace(File.separatorChar, '/');
            Matcher mt = LINK.matcher(new String(Files.readAllBytes(p.toPath()), "ISO-8859-1"));
            while (mt.find()) {
                String link = mt.group(1);
                if (link.startsWith("#") || link.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
                    continue;
                String target = path(link.replaceAll("[?#].*", ""));
                boolean ok;
                if (target == null)
                    ok = false;
                else if (link.startsWith("/"))
                    ok = new File(root, target).exists();
                else
                    ok = new File(p.getParentFile(), target).exists();
                sb.append(ok ? "OK" : "CM_LM_INVALID").append(' ').append(page).append(' ').append(link).append('\n');
            }
        }
        return sb.toString();
    }

    static void pages(File f, List<File> pages)
    {
        if (f.isDirectory()) {
            String[] names = f.list();
            Arrays.sort(names);
            for (String n : names)
                if (!n.startsWith(".wp"))
                    pages(new File(f, n), pages);
        } else if (f.getName().toLowerCase().matches(".*\\.s?html?"))
            pages.add(f);
    }

    Properties meta(File root) throws IOException
    {
        Properties meta = metas.get(root);
        if (meta == null) {
            meta = new Properties();
            File file = new File(root, ".wpmeta");
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    meta.load(in);
                } finally {
                    in.close();
                }
            }
            metas.put(root, meta);
        }
        return meta;
    }

    static void save(File root, Properties meta) throws IOException
    {
        OutputStream out = new FileOutputStream(new File(root, ".wpmeta"));
        try {
            meta.store(out, "web publishing: owners, locks, check-outs, versions");
        } finally {
            out.close();
        }
    }

    /** Writes the whole answer, headers as "Name: value", and closes the connection. */
    static void answer(Request req, int code, String message, byte[] body, String... headers) throws IOException
    {
        StringBuffer sb = new StringBuffer("HTTP/1.0 ").append(code).append(' ').append(message).append("\r\n");
        sb.append("Connection: close\r\n");
        for (int i = 0; i < headers.length; i += 2)
            if (headers[i + 1] != null)
                sb.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
        sb.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n\r\n");
        req.out.write(sb.toString().getBytes("ISO-8859-1"));
        if (body != null)
            req.out.write(body);
        req.out.flush();
        req.out.close();
    }
}
