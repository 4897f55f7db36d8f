/*
 * Static string helpers: collapsing slashes, trimming blank values to null, reading the class-path
 * separator, printing Properties, and joining a root directory with a slash path.
 */
package com.belrovio.server.http.util;

import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class SlashUtil {

    static String _delimiter;

    /**
     * Each run of forward or back slashes becomes one '/': "a\/b//c" gives "a/b/c".
     */
    public static String de_slashes(String s) {
        
        StringBuffer sb= new StringBuffer(s.length());
        boolean lastSlash = false;
        
        for (int i=0; i<s.length(); i++) {
            if (s.charAt(i) == '/' || s.charAt(i) == '\\') {
            
                if ( !lastSlash ) {
                    sb.append('/');
                    lastSlash = true;
                }
            }
            else {
                lastSlash = false;
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * The value is cached in a static field on the first call, with ":" used when the property is
     * unset.
     */
    public static String getClassPathDelimiter() {

        if(_delimiter != null)
            return _delimiter;
        _delimiter = System.getProperty("path.separator");
        if(_delimiter == null)
            _delimiter=":";
        return _delimiter;
    }

    /**
     * Trims, collapses slashes and drops one trailing slash; "/" alone is kept because its last
     * index is 0. Null or blank input gives null. Example: " a//b/ " gives "a/b".
     */
    public static String normalizeUriValue(String v) {

        String normal=null;
        if(v != null) {
            int offset;
            String tmp = de_slashes(v.trim());
            if((offset = (tmp.length()-1)) > 0 && tmp.charAt(offset) == '/')
                tmp=tmp.substring(0,offset);
            if(tmp.length() > 0)
                normal=tmp;
        }
        return normal;
    }

    public static String normalizeValue(String v) {

        String normal=null;
        if(v != null) {
            String tmp = v.trim();
            if(tmp.length() > 0)
                normal=tmp;
        }
        return normal;
    }

    /**
     * Prints the pairs comma-separated on one line in enumeration order, and ends the line only if
     * at least one pair was printed.
     */
    public static void printProps(PrintWriter out,Properties p) {

        if(p != null) {
            int i=0;
            String n;
            String v;
            for(Enumeration e=p.keys();e.hasMoreElements();) {
                if(i>0)
                    out.print(',');
                n=(String)e.nextElement();
                v=(String)p.get(n);
                out.print(n+'='+v);
                i++;
            }
            if(i!= 0)
                out.println();
        }
    }

    /**
     * Strips leading slashes from nativePath and adds a separator unless rootdir already ends with
     * one. Example with '/' as the separator: "/srv" and "//x/y" give "/srv/x/y", while a path of
     * only slashes returns rootdir alone.
     */
    public static String resolveNativePath(String rootdir,String nativePath) {

        if(rootdir == null || nativePath == null || nativePath.length() <= 0)
            return null;
        StringBuffer b= new StringBuffer(rootdir);
        int i=0,len = nativePath.length();
        while(i<len && nativePath.charAt(i) == '/')
            i++;
        if(i<len) {
            int pos;
            pos = b.length() == 0 ? 0 : b.length()-1;
            if(rootdir.charAt(pos) != File.separatorChar)
                b.append(File.separatorChar);
            if(i==0)
                b.append(nativePath);
            else
                b.append(nativePath.substring(i,len));
        }
        return b.toString().replace('/',File.separatorChar);
    }

}
