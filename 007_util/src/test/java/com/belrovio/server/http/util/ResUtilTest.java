/*
 * Checks the message lookup and argument filling that ResUtil is expected to provide, both from
 * the default bundle and from a caller's constants.
 */
package com.belrovio.server.http.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResUtilTest {

    /** a caller with its messages as constants, like the jsp092 classes */
    public static class Caller {
        /**
         * The Java literal holds a backslash-t, which the test expects to come back as a tab, with
         * %% becoming a single % and the unsupplied %3 becoming empty.
         */
        public static final String msg_parse = "parse error (line %1) - %2 tag\\tis %%bad%3";
        public static final String msg_plain = "no arguments";
    }

    @Test
    public void defaultBundleFormatsArguments() {
        ResUtil res = ResUtil.getDefaultResUtil();
        assertEquals("JVM: HotSpot, version 17, from Acme",
                     res.getProp("servlet.NSServletRunner.msg_jvmInfo", "HotSpot", "17", "Acme"));
        assertEquals("web application /a (line 4 of vs.xml) is already defined; the second one is ignored",
                     res.getProp("servlet.VirtualServer.msg_webAppAlreadyPresent", "/a", new Integer(4), "vs.xml"));
        // a missing argument leaves its place empty, a missing key comes back as is
        assertEquals("error parsing vs.xml: ", res.getProp("servlet.VirtualServer.msg_errorParsingWebApps", "vs.xml"));
        assertEquals("servlet.Nothing.msg_none", res.getProp("servlet.Nothing.msg_none", "x"));
    }

    @Test
    public void objectResUtilFallsBackToTheCallersConstants() {
        // The caller object has no bundle entries, so the expected text is taken from its public
        // static fields, looked up by key name.
        ResUtil res = new ResUtil(new Caller());
        assertEquals("parse error (line 4) - USEBEAN tag\tis %bad", res.getProp("msg_parse", 4, "USEBEAN"));
        assertEquals("no arguments", res.getProp("msg_plain"));
        assertEquals("msg_missing", res.getProp("msg_missing", 1));
    }
}
