package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Old-style contexts (contexts.properties), the Stat servlet, <SERVLET> in server-parsed HTML, reloading. */
public class ContextsTest
{
    static StandinProcess server;
    static File docsA, reload;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandinProcess("contexts");
        docsA = new File(server.config.getParentFile(), "docsA");
        reload = new File(server.config.getParentFile(), "reload");
        compile(1);
        String cp = StandinProcess.testClasses().getPath();
        server.write("contexts.properties",
                     "context.ctxa.initArgs=who=alpha\n"
                     + "context.ctxa.docRoot=" + docsA.getPath() + "\n"
                     + "context.ctxa.sessionmgr=com.belrovio.server.http.session.SimpleSessionManager\n"
                     + "context.ctxa.sessionmgr.initArgs=maxSessions=7\n"
                     + "context.ctxa.javaBufferSize=4096\n"
                     + "context.ctxa.outputStreamFlushTimer=3\n"
                     + "context.ctxa.parameterEncoding=utf8\n"
                     + "context.ctxb.initArgs=who=beta\n"
                     + "context.ctxb.parameterEncoding=ISO-8859-1\n"
                     + "context.ctxb.classpath=" + reload.getPath() + File.pathSeparator + cp + "\n"
                     + "context.ctxb.singleClassLoader=true\n"
                     + "context.ctxb.isModifiedCheckAggressive=true\n");
        server.write("servlets.properties",
                     "servlet.a.code=standin.server.servlets.ContextServlet\n"
                     + "servlet.a.classpath=" + cp + "\nservlet.a.context=ctxa\n"
                     + "servlet.b.code=standin.server.servlets.ContextServlet\nservlet.b.context=ctxb\n"
                     + "servlet.reload.code=Reloaded\nservlet.reload.context=ctxb\n"
                     + "servlet.Stat.code=com.belrovio.server.http.servlet.Stat\n");
        server.write("rules.properties", "/a=a\n/b=b\n/reload=reload\n/servlet-stat=Stat\n");
        Files.write(new File(server.docs, "page.shtml").toPath(),
                    ("<p>before <SERVLET CODE=\"standin.server.servlets.ContextServlet.class\" CODEBASE=" + cp
                     + ">\n<PARAM NAME=color VALUE=red>\n</SERVLET> after</p>\n").getBytes(StandardCharsets.UTF_8));
        server.start("ssi.ext=shtml\n");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /** Writes and compiles reload/Reloaded.java, which answers "version n". */
    static void compile(int n) throws Exception {
        reload.mkdirs();
        File src = new File(reload, "Reloaded.java");
        Files.write(src.toPath(), ("public class Reloaded extends javax.servlet.http.HttpServlet {\n"
            + "  protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r)\n"
            + "      throws java.io.IOException { r.getWriter().print(\"version " + n + "\"); }\n}\n")
                    .getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                     System.getProperty("java.class.path"), "-d", reload.getPath(), src.getPath()));
    }

    @Test
    public void contextsServeTheirServletsAndStatListsThem() throws Exception {
        StandinProcess.Response r = server.get("/a?p=%C3%A9&session=1");
        assertEquals(r.toString(), 200, r.status);
        assertEquals("context ctxa who=alpha color=null p=1 buffer=4096 flush=3 path=" + docsA.getPath() + "/a", r.body);
        r = server.get("/b?p=%C3%A9");
        assertEquals(r.toString(), 200, r.status);
        assertTrue(r.body, r.body.startsWith("context ctxb who=beta color=null p=2 buffer=8192 flush=0 path="));

        r = server.get("/servlet-stat");
        assertEquals(r.toString(), 200, r.status);
        assertTrue(r.body, r.body.contains("<tr><td>ctxa</td>\n<td>com.belrovio.server.http.session.SimpleSessionManager"
                                           + "</td>\n<td>7</td>\n<td>1</td></tr>"));
        assertTrue(r.body, r.body.contains("<tr><td>ctxb</td>\n<td>com.belrovio.server.http.session.IWSSessionManager"));
        assertTrue(r.body, r.body.contains("<tr><td>global</td>"));
    }

    @Test
    public void servletTagInServerParsedPage() throws Exception {
        StandinProcess.Response r = server.get("/page.shtml?p=xy");
        assertEquals(r.toString(), 200, r.status);
        assertTrue(r.body, r.body.startsWith("<p>before context global who=null color=red p=2 buffer=8192 flush=0 path="));
        assertTrue(r.body, r.body.endsWith("/page.shtml after</p>\n"));
        assertEquals(r.toString(), 200, server.get("/page.shtml").status);
    }

    @Test
    public void changedServletClassIsReloadedAtTheInterval() throws Exception {
        assertEquals("version 1", server.get("/reload").body);
        long loaded = System.currentTimeMillis();
        compile(2);
        assertEquals("before the reload interval (5 s)", "version 1", server.get("/reload").body);
        Thread.sleep(Math.max(0, loaded + 5100 - System.currentTimeMillis()));
        assertEquals("version 2", server.get("/reload").body);
    }
}
