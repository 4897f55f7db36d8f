// Stand-in for the browser's handler of "javascript:" URLs: Communicator's Java
// let an applet make such a URL (e.g. "javascript:self.close()") to hand to
// AppletContext.showDocument; the JDK knows no such protocol. Nothing is opened:
// AppletHost.showDocument only records the URL.
package standin.applethost;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

public class JavaScriptURLs extends URLStreamHandlerProvider
{
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		if (!"javascript".equals(protocol))
			return null;
		return new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException
			{
				throw new IOException("a javascript: URL is run by the browser: " + u);
			}
		};
	}
}
