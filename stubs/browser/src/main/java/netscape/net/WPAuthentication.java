// Stand-in for Communicator's netscape.net.WPAuthentication (web publishing
// client): the user's name and password, sent as HTTP Basic credentials.
package netscape.net;

import java.util.Base64;

public class WPAuthentication
{
	protected String user;
	protected String password;

	public WPAuthentication(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	/** The value of the Authorization header. */
	public String getAuthentication()
	{
		String s = (user == null ? "" : user) + ":" + (password == null ? "" : password);
		return "Basic " + Base64.getEncoder().encodeToString(s.getBytes());
	}
}
