// Stand-in for Communicator's netscape.net.WPStatus (web publishing client):
// the outcome of one web-publishing request. HTTPResponse implements it.
package netscape.net;

import java.net.URL;

public interface WPStatus
{
	/** The HTTP status code of the server's answer (600: no answer). */
	public int getStatusCode();

	/** For 301-303, the URL the server sent in Location. */
	public URL getNewURL();
}
