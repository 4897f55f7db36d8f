package netscape.webpub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.plugin.Plugin;

/**
 * Utility functions (native) common to the WebPublishing classes.
 */
public class WebPub extends Plugin {

    /**
     * Resolved against getRoot().
     */
    private static String propertiesFile = "editor.txt";
    private static Properties properties = null;

    //
    // Make the current configuration property list available.  Note that
    // there is only one per applet context (~ a document).
    //
    public static Properties properties()
	throws FileNotFoundException, IOException {
	    
	// Loaded once and reused by every later call in this class.
	if (properties == null) {
	    System.out.println("user agent: " + getUserAgent());
	    System.out.println("editor: " + getEditor());
	    // Opening goes through WebPubFile.canRead, so the first load asks the user for read
	    // permission.
	    WebPubFileInputStream s = new WebPubFileInputStream(
		getRoot() + File.separator + propertiesFile);
	    properties = new Properties();
	    properties.load( s );

	    //
	    // Handle file extension synonym for deprecated htm vs html
	    //
	    String htm = new String("editor.htm");
	    String html = new String("editor.html");
	    String suffixHtm = properties.getProperty(htm);
	    String suffixHtml = properties.getProperty(html);
	    // Whichever of editor.htm and editor.html is set is copied to the other. If neither is
	    // set, both map to getEditor(). If both are set, both are left as they are.
	    if (suffixHtml != null && suffixHtm == null) {
	    	properties.put(htm, suffixHtml);
	    } else if (suffixHtml == null && suffixHtm != null) {
	    	properties.put(html, suffixHtm);
	    } else if (suffixHtml == null && suffixHtm == null) {
	    	properties.put(htm, getEditor());
	    	properties.put(html, getEditor());
	    }
	}
	//
	// Callers get a copy of the shared properties.
	// 
    	return (Properties)properties.clone();
    }

    public static Vector exeForFile(String nameString)
	throws FileNotFoundException, IOException {
	//
	// find file extension
	//
	int i = nameString.lastIndexOf('.');
	// "page" and "page." give null. "a.b.html" gives suffix "html".
	if (i == -1 || ((nameString.length() - 1) == i)) {
	    return null;
	}
	String suffix = nameString.substring(i+1);
	String key = new String("editor." + suffix);
	// Property keys are case-sensitive, so "page.HTML" looks up "editor.HTML".
	String exeString = properties().getProperty(key);
	if (exeString == null) {
	    //
	    // no executable listed for file extension. return null.
	    //
	    return null;
	}
	//
	// Note: Executable String returned from property file must indicate
	// full pathname or be in user's path environment variable
	//
	Vector cmd = new Vector();
	// Splits on whitespace and the first token is the program. "vi -R" gives ["vi", "-R"], and a
	// path containing spaces is split apart.
	StringTokenizer tz = new StringTokenizer(exeString);
	while (tz.hasMoreElements()) {
	    cmd.addElement(tz.nextElement());
	}
	return (cmd);
    }

    private static void printProperties() 
	throws FileNotFoundException, IOException {
	Enumeration names = properties().propertyNames();
	
	while (names.hasMoreElements()) {
	    String key = (String)names.nextElement();
	    String val = properties.getProperty(key);
	    System.out.println(key + " === " + val);
	}
    }

    public static native String getRoot();
    public static native String getUserAgent();
    public static native String getEditor();
}
