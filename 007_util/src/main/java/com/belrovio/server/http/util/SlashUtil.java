/*
 * Static string helpers for paths and settings: caching the class-path separator, joining a
 * relative path onto a root, collapsing slashes, trimming values to null, and printing properties
 * as name=value pairs.
 */
package com.belrovio.server.http.util;

import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class SlashUtil
{
    static String _delimiter;

    public static String getClassPathDelimiter()
    {
        // Caches the separator after the first lookup and falls back to ':' if the property is
        // unset.
        if (_delimiter != null) return _delimiter;
        
        _delimiter = System.getProperty("path.separator");
        if (_delimiter == null)
            _delimiter = ":";
        return _delimiter;
    }

    // resolves relative path 'path' to 'rootDir', and returns the native path
    public static String resolveNativePath(String rootDir, String path)
    {
        if (rootDir != null) {
            StringBuffer sb = new StringBuffer(rootDir);
            if (path != null && path.length() > 0) {
                int len = path.length(), i;
                // Skips leading slashes so the path is treated as relative, e.g. root "/a" with
                // "//b" gives "/a/b" before separator conversion; a path of only slashes adds
                // nothing.
                for (i = 0; i < len && path.charAt(i) == '/'; i++)
                    ;
                if (i < len) {
                    // Adds one slash unless the root already ends with one.
                    if (rootDir.charAt(sb.length() == 0? 0 : sb.length()-1) != '/')
                        sb.append('/');
                    sb.append(i != 0? path.substring(i, len) : path);
                }
            }
            return sb.toString().replace('/', File.separatorChar);
        } else {
            return null;
        }
    }
    
    /**
     * Turns every run of '/' or '\' into a single '/', e.g. "a\//b" gives "a/b".
     */
    public static String de_slashes(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        boolean lastSlash = false; // true for slash
        
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '/' || s.charAt(i) == '\\') {
                if (!lastSlash) {
                    sb.append('/');
                    lastSlash = true;
                }
            } else {
                sb.append(s.charAt(i));
                lastSlash = false;
            }
        }
        return sb.toString();
    }
    
    /**
     * Normalize a URI value:
     * + removes de-slashes the value, changing all "\" to "/"
     * + removes trailing "/" or "\"
     * + removes leading/trailing whitespaces
     * + returns null if string empty.
     */
    public static String normalizeUriValue(String s) {
        String res = null;
        if (s != null) {
            String v = de_slashes(s.trim());
            int i = v.length() - 1;
            // The i > 0 test keeps a lone "/" as it is; after de_slashes at most one trailing
            // slash can remain, so one cut is enough.
            if (i > 0 && v.charAt(i) == '/')
                v = v.substring(0, i);
            if (v.length() > 0)
                res = v;
        }
        return res;
    }

    public static String normalizeValue(String s) {
        String res = null;
        if (s != null) {
            s = s.trim();
            if (s.length() > 0)
                res = s;
        }
        return res;
    }

    /**
     * Prints all pairs on one line, comma separated, in the table's enumeration order; a newline
     * follows only if something was printed.
     */
    public static void printProps(PrintWriter out, Properties props)
    {
        if (props != null) {
            int i = 0;
            for (Enumeration e = props.keys(); e.hasMoreElements();) {
                if (i > 0) out.print(',');
                String name  = (String)e.nextElement();
                String value = (String)props.get(name);
                out.print(name+'='+value);
                i++;
            }
            if (i != 0) out.println();
        }
    }
}
