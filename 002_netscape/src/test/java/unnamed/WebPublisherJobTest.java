/*
 * Checks the applet against an index server that the test builds and fills with per-folder
 * listings, not against the harness's own server. The test starts the applet on that server's URL
 * and reads the rows. It then sorts through the menu, opens a folder by double click and reloads.
 * Menus and clicks only queue events for the applet's thread, so each check waits for its
 * condition instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import netscape.application.Rect;
import netscape.webpublisher.ComboListItem;
import netscape.webpublisher.IndexServer;
import org.junit.Test;
import standin.applethost.AppletHost;

/** The applet as a browser starts it: lists the server's folder, opens a subfolder, sorts, reloads. */
public class WebPublisherJobTest extends WebPubHarness {

  // "title|size|owner|lock owner|state flags" of each row below the root
  private static List<String> rows() {
    // Row 0 is the root, so list row i pairs with titles entry i - 1.
    List<String> rows = new ArrayList<String>();
    List<String> titles = titles();
    for (int i = 1; i < list().count(); i++) {
      ComboListItem item = (ComboListItem)list().itemAt(i);
      // Folders leave the lock owner column empty; the flags are d for a folder, v for versions
      // and l for locked.
      rows.add(titles.get(i - 1) + "|" + item.getSizeString() + "|" + item.getFileOwnerName()
               + "|" + (item.isDir() ? "" : item.getOwnerName())
               + "|" + (item.isDir() ? "d" : "") + (item.hasVersions() ? "v" : "") + (item.locked() ? "l" : ""));
    }
    return rows;
  }

  private static List<String> files() {
    // Dropping the folder lets the sort checks compare only the two files, wherever the sort puts
    // "docs".
    List<String> files = titles();
    files.remove("docs");
    return files;
  }

  @Test
  public void appletListsOpensSortsAndReloads() throws Exception {
    IndexServer server = new IndexServer();
    // The assertions below tie the tab-separated columns to the rows: the third gives the size and
    // the last gives the file owner. A fifth and sixth of 17 and jdoe give "vl" with jdoe as lock
    // owner. A 0 and null give no flags and an empty owner.
    server.listings.put("/", IndexServer.FIELDS
        + "docs\tdirectory\t\t930956526\t0\tnull\tadmin\n"
        + "b.html\ttext/html\t300\t930960126\t17\tjdoe\tadmin\n"
        + "a.txt\ttext/plain\t1000\t930950000\t0\tnull\tjdoe\n");
    server.listings.put("/docs/", IndexServer.FIELDS + "inner.html\ttext/html\t10\t930956526\t0\tnull\tadmin\n");

    AppletHost host = startApplet(server.url("/"), false, null);
    try {
      // Four rows are the root row plus the three entries of "/".
      waitFor("the root listing", () -> list() != null && list().count() == 4);
      List<String> rows = rows();
      assertTrue(rows.toString(), rows.contains("docs||admin||d"));
      assertTrue(rows.toString(), rows.contains("b.html|300|admin|jdoe|vl"));
      assertTrue(rows.toString(), rows.contains("a.txt|1000|jdoe||"));
      String date = ((ComboListItem)list().itemAt(titles().indexOf("a.txt") + 1)).getDateString();
      // The date must come out formatted, not as the raw seconds from the listing.
      assertTrue(date, date.length() > 0 && !date.equals("930950000"));

      choose("Size");
      // Size sorts ascending (300 before 1000) and Date puts the earlier 930950000 first.
      waitFor("sort by size", () -> files().equals(List.of("b.html", "a.txt")));
      choose("Date");
      waitFor("sort by date", () -> files().equals(List.of("a.txt", "b.html")));
      choose("Name");
      waitFor("sort by name", () -> files().equals(List.of("a.txt", "b.html")));
      // Choosing the same sort key again reverses the order.
      choose("Name");
      waitFor("inverted sort by name", () -> files().equals(List.of("b.html", "a.txt")));

      Rect r = list().rectForItem(item("docs/"));
      // Same offset into the row as clickRow, a double click opens the folder.
      click(list(), r.x + 60, r.y + r.height / 2, 2);
      waitFor("the opened subfolder", () -> titles().contains("inner.html"));

      server.listings.put("/", server.listings.get("/") + "new.html\ttext/html\t5\t930970000\t0\tnull\ttester\n");
      choose("Reload Window");
      // Seeing inner.html again shows that the reload keeps the opened folder open.
      waitFor("the added file", () -> titles().contains("new.html") && titles().contains("inner.html"));
    } finally {
      // Runs even when a check fails, so neither the applet nor the server outlives the test.
      host.stop();
      server.close();
    }
  }

}
