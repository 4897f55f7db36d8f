// Stand-in for the browser's part in running an applet (Communicator's applet
// viewer): a java.awt.Frame holding the applet, an AppletStub giving its
// parameters, document base and code base, and an AppletContext whose
// showDocument prints the URL (and opens it with -Dapplethost.open=true).
//
// java [--limit-modules java.se] -cp ... standin.applethost.AppletHost \
//      [code=unnamed.WebPublisherApplet] [documentBase=URL] [width=640] [height=80] Name=value ...
package standin.applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext
{
	/** Every "target url" given to showDocument, in order. */
	public static final List<String> shownDocuments = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final URL documentBase;
	private final URL codeBase;
	private Applet applet;
	private Frame frame;

	public AppletHost(Map<String, String> parameters, URL documentBase, URL codeBase)
	{
		for (Map.Entry<String, String> e : parameters.entrySet())
			params.put(e.getKey().toLowerCase(), e.getValue());
		this.documentBase = documentBase;
		this.codeBase = codeBase;
	}

	/** Makes the applet of that class, shows it in a frame, then init() and start(). */
	public Applet start(String appletClass, int width, int height) throws Exception
	{
		// the page's <EMBED>ed plug-ins (-Dapplethost.plugins=WebPubPlugin,...): the browser loads their natives
		for (String lib : System.getProperty("applethost.plugins", "").split(",")) if (lib.length() > 0) System.loadLibrary(lib);
		applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		frame = new Frame(appletClass);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { stop(); }
		});
		frame.add(applet);
		applet.setSize(width, height);
		frame.pack();
		frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
			      height + frame.getInsets().top + frame.getInsets().bottom);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	public void stop()
	{
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public static void main(String[] args) throws Exception
	{
		Map<String, String> p = new HashMap<String, String>();
		for (String a : args) {
			int eq = a.indexOf('=');
			if (eq > 0)
				p.put(a.substring(0, eq), a.substring(eq + 1));
		}
		String code = p.containsKey("code") ? p.remove("code") : "unnamed.WebPublisherApplet";
		if (!p.containsKey("ApplicationClass"))
			p.put("ApplicationClass", "unnamed.WebPubFrame");
		// the page holding the applet: given, else the folder of BaseURL, else the current folder
		URL docBase = p.containsKey("documentBase") ? new URL(p.remove("documentBase"))
			: p.containsKey("BaseURL") && p.get("BaseURL").contains("//") ? new URL(new URL(p.get("BaseURL")), "index.html")
			: new java.io.File("index.html").getAbsoluteFile().toURI().toURL();
		// the code base is where the applet's classes (and its images/) come from
		URL codeBase = Class.forName(code).getProtectionDomain().getCodeSource().getLocation();
		int w = Integer.parseInt(p.containsKey("width") ? p.remove("width") : "640");
		int h = Integer.parseInt(p.containsKey("height") ? p.remove("height") : "80");
		final AppletHost host = new AppletHost(p, docBase, codeBase);
		host.start(code, w, h);
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) { System.exit(0); }
		});
	}

	// AppletStub

	public boolean isActive() { return applet != null; }

	public URL getDocumentBase() { return documentBase; }

	public URL getCodeBase() { return codeBase; }

	public String getParameter(String name) { return params.get(name.toLowerCase()); }

	public AppletContext getAppletContext() { return this; }

	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

	/**
	 * Gives the one applet whatever the name, unlike a browser's AppletContext, which gives null
	 * when no applet on the page has that name.
	 */
	public Applet getApplet(String name) { return applet; }

	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }

	public void showDocument(URL url) { showDocument(url, "_self"); }

	public void showDocument(URL url, String target)
	{
		String s = url == null ? "null" : url.toString();
		shownDocuments.add(target + " " + s);
		System.out.println("showDocument(" + target + "): " + s);
		if (Boolean.getBoolean("applethost.open") && s.startsWith("http") && java.awt.Desktop.isDesktopSupported()) {
			try {
				java.awt.Desktop.getDesktop().browse(url.toURI());
			} catch (Exception e) {
				System.out.println("showDocument: cannot open " + s + ": " + e);
			}
		}
	}

	/**
	 * Prints the text, where a browser shows it in its status window.
	 */
	public void showStatus(String status) { System.out.println("status: " + status); }

	public void setStream(String key, InputStream stream) { streams.put(key, stream); }

	public InputStream getStream(String key) { return streams.get(key); }

	public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
