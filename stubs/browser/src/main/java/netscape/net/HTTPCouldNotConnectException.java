// Stand-in for Communicator's netscape.net.HTTPCouldNotConnectException:
// the server of a request could not be reached.
package netscape.net;

public class HTTPCouldNotConnectException extends Exception
{
	public HTTPCouldNotConnectException(String s)
	{
		super(s);
	}
}
