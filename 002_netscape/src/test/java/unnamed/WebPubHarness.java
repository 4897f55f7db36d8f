package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import netscape.application.AWTCompatibility;
import netscape.application.Button;
import netscape.application.InternalWindow;
import netscape.application.ListView;
import netscape.application.Point;
import netscape.application.Rect;
import netscape.application.TextField;
import netscape.application.View;
import netscape.webpublisher.ComboListItem;
import netscape.webpublisher.DlgEditField;
import netscape.webpublisher.UserNameDlg;
import netscape.webpublisher.WebPubView;
import org.junit.Assume;
import standin.applethost.AppletHost;
import standin.server.Request;
import standin.server.RequestHandler;
import standin.server.Server;

/**
 * Test harness: the stand-in web server (standin.server.Server with its web-publishing handler) in this JVM
 * on a temporary document root, and the applet started on it through AppletHost as user "tester" (password
 * "pw"); helpers drive the applet through its own events (menus, mouse, keys) and read its listing.
 */
public class WebPubHarness {

  /** the server's document root, the applet's base URL ("http://127.0.0.1:port/") and the user's home */
  public static File docRoot, home;
  public static String base;
  private static Server server;
  private static AppletHost host;
  /** further applet parameters (name, value) for the starts to come, e.g. BrowserVersionIs3 */
  public static final Map<String, String> appletParams = new HashMap<String, String>();

  /** Starts server and applet (prefs: the NSWPPREF.TXT lines after the user name; settings: name, value, ...
    * for the server besides webpub.users=tester:pw ann:pw2), waits for the root listing and logs tester in. */
  public static void start(String prefs, String... settings) throws Exception {
    // Without a display the test is skipped, not failed.
    Assume.assumeFalse("the applet needs a display (DISPLAY, e.g. Xvfb)", GraphicsEnvironment.isHeadless());
    File tmp = Files.createTempDirectory("wpharness").toFile();
    docRoot = new File(tmp, "docs");
    docRoot.mkdir();
    Properties props = new Properties();
    // Port 0 lets the server take any free port; base is built from the port it really got.
    props.setProperty("port", "0");
    props.setProperty("docRoot", docRoot.getPath());
    props.setProperty("classCacheDir", new File(tmp, "ClassCache").getPath());
    props.setProperty("sessionDataDir", new File(tmp, "SessionData").getPath());
    // Recorder is listed first so it sees every request before WebPubHandler answers it.
    props.setProperty("handlers", Recorder.class.getName() + ",standin.server.webpub.WebPubHandler");
    props.setProperty("webpub.users", "tester:pw ann:pw2");
    // Settings come in name, value pairs; a last name without a value is ignored.
    for (int i = 0; i + 1 < settings.length; i += 2) props.setProperty(settings[i], settings[i + 1]);
    server = new Server(props);
    server.start();
    base = "http://127.0.0.1:" + server.getPort() + "/";
    host = startApplet(base, false, prefs);
    // The menu bar is checked too, since choose() needs it and it can appear after the listing.
    waitFor("the root listing and menus", () -> list() != null && list().count() > 0
            && AWTCompatibility.awtFrameForView(mainView()).getMenuBar() != null);
    // Setting the password and auth string here logs tester in without the login dialog.
    WebPubView.setPasswordString("pw");
    WebPubView.setAuthString("tester:pw");
  }

  /** Every request the server got ("METHOD uri[?query]"), in order. */
  public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

  /** Notes each request in requests and leaves it to the server's other handlers. */
  public static class Recorder implements RequestHandler {
    public boolean handle(Request req) {
      requests.add(req.method + " " + req.uri + (req.query == null ? "" : "?" + req.query));
      // Returning false passes the request on to the next handler, so recording changes no answer.
      return false;
    }
  }

  public static void stop() throws Exception {
    // Both null checks let stop() run after a start that Assume skipped or that failed part way.
    if (host != null) host.stop();
    if (server != null) server.stop();
  }

