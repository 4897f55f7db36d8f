/*
 * Compiles generated Java sources, either in-process through the javac Main class or by forking an
 * external javac binary, depending on system properties read once on first use. Its settings live
 * in static fields that extractProperties fills lazily. init must run before any failure path,
 * because error messages are looked up through the ResUtil that init creates. compile builds the
 * final argument list and runs the compiler with diagnostics sent to the caller's stream. It
 * throws on failure rather than returning false.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.IOStreamReader;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sun.tools.javac.Main;

/**
 * This file contains the class implementing a jasper compiler
 * by invoking java compiler.
 */

public final class IWSJavaC {
    public static final String msg_javacNotThere =
	    "Java compiler or classpath is not set up properly";
    public static final String msg_compileError = "Java/JSP compile error: %1";

    private static boolean fork_java_c = false;
    private static boolean enable_debug = false;
    private static String javac_location = null;
    private static boolean parameters_extracted = false;
    private static ResUtil _res=null;

    public static boolean compile(String[] args, OutputStream stream) throws Exception {
	String[] full_args=null;
	Process process=null;
	boolean success = false;

	// The unlocked check skips synchronization on later calls; extractProperties checks again
	// under its lock so the properties are read only once.
	if (! parameters_extracted)
	    extractProperties();

	if (fork_java_c && javac_location == null)
	    throw new Exception(_res.getProp("msg_javacNotThere"));

	if(enable_debug || fork_java_c) {
	    // Example: with three args and both forking and debug on, the array has five slots: the
	    // javac path, then -g, then the three original arguments.
	    full_args = new String[args.length + (enable_debug ? 1 : 0) + (fork_java_c ? 1 : 0)];
	    int i=0;
	    if (fork_java_c)
		full_args[i++] = javac_location;
	    if (enable_debug)
		full_args[i++] = "-g";
	    for (int j=0; j<args.length; j++, i++)
		full_args[i] = args[j];
	} else {
	    full_args = args;
        }
	args = null;

	if (fork_java_c) {
	    Runtime runtime=Runtime.getRuntime();
	    InputStream error_in=null, other_in=null;
	    int status=-1;
	    IOStreamReader error_stream_reader=null, other_stream_reader=null;

	    if (LogUtil.enableTrace)
		LogUtil.TRACE(6,
		    "IWSJavaC.compile(): "+
		    "forking external compiler, java="+full_args[0]);
	    try {
		// Stderr is copied into the caller's stream and stdout goes to a reader with no target
		// stream, each on its own thread, so both pipes are drained while the child runs.
		process = runtime.exec(full_args);
		error_in = process.getErrorStream();
		other_in = process.getInputStream();
		if (error_in != null) {
		    error_stream_reader = new IOStreamReader(error_in, stream);
		    error_stream_reader.start();
		}
		if (other_in != null) {
		    other_stream_reader = new IOStreamReader(other_in, null);
		    other_stream_reader.start();
		}
		// Closing the child's stdin tells it that no input will come.
		process.getOutputStream().close();
		// waitFor is retried after each interrupt until it returns an exit status.
		for(boolean waited=true; waited; ) {
		    waited = false;
		    try {
			status = process.waitFor();
		    } catch(InterruptedException e) {
			waited = true;
		    }
		}
	    } catch(IOException e) {
		//compiler error is not handled here
	    } catch(SecurityException e) {
		//compiler error is not handled here
	    } finally {
		// Both readers are joined so all compiler output has reached the stream before the result
		// is checked and the stream is read for the error message.
		try {
		    if (error_stream_reader != null) {
			error_stream_reader.join();
			error_stream_reader = null;
		    }
		} catch(InterruptedException e) { }
		try {
		    if (other_stream_reader != null) {
			other_stream_reader.join();
			other_stream_reader = null;
		    }
		} catch(InterruptedException e) { }

	    }
	    // status stays -1 if exec or waiting failed, so only an exit code of 0 counts as success.
	    if (status==0)
		success=true;

	} else {
	    Main main=new Main(stream, "javac");
	    success = main.compile(full_args);
	    main = null;
	}

	System.gc();
	System.runFinalization();

	if (LogUtil.enableTrace)
	    LogUtil.TRACE(6,
		"IWSJavaC.compile (): Java compiler success=" + success);
	// The diagnostics collected in the stream become the exception text, so a failed compile
	// reaches the caller as an exception.
	if (! success) {
	    throw new Exception(_res.getProp("msg_compileError", stream.toString()));
	}
	return success;
    }

    private synchronized static void extractProperties() {
	String NSES_JDK = null;
	if (parameters_extracted)
	    return;
	fork_java_c=extractProperty("nes.jsp.forkjavac");
	enable_debug=extractProperty("nes.jsp.enabledebug");
	NSES_JDK = System.getProperty("nes.jvm.NSES_JDK");
	// Without nes.jvm.NSES_JDK no javac path is set, and with forking on, compile then throws the
	// not-set-up message.
	if (NSES_JDK != null) {
	    javac_location = NSES_JDK + File.separatorChar +
		"bin" + File.separatorChar +
		"javac";
	}
	parameters_extracted = true;
	if (LogUtil.enableTrace)
	    LogUtil.TRACE(6,
		"For JSP Compilation : "+
		"JDKLocation="+(NSES_JDK!=null?NSES_JDK:"null")+
		",fork_java_c="+(fork_java_c?"yes":"no")+
		",enable_debug="+(enable_debug?"yes":"no"));
    }

    private static boolean extractProperty(String name) {
	String value=null;
	if (name != null) {
	    value = System.getProperty(name);
	    // A property counts as on when it is present, non-empty and does not start with '0'; for
	    // example "1" or "yes" enables it, while "0", "00" or "" do not.
	    if (value != null && value.length()>0 && value.charAt(0) != '0')
		return true;
	}
	return false;
    }

    public static void init() {
	_res=new ResUtil(new IWSJavaC());
    }

}
