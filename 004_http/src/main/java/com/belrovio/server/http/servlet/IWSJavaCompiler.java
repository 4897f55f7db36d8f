package com.belrovio.server.http.servlet;

import java.io.OutputStream;

import org.apache.jasper.compiler.JavaCompiler;

/**
 * This file contains the class implementing a jasper compiler
 * by invoking java compiler.
 */


public class IWSJavaCompiler implements JavaCompiler {

    OutputStream out;

    /**
     * Any exception, including a compile failure, becomes false. Diagnostics only reach out.
     */
    public boolean compile(String args[]) {
	boolean ret = false;

	try {
	    ret = IWSJavaC.compile(args, out);
	} catch (Exception e) {
	}
	return ret;
    }

    /**
     * Set this before compile, because out is handed to IWSJavaC.compile as is.
     */
    public void setOut (OutputStream out) {
	this.out = out;
    }

}
