// Stand-in for a part of the native web server (absent): a piece of the
// stand-in server that answers some requests itself (web publishing, WAI).
package standin.server;

import java.io.IOException;

public interface RequestHandler
{
    /**
     * Answers the request, writing the whole response to req.out, and
     * returns true; or returns false, having written nothing, to leave the
     * request to the rest of the server.
     */
    boolean handle(Request req) throws IOException;
}