  /** File/Exit (the applet saves its preferences file), then the applet started again on what that file holds. */
  public static void restart() throws Exception {
    choose("Exit");
    // The applet writes NSWPPREF.TXT on Exit, so the file is read only once its window has closed.
    waitFor("the applet's window closed", () -> !AWTCompatibility.awtFrameForView(mainView()).isVisible());
    host.stop();
    // With webPubWindow cleared, mainView() and list() give null until the new applet's window
    // exists, so the wait below cannot be met by the old listing.
    WebPubFrame.webPubWindow = null;
    // This must be read before startApplet, which points home at a new temporary folder.
    String saved = read(new File(home, "NSWPPREF.TXT"));
    // The first line holds the user name, which startApplet writes itself.
    host = startApplet(base, false, saved.substring(saved.indexOf('\n') + 1));
    waitFor("the listing after the restart", () -> list() != null && list().count() > 0);
  }

  /** Starts the applet as a browser would, user "tester" in the preferences file (so no dialog asks for it). */
  static AppletHost startApplet(String baseURL, boolean fakeIndexMode, String prefs) throws Exception {
    Assume.assumeFalse("the applet needs a display (DISPLAY, e.g. Xvfb)", GraphicsEnvironment.isHeadless());
    // Each start gets a fresh home, so no preferences carry over except those passed in.
    home = Files.createTempDirectory("wphome").toFile();
    // Lines end in CRLF; without prefs the file gets one line of six "true" values.
    Files.write(new File(home, "NSWPPREF.TXT").toPath(),
                ("tester\r\n" + (prefs != null ? prefs : "true,true,true,true,true,true\r\n")).getBytes("ISO-8859-1"));
    // The applet finds its preferences file through user.home.
    System.setProperty("user.home", home.getPath());

    Map<String, String> params = new HashMap<String, String>();
    params.put("ApplicationClass", "unnamed.WebPubFrame");
    params.put("BaseURL", baseURL);
    params.put("FakeIndexMode", String.valueOf(fakeIndexMode));
    // Added last, so appletParams override the three values above.
    params.putAll(appletParams);
    AppletHost host = new AppletHost(params, new URL(new URL(baseURL), "index.html"),
                                     WebPublisherApplet.class.getProtectionDomain().getCodeSource().getLocation());
    // The applet is started from the class name, not from an instance.
    host.start("unnamed.WebPublisherApplet", 300, 60);
    return host;
  }

