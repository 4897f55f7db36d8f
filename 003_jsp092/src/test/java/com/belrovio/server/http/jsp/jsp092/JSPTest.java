/*
 * Feeds JSP 0.92 pages to the compiler and checks its output. A well-formed page must turn into
 * servlet source holding the expected fragments for each directive, declaration, scriptlet,
 * expression, bean tag, loop, conditional and SSI include. Bad pages must be refused with an
 * exception whose message names the problem. Each compile writes to a fresh temporary file under a
 * temporary root.
 */
package com.belrovio.server.http.jsp.jsp092;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.belrovio.server.http.util.JSPMap;

public class JSPTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String PAGE =
        "<%@ language=\"java\" %>\n" +
        "<%@ import=\"java.text.*\" %>\n" +
        "<%@ errorpage=\"/err.jsp\" %>\n" +
        "<%! int hits = 0; %>\n" +
        "<SCRIPT runat=server>\n" +
        "String greet(String n) { return \"Hello, \" + n; }\n" +
        "</SCRIPT>\n" +
        "<html><body>\n" +
        "<% hits++; %>\n" +
        "<p><%= greet(\"world\") %> #<%= hits %></p>\n" +
        "<USEBEAN name=\"cart\" type=\"demo.Cart\" lifespan=\"session\">\n" +
        "<SETONCREATE beanProperty=\"owner\" value=\"guest\">\n" +
        "<SETFROMREQUEST beanProperty=\"count\">\n" +
        "</USEBEAN>\n" +
        "<p>Owner: <DISPLAY property=\"cart:owner\" placeholder=\"none\"></p>\n" +
        "<ul><LOOP property=\"cart:items\" propertyElement=\"item\"><li><DISPLAY property=\"item\"></li></LOOP></ul>\n" +
        "<INCLUDEIF property=\"cart:owner\" value=\"guest\" match=\"exact\"><p>guest!</p></INCLUDEIF>\n" +
        "<!--#include virtual=\"/footer.html\"-->\n" +
        "</body></html>\n";

    /**
     * Compiles page as "/demo.jsp" and returns the text written to out, the generated servlet
     * source.
     */
    private String compile(JSP jsp, String page) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        char[] buf = page.toCharArray();
        char[] res = jsp.compile(tmp.newFile(), buf, "/demo.jsp", out,
                                 new JSPMap(tmp.getRoot().getPath()));
        out.flush();
        // The compiler hands back a char array as long as the page it was given.
        assertEquals(buf.length, res.length);
        return sw.toString();
    }

    @Test
    public void pageBecomesServletSource() throws Exception {
        JSP jsp = new JSP();
        String src = compile(jsp, PAGE);
        assertEquals("/err.jsp", jsp.getErrorPage());
        // The class name demo_jsp comes from the path "/demo.jsp". Static text is written as
        // slices of buf, the page buffer read from the "jspFileBuffer" attribute. "// line: 9"
        // matches the scriptlet's line in PAGE. A session bean is fetched with getValue, and
        // SETFROMREQUEST parses an int from the request parameter.
        String[] expected = {
            "package _jsp092;",
            "import java.text.*;",
            "public class demo_jsp extends HttpServlet {",
            "String greet(String n) { return \"Hello, \" + n; }",
            " int hits = 0; private char [] buf;",
            "buf = (char [])(((NSServletConfig)config).getAttribute (\"jspFileBuffer\"));",
            "\t// line: 9\n\t hits++; ",
            "out.print( greet(\"world\") );",
            "out.write (buf, 22, 1);",
            "demo.Cart cart = (demo.Cart)session__InternalNES.getValue(\"cart\");",
            "\tif (isNew_NES__0)\n\t\tcart.setOwner(\"guest\");",
            "cart.setCount(new Integer (param_NES__1[0]).intValue ());",
            "cart.processRequest(request__InternalNES);",
            "\telse\n\t\tout.print(\"none\");",
            "java.lang.String item__InternalNES = cart.getItems ()[item_index__InternalNES];",
            "if (_NES__",
            ".equals(\"guest\")) {",
            "getServletContext().getRequestDispatcher(\"/footer.html\");",
        };
        for (int i = 0; i < expected.length; i++)
            assertTrue("missing: " + expected[i] + "\n" + src, src.indexOf(expected[i]) != -1);
        // The generated method and class close after a final empty println.
        assertTrue(src.trim().endsWith("out.println(\"\");\n\t}\n}"));
    }

    /**
     * Returns the compiler's exception message, and fails the test if the page compiles.
     */
    private String error(String page) {
        try {
            compile(new JSP(), page);
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("compiled: " + page);
        // Never reached, because fail throws, but the method still needs a return.
        return null;
    }

    @Test
    public void badPagesAreRefusedWithTheirMessage() {
        // the line is where parsing stopped, not the directive's
        assertTrue(error("<%@ language=\"perl\" %>\nhi\n").matches("JSP parse error \\(line \\d+\\) - unknown language"));
        // A page ending inside a scriptlet gets no line number in its message.
        assertEquals("JSP parse error - unexpected end of file",
                     error("<html>\n<% int i = 0;\n"));
        // The JSP 1.0 jsp:useBean syntax is not accepted and is reported as an invalid USEBEAN
        // tag.
        assertEquals("JSP parse error (line 1) - USEBEAN tag is invalid",
                     error("<jsp:useBean id=\"c\" class=\"demo.Cart\" scope=\"page\"></jsp:useBean>\n"));
    }
}
