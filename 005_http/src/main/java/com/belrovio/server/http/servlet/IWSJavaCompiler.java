package com.belrovio.server.http.servlet;

import java.io.OutputStream;

import org.apache.jasper.compiler.JavaCompiler;

/**
 * setCompilerPath and setClassDebugInfo change static IWSJavaC state, so they affect every
 * instance.
 */
public class IWSJavaCompiler implements JavaCompiler {
    
    String encoding, classpath, outdir;
    OutputStream msgout;
    /**
     * Sets path of java compiler.
     */
    public void setCompilerPath(String path) {
        IWSJavaC.setCompilerPath(path);
    }

    /**
     * Specifies the encoding for the source files to be compiled.
     */
    public void setEncoding(String enc) {
        encoding = enc;
    }

    /**
     * Specifies the classpath for files to be compiled allows the
     * compiler to find and load classes unknown to Jasper
     */
    public void setClasspath(String cp) {
        classpath = cp;
    }

    /**
     * Specifies the output directory, ie where in the system should
     * the class files be moved to after compilation.
     */
    public void setOutputDir(String dir) {
        outdir = dir;
    }

    /**
     * Stream that will be used by jasper as the error stream of the
     * compile.
     */
    public void setMsgOutput(OutputStream out) {
        msgout = out;
    }

    /**
     * Used to indicate if compiled classes must have debug informations.
     */
    public void setClassDebugInfo(boolean enable) {
        IWSJavaC.setDebugFlag(enable);
    }

    /**
     * Used to compile java files,
     * returns true if success else false.
     */
    public boolean compile(String sourceFile) {
        boolean success = false;
        // setEncoding, setClasspath and setOutputDir should all be called first; their values go
        // straight into the javac argument list.
        String[] compilerOpts = 
            new String[] { "-encoding", encoding, 
                           "-classpath", classpath, 
                           "-d", outdir, sourceFile };
        // Any exception, including a compile error, becomes false. The compiler text stays in
        // msgout.
        try {
            success = IWSJavaC.compile(compilerOpts, msgout);
        } catch (Exception e){
            
        }
        return success;
    }

}
