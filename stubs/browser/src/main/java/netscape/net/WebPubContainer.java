// Stand-in for Communicator's netscape.net.WebPubContainer (web publishing
// client): a folder on the server (its URL ends with "/").
package netscape.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

public class WebPubContainer extends WebPubResource
{
	public WebPubContainer(URL url, WPAuthentication auth)
	{
		super(url, auth, null);
	}

	/** Lists the folder into list; the answer is an HTTPResponse. */
	public WPStatus index(WPIndexResource list)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			HTTPResponse r = send(url, auth, "INDEX", new String[0], null, buf);
			if (r.getStatusCode() == 200) {
				list.parse(buf.toString());
				r.indexResource = list;
			}
			return r;
		} catch (IOException e) {
			System.err.println("WebPubContainer: INDEX " + url + ": " + e);
			return new HTTPResponse();
		}
	}

	/** Makes this folder on the server. */
	public WPStatus mkdir()
	{
		return request("MKDIR", new String[0], null, null);
	}
}
