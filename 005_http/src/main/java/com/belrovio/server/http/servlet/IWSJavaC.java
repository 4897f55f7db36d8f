/*
 * Compiles Java sources, either inside the JVM through sun.tools.javac.Main or by starting an
 * external javac process, and can add the -g flag. The settings come from system properties that
 * are read once, on the first compile, and kept in static fields that all callers share.
 * setCompilerPath and setDebugFlag also write those fields. init must run before compile, because
 * failure messages are looked up through _res. Compiler diagnostics are written to the caller's
 * output stream, and a failed compile throws an Exception that carries that stream's text.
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

public final class IWSJavaC
{
    public static final String msg_javacNotThere =
        "Java compiler or classpath is not set up properly";
    public static final String msg_compileError = "Java/JSP compile error: %1";

    private static boolean fork_java_c = false;
    private static boolean enable_debug = false;
    /**
     * Path of the external javac. It is only needed when forking, and when it is null with forking
     * enabled, compile throws.
     */
    private static String  javac_location = null;
    private static boolean parameters_extracted = false;
    private static ResUtil _res = null;

    private static boolean extractProperty( String key )
    {
        if ( key != null ) {
            String value = System.getProperty( key );
            // A property counts as set unless it is missing, empty, or starts with '0'. So "0"
            // gives false, while "yes" and even "false" give true.
            if ( value == null || value.length() <= 0 || value.charAt( 0 ) == '0' ) {
                // nothing specified
                return false;
            }
            return true;
        }
        return false;
    }

    private static synchronized void extractProperties()
    {
        // This check is repeated inside the synchronized method so that a second thread does not
        // read the properties again after another thread has already done so.
        if ( parameters_extracted )
            return;

        fork_java_c = extractProperty( "nes.jsp.forkjavac" );
        enable_debug = extractProperty( "nes.jsp.enabledebug" );

        // A path set earlier through setCompilerPath is kept. Otherwise the path is built from the
        // JDK home, so "/jdk" becomes "/jdk/bin/javac" on a system that uses '/' as the separator.
        if ( javac_location == null ) {
            String nses_jdk = System.getProperty( "nes.jvm.NSES_JDK" );
            if ( nses_jdk != null ) {
                javac_location = nses_jdk + File.separatorChar + "bin" + File.separatorChar + "javac";
            }
        }

        parameters_extracted = true;

        if ( LogUtil.enableTrace ) {
            LogUtil.TRACE(6, 
                          "For JSP Compilation : javac Location=" +
                          ( javac_location != null ? javac_location : "null" ) + 
                          ",fork_java_c=" + ( fork_java_c ? "yes" : "no" ) + 
                          ",enable_debug=" + ( enable_debug ? "yes" : "no" ));
        }
    }

    public static void init() {
        // Builds the message source from an instance of this class. Until this runs, _res is null,
        // and the getProp calls in compile would throw NullPointerException.
        _res = new ResUtil(new IWSJavaC());
    }
    
    /**
     * sets path of javac compiler
     */
    public static void setCompilerPath( String path )
    {
        javac_location = path;
    }

    /**
     * used to indicate if compiled classes must have debug informations
     */
    public static void setDebugFlag( boolean debug )
    {
        enable_debug = debug;
    }

    /**
     * used to compile java files
     */
    public static boolean compile(String[] args, OutputStream outputStream)
        throws Exception
    {
        /* extract flags the first time */
        if ( parameters_extracted == false ) {
            extractProperties();
        }

        /* check whether java c is there if forked */
        if ( fork_java_c == true && javac_location == null) {
            throw new Exception( _res.getProp("msg_javacNotThere") );
        }

        /* case where we have to fork the java compiler OR want debug info */
        if( enable_debug || fork_java_c) {
            // The prefix holds the javac path when forking and "-g" when debugging. For example,
            // with both enabled and 7 args, the array has 9 slots: [0] is the path, [1] is "-g",
            // and the original args start at index 2.
            String[] tempArgs = new String[ args.length + ( enable_debug ? 1 : 0 ) + ( fork_java_c ? 1 : 0 ) ];
            int i = 0;
            if ( fork_java_c )
                tempArgs[i++] = javac_location;
            if ( enable_debug )
                tempArgs[i++] = "-g";
            for( int j = 0 ; j < args.length ; j++ )
                tempArgs[j+i] = args[j];
            args = tempArgs;
        }

        boolean success = false;

        if ( fork_java_c ) {

            Runtime rt = Runtime.getRuntime();
            int exitCode = -1;
            IOStreamReader stderrReader = null;
            IOStreamReader stdoutReader = null;

            if ( LogUtil.enableTrace ) {
                LogUtil.TRACE(6, "IWSJavaC.compile(): forking external compiler, java="+args[0]);
            }

            try {
                // When forking, args[0] is the javac path, so exec runs that program with the
                // remaining entries as its arguments.
                Process process = rt.exec(args);
                InputStream errorStream = process.getErrorStream();
                InputStream inputStream = process.getInputStream();

                // Each stream is drained on its own thread, so javac does not block on a full pipe
                // before it exits. Errors are copied into the caller's stream.
                if ( errorStream != null ) {
                    // stderrReader will dump the compiler errors, or verbose options
                    stderrReader = new IOStreamReader( errorStream, outputStream );
                    stderrReader.start();
                }

                if ( inputStream != null ) {
                    // stdoutReader will discard everything
                    stdoutReader = new IOStreamReader( inputStream, null );
                    stdoutReader.start();
                }

                /* close the process's stdin - we won't give it input */
                process.getOutputStream().close();

                /* wait for javac to terminate, retrying if interrupted */
                boolean retry = true;
                // waitFor is retried after an interrupt, so the exit code reflects the real end of
                // the process. If exec fails, exitCode stays -1 and the compile counts as failed.
                while ( retry == true ) {
                    retry = false;
                    try {
                        exitCode = process.waitFor();
                    } 
                    catch (InterruptedException ie) {
                        retry = true;
                    }
                }
            }
            catch (IOException ioe) {
            }
            catch (SecurityException se) {
            }
            finally {
                // The reader threads are joined before the result is checked, so all compiler
                // output is in outputStream before it is turned into the error message.
                try {
                    if ( stderrReader != null ) {
                        stderrReader.join();
                        stderrReader = null;
                    }
                } catch (InterruptedException ie) {
                }
                try {
                    if ( stdoutReader != null ) {
                        stdoutReader.join();
                        stdoutReader = null;
                    }
                } catch (InterruptedException ie) {
                }
            }

            if( exitCode == 0 ) {
                success = true;
            }
        }
        else {
            // In-process path: the JVM's own javac class writes its messages to the same stream,
            // labelled "jsp->javac".
            Main compiler = new Main( outputStream, "jsp->javac" );
            success = compiler.compile( args );
            compiler = null;
        }
           
        if ( LogUtil.enableTrace ) {
            LogUtil.TRACE(6, "IWSJavaC.compile (): Java compiler success="+success);
        }

        if(!success) {
            // On failure the message embeds outputStream.toString(). The method therefore either
            // returns true or throws, and never returns false.
            throw new Exception( _res.getProp("msg_compileError", outputStream.toString()) );
        }

        return success;
    }
}
