/*
 * Drives the applet's file operations end to end through the harness. Each test makes server files
 * under its own folder, selects rows by clicking, runs menu commands, answers the dialogs, and
 * waits until the list reflects the change. It then checks the files on the server, the metadata
 * properties keyed by path and property name, and calls agree on the folders it touched. The
 * confirmation preferences live in the one applet that is shared by the whole class, so every test
 * that relies on a confirmation dialog appearing or not sets them first with confirm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import netscape.application.Rect;
import netscape.webpublisher.CopyDlg;
import netscape.webpublisher.DeleteDlg;
import netscape.webpublisher.ErrorDlg;
import netscape.webpublisher.LockDlg;
import netscape.webpublisher.MkdirDlg;
import netscape.webpublisher.MoveDlg;
import netscape.webpublisher.PreferencesDlg;
import netscape.webpublisher.RenameDlg;
import netscape.webpublisher.UnlockDlg;
import netscape.webpublisher.YesNoDlg;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.applethost.AppletHost;

/** Lock, unlock, delete, copy, move, rename, new folder, version control and link checks through the applet. */
public class FileOpsJobsTest extends WebPubHarness {

  @BeforeClass
  public static void startAll() throws Exception {
    start(null);
  }

  @AfterClass
  public static void stopAll() throws Exception {
    stop();
  }

  // sets the "Operations to Confirm" preferences in their dialog
  static void confirm(boolean delete, boolean drag, boolean lock) throws Exception {
    choose("Confirm Operations");
    PreferencesDlg dlg = dialog(PreferencesDlg.class);
    // The titles include their leading spaces because they must match the labels of the preference
    // buttons as written.
    String[] titles = {"    Delete", "    Drag-and-drop", "    Lock/Unlock"};
    boolean[] states = {delete, drag, lock};
    for (int i = 0; i < 3; i++)
      if (button(dlg, titles[i]).state() != states[i]) press(dlg, titles[i]);
    dismiss(dlg, "OK");
  }

  // drags the row from onto the folder row to, holding Ctrl if ctrl
  static void drag(String from, String to, boolean ctrl) throws Exception {
    Rect a = list().rectForItem(item(from)), b = list().rectForItem(item(to));
    int mods = ctrl ? InputEvent.CTRL_DOWN_MASK : 0;
    // The press lands 60 pixels into the source row at its vertical middle. Four drag events then
    // move a quarter of the vertical gap each: for rows at y 20 and y 100, the pointer goes to the
    // middle plus 20, 40, 60 and 80. The Ctrl mask is kept on every event, so the drop is read as
    // a copy.
    mouse(list(), a.x + 60, a.y + a.height / 2, MouseEvent.MOUSE_PRESSED, 1, InputEvent.BUTTON1_DOWN_MASK | mods);
    for (int i = 1; i <= 4; i++)
      mouse(list(), a.x + 60, a.y + a.height / 2 + (b.y - a.y) * i / 4, MouseEvent.MOUSE_DRAGGED, 0,
            InputEvent.BUTTON1_DOWN_MASK | mods);
    // The release carries no button mask because the button is already up, but it keeps Ctrl so
    // that the drop still counts as a copy.
    mouse(list(), b.x + 60, b.y + b.height / 2, MouseEvent.MOUSE_RELEASED, 1, mods);
  }

  @Test
  public void deleteAskingFirstOrNot() throws Exception {
    files("del/", "a.html", "b.html", "c.html", "sub/d.html");
    // With every confirmation on, Delete must show DeleteDlg, and Cancel must leave the file on
    // the server.
    confirm(true, true, true);
    clickRow("del/a.html", 1);
    choose("Delete");
    dismiss(dialog(DeleteDlg.class), "Cancel");
    assertTrue(file("del/a.html").exists());
    choose("Delete");
    dismiss(dialog(DeleteDlg.class), "Delete");
    waitFor("a.html deleted", () -> item("del/a.html") == null);
    assertFalse(file("del/a.html").exists());

    clickRow("del/b.html", 1);
    // The Delete key is expected to open the same confirmation dialog as the menu command.
    key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
    dismiss(dialog(DeleteDlg.class), "Delete");
    waitFor("b.html deleted", () -> item("del/b.html") == null);
    clickRow("del/sub/", 1);
    choose("Delete");
    dismiss(dialog(DeleteDlg.class), "Delete");
    waitFor("sub deleted", () -> item("del/sub/") == null);

    // With delete confirmation off, no dialog appears, so the test only waits for the row to go.
    confirm(false, true, true);
    clickRow("del/c.html", 1);
    choose("Delete");
    waitFor("c.html deleted without asking", () -> item("del/c.html") == null);
    // a.html, b.html, sub and c.html have all been removed, leaving the folder empty.
    assertEquals(0, file("del").list().length);
    agree("del/");
  }

