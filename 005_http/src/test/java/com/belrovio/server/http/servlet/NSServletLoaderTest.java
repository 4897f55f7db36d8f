/*
 * Compiles a one-line class into a temporary directory, loads it through NSServletLoader, and
 * checks change tracking: a repeat load returns the same Class, a newer timestamp is noticed, and
 * after invalidate() a distinct Class is loaded.
 */
package com.belrovio.server.http.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

public class NSServletLoaderTest {

    /* a changed class file is noticed, and after invalidate() it is loaded again */
    @Test
    public void changedClassIsReloaded() throws Exception {
        File dir = Files.createTempDirectory("loader").toFile();
        File src = new File(dir, "Hello.java");
        FileWriter w = new FileWriter(src);
        w.write("public class Hello { }");
        w.close();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
        File cls = new File(dir, "Hello.class");

        NSServletLoader loader = new NSServletLoader(dir.getPath(), false);
        Class first = loader.loadClass("Hello", true);
        assertSame(first, loader.loadClass("Hello", true));
        assertEquals(cls.getCanonicalFile(), loader.getClassFile("Hello").getCanonicalFile());
        assertFalse(loader.isModified());

        // Moving the timestamp five seconds on makes it differ from the value recorded at load,
        // which is all isModified() compares.
        cls.setLastModified(cls.lastModified() + 5000);
        assertTrue(loader.isModified());

        loader.invalidate("Hello");
        // This loader already defined the first Hello, so loadFromPath defines it again through a
        // child Reloader, giving a different Class.
        Class second = loader.loadClass("Hello", true);
        assertNotSame(first, second);
        assertFalse(loader.isModified());
    }
}
