/*
 * Serves INDEX requests to the tests over HTTP on the loopback address. The constructor binds a
 * free port and starts a daemon thread that answers one connection at a time. Each connection has
 * its request line read and its headers skipped. The body is the listing stored for the requested
 * path, or a 404 when none is stored. Tests fill listings and build request URLs with url(). close
 * ends the loop.
 */
package netscape.webpublisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loopback server for the tests: answers INDEX of a folder with the listing given for it, else 404. */
public class IndexServer extends Thread {

  /**
   * This is the header line a listing starts with, naming its seven tab-separated columns.
   */
  public static final String FIELDS = "name\tcontent-type\tsize\tlast-modification\tstate-code\tlock-owner\tfile-owner\n";

  // listing (header line, then one tab-separated line per entry) by folder path
  public final Map<String, String> listings = new ConcurrentHashMap<String, String>();

  private final ServerSocket socket;

  public IndexServer() throws IOException {
    // Port 0 lets the system pick a free port, which url() reads back. 50 is the connection
    // backlog.
    socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    setDaemon(true);
    start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + socket.getLocalPort() + path;
  }

  public void run() {
    while (!socket.isClosed()) {
      try (Socket s = socket.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        // A connection that closes before sending a line gives "null" instead of an exception.
        // That has no second token and gets a 404.
        String request[] = String.valueOf(in.readLine()).split(" ");
        // Headers are read up to the blank line so the whole request is consumed before answering.
        for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine())
          ;
        // The path is the second token. For example, "INDEX /docs/ HTTP/1.0" looks up "/docs/".
        String body = request[0].equals("INDEX") && request.length > 1 ? listings.get(request[1]) : null;
        OutputStream out = s.getOutputStream();
        // The answer is HTTP/1.0 with no length header. The body ends when the socket is closed at
        // the end of the try block.
        out.write((body == null ? "HTTP/1.0 404 Not Found\r\n\r\n"
                   : "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + body).getBytes("ISO-8859-1"));
      } catch (IOException e) {
        // connection dropped or server closed
      }
    }
  }

  /**
   * After this, the pending accept fails and the loop sees the closed socket and ends.
   */
  public void close() throws IOException {
    socket.close();
  }

}