  @Test
  public void lockAndUnlock() throws Exception {
    files("lck/", "a.html", "b.html");
    confirm(true, true, true);
    clickRow("lck/a.html", 1);
    choose("Lock");
    dismiss(dialog(LockDlg.class), "Lock");
    waitFor("a.html locked", () -> item("lck/a.html").locked());
    // Lock confirmation is turned off here, so the second lock happens without LockDlg.
    confirm(true, true, false);
    clickRow("lck/b.html", 1);
    choose("Lock");
    waitFor("b.html locked without asking", () -> item("lck/b.html").locked());
    // A lock is stored as the property "/path|lock", holding the name of the user who holds the
    // lock.
    assertEquals("tester", meta().getProperty("/lck/a.html|lock"));
    assertEquals("tester", meta().getProperty("/lck/b.html|lock"));
    agree("lck/");
    assertTrue(item("lck/a.html").locked() && item("lck/b.html").locked() && "tester".equals(item("lck/a.html").getOwnerName()));

    // Lock confirmation is still off at this point, so unlocking b.html shows no dialog. It is
    // switched back on before a.html, which does expect UnlockDlg.
    clickRow("lck/b.html", 1);
    choose("Unlock");
    waitFor("b.html unlocked", () -> !item("lck/b.html").locked());
    confirm(true, true, true);
    clickRow("lck/a.html", 1);
    choose("Unlock");
    dismiss(dialog(UnlockDlg.class), "Unlock");
    waitFor("a.html unlocked", () -> !item("lck/a.html").locked());
    // The whole properties text is searched, so the check fails if either lock key is still stored
    // in any form.
    assertFalse(meta().toString().contains("lck/a.html|lock") || meta().toString().contains("lck/b.html|lock"));
    agree("lck/");
    assertFalse(item("lck/a.html").locked() || item("lck/b.html").locked());
  }

  @Test
  public void copyByDialogAndCtrlDrag() throws Exception {
    files("cpy/", "a.html", "b.html", "sub/c.html", "to/x.html");
    // The double-click opens the target folder, so its contents are listed and item can later find
    // the copy inside it.
    clickRow("cpy/to/", 2);
    clickRow("cpy/a.html", 1);
    choose("Copy to...");
    CopyDlg dlg = dialog(CopyDlg.class);
    // For a file, the destination in field 1 is the full new path including the file name. For the
    // folder below, it is given without a trailing slash.
    field(dlg, 1).setStringValue("cpy/to/a.html");
    dismiss(dlg, "Copy");
    waitFor("the copy listed", () -> item("cpy/to/a.html") != null);
    clickRow("cpy/sub/", 1);
    choose("Copy to...");
    dlg = dialog(CopyDlg.class);
    field(dlg, 1).setStringValue("cpy/to/sub");
    dismiss(dlg, "Copy");
    waitFor("the folder copy listed", () -> item("cpy/to/sub/") != null);

    // Drag confirmation is turned off, so a Ctrl-drag copies without a dialog.
    confirm(true, false, true);
    drag("cpy/b.html", "cpy/to/", true);
    waitFor("the dragged copy listed", () -> item("cpy/to/b.html") != null);
    for (String f : new String[] {"a.html", "b.html", "sub/c.html"})
      assertEquals(read(file("cpy/" + f)), read(file("cpy/to/" + f)));
    agree("cpy/", "cpy/to/");
  }

  @Test
  public void moveByDialogAndDrag() throws Exception {
    files("mv/", "a.html", "b.html", "sub/c.html", "to/x.html");
    clickRow("mv/to/", 2);
    clickRow("mv/a.html", 1);
    choose("Move to...");
    MoveDlg dlg = dialog(MoveDlg.class);
    // When moving, field 1 names only the destination folder, and the item keeps its own name
    // inside it.
    field(dlg, 1).setStringValue("mv/to/");
    dismiss(dlg, "Move");
    waitFor("a.html moved", () -> item("mv/a.html") == null && item("mv/to/a.html") != null);
    clickRow("mv/sub/", 1);
    choose("Move to...");
    dlg = dialog(MoveDlg.class);
    field(dlg, 1).setStringValue("mv/to/");
    dismiss(dlg, "Move");
    waitFor("sub moved", () -> item("mv/sub/") == null && item("mv/to/sub/") != null);

    // Drag confirmation is on, so a drag without Ctrl is expected to open MoveDlg before anything
    // moves.
    confirm(true, true, true);
    drag("mv/b.html", "mv/to/", false);
    dismiss(dialog(MoveDlg.class), "Move");
    waitFor("b.html moved", () -> item("mv/b.html") == null && item("mv/to/b.html") != null);
    // The files helper writes each file as its relative path wrapped in a p tag, so this shows
    // that the moved folder kept its content.
    assertEquals("<p>sub/c.html</p>", read(file("mv/to/sub/c.html")));
    // Only the to folder is left in mv after a.html, sub and b.html have moved into it.
    assertEquals(1, file("mv").list().length);
    agree("mv/", "mv/to/");
  }

