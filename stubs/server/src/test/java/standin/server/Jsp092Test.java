package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** JSP 0.92 pages (object type magnus-internal/jsp092 by extension) through the stand-in server. */
public class Jsp092Test
{
    static StandinProcess server;

    static final String PAGE =
        "<%@ language=\"java\" %>\n"
        + "<%! int hits = 0; %>\n"
        + "<SCRIPT runat=server>\n"
        + "String greet(String n) { return \"Hello, \" + n; }\n"
        + "</SCRIPT>\n"
        + "<html><body>\n"
        + "<% hits++; %>\n"
        + "<p><%= greet(\"world\") %> #<%= hits %></p>\n"
        + "<USEBEAN name=\"cart\" type=\"standin.server.servlets.Cart\" lifespan=\"page\">\n"
        + "<SETONCREATE beanProperty=\"owner\" value=\"guest\">\n"
        + "<SETFROMREQUEST beanProperty=\"count\">\n"
        + "</USEBEAN>\n"
        + "<p>Owner: <DISPLAY property=\"cart:owner\" placeholder=\"none\"> count <DISPLAY property=\"cart:count\"></p>\n"
        + "<p>Method: <DISPLAY property=\"request:method\"></p>\n"
        + "<ul><LOOP property=\"cart:items\" propertyElement=\"item\"><li><DISPLAY property=\"item\"></li></LOOP></ul>\n"
        + "<INCLUDEIF property=\"cart:owner\" value=\"guest\" match=\"exact\"><p>guest!</p></INCLUDEIF>\n"
        + "<EXCLUDEIF property=\"cart:owner\" value=\"adm\" match=\"startswith\" case=\"insensitive\"><p>not admin</p></EXCLUDEIF>\n"
        + "<!--#echo var=\"DOCUMENT_URI\"-->\n"
        + "<!--#config timefmt=\"%d %b %Y\"--><!--#echo var=\"DATE_LOCAL\"-->\n"
        + "</body></html>\n";

    @BeforeClass
    public static void start() throws Exception {
        server = new StandinProcess("jsp092");
        server.write("servlets.properties", "").write("rules.properties", "").write("contexts.properties", "context.global.initArgs=\n");
        new File(server.config, "../ClassCache").mkdirs();
        Files.write(new File(server.docs, "demo.jsp92").toPath(), PAGE.getBytes("UTF-8"));
        Files.write(new File(server.docs, "pct.jsp92").toPath(), "done: 100%".getBytes("UTF-8"));
        Files.write(new File(server.docs, "perl.jsp92").toPath(), "<%@ language=\"perl\" %>\nhi\n".getBytes("UTF-8"));
        File sub = new File(server.docs, "sub");
        sub.mkdirs();
        Files.write(new File(sub, "info.jsp92").toPath(), ("size=<!--#fsize file=\"data.txt\"--> vsize=<!--#fsize virtual=\"/sub/data.txt\"-->\n"
            + "<!--#config timefmt=\"%d %b %Y\"-->when=<!--#flastmod file=\"data.txt\"-->\n<!--#include file=\"piece.html\"-->\nend\n").getBytes("UTF-8"));
        Files.write(new File(sub, "abbrev.jsp92").toPath(), "<!--#config sizefmt=\"abbrev\"-->size=<!--#fsize file=\"data.txt\"-->\n".getBytes("UTF-8"));
        Files.write(new File(sub, "data.txt").toPath(), "twelve bytes".getBytes("UTF-8"));
        Files.write(new File(sub, "piece.html").toPath(), "<p>piece</p>".getBytes("UTF-8"));
        // the page's bean is on the server's class path, as the JSP compiler introspects it
        File bean = new File(server.config, "../beans/standin/server/servlets/Cart.class");
        bean.getParentFile().mkdirs();
        Files.copy(new File(StandinProcess.testClasses(), "standin/server/servlets/Cart.class").toPath(),
                   bean.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String cp = System.getProperty("java.class.path");
        System.setProperty("java.class.path", cp + File.pathSeparator + new File(server.config, "../beans").getCanonicalPath());
        try {
            server.start("types=jsp92=magnus-internal/jsp092\nclassCacheDir=../ClassCache\n");
        } finally {
            System.setProperty("java.class.path", cp);
        }
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void pageAnswersWithTheBodyItComputes() throws Exception {
        StandinProcess.Response r = server.get("/demo.jsp92?count=3");
        assertEquals(r.toString() + server.log(), 200, r.status);
        assertEquals("\n\n\n<html><body>\n\n<p>Hello, world #1</p>\n\n"
                     + "<p>Owner: guest count 3</p>\n<p>Method: GET</p>\n<ul><li>apple</li><li>pear</li></ul>\n"
                     + "<p>guest!</p>\n<p>not admin</p>\n/demo.jsp92\n\n"
                     + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date()) + "\n</body></html>\n\n", r.body);
    }

    @Test
    public void fileSizeDateAndStaticIncludeBesideThePage() throws Exception {
        // one page's SSI config is its own: info.jsp92, compiled after it, still gives sizes in bytes
        assertEquals(server.log(), "size=1K\n\n", server.get("/sub/abbrev.jsp92").body);
        StandinProcess.Response r = server.get("/sub/info.jsp92");
        String when = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(new File(server.docs, "sub/data.txt").lastModified()));
        assertEquals(r.toString() + server.log(), "size=12 vsize=12\nwhen=" + when + "\n<p>piece</p>\nend\n\n", r.body);
    }

    @Test
    public void pageEndingInAPercentSign() throws Exception {
        StandinProcess.Response r = server.get("/pct.jsp92");
        assertEquals(r.toString() + server.log(), 200, r.status);
        assertTrue(r.body, r.body.startsWith("done: 100"));
    }

    @Test
    public void unknownLanguageGivesTheCompilerError() throws Exception {
        StandinProcess.Response r = server.get("/perl.jsp92");
        assertEquals(r.toString(), 500, r.status);
        assertTrue(server.log(), server.log().contains("unknown language"));
    }
}