  public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    // Polls every 50 ms for at most 20 seconds; the failure message lists the rows shown at that
    // moment.
    for (long end = System.currentTimeMillis() + 20000; !holds(condition); Thread.sleep(50))
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what + "; listed: " + (list() == null ? null : paths()));
  }

  /** The server file at path ("dir/a.html"). */
  public static File file(String path) {
    return new File(docRoot, path);
  }

  /** The server's record of owners, locks, check-outs and versions (keys "/dir/a.html|lock" etc.). */
  public static Properties meta() throws Exception {
    Properties meta = new Properties();
    try (FileInputStream in = new FileInputStream(file(".wpmeta"))) {
      meta.load(in);
    }
    return meta;
  }

  public static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
  }

  public static File write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    return f;
  }

  /** Writes the files (names relative to dir, e.g. "a.html", "sub/b.html") on the server, reloads the
    * applet's listing and opens the folder dir ("x/"; its parent must be open). */
  public static void files(String dir, String... names) throws Exception {
    // Each file holds "<p>name</p>", for example "<p>sub/b.html</p>".
    for (String n : names) write(file(dir + n), "<p>" + n + "</p>");
    reload();
    // A double click opens dir; it is not clicked when already open, since that would close it.
    if (!item(dir).expanded()) clickRow(dir, 2);
    // names must not be empty; for "sub/b.html" this waits for the row "dir/sub/", for "a.html"
    // for "dir/a.html".
    waitFor("the files listed", () -> item(dir + names[0].replaceAll("/.*", "/")) != null);
  }

  public static WebPubView mainView() {
    return WebPubFrame.webPubWindow == null ? null : WebPubFrame.webPubWindow.mainView();
  }

  private static <T> T find(View view, Class<T> type, String title) {
    // A title may be given only when type is Button or a subclass, because of the cast.
    if (type.isInstance(view) && (title == null || title.equals(((Button)view).title()))) return type.cast(view);
    for (int i = 0; i < view.subviews().count(); i++) {
      T found = find((View)view.subviews().elementAt(i), type, title);
      if (found != null) return found;
    }
    return null;
  }

  /** The file list. */
  public static ListView list() {
    return mainView() == null ? null : find(mainView(), ListView.class, null);
  }

  // a list read while the applet rebuilds it counts as not yet
  static boolean holds(Callable<Boolean> condition) throws Exception {
    try {
      return condition.call();
    } catch (IndexOutOfBoundsException e) {
      return false;
    }
  }

  /** The full paths of the rows below the root ("dir/", "dir/a.html"). */
  public static List<String> paths() {
    List<String> paths = new ArrayList<String>();
    ListView list = list();
    // Row 0 is the root and is left out.
    for (int i = 1; i < list.count(); i++) paths.add(path((ComboListItem)list.itemAt(i)));
    return paths;
  }

  /** The titles of the rows below the root. */
  public static List<String> titles() {
    List<String> titles = new ArrayList<String>();
    // "dir/a.html" gives "a.html" and "dir/" gives "dir".
    for (String path : paths()) titles.add(path.replaceAll("^(.*/)?([^/]+)/?$", "$2"));
    return titles;
  }

  // rows the applet adds itself (new folder, rename) have a leading "/", listed ones not
  private static String path(ComboListItem item) {
    String path = item.getFullPath();
    // Length above 1 keeps the root "/" as it is.
    return path.length() > 1 && path.startsWith("/") ? path.substring(1) : path;
  }

  /** The names of the rows directly in folder dir ("x/"), folders ending in "/", sorted. */
  public static List<String> listedIn(String dir) {
    List<String> names = new ArrayList<String>();
    // For dir "x/", "x/a.html" and "x/sub/" count, but "x/sub/b.html" does not: its last character
    // is ignored, so only a folder's own trailing "/" may follow.
    for (String p : paths())
      if (p.startsWith(dir) && p.length() > dir.length() && p.substring(dir.length(), p.length() - 1).indexOf('/') < 0)
        names.add(p.substring(dir.length()));
    Collections.sort(names);
    return names;
  }

  /** The names in the server's folder dir, folders ending in "/", sorted. */
  public static List<String> onServer(String dir) {
    List<String> names = new ArrayList<String>();
    // Names starting with ".wp", such as the .wpmeta record, are the server's own and are not
    // listed.
    for (File f : file(dir).listFiles())
      if (!f.getName().startsWith(".wp")) names.add(f.getName() + (f.isDirectory() ? "/" : ""));
    Collections.sort(names);
    return names;
  }

  /** Waits until the applet has handled the events sent so far: the user name dialog asked for after them
    * (made anew each time) shows; it is cancelled. */
  public static void sync() throws Exception {
    // The menu action is handled after every event sent earlier, so the dialog showing proves
    // those were handled.
    choose("User Name");
    dismiss(dialog(UserNameDlg.class), "Cancel");
  }

  /** Chooses Reload Window and waits until the listing is made anew. */
  public static void reload() throws Exception {
    choose("Reload Window");
    sync();
  }

  /** Reloads the listing and waits until it shows what the server has in each (open) folder of dirs. */
  public static void agree(String... dirs) throws Exception {
    reload();
    for (String dir : dirs) waitFor("the listing of " + dir + " as on the server", () -> listedIn(dir).equals(onServer(dir)));
  }

  /** The row of that full path ("dir/a.html", folders "dir/"), or null. */
  public static ComboListItem item(String path) {
    ListView list = list();
    for (int i = 0; i < list.count(); i++)
      if (path((ComboListItem)list.itemAt(i)).equals(path)) return (ComboListItem)list.itemAt(i);
    return null;
  }

  static Component canvas() {
    Frame frame = AWTCompatibility.awtFrameForView(mainView());
    return frame.getComponent(0);
  }

  /** Sends a mouse event to the point x,y of view (the applet handles it on its own thread). */
  public static void mouse(View view, int x, int y, int id, int clicks, int modifiers) {
    // Coordinates are converted to the root view and sent to the frame's first component, which
    // the applet draws into.
    Point p = view.convertToView(null, x, y);
    Component c = canvas();
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
  }

  /** Clicks clicks times at x,y of view. */
  public static void click(View view, int x, int y, int clicks) {
    for (int n = 1; n <= clicks; n++) {
      // The click count rises with each press, so the second press of two is a double click.
      mouse(view, x, y, MouseEvent.MOUSE_PRESSED, n, MouseEvent.BUTTON1_DOWN_MASK);
      mouse(view, x, y, MouseEvent.MOUSE_RELEASED, n, 0);
    }
  }

  /** Clicks (clicks times) on the row of that path once it is listed; waits until a clicked row is selected,
    * a double-clicked folder opened (as many rows in it as the server has) or closed. */
  public static void clickRow(String path, int clicks) throws Exception {
    waitFor(path + " listed", () -> item(path) != null);
    list().scrollItemToVisible(item(path));
    Rect r = list().rectForItem(item(path));
    boolean open = item(path).expanded();
    click(list(), r.x + 60, r.y + r.height / 2, clicks);
    // A closed folder must list no rows and an opened one as many as the server holds, so the wait
    // also covers the listing request.
    if (clicks == 1) waitFor(path + " selected", () -> list().selectedItem() == item(path));
    else if (path.endsWith("/")) waitFor(path + (open ? " closed" : " opened"), () -> item(path) != null && item(path).expanded() != open
        && listedIn(path).size() == (open ? 0 : onServer(path).size()));
  }

  /** Types a key (java.awt.event.KeyEvent code) into the applet's focused view. */
  public static void key(int code, char ch, int modifiers) {
    Component c = canvas();
    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, ch));
  }

  private static MenuItem menuItem(Menu menu, String label) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      MenuItem item = menu.getItem(i);
      if (label.equals(item.getLabel())) return item;
      // Submenus are searched too; the first label match in menu order wins.
      if (item instanceof Menu && menuItem((Menu)item, label) != null) return menuItem((Menu)item, label);
    }
    return null;
  }

  /** Chooses the menu item of that label in the applet's window. */
  public static void choose(String label) {
    MenuBar bar = AWTCompatibility.awtFrameForView(mainView()).getMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      MenuItem item = menuItem(bar.getMenu(i), label);
      if (item != null) {
        // The action goes straight to the item, without opening the menu.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        return;
      }
    }
    throw new AssertionError("no menu item " + label);
  }

  /** Waits until a window of that class is shown in the applet's window and returns it. */
  public static <T extends View> T dialog(Class<T> type) throws Exception {
    waitFor(type.getSimpleName() + " shown", () -> find(mainView().rootView(), type, null) != null);
    return find(mainView().rootView(), type, null);
  }

  /** The button of that title in view (e.g. a dialog, or mainView() for the tool bar). */
  public static Button button(View view, String title) throws Exception {
    waitFor("button " + title, () -> find(view, Button.class, title) != null);
    return find(view, Button.class, title);
  }

  /** Clicks the button of that title in view. */
  public static void press(View view, String title) throws Exception {
    Button b = button(view, title);
    click(b, b.width() / 2, b.height() / 2, 1);
  }

  /** Performs a command that neither menu nor tool bar offers (e.g. "editCalcBadLinks") as they would,
    * on the selected row; runs on the test's thread while the applet waits for events. */
  public static void command(String cmd) {
    mainView().getCmdHandler().performCommand(cmd, null);
  }

  /** Clicks the button of that title in window and waits until the window is hidden. */
  public static void dismiss(InternalWindow window, String title) throws Exception {
    press(window, title);
    waitFor(window + " hidden", () -> !window.isVisible());
  }

  /** Clicks into field and types text at its end. */
  public static void type(View field, String text) {
    // Clicking 2 pixels from the right edge puts the caret at the end of the text.
    click(field, field.width() - 2, field.height() / 2, 1);
    Component c = canvas();
    // KEY_TYPED events must have key code VK_UNDEFINED, or the KeyEvent constructor throws.
    for (char ch : text.toCharArray())
      c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
  }

  /** The texts of all text fields in view (e.g. a dialog's message), one a line. */
  public static String text(View view) {
    StringBuilder sb = new StringBuilder();
    if (view instanceof TextField) sb.append(((TextField)view).stringValue()).append('\n');
    for (int i = 0; i < view.subviews().count(); i++) sb.append(text((View)view.subviews().elementAt(i)));
    return sb.toString();
  }

  /** The n-th (from 0) edit field (DlgEditField) of view. */
  public static DlgEditField field(View view, int n) {
    List<DlgEditField> fields = new ArrayList<DlgEditField>();
    fields(view, fields);
    // n past the last field throws IndexOutOfBoundsException.
    return fields.get(n);
  }

  private static void fields(View view, List<DlgEditField> fields) {
    if (view instanceof DlgEditField) fields.add((DlgEditField)view);
    for (int i = 0; i < view.subviews().count(); i++) fields((View)view.subviews().elementAt(i), fields);
  }
}
