package com.belrovio.server.http.servlet;

import javax.servlet.jsp.JspFactory;

import org.apache.jasper.JasperException;
import org.apache.jasper.JspEngineContext;
import org.apache.jasper.compiler.JspCompiler;
import org.apache.jasper.runtime.JspFactoryImpl;

/**
 * Jasper JSP compiler used to compile specific jsp's.
 */
public class JSPCompiler1x extends JspCompiler
{
    public JSPCompiler1x(JspEngineContext ctxt)
       throws JasperException
    {
        super(ctxt);
    }
   
    // static initializer -- set the default factory to JspFactoryImpl
    static {
        // Runs once when the class is initialized, installing JspFactoryImpl as the default
        // JspFactory. Any exception is ignored.
        try {
            JspFactory.setDefaultFactory(
                            new JspFactoryImpl());
        }
        catch(Exception e) {
        }
    }
}
