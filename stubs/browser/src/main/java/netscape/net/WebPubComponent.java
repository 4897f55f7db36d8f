// Stand-in for Communicator's netscape.net.WebPubComponent (web publishing
// client): one file (or folder) on the server and what can be done to it.
package netscape.net;

import java.io.File;
import java.net.URL;

public class WebPubComponent extends WebPubResource
{
	private static final String NONE[] = {};

	public WebPubComponent(URL url, WPAuthentication auth)
	{
		super(url, auth, null);
	}

	public WebPubComponent(URL url, WPAuthentication auth, WPVersionInfo versionInfo)
	{
		super(url, auth, versionInfo);
	}

	/** Checks the file out for the user (locked too if the version info says Lock On) into local. */
	public WPStatus edit(File local)
	{
		return request("EDIT", NONE, null, local);
	}

	/** Cancels the user's check-out. */
	public WPStatus unedit()
	{
		return request("UNEDIT", NONE, null, null);
	}

	/** Sends local as the file's new content (a new version, with the comment, if it is versioned). */
	public WPStatus save(File local)
	{
		return request("PUT", NONE, local, null);
	}

	/** Gets the file's content into local. */
	public WPStatus download(File local)
	{
		return request("GET", NONE, null, local);
	}

	public WPStatus lock()
	{
		return request("LOCK", NONE, null, null);
	}

	public WPStatus unlock()
	{
		return request("UNLOCK", NONE, null, null);
	}

	public WPStatus delete()
	{
		return request("DELETE", NONE, null, null);
	}

	/** Puts the file under version control. */
	public WPStatus startRev()
	{
		return request("STARTREV", NONE, null, null);
	}

	/** Takes the file out of version control. */
	public WPStatus stopRev()
	{
		return request("STOPREV", NONE, null, null);
	}
}
