// Stand-in for Communicator's netscape.plugin.composer.Document (Composer):
// editDocument opened a URL in a Composer window. Here the desktop's editor
// gets a file: URL, its browser any other; without a desktop it is said so.
package netscape.plugin.composer;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class Document
{
	public static void editDocument(String url)
	{
		try {
			URI uri = new URI(url);
			if (Desktop.isDesktopSupported()) {
				Desktop d = Desktop.getDesktop();
				if ("file".equals(uri.getScheme()) && d.isSupported(Desktop.Action.EDIT)) {
					d.edit(new File(uri));
					return;
				}
				if (d.isSupported(Desktop.Action.BROWSE)) {
					d.browse(uri);
					return;
				}
			}
			System.err.println("Composer: no editor on this desktop for " + url);
		} catch (Exception e) {
			System.err.println("Composer: can't edit " + url + ": " + e);
		}
	}
}
