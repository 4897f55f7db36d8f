/*
 * Drives one running web publisher applet through the WebPubHarness helpers and then checks the
 * state each action leaves behind. The helpers pick a menu item or command, wait for its dialog,
 * type or press buttons in it and dismiss it. The applet is started once before all tests and
 * stopped after them, so later tests see what earlier ones left, such as the base, the user name
 * and the folders listed. Page commands are not checked in the applet itself but in the documents
 * AppletHost records as shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import netscape.application.Font;
import netscape.application.Rect;
import netscape.webpublisher.AboutDlg;
import netscape.webpublisher.DirPrefsDlg;
import netscape.webpublisher.EditorPrefsDlg;
import netscape.webpublisher.ErrorDlg;
import netscape.webpublisher.PreferencesDlg;
import netscape.webpublisher.SetBaseDlg;
import netscape.webpublisher.SetEditorPrefDlg;
import netscape.webpublisher.SetFontDlg;
import netscape.webpublisher.UserIDDlg;
import netscape.webpublisher.UserNameDlg;
import netscape.webpublisher.WebPubView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import standin.applethost.AppletHost;

/** Preferences kept across a restart, set base, log-in to a protected folder, page commands, about.
  * In name order: a new base reloads the folders open under the old one, so it goes before the tests opening some. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest extends WebPubHarness {

  @BeforeClass
  public static void startAll() throws Exception {
    // The "/private" value names the same folder that protectedFolderAsksForLogIn expects to ask
    // for a log-in.
    start(null, "webpub.protect", "/private");
  }

  @AfterClass
  public static void stopAll() throws Exception {
    stop();
  }

  @Test
  public void changedPreferencesSurviveARestart() throws Exception {
    choose("Confirm Operations");
    PreferencesDlg confirm = dialog(PreferencesDlg.class);
    press(confirm, "    Delete");
    dismiss(confirm, "OK");
    choose("Directories");
    DirPrefsDlg dirs = dialog(DirPrefsDlg.class);
    type(field(dirs, 0), "/tmp/up");
    dismiss(dirs, "Set");
    choose("Font");
    SetFontDlg font = dialog(SetFontDlg.class);
    // The font is put into the shared chooser directly, and "Set" then applies whatever the
    // chooser holds.
    WebPubView.fontChooser.setFont(new Font("Courier", Font.PLAIN, 14));
    press(font, "Set");
    dismiss(font, "OK");
    choose("Editors");
    EditorPrefsDlg editors = dialog(EditorPrefsDlg.class);
    press(editors, "Add new...");
    SetEditorPrefDlg editor = dialog(SetEditorPrefDlg.class);
    type(field(editor, 0), "txt");
    type(field(editor, 1), "vi %f");
    // Return closes the editor dialog instead of a button, so the test waits for the dialog to
    // hide before it closes the list dialog behind it.
    key(KeyEvent.VK_ENTER, '\n', 0);
    waitFor("the editor set", () -> !editor.isVisible());
    dismiss(editors, "Done");

    WebPubView before = mainView();
    restart();
    assertTrue(mainView() != before);
    assertFalse(mainView().getUserPrefs().confirmDelete());
    assertTrue(mainView().getUserPrefs().confirmLock());
    assertEquals("/tmp/up", mainView().defaultLocalDir);
    assertEquals("Courier 14", WebPubView.settableFont().name() + " " + WebPubView.settableFont().size());
    assertEquals("vi %f", mainView().getUserPrefs().editors().getProperty("txt"));
  }

  // runs the command as a menu would, on its own thread as it shows a dialog modally
  private static void commandShowing(String cmd) {
    // If the command ran on the test thread, that thread would block in the modal dialog and never
    // reach dialog() to drive it.
    new Thread(() -> command(cmd)).start();
  }

  @Test
  public void baseSetToAFolderListsIt() throws Exception {
    write(file("site/inner/deep.html"), "d");
    write(file("site/top.html"), "t");
    commandShowing("editPreferencesBase");
    SetBaseDlg dlg = dialog(SetBaseDlg.class);
    // A relative "site" is resolved against the current base, so the new base is base + "site/"
    // and its top level shows "inner" and "top.html".
    type(field(dlg, 0), "site");
    dismiss(dlg, "Set");
    waitFor("the new base listed", () -> titles().equals(List.of("inner", "top.html")));
    assertEquals(base + "site/", mainView().baseURL().toString());

    commandShowing("editPreferencesBase");
    // The dialog object is shown again rather than rebuilt, so dlg is reused.
    waitFor("the same dialog shown again", () -> dlg.isVisible());
    type(field(dlg, 0), "");
    // One backspace for each of the five characters of "site/" empties the field, and setting an
    // empty base goes back to the old one, where "site" is listed again.
    for (int i = 0; i < "site/".length(); i++) key(KeyEvent.VK_BACK_SPACE, '\b', 0);
    dismiss(dlg, "Set");
    waitFor("the old base listed", () -> titles().contains("site"));
  }

  // a double-click on the row, not waiting for the folder to open
  private static void doubleClick(String path) throws Exception {
    // rectForItem needs the row to exist, so the test waits until the listing holds the path.
    waitFor(path + " listed", () -> item(path) != null);
    Rect r = list().rectForItem(item(path));
    // This clicks 60 pixels into the row at its vertical middle with a click count of 2.
    click(list(), r.x + 60, r.y + r.height / 2, 2);
  }

  @Test
  public void protectedFolderAsksForLogIn() throws Exception {
    write(file("private/secret.html"), "s");
    // With the stored auth string cleared, opening private/ has to ask for credentials.
    WebPubView.setAuthString(null);
    choose("User Name");
    UserNameDlg name = dialog(UserNameDlg.class);
    type(field(name, 0), "");
    // Six backspaces remove the preset name "tester" before "ann" is typed.
    for (int i = 0; i < "tester".length(); i++) key(KeyEvent.VK_BACK_SPACE, '\b', 0);
    type(field(name, 0), "ann");
    dismiss(name, "OK");
    assertEquals("ann", WebPubView.userName());

    doubleClick("private/");
    // The wrong password "pw" brings up an error, and the folder's file stays unlisted.
    UserIDDlg wrong = dialog(UserIDDlg.class);
    type(field(wrong, 0), "pw");
    dismiss(wrong, "OK");
    dismiss(dialog(ErrorDlg.class), "OK");
    assertNull(item("private/secret.html"));

    doubleClick("private/");
    UserIDDlg right = dialog(UserIDDlg.class);
    type(field(right, 0), "pwx2");
    // "pwx2" with the caret moved left one place and one backspace leaves "pw2", which exercises
    // editing at the insertion point.
    key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
    key(KeyEvent.VK_BACK_SPACE, '\b', 0);   // the x, before the insertion point
    dismiss(right, "OK");
    waitFor("the protected folder listed", () -> item("private/secret.html") != null);
  }

  @Test
  public void pageCommandsShowTheirURLs() throws Exception {
    files("pages/", "a.html");
    clickRow("pages/a.html", 1);
    // Cleared so documents shown by earlier tests are not counted.
    AppletHost.shownDocuments.clear();
    String[] menu = {"Open File in Browser", "Properties", "Access Control", "Search...", "Web Publishing Help"};
    for (String label : menu) {
      int shown = AppletHost.shownDocuments.size();
      choose(label);
      // Each of these menu items shows two documents, a focus script and then the target URL, so
      // the count grows by 2.
      waitFor(label, () -> AppletHost.shownDocuments.size() == shown + 2);
    }
    // These run on the test thread with no wait, so the check below relies on each one having
    // shown its documents by the time command returns.
    for (String cmd : new String[] {"editCalcBadLinks", "editFindBadLinks", "servicesAddAgent", "servicesSetAgent"})
      command(cmd);
    // The order follows the runs above: the five menu items first, then the four commands.
    List<String> expected = List.of("pages/a.html", "pages/a.html?properties", "oneacl/pages/a.html", "search",
        "help/contents.htm", "pages/a.html?wp-link-info",
        "search?NS-search-page=results&NS-collection=web_htm&NS-query=%28URI%3cSTARTS%3epages/%29+%3CAND%3E+"
        + "%28Link-Status%3cCONTAINS%3eCM_LM_INVALID%29&NS-tocrec-pat=/text/FindLinks-tocrec.pat"
        + "&NS-tocstart-pat=/text/FindLinks-tocstart.pat&NS-tocend-pat=/text/FindLinks-tocend.pat"
        + "&NS-search-type=NS-boolean-query",
        "agents?nsAgentClient=WEBPUB&nsDocURL=/pages/a.html&nsDocIsDir=0", "agents");
    List<String> want = new ArrayList<String>();
    // Each URL is expected as a pair, the focus script and then the base-relative target, both
    // carrying the "user " prefix.
    for (String url : expected) {
      want.add("user javascript:self.focus();var test;");
      want.add("user " + base + url);
    }
    assertEquals(want, AppletHost.shownDocuments);
  }

  @Test
  public void aboutShows() throws Exception {
    choose("About");
    AboutDlg about = dialog(AboutDlg.class);
    // The dialog text is passed as the failure message, so a mismatch shows what was actually
    // displayed.
    assertTrue(text(about), text(about).contains("Web Publisher Applet\nVersion: 4.1\nCopyright"));
    dismiss(about, "OK");
  }
}
