// Stand-in for Communicator's netscape.javascript.JSObject (LiveConnect).
// JDK 17's module jdk.jsobject has a class of this name without getWindow:
// code using this one runs with --limit-modules leaving jdk.jsobject out.
// There is no JavaScript here, so an applet has no window object.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
	public abstract Object getMember(String name);

	public abstract Object eval(String s);

	/** The window of the applet's page: none, the host runs no JavaScript. */
	public static JSObject getWindow(Applet applet)
	{
		return null;
	}
}
