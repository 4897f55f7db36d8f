// Stand-in for Communicator's netscape.security.ForbiddenTargetException:
// a privilege that was refused.
package netscape.security;

public class ForbiddenTargetException extends RuntimeException
{
	public ForbiddenTargetException(String s)
	{
		super(s);
	}
}
