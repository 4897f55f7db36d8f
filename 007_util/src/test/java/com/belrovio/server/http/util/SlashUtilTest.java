/*
 * Checks how SlashUtil joins native paths and normalizes slashes in configured URI values.
 */
package com.belrovio.server.http.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class SlashUtilTest {

    /**
     * resolveNativePath returns a path with the platform separator, so each expected value is
     * converted the same way before comparing.
     */
    private static String n(String s) {
        return s.replace('/', File.separatorChar);
    }

    @Test
    public void resolveNativePathJoinsWithOneSlash() {
        assertEquals(n("/docs/app"), SlashUtil.resolveNativePath("/docs", "app"));
        assertEquals(n("/docs/app"), SlashUtil.resolveNativePath("/docs/", "//app"));
        // the root web app: an empty uri resolves to the document root itself
        assertEquals(n("/docs"), SlashUtil.resolveNativePath("/docs", ""));
        assertEquals(n("/docs"), SlashUtil.resolveNativePath("/docs", "/"));
        assertNull(SlashUtil.resolveNativePath(null, "app"));
    }

    @Test
    public void uriValuesAreNormalized() {
        // The literal holds two backslashes; the test expects any run of mixed separators to
        // collapse into a single "/".
        assertEquals("/a/b/c", SlashUtil.de_slashes("/a\\\\b//c"));
        assertEquals("/shop", SlashUtil.normalizeUriValue(" \\shop/ "));
        assertEquals("/", SlashUtil.normalizeUriValue("/"));
        assertNull(SlashUtil.normalizeUriValue("  "));
        assertNull(SlashUtil.normalizeValue(" "));
    }
}
