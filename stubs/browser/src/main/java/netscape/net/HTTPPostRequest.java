// Stand-in for Communicator's netscape.net.HTTPPostRequest: a POST (with an
// empty body) to a URL with the user's credentials.
package netscape.net;

import java.io.IOException;
import java.net.URL;

public class HTTPPostRequest
{
	protected URL			url;
	protected WPAuthentication	auth;

	public HTTPPostRequest(URL url, WPAuthentication auth)
	{
		this.url = url;
		this.auth = auth;
	}

	public HTTPResponse makeRequest() throws HTTPCouldNotConnectException
	{
		try {
			return WebPubResource.send(url, auth, "POST", new String[0], null, null);
		} catch (IOException e) {
			throw new HTTPCouldNotConnectException(url + ": " + e);
		}
	}
}
