package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** JSP 1.x pages (object type magnus-internal/jsp) compiled by Jasper 4.0.4 through IWSJavaC. */
public class JspTest
{
    static StandinProcess server;

    static final String PAGE =
        "<%@ page import=\"java.util.*\" %>\n"
        + "<%! int hits = 0; String greet(String n) { return \"Hello, \" + n; } %>\n"
        + "<% hits++; List l = new ArrayList(Arrays.asList(request.getParameterValues(\"item\"))); Collections.sort(l); %>\n"
        + "<p><%= greet(request.getParameter(\"name\")) %> <%= l %> #<%= hits %></p>\n";

    static StandinProcess start(String name, String... jvmOptions) throws Exception {
        StandinProcess s = new StandinProcess(name);
        s.write("servlets.properties", "").write("rules.properties", "").write("contexts.properties", "context.global.initArgs=\n"
            + "context.global.classpath=" + StandinProcess.testClasses().getPath().replace("\\", "/") + "\n");
        Files.write(new File(s.docs, "hello.jsp").toPath(), PAGE.getBytes("UTF-8"));
        Files.write(new File(s.docs, "bean.jsp").toPath(), ("<jsp:useBean id=\"b\" class=\"standin.server.servlets.Cart\" scope=\"session\"/>"
            + "<jsp:setProperty name=\"b\" property=\"*\"/>owner=<jsp:getProperty name=\"b\" property=\"owner\"/>"
            + " count=<jsp:getProperty name=\"b\" property=\"count\"/>").getBytes("UTF-8"));
        Files.write(new File(s.docs, "bad.jsp").toPath(), "<% int n = \"no\"; %>\n".getBytes("UTF-8"));
        for (String o : jvmOptions)
            s.jvm(o);
        return s.start("");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = start("jsp");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void pageAnswersAndIsThenServedFromItsClass() throws Exception {
        StandinProcess.Response r = server.get("/hello.jsp?name=Bob&item=pear&item=apple");
        assertEquals(r.toString() + server.log(), 200, r.status);
        assertEquals("\n\n\n<p>Hello, Bob [apple, pear] #1</p>\n", r.body);
        File cls = new File(server.config, "../ClassCache/org/apache/jsp/hello$jsp.class");
        long compiled = cls.lastModified();
        assertTrue(cls.isFile());
        assertEquals("\n\n\n<p>Hello, Al [fig] #2</p>\n", server.get("/hello.jsp?name=Al&item=fig").body);
        assertEquals(compiled, cls.lastModified());
    }

    @Test
    public void beanFromTheContextsClassPathTakesTheRequestsProperties() throws Exception {
        StandinProcess.Response r = server.get("/bean.jsp?owner=figs&count=4");
        assertEquals(r.toString() + server.log(), "owner=figs count=4", r.body);
    }

    @Test
    public void javaErrorGives500WithTheCompilersMessage() throws Exception {
        assertEquals(500, server.get("/bad.jsp").status);
        assertTrue(server.log(), server.log().contains("error: incompatible types: String cannot be converted to int"));
    }

    @Test
    public void forkedJavacCompilesWhenTheServerHasNoCompiler() throws Exception {
        try (StandinProcess s = start("jspfork", "-Dnes.jsp.forkjavac=true", "--limit-modules", "java.se,jdk.unsupported")) {
            assertEquals(s.log(), "\n\n\n<p>Hello, Bob [fig] #1</p>\n", s.get("/hello.jsp?name=Bob&item=fig").body);
            assertEquals(500, s.get("/bad.jsp").status);
            assertTrue(s.log(), s.log().contains("error: incompatible types"));
        }
    }
}
