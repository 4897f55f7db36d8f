/*
 * Checks how JSPMap turns a page reference into a servlet class name and a source path under the
 * cache, and that the directory for that source can be created.
 */
package com.belrovio.server.http.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSPMapTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pageMapsToClassAndSourceInTheCache() throws Exception {
        String cache = SlashUtil.de_slashes(tmp.getRoot().getAbsolutePath());
        JSPMap map = new JSPMap(cache);
        String ref = "/docs/a-b/2demo.jsp";

        // Directory parts get a leading '_', '-' becomes its four-digit hex code "_002d", and the
        // leading digit of "2demo" gets a '_' in front since a Java name may not start with one,
        // while '.' becomes '_'.
        assertEquals("_jsp092._docs._a_002db._2demo_jsp", JSPMap.cacheToClass(ref));
        String java = map.cacheToJava(ref);
        assertEquals(cache + "/_jsp092/_docs/_a_002db/_2demo_jsp.java", java);
        assertEquals(new File(ref), JSPMap.cacheToJSP(ref));

        JSPMap.assurePathExistance(java);
        assertTrue(new File(java).getParentFile().isDirectory());
    }

    @Test
    public void sourceFileNameBecomesAnAbsoluteReference() {
        String ref = JSPMap.pathToCache("pages/x.jsp");
        assertEquals(SlashUtil.de_slashes(new File("pages/x.jsp").getAbsolutePath()), ref);
        assertEquals(new File("pages/x.jsp").getAbsoluteFile(), JSPMap.cacheToJSP(ref));
    }
}
