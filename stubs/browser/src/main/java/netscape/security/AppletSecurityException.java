// Stand-in for Communicator's netscape.security.AppletSecurityException:
// an applet did what its privileges do not allow.
package netscape.security;

public class AppletSecurityException extends SecurityException
{
	public AppletSecurityException(String s)
	{
		super(s);
	}
}
