package com.belrovio.server.http.util;

import java.io.File;

///////////////////////////////////////////////////////////////////////////////
// JSPMap
//
// Maps an old style (0.92) JSP page to its place in the class cache.
// The file reference of a page is its absolute path with "/" separators.
// Its servlet is class _jsp092.<dirs>.<name>, each part made a Java name
// (ex: "/docs/a-b/demo.jsp" -> "_jsp092._docs._a_002db.demo_jsp"); the
// source and the class both go under the class cache directory.
//
public class JSPMap
{
    private static final String PKG = "_jsp092";

    /** The class cache directory, javac's -d. */
    public String class_dir;

    public JSPMap(String classCacheDir)
    {
        // Absolute and with "/" separators, since cacheToJava joins its parts with "/".
        class_dir = SlashUtil.de_slashes(new File(classCacheDir).getAbsolutePath());
    }

    /** the file reference of the JSP source file */
    public static String pathToCache(String sourceFileName)
    {
        return SlashUtil.de_slashes(new File(sourceFileName).getAbsolutePath());
    }

    /** the JSP source file of a file reference */
    public static File cacheToJSP(String fileref)
    {
        return new File(fileref);
    }

    /** the fully qualified name of the servlet class of a file reference */
    public static String cacheToClass(String fileref)
    {
        StringBuffer sb = new StringBuffer(PKG);
        String path = SlashUtil.de_slashes(fileref);
        int start = 0, len = path.length();
        while (start < len) {
            int end = path.indexOf('/', start);
            if (end == -1)
                end = len;
            // Empty parts, from the leading "/" or from doubled slashes, are skipped.
            if (end > start) {
                String part = path.substring(start, end);
                sb.append('.');
                // Directory parts get a leading "_" and the file name does not. Ex: "docs" ->
                // "_docs", "demo.jsp" -> "demo_jsp".
                if (end == len)
                    mangle(sb, part);
                else {
                    sb.append('_');
                    mangle(sb, part);
                }
            }
            start = end + 1;
        }
        return sb.toString();
    }

    // '.' becomes '_', any other character not allowed in a Java name _XXXX
    private static void mangle(StringBuffer sb, String s)
    {
        for (int i = 0; i < s.length(); i++) {
            // A first character that may continue but not start a Java name, such as a digit, gets
            // a "_" before it. Ex: "2demo" -> "_2demo".
            char c = s.charAt(i);
            if (c == '.')
                sb.append('_');
            else if (i == 0 && !Character.isJavaIdentifierStart(c) &&
                     Character.isJavaIdentifierPart(c))
                sb.append('_').append(c);
            else if (Character.isJavaIdentifierPart(c))
                sb.append(c);
            else {
                // A char is at most 16 bits, so four hex digits always hold it. Ex: '-' (0x2d) ->
                // "_002d".
                String hex = Integer.toHexString(c);
                sb.append('_');
                for (int j = hex.length(); j < 4; j++)
                    sb.append('0');
                sb.append(hex);
            }
        }
    }

    /** the generated Java source file of a file reference */
    public String cacheToJava(String fileref)
    {
        // Each dot of the class name becomes a directory under class_dir. Ex:
        // ".../_jsp092/_docs/_a_002db/demo_jsp.java".
        return class_dir + "/" + cacheToClass(fileref).replace('.', '/') + ".java";
    }

    /** makes the directories the given file goes in */
    public static void assurePathExistance(String fileName)
    {
        File dir = new File(fileName).getParentFile();
        // A bare file name has no parent, so nothing is made.
        if (dir != null && !dir.isDirectory())
            dir.mkdirs();
    }
}
