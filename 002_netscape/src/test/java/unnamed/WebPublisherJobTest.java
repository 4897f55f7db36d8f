package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import netscape.application.AWTCompatibility;
import netscape.application.ListView;
import netscape.application.Point;
import netscape.application.Rect;
import netscape.application.View;
import netscape.webpublisher.ComboListItem;
import netscape.webpublisher.IndexServer;
import org.junit.Assume;
import org.junit.Test;
import standin.applethost.AppletHost;

/** The applet as a browser starts it: lists the server's folder, opens a subfolder, sorts, reloads. */
public class WebPublisherJobTest {

  static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(100))
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
  }

  // the file list: the ListView among the main view's subviews
  private static ListView findList(View view) {
    if (view instanceof ListView) return (ListView)view;
    for (int i = 0; i < view.subviews().count(); i++) {
      ListView list = findList((View)view.subviews().elementAt(i));
      if (list != null) return list;
    }
    return null;
  }

  static ListView list() {
    return findList(WebPubFrame.webPubWindow.mainView());
  }

  // "title|size|owner|lock owner|state flags" of each row below the root
  private static List<String> rows() {
    List<String> rows = new ArrayList<String>();
    ListView list = list();
    for (int i = 1; i < list.count(); i++) {
      ComboListItem item = (ComboListItem)list.itemAt(i);
      String path = item.getFullPath();
      if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
      rows.add(path.substring(path.lastIndexOf('/') + 1) + "|" + item.getSizeString() + "|" + item.getFileOwnerName()
               + "|" + (item.isDir() ? "" : item.getOwnerName())
               + "|" + (item.isDir() ? "d" : "") + (item.hasVersions() ? "v" : "") + (item.locked() ? "l" : ""));
    }
    return rows;
  }

  static List<String> titles() {
    List<String> titles = new ArrayList<String>();
    for (String row : rows()) titles.add(row.substring(0, row.indexOf('|')));
    return titles;
  }

  private static List<String> files() {
    List<String> files = titles();
    files.remove("docs");
    return files;
  }

  private static Frame frame() {
    return AWTCompatibility.awtFrameForView(WebPubFrame.webPubWindow.mainView());
  }

  private static MenuItem menuItem(Menu menu, String label) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      MenuItem item = menu.getItem(i);
      if (label.equals(item.getLabel())) return item;
      if (item instanceof Menu && menuItem((Menu)item, label) != null) return menuItem((Menu)item, label);
    }
    return null;
  }

  private static void choose(String label) {
    MenuBar bar = frame().getMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      MenuItem item = menuItem(bar.getMenu(i), label);
      if (item != null) {
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        return;
      }
    }
    throw new AssertionError("no menu item " + label);
  }

  private static void doubleClick(int row) {
    ListView list = list();
    Rect r = list.rectForItemAt(row);
    Point p = list.convertToView(null, r.x + 60, r.y + r.height / 2);
    Component canvas = frame().getComponent(0);
    for (int clicks = 1; clicks <= 2; clicks++) {
      long now = System.currentTimeMillis();
      canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, 0, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
      canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
    }
  }

  // starts the applet as a browser would, with a preferences file giving the default
  // user name (so no dialog asks for it)
  static AppletHost startApplet(String baseURL, boolean fakeIndexMode) throws Exception {
    Assume.assumeFalse("the applet needs a display (DISPLAY, e.g. Xvfb)", GraphicsEnvironment.isHeadless());
    File home = Files.createTempDirectory("wphome").toFile();
    FileOutputStream prefs = new FileOutputStream(new File(home, "NSWPPREF.TXT"));
    prefs.write("tester\r\ntrue,true,true,true,true,true\r\n".getBytes("ISO-8859-1"));
    prefs.close();
    System.setProperty("user.home", home.getPath());

    Map<String, String> params = new HashMap<String, String>();
    params.put("ApplicationClass", "unnamed.WebPubFrame");
    params.put("BaseURL", baseURL);
    params.put("FakeIndexMode", String.valueOf(fakeIndexMode));
    AppletHost host = new AppletHost(params, new URL(new URL(baseURL), "index.html"),
                                     WebPublisherApplet.class.getProtectionDomain().getCodeSource().getLocation());
    host.start("unnamed.WebPublisherApplet", 300, 60);
    return host;
  }

  @Test
  public void appletListsOpensSortsAndReloads() throws Exception {
    IndexServer server = new IndexServer();
    server.listings.put("/", IndexServer.FIELDS
        + "docs\tdirectory\t\t930956526\t0\tnull\tadmin\n"
        + "b.html\ttext/html\t300\t930960126\t17\tjdoe\tadmin\n"
        + "a.txt\ttext/plain\t1000\t930950000\t0\tnull\tjdoe\n");
    server.listings.put("/docs/", IndexServer.FIELDS + "inner.html\ttext/html\t10\t930956526\t0\tnull\tadmin\n");

    AppletHost host = startApplet(server.url("/"), false);
    try {
      waitFor("the root listing", () -> WebPubFrame.webPubWindow != null && WebPubFrame.webPubWindow.mainView() != null
              && list() != null && list().count() == 4);
      List<String> rows = rows();
      assertTrue(rows.toString(), rows.contains("docs||admin||d"));
      assertTrue(rows.toString(), rows.contains("b.html|300|admin|jdoe|vl"));
      assertTrue(rows.toString(), rows.contains("a.txt|1000|jdoe||"));
      String date = ((ComboListItem)list().itemAt(titles().indexOf("a.txt") + 1)).getDateString();
      assertTrue(date, date.length() > 0 && !date.equals("930950000"));

      choose("Size");
      waitFor("sort by size", () -> files().equals(List.of("b.html", "a.txt")));
      choose("Date");
      waitFor("sort by date", () -> files().equals(List.of("a.txt", "b.html")));
      choose("Name");
      waitFor("sort by name", () -> files().equals(List.of("a.txt", "b.html")));
      choose("Name");
      waitFor("inverted sort by name", () -> files().equals(List.of("b.html", "a.txt")));

      doubleClick(titles().indexOf("docs") + 1);
      waitFor("the opened subfolder", () -> titles().contains("inner.html"));

      server.listings.put("/", server.listings.get("/") + "new.html\ttext/html\t5\t930970000\t0\tnull\ttester\n");
      choose("Reload Window");
      waitFor("the added file", () -> titles().contains("new.html") && titles().contains("inner.html"));
    } finally {
      host.stop();
      server.close();
    }
  }

}
