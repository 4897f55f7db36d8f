/*
 * Checks that ParsedIndexResponse turns a tab-separated index listing, fetched over HTTP, into
 * per-entry fields. Each test starts an IndexServer, points the parser at one of its paths and
 * closes the server in a finally block. The first test covers name decoding, folder detection,
 * both owner columns, state codes, dates, and the older column layout that has no file-owner
 * column. The second test covers a fetch that fails.
 */
package netscape.webpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;

public class ParsedIndexResponseTest {

  /**
   * Searches by decoded name so that the assertions do not depend on the order of the entries. If
   * no entry matches, the test fails instead of an index of -1 being returned.
   */
  private static int indexOf(ParsedIndexResponse r, String name) {
    for (int i = 0; i < r.numObjs(); i++)
      if (r.getName(i).equals(name)) return i;
    throw new AssertionError(name + " not listed");
  }

  @Test
  public void entriesAreDecodedWithOwnersAndStates() throws Exception {
    IndexServer server = new IndexServer();
    // The folder row leaves the size empty and puts non-numeric text in the date and state columns
    // and the text null in both owner columns. This exercises every fallback that the assertions
    // below expect.
    server.listings.put("/d/", IndexServer.FIELDS
        + "report%20v1%2541.doc\tapplication/msword\t27000\t930963726\t17\tjdoe\tadmin\n"
        + "images\tdirectory\t\tyesterday\tjunk\tnull\tnull\n");
    // an older server sends no file-owner: the lock-owner column holds the file owner
    server.listings.put("/old/", "name\tcontent-type\tsize\tlast-modification\tstate-code\tlock-owner\n"
        + "a.html\ttext/html\t5\t930963726\t34\tadmin\n");
    try {
      ParsedIndexResponse r = new ParsedIndexResponse(new URL(server.url("/d")), null, false);
      // This must run before any lookup by name, because indexOf compares against decoded names.
      // %20 becomes a space and %25 becomes a literal percent sign, so %2541 must come out as %41
      // and not be decoded a second time into another character.
      r.undoNameCharEncoding();
      assertEquals(200, r.returnCode());
      assertEquals(2, r.numObjs());

      int doc = indexOf(r, "report v1%41.doc");
      assertTrue(!r.isDir(doc));
      assertEquals(17, r.getState(doc));
      assertEquals("jdoe", r.getOwner(doc));
      assertEquals("admin", r.getFileOwner(doc));
      // The date column counts seconds, so the expected text multiplies it by 1000 to get
      // milliseconds. It then formats the result with a long date and a medium time in the default
      // locale.
      assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date(930963726000L)),
                   r.getDate(doc));

      int dir = indexOf(r, "images");
      assertTrue(r.isDir(dir));
      // A state that is not a number is expected to read as 0, and owners sent as null are
      // expected to read as empty strings.
      assertEquals(0, r.getState(dir));
      assertEquals("", r.getOwner(dir));
      assertEquals("", r.getFileOwner(dir));
      // A date that is not a number is expected to pass through unchanged, not to cause a failure.
      assertEquals("yesterday", r.getDate(dir));

      // No undoNameCharEncoding call is needed here, because the single entry is reached by index
      // 0 rather than by name.
      ParsedIndexResponse old = new ParsedIndexResponse(new URL(server.url("/old/")), null, false);
      assertEquals("admin", old.getFileOwner(0));
      // With only the older column set, the one owner column fills the file owner and the lock
      // owner stays empty.
      assertEquals("", old.getOwner(0));
      assertEquals(34, old.getState(0));
    } finally {
      server.close();
    }
  }

  @Test
  public void failedIndexListsNothing() throws Exception {
    IndexServer server = new IndexServer();
    try {
      // The server has no listing for this path. The parser is expected to report the HTTP code
      // and list zero entries rather than throw.
      ParsedIndexResponse r = new ParsedIndexResponse(new URL(server.url("/missing/")), null, false);
      assertEquals(404, r.returnCode());
      assertEquals(0, r.numObjs());
    } finally {
      server.close();
    }
  }

}
