// Stand-in for the native web server (absent): its start command.  Run it in
// the working folder that holds servlets.properties, rules.properties and
// contexts.properties; the argument names the server's settings.
package standin.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class Main
{
    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "host.properties")) {
            p.load(in);
        }
        // the native host gave its JVM the JDK it runs, where IWSJavaC finds bin/javac (nes.jsp.forkjavac)
        if (System.getProperty("nes.jvm.NSES_JDK") == null)
            System.setProperty("nes.jvm.NSES_JDK", System.getProperty("java.home"));
        Server s = new Server(p);
        s.start();
        System.out.println("standin.server listening on 127.0.0.1:" + s.getPort());
    }
}
