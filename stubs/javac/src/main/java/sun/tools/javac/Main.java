/*
 * Stand-in for sun.tools.javac.Main, the JDK 1.x compiler entry that IWSJavaC and
 * Jasper 4.0.4's SunJavaCompiler call and that JDK 9 removed: hands the arguments
 * on to the JDK's own compiler (javax.tools), messages to the given stream.
 */
package sun.tools.javac;

import java.io.OutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class Main {

    private OutputStream out;
    private String program;

    public Main(OutputStream out, String program) {
        this.out = out;
        this.program = program;
    }

    /**
     * Compiles the files named in argv; returns true when no error was found.
     */
    public boolean compile(String[] argv) {
        // Unlike the real class, this fails without a JDK compiler.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            new java.io.PrintStream(out, true).println(program + ": no Java compiler in this runtime");
            return false;
        }
        return javac.run(null, out, out, argv) == 0;
    }
}
