package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.JSPMap;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

/**
 * This is a pretty tiny class which is used to store in memory
 * description of the JSP file.
 */

class JSPCacheStruct {
    char[] b;			/* buffer containing the JSP code */
    File file;			/* source file for the description */
    String fileref;		/* file reference (ServletContext relative file path) */
    String errorPage = null;	/* Error Page */

    JSPCacheStruct(String reference, JSPMap map) throws Exception {
	file = JSPMap.cacheToJSP(reference);
	fileref = reference;
	FileReader fr = null;
	// The length is in bytes; the reader gives characters, which can be fewer.
	int len = (int) file.length();

	try {
	    fr = new FileReader(file);
	    b = new char[len];
	    int n = 0, r;
	    // The loop ends at end of file, or once len characters are read.
	    while (n < len && (r = fr.read(b, n, len - n)) > 0)
		n += r;
	    // A 10-byte file holding two 2-byte UTF-8 characters decodes to 8 characters, so b is cut
	    // to 8.
	    if (n < len)
		b = Arrays.copyOf(b, n);
	    fr.close();
	} catch (Exception e) {
	    try {
		// On failure the exception is passed on with no buffer kept.
		b = null;
		if (fr != null)
		fr.close();
	    } catch (Exception e1) {}
	    throw e;
	}
    }
}
