/*
 * Parses small virtual-server files through XmlConfig and checks path lookups, the attributes
 * stored as children, iteration order, how mixed content is refused, and clone, append and save on
 * the resulting XmlNode tree.
 */
package com.belrovio.server.http.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlConfigTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The public id must match the one handed to XmlConfig in parse so that the DTD is read from
     * the classpath.
     */
    static final String DOCTYPE =
        "<!DOCTYPE vs PUBLIC \"-//Test//DTD VS//EN\" \"http://nowhere.invalid/vs.dtd\">\n";

    static final String VS = DOCTYPE +
        "<vs>\n" +
        " <class-loader reload-interval=\"60\" delegate=\"yes\"/>\n" +
        " <tempdir><dir>/var/tmp</dir></tempdir>\n" +
        " <web-app uri=\"/a\" dir=\"/srv/a\"/>\n" +
        " <web-app uri=\"/b\" enable=\"false\">\n" +
        "  <session-manager class=\"x.Mgr\"><init-param><param-name>n</param-name></init-param></session-manager>\n" +
        " </web-app>\n" +
        "</vs>\n";

    /**
     * TemporaryFolder.newFile fails if the file already exists, so each test calls parse only
     * once.
     */
    private XmlConfig parse(String xml) throws Exception {
        File f = tmp.newFile("web-apps.xml");
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        // the DTD comes from the classpath through the public id, not the net
        XmlConfig cfg = new XmlConfig(f.getPath(), "-//Test//DTD VS//EN",
                                      "/com/belrovio/server/http/util/test-vs.dtd");
        // Validation errors are thrown rather than ignored, so a file that breaks the DTD fails
        // the parse; warnings are dropped.
        cfg.parseConfig(new ErrorHandler() {
            public void warning(SAXParseException e) {}
            public void error(SAXParseException e) throws SAXException { throw e; }
            public void fatalError(SAXParseException e) throws SAXException { throw e; }
        });
        return cfg;
    }

    @Test
    public void pathLookupsAndDefaults() throws Exception {
        XmlConfig cfg = parse(VS);
        XmlNode cl = cfg.findConfig("/vs/class-loader");
        assertEquals(60, cl.getInt("reload-interval", 30));
        assertTrue(cl.getBoolean("delegate", false));
        assertEquals("/var/tmp", cfg.getString("/vs/tempdir/dir", null));
        assertEquals("none", cfg.getString("/vs/tempdir/nothing", "none"));
        assertEquals(3600, cfg.getInt("/vs/config/update-interval", 3600));

        XmlNode vs = cfg.findConfig("vs");
        // The index counts from 0, so web-app[1] is the second web-app, "/b", and web-app[2] does
        // not exist.
        assertEquals("/b", vs.getString("web-app[1]/uri", null));
        assertFalse(vs.findConfig("web-app[1]").getBoolean("enable", true));
        assertEquals("x.Mgr", vs.getString("web-app[1]/session-manager/class", null));
        assertNull(vs.findConfig("web-app[2]"));
        // an absolute path works from any node of the tree
        assertSame(cl, vs.findConfig("web-app[1]/session-manager").findConfig("/vs/class-loader"));
        assertEquals(3, cl.getLineNo());
    }

    @Test
    public void iterateListsAttributesAndElements() throws Exception {
        XmlNode vs = parse(VS).findConfig("vs");
        int apps = 0;
        for (Iterator i = vs.iterate("web-app"); i.hasNext(); i.next())
            apps++;
        assertEquals(2, apps);

        StringBuffer names = new StringBuffer();
        for (Iterator i = vs.findConfig("web-app[1]").iterate(); i.hasNext(); )
            names.append(((XmlNode) i.next()).getName()).append(' ');
        // The expected order shows the attributes first, as written, followed by the nested
        // element, all kept in one list.
        assertEquals("uri enable session-manager ", names.toString());
    }

    @Test
    public void textBesideElementsIsRefused() throws Exception {
        try {
            parse(DOCTYPE + "<vs><a>x<b/></a></vs>");
            fail("mixed content parsed");
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Cannot have elements in text block") != -1);
        }
    }

    @Test
    public void appendOnACloneLeavesTheOriginalAndSaves() throws Exception {
        // Without an index the path takes the first web-app, the one with uri "/a".
        XmlNode app = parse(VS).findConfig("/vs/web-app");
        XmlNode web = new XmlNode();
        web.addChild("display-name", "A & B", "web.xml", 3);

        XmlNode copy = (XmlNode) app.clone();
        copy.append(web);
        assertEquals("A & B", copy.getString("display-name", null));
        // The clone is deep, so appending to the copy leaves the parsed tree unchanged.
        assertNull(app.findChildNode("display-name"));

        StringWriter sw = new StringWriter();
        copy.save(new PrintWriter(sw));
        // The attributes stay on the start tag, the appended child is indented two spaces, and "&"
        // is escaped; carriage returns are removed because println ends lines with the platform
        // separator.
        assertEquals("<web-app uri=\"/a\" dir=\"/srv/a\">\n" +
                     "  <display-name>A &amp; B</display-name>\n" +
                     "</web-app>\n", sw.toString().replace("\r", ""));
    }
}
