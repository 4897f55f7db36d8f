package com.belrovio.server.http.servlet;

import javax.servlet.jsp.JspFactory;

import org.apache.jasper.Constants;
import org.apache.jasper.JasperException;
import org.apache.jasper.JspEngineContext;
import org.apache.jasper.compiler.JspCompiler;
import org.apache.jasper.runtime.JspFactoryImpl;

/**
 * This file contains the class implementing a jasper compiler
 * by invoking java compiler.
 */

/* This is something we need to do to get the jasper to register
   our preferred JspFactory etc. */
public class JSPCompiler1x extends JspCompiler {
    
    static {
	// Runs once at class load, so the factory and logger are installed before any compiler
	// instance exists. Failures are swallowed, so loading the class still succeeds.
	try {
	    JspFactory.setDefaultFactory(new JspFactoryImpl());

	    //Register our customized jasper Logger.
	    Constants.setLogger(new CustomLogger());
	} catch (Exception ex) {
	}
    }


    public JSPCompiler1x(JspEngineContext ectxt)
        throws JasperException {
        super(ectxt);
    }
}
