package com.belrovio.server.http.servlet;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Class loader for servlets and JSP classes. It loads from the directories
 * and archives of its class path, remembers the class files it loaded so
 * that changes can be detected, and can forget a class so that the next
 * load reads the class file again.
 */
public class NSServletLoader extends URLClassLoader {

    private String _classPath;
    private boolean _delegate;
    private Hashtable _classes = new Hashtable();   // name -> Class loaded from the path
    private Hashtable _modified = new Hashtable();  // class file -> Long lastModified at load

    /**
     * @param classpath  directories and archives, path separator delimited
     * @param delegate   ask the parent loader first
     */
    public NSServletLoader(String classpath, boolean delegate) {
        this(NSServletLoader.class.getClassLoader(), null, classpath, delegate);
    }

    /**
     * @param parent     the parent loader, null for the engine's
     * @param paths      native paths of directories and archives, searched first
     * @param classpath  more directories and archives, path separator delimited
     * @param delegate   ask the parent loader first
     */
    public NSServletLoader(ClassLoader parent, ArrayList paths, String classpath, boolean delegate) {
        // Starts with no URLs. addPath adds them in order, so paths are searched before classpath
        // entries.
        super(new URL[0], parent != null ? parent : NSServletLoader.class.getClassLoader());
        _delegate = delegate;

        StringBuffer cp = new StringBuffer();
        for (int i = 0; paths != null && i < paths.size(); i++)
            addPath((String) paths.get(i), cp);
        if (classpath != null) {
            StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
            while (st.hasMoreTokens())
                addPath(st.nextToken(), cp);
        }
        _classPath = cp.toString();
    }

    /**
     * A path that gives no URL is skipped, and it is also left out of getClassPath.
     */
    private void addPath(String path, StringBuffer cp) {
        try {
            addURL(new File(path).toURI().toURL());
            if (cp.length() > 0)
                cp.append(File.pathSeparatorChar);
            cp.append(path);
        } catch (MalformedURLException e) {
        }
    }

    public String getClassPath() {
        return _classPath;
    }

    /**
     * Classes already loaded from the path come from _classes without asking the parent. Otherwise
     * the path is tried first, unless delegate is set or the name is under java. or javax.
     */
    public synchronized Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException {
        Class c = (Class) _classes.get(name);
        if (c == null) {
            // the platform and servlet API always come from the parent
            boolean parentFirst = _delegate || name.startsWith("java.") || name.startsWith("javax.");
            if (!parentFirst)
                c = loadFromPath(name);
            if (c == null) {
                try {
                    c = getParent().loadClass(name);
                } catch (ClassNotFoundException e) {
                    // When the path was tried first, the parent's miss is final. When the parent
                    // went first, the path is tried next.
                    if (!parentFirst)
                        throw e;
                }
            }
            if (c == null)
                c = loadFromPath(name);
            if (c == null)
                throw new ClassNotFoundException(name);
        }
        if (resolve)
            resolveClass(c);
        return c;
    }

    /**
     * Defines a class from the class path, or returns null if it is not there.
     * A class forgotten by invalidate() cannot be defined again by this
     * loader, so it is defined by a fresh child loader.
     */
    private Class loadFromPath(String name) {
        // Only classes found on this loader's own URLs are defined here.
        File f = getClassFile(name);
        if (f == null)
            return null;
        Class c;
        try {
            // A loader cannot define the same class name twice. After invalidate, a Reloader over
            // the same URLs defines it, and the classes it refers to are loaded through its
            // parent, this loader.
            if (findLoadedClass(name) == null)
                c = findClass(name);
            else
                c = new Reloader(getURLs(), this).define(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
        _classes.put(name, c);
        // For a class in an archive, the key is the archive, so any change to the archive counts.
        _modified.put(f, new Long(f.lastModified()));
        return c;
    }

    private static class Reloader extends URLClassLoader {
        Reloader(URL[] urls, ClassLoader parent) {
            super(urls, parent);
        }

        Class define(String name) throws ClassNotFoundException {
            return findClass(name);
        }
    }

    /**
     * Returns the class file, or the archive holding it, for a class of
     * the class path; null if the class is not on the path.
     */
    public File getClassFile(String name) {
        // "a.b.C" is looked up as "a/b/C.class" on this loader's URLs only.
        // "jar:file:/x/lib.jar!/a/b/C.class" gives "file:/x/lib.jar".
        URL u = findResource(name.replace('.', '/') + ".class");
        if (u == null)
            return null;
        String s = u.toString();
        if (s.startsWith("jar:"))
            s = s.substring(4, s.indexOf("!/"));
        try {
            return new File(new URL(s).toURI());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Forgets a class so that the next load reads its class file again.
     */
    public synchronized void invalidate(String name) {
        // Classes from one archive share one entry, keyed by the archive. Forgetting one of them
        // drops the archive's timestamp for all of them.
        if (_classes.remove(name) != null) {
            File f = getClassFile(name);
            if (f != null)
                _modified.remove(f);
        }
    }

    /**
     * Returns true if a class file loaded from the class path changed.
     */
    public synchronized boolean isModified() {
        // A deleted file reports lastModified 0, so it counts as changed.
        for (Enumeration e = _modified.keys(); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            if (f.lastModified() != ((Long) _modified.get(f)).longValue())
                return true;
        }
        return false;
    }

    /**
     * Forgets all classes and closes the archives.
     */
    public synchronized void unloadAll() {
        // After close the loader cannot load new classes or resources. An IOException from close
        // is ignored.
        _classes.clear();
        _modified.clear();
        try {
            close();
        } catch (IOException e) {
        }
    }
}