  @Test
  public void renameFileAndFolder() throws Exception {
    files("ren/", "a.html", "b.html", "sub/c.html");
    clickRow("ren/a.html", 1);
    choose("Rename...");
    RenameDlg dlg = dialog(RenameDlg.class);
    // The rename dialog is filled in with the current name of the selected item.
    assertEquals("a.html", field(dlg, 1).stringValue());
    field(dlg, 1).setStringValue("a2.html");
    dismiss(dlg, "Rename");
    waitFor("a.html renamed", () -> item("ren/a.html") == null && item("ren/a2.html") != null);
    // There is no new click, because the renamed row a2.html is still the selection.
    choose("Rename...");
    dlg = dialog(RenameDlg.class);
    field(dlg, 1).setStringValue("b.html");
    dismiss(dlg, "Rename");
    dismiss(dialog(ErrorDlg.class), "OK");          // the server refuses a rename onto an existing name
    // After the refused rename, the listing must still match the server exactly.
    assertEquals(onServer("ren/"), listedIn("ren/"));
    // The file contents show that neither file was overwritten by the refused rename.
    assertEquals("<p>a.html</p>", new String(Files.readAllBytes(file("ren/a2.html").toPath())));
    assertEquals("<p>b.html</p>", new String(Files.readAllBytes(file("ren/b.html").toPath())));
    clickRow("ren/sub/", 1);
    choose("Rename...");
    dlg = dialog(RenameDlg.class);
    field(dlg, 1).setStringValue("sub2");
    dismiss(dlg, "Rename");
    waitFor("sub renamed", () -> item("ren/sub/") == null && item("ren/sub2/") != null);
    assertTrue(file("ren/a2.html").exists() && file("ren/sub2/c.html").exists());
    agree("ren/");
  }

  @Test
  public void newFolders() throws Exception {
    files("mk/", "a.html");
    clickRow("mk/", 1);
    choose("New Folder");
    MkdirDlg dlg = dialog(MkdirDlg.class);
    // Field 0 is filled in with the selected folder as the parent of the new folder.
    assertEquals("mk/", field(dlg, 0).stringValue());
    field(dlg, 1).setStringValue("one");
    dismiss(dlg, "Create");
    waitFor("one listed", () -> item("mk/one/") != null);
    // With a file selected, the new folder still goes into that file's folder, so the name one
    // collides with the folder made above.
    clickRow("mk/a.html", 1);
    choose("New Folder");
    dlg = dialog(MkdirDlg.class);
    field(dlg, 1).setStringValue("one");
    dismiss(dlg, "Create");
    dismiss(dialog(ErrorDlg.class), "OK");          // the folder exists already
    // The selection is unchanged, so two is created in mk as well.
    choose("New Folder");
    dlg = dialog(MkdirDlg.class);
    field(dlg, 1).setStringValue("two");
    dismiss(dlg, "Create");
    waitFor("two listed", () -> item("mk/two/") != null);
    assertTrue(file("mk/one").isDirectory() && file("mk/two").isDirectory());
    agree("mk/");
  }

  @Test
  public void versionControlOnAndOff() throws Exception {
    files("vc/", "a.html", "b.html");
    for (String f : new String[] {"vc/a.html", "vc/b.html"}) {
      clickRow(f, 1);
      // The Version Control button toggles the selected file, and turning it on needs no
      // confirmation.
      press(mainView(), "Version Control");
      waitFor(f + " versioned", () -> item(f).hasVersions());
    }
    // Turning version control on records a revision count of 1 for the file.
    assertEquals("1", meta().getProperty("/vc/a.html|revs"));
    agree("vc/");
    assertTrue(item("vc/a.html").hasVersions() && item("vc/b.html").hasVersions());

    clickRow("vc/a.html", 1);
    press(mainView(), "Version Control");
    // Turning version control off asks first, and No must leave the file versioned.
    dismiss(dialog(YesNoDlg.class), "No");
    assertTrue(item("vc/a.html").hasVersions());
    press(mainView(), "Version Control");
    dismiss(dialog(YesNoDlg.class), "Yes");
    waitFor("a.html plain", () -> !item("vc/a.html").hasVersions());
    // Turning version control off removes the stored revision count.
    assertNull(meta().getProperty("/vc/a.html|revs"));
    agree("vc/");
    assertTrue(!item("vc/a.html").hasVersions() && item("vc/b.html").hasVersions());
  }

  @Test
  public void checkLinks() throws Exception {
    // b.html links to one page that exists and one that does not, and it is written before files
    // lists the folder.
    write(file("lnk/b.html"), "<a href=\"a.html\">a</a> <a href=\"gone.html\">gone</a>");
    files("lnk/", "a.html");
    clickRow("lnk/", 1);
    // The command runs by its internal name. For a folder, it posts a link check to the folder URL
    // and then shows the folder's link-info page in the user window.
    command("editCalcBadLinks");
    assertTrue(requests.toString(), requests.contains("POST /lnk/?wp-verify-link"));
    assertTrue(AppletHost.shownDocuments.toString(), AppletHost.shownDocuments.contains("user " + base + "lnk/?wp-link-info"));
    // Selecting a file instead sends both the check and the info page to that file's URL.
    clickRow("lnk/b.html", 1);
    command("editCalcBadLinks");
    assertTrue(requests.toString(), requests.contains("POST /lnk/b.html?wp-verify-link"));
    assertTrue(AppletHost.shownDocuments.toString(), AppletHost.shownDocuments.contains("user " + base + "lnk/b.html?wp-link-info"));
  }
}
