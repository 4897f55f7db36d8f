// Stand-in for the native web server's user databases (absent): a file of
// lines user=password[,group...] named by the setting userdb.<name>.
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UserDb
{
    static String[] entry(File f, String user) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        String v = user == null ? null : p.getProperty(user);
        return v == null ? null : v.split("\\s*,\\s*");
    }

    static boolean check(File f, String user, String password) {
        String[] e = entry(f, user);
        return e != null && e[0].equals(password);
    }
}
