/*
 * Turns a JSP page into a compiled class. The page is read into a JSPCacheStruct, translated to a
 * Java source file by the JSP class, then compiled by IWSJavaC into the map's class directory. The
 * struct is then kept in a static table keyed by file reference, from which later calls read the
 * translated buffer and the error page. init must run first, because it creates the table, the
 * path map and the message resource.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.jsp.jsp092.JSP;
import com.belrovio.server.http.util.JSPMap;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * This file contains the class implementing a jasper cache for
 * an old style Netscape JSP 0.9.2
 */


public class JSPCompiler {

    private static Hashtable _compiled_templates;
    private static JSPMap _map;
    private static ResUtil _res=null;

    public static final String msg_noSuchBuffer =
	"Internal error: unable to find JSP buffer %1";


    static void JSPtoJava(JSPCacheStruct ic, String javaName) throws Exception {
	JSP jsp;

	// Parent directories of the target source file are created before the writer opens it.
	JSPMap.assurePathExistance(javaName);
	PrintWriter pr = new PrintWriter(
		    new FileWriter(javaName), true);

	jsp = new JSP();
	try {
	    // The translator's returned buffer replaces the raw page text in the struct, and the
	    // page's error page is recorded beside it.
	    ic.b = jsp.compile(ic.file, ic.b, ic.fileref, pr, _map);
	    ic.errorPage = jsp.getErrorPage();
	} catch (Exception e) {
	    throw e;
	} finally {
	    // The source file is ended and closed even when translation throws, so the file handle is
	    // always released.
	    pr.println();
	    pr.close();
	    if (LogUtil.enableTrace)
		LogUtil.TRACE(6,
		    "JSPToJava (): completed, javaname=" + javaName);
	}
    }


    public static void compileInstance(String sourceFileName)
	    throws Exception {
	compileJSP(JSPMap.pathToCache(sourceFileName));
    }

    static void compileJSP(String fileref) throws Exception {
	JSPCacheStruct ic = new JSPCacheStruct(fileref, _map);
	String javaName = _map.cacheToJava(ic.fileref);
	JSPtoJava(ic, javaName);

	//get one classpath
	String classp = System.getProperty("java.class.path");
	if (classp == null)
	    classp = System.getProperty("nes.jvm.classpath");
	if (LogUtil.enableTrace)
	    LogUtil.TRACE(6,
		    "compileJSP(): classp=" + (classp==null?"null":classp));

	// Five slots hold -d, the class directory, -classpath, the path and the source name; without a
	// class path the two middle entries are dropped, leaving three.
	String[] args = (classp != null) ? new String[5] : new String[3];
	int current=0;
	args[current++] = "-d";
	args[current++] = _map.class_dir;
	if (classp != null) {
	    args[current++] = "-classpath";
	    args[current++] = classp;
	}
	args[current++] = javaName;

	ByteArrayOutputStream error_stream=new ByteArrayOutputStream();
	if (LogUtil.enableTrace)
	    LogUtil.TRACE(6,
		"compileJSP(): invoking Java compiler, file="+fileref);
	boolean success=IWSJavaC.compile(args, error_stream);
	if (LogUtil.enableTrace)
	    LogUtil.TRACE(6,
		"compileJSP (): Java compiler success=" + success);
	if (!success)
	    throw new Exception(error_stream.toString());

	args = null;
	// The struct enters the table only after compilation returns successfully, so a page that
	// failed to compile has no entry.
	_compiled_templates.put(fileref, ic);
    }


    public static String getErrorPage(String fileref) {

	JSPCacheStruct ic = (JSPCacheStruct) _compiled_templates.get(fileref);
	// A fileref with no entry makes this throw NullPointerException, while getFileBytes raises an
	// IOException for the same case.
	return ic.errorPage;
    }

    public static char[] getFileBytes(String fileref)
	throws IOException {
	JSPCacheStruct ic = (JSPCacheStruct) _compiled_templates.get(fileref);
	if (ic != null)
	    return ic.b;
	else {
	    throw new IOException(_res.getProp("msg_noSuchBuffer", fileref));
	}
    }

    public static void init(String jsptmp) {
	_compiled_templates = new Hashtable();
	_map = new JSPMap(jsptmp);

	_res = new ResUtil(new JSPCompiler());
    }

    public static void setErrorPage(String fileref, String newPage) {
	JSPCacheStruct ic = (JSPCacheStruct) _compiled_templates.get(fileref);
	ic.errorPage = newPage;
    }


    /**
     * Re-reads the page text into a new struct without translating or compiling it, replacing any
     * earlier entry along with its error page.
     */
    public static void updateCache(String reference) throws Exception {
	JSPCacheStruct ic = new JSPCacheStruct(reference, _map);
	_compiled_templates.put(reference, ic);
    }
}
