// Stand-in for Communicator's netscape.net.WPVersionInfo (web publishing
// client): which version of a file a request is about, whether to lock it,
// and the comment of the version it makes. Sent as the request headers
// Version, Label, Lock and Comments.
package netscape.net;

public class WPVersionInfo
{
	protected String version;
	protected String label;
	protected String lock;
	protected String comments;

	public WPVersionInfo(String version, String label, String lock, String comments)
	{
		this.version = version;
		this.label = label;
		this.lock = lock;
		this.comments = comments;
	}

	public String getVersion()	{ return version; }
	public String getLabel()	{ return label; }
	public String getLock()		{ return lock; }
	public String getComments()	{ return comments; }
}
