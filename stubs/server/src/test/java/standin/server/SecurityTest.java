package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Web-app security through the stand-in: FORM log-in in the engine, BASIC log-in and constraints in the server. */
public class SecurityTest
{
    static StandinProcess server;

    static final String WHO = "<servlet><servlet-name>who</servlet-name>"
        + "<servlet-class>standin.server.servlets.WhoServlet</servlet-class></servlet>"
        + "<servlet-mapping><servlet-name>who</servlet-name><url-pattern>/secure/*</url-pattern></servlet-mapping>"
        + "<security-constraint><web-resource-collection><web-resource-name>s</web-resource-name>"
        + "<url-pattern>/secure/*</url-pattern></web-resource-collection>"
        + "<auth-constraint><role-name>manager</role-name></auth-constraint></security-constraint>";

    @BeforeClass
    public static void start() throws Exception {
        server = new StandinProcess("security");
        app("form", "<login-config><auth-method>FORM</auth-method><form-login-config>"
            + "<form-login-page>/login.html</form-login-page><form-error-page>/error.html</form-error-page>"
            + "</form-login-config></login-config>");
        app("basic", "<login-config><auth-method>BASIC</auth-method><realm-name>staff</realm-name></login-config>");
        server.write("apps/form/login.html", "login page\n").write("apps/form/error.html", "form error page\n");
        server.write("users", "alice=secret,manager\nbob=pw,clerk\n");
        server.write("webapps.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE vs PUBLIC \"-//Netscape Communications Corp.;"
                     + " Netscape//DTD Virtual Server Web Applications 6.1//EN\" \"nes-webapps_6_1.dtd\">\n<vs>"
                     + "<class-loader classpath=\"" + StandinProcess.testClasses() + "\"/>"
                     + "<web-app uri=\"/form\" dir=\"" + new File(server.config, "apps/form") + "\"/>"
                     + "<web-app uri=\"/basic\" dir=\"" + new File(server.config, "apps/basic") + "\">"
                     + "<auth-native authdb=\"staff\"/></web-app></vs>\n");
        server.start("webapps=webapps.xml\nuserdb.default=users\nuserdb.staff=users\n");
    }

    static void app(String name, String loginConfig) throws Exception {
        server.write("apps/" + name + "/WEB-INF/web.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC"
                     + " \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
                     + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>" + WHO + loginConfig + "</web-app>\n");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    static StandinProcess.Response get(String uri, String headers) throws Exception {
        return server.send("GET " + uri + " HTTP/1.0\n" + headers + "\n");
    }

    static StandinProcess.Response login(String cookie, String user, String password) throws Exception {
        String form = "j_username=" + user + "&j_password=" + password;
        return server.send("POST /form/j_security_check HTTP/1.0\n" + cookie + "Content-Type: application/x-www-form-urlencoded\n"
                           + "Content-Length: " + form.length() + "\n\n" + form);
    }

    static String path(StandinProcess.Response r) {
        assertEquals(r.toString(), 302, r.status);
        return r.headers.get("location").replaceFirst("^http://[^/]*", "").replaceFirst(";jsessionid=\\w*", "");
    }

    /** the session cookie the response set, as a request header */
    static String cookie(StandinProcess.Response r) {
        return "Cookie: " + r.headers.get("set-cookie").split(";")[0] + "\n";
    }

    static String basic(String user, String password) {
        return "Authorization: Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1)) + "\n";
    }

    @Test
    public void formLoginLeadsBackToTheSavedRequest() throws Exception {
        StandinProcess.Response r = get("/form/secure/who?x=1", "");
        assertEquals("/form/login.html", path(r));
        String cookie = cookie(r);
        assertEquals("login page\n", get("/form/login.html", cookie).body);

        r = login(cookie, "alice", "secret");
        assertEquals("/form/secure/who?x=1", path(r));
        assertEquals("/form/login.html", path(get("/form/secure/who?x=1", cookie)));
        r = get("/form/secure/who?x=1", cookie(r));
        assertEquals(r.toString(), 200, r.status);
        assertEquals("user=alice principal=alice manager=true clerk=false type=FORM q=x=1", r.body);
    }

    @Test
    public void formWrongPasswordGivesTheErrorPage() throws Exception {
        String cookie = cookie(get("/form/secure/who", ""));
        assertEquals("/form/error.html", path(login(cookie, "alice", "wrong")));
        assertEquals("form error page\n", get("/form/error.html", cookie).body);
        assertEquals("/form/login.html", path(get("/form/secure/who", cookie)));
    }

    @Test
    public void basicLogin() throws Exception {
        StandinProcess.Response r = get("/basic/secure/who", "");
        assertEquals(r.toString(), 401, r.status);
        assertEquals("Basic realm=\"staff\"", r.headers.get("www-authenticate"));
        assertEquals(401, get("/basic/secure/who", basic("alice", "wrong")).status);

        r = get("/basic/secure/who", basic("alice", "secret"));
        assertEquals(r.toString(), 200, r.status);
        assertEquals("user=alice principal=alice manager=true clerk=false type=BASIC q=null", r.body);
    }

    @Test
    public void userWithoutTheRoleIsForbidden() throws Exception {
        assertEquals(403, get("/basic/secure/who", basic("bob", "pw")).status);

        String cookie = cookie(get("/form/secure/who", ""));
        StandinProcess.Response r = login(cookie, "bob", "pw");
        assertEquals("/form/secure/who", path(r));
        assertEquals(403, get("/form/secure/who", cookie(r)).status);
    }
}
