/*
 * Exercises the applet's file transfers against the server: download with and without locking,
 * download of a folder tree, upload of files and folders, an upload refused by another user's
 * lock, and editing followed by publish or cancel. Startup passes a preferences text that names a
 * local folder for downloads and uploads, a sandbox for working copies, and an editor for html
 * files. That editor is a shell script that appends the path it receives to marker and a "changed"
 * line to the file, so the tests can see each editor run. Server results are read through file()
 * and through meta() properties keyed "path|lock", "path|edit" and "path|rev.N". One test checks
 * HTTPResponse directly without the applet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.file.Files;

import netscape.net.HTTPResponse;
import netscape.net.WPAuthentication;
import netscape.net.WebPubComponent;
import netscape.webpublisher.CheckinDlg;
import netscape.webpublisher.DownloadDirDlg;
import netscape.webpublisher.DownloadDlg;
import netscape.webpublisher.ErrorDlg;
import netscape.webpublisher.InfoDlg;
import netscape.webpublisher.LockDlg;
import netscape.webpublisher.PublishAllDlg;
import netscape.webpublisher.StopEditingDlg;
import netscape.webpublisher.UploadDlg;
import netscape.webpublisher.UploadDoneDlg;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.applethost.AppletHost;

/** Download, upload, edit (check out + editor), publish and cancel editing through the applet. */
public class TransferJobsTest extends WebPubHarness {

  /**
   * These are shared by all tests: local receives downloads and supplies uploads, sandbox holds
   * the working copies being edited, and marker collects one line per editor run.
   */
  static File local, sandbox, marker;

  @BeforeClass
  public static void startAll() throws Exception {
    File tmp = Files.createTempDirectory("wplocal").toFile();
    local = new File(tmp, "local");
    sandbox = new File(tmp, "sandbox");
    marker = new File(tmp, "edited.txt");
    // the editor of .html files: notes the file it got and changes it
    File editor = write(new File(tmp, "editor.sh"), "echo \"$1\" >> " + marker + "; echo changed >> \"$1\"\n");
    // The preference lines are separated by CRLF; here they carry the local and sandbox paths, and
    // the ASSOC line runs the script on html files with %f standing for the file.
    start("true,true,true,true,true,true\r\n0,0,700,700,180,100,150,1\r\n/\r\n" + local + "\r\n" + sandbox
          + "\r\nHelvetica,12,0\r\nASSOC:html,sh " + editor + " %f\r\n");
  }

  @AfterClass
  public static void stopAll() throws Exception {
    stop();
  }

  // the working copy of a server path
  static File working(String path) {
    return new File(sandbox, "127.0.0.1/" + path);
  }

  @Test
  public void downloadFilesWithAndWithoutLock() throws Exception {
    files("dl/", "a.html", "b.html");
    clickRow("dl/a.html", 1);
    choose("Download from Server");
    DownloadDlg dlg = dialog(DownloadDlg.class);
    // The dialog fills in the target as the local folder plus the selected file's name.
    assertEquals(local + File.separator + "a.html", field(dlg, 1).stringValue());
    dismiss(dlg, "Download");
    // The download runs in the background, so the test waits until the lengths match before
    // comparing the content.
    waitFor("a.html downloaded", () -> new File(local, "a.html").length() == file("dl/a.html").length());
    assertEquals(read(file("dl/a.html")), read(new File(local, "a.html")));

    clickRow("dl/b.html", 1);
    choose("Download from Server");
    dlg = dialog(DownloadDlg.class);
    // With this box checked the download also locks the file, and meta then records the lock under
    // the user "tester".
    press(dlg, "Lock Server Files");
    dismiss(dlg, "Download");
    waitFor("b.html locked", () -> item("dl/b.html").locked());
    assertEquals(read(file("dl/b.html")), read(new File(local, "b.html")));
    assertEquals("tester", meta().getProperty("/dl/b.html|lock"));
    assertFalse(meta().containsKey("/dl/a.html|lock"));
    clickRow("dl/a.html", 1);              // the lock dialog the download made serves the Lock command
    choose("Lock");
    dismiss(dialog(LockDlg.class), "Lock");
    waitFor("a.html locked", () -> item("dl/a.html").locked());
    agree("dl/");
    assertTrue(item("dl/a.html").locked() && item("dl/b.html").locked());
  }

  @Test
  public void downloadKeepsTheBytesOfABinaryFile() throws Exception {
    StringBuilder bytes = new StringBuilder();
    // Characters 0 to 255, including 10 and 13, so any byte changed on the way, such as a line
    // end, makes the comparison fail.
    for (char c = 0; c < 256; c++) bytes.append(c);
    files("bin/", "c.gif");
    write(file("bin/c.gif"), bytes.toString());
    clickRow("bin/c.gif", 1);
    choose("Download from Server");
    dismiss(dialog(DownloadDlg.class), "Download");
    waitFor("c.gif downloaded", () -> new File(local, "c.gif").length() >= 256);
    assertEquals(bytes.toString(), read(new File(local, "c.gif")));
  }

  @Test
  public void downloadCutOffByAFailedReadIsNoSuccess() throws Exception {
    // The header promises 100 body bytes, but only "abc" arrives before the next read throws.
    InputStream cut = new SequenceInputStream(new ByteArrayInputStream(
        "HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nabc".getBytes("ISO-8859-1")), new InputStream() {
          public int read() throws IOException { throw new IOException("connection reset"); }
        });
    // The cut-off body is reported as status 600 rather than the 200 in the status line.
    assertEquals(600, new HTTPResponse(cut, new ByteArrayOutputStream(), false).processResponse().getStatusCode());
  }

  @Test
  public void downloadFolderWithSubfolders() throws Exception {
    files("dd/", "x.html", "sub/y.html", "sub/deeper/z.html");
    clickRow("dd/", 1);
    choose("Download from Server");
    DownloadDirDlg dlg = dialog(DownloadDirDlg.class);
    assertEquals(local + File.separator + "dd", field(dlg, 1).stringValue());
    press(dlg, "Lock Server Files");
    dismiss(dlg, "Download");
    InfoDlg info = dialog(InfoDlg.class);
    // The count is three folders (dd, sub and sub/deeper) and three files, matched with the
    // dialog's own spacing.
    assertTrue(text(info), text(info).contains("Folders:  3") && text(info).contains("Files:        3"));
    dismiss(info, "OK");
    for (String f : new String[] {"x.html", "sub/y.html", "sub/deeper/z.html"}) {
      assertEquals(read(file("dd/" + f)), read(new File(local, "dd/" + f)));
      assertEquals("tester", meta().getProperty("/dd/" + f + "|lock"));
    }
  }

  @Test
  public void uploadFilesAndFolders() throws Exception {
    files("up/", "old.html");
    write(new File(local, "new.html"), "<p>new</p>");
    write(new File(local, "tree/f.html"), "<p>f</p>");
    write(new File(local, "tree/sub/g.html"), "<p>g</p>");
    clickRow("up/", 1);
    choose("Upload to Server");
    UploadDlg dlg = dialog(UploadDlg.class);
    // The target folder is filled in from the selected row "up/".
    assertEquals("up/", field(dlg, 1).stringValue());
    field(dlg, 0).setStringValue(new File(local, "new.html").getPath());
    dismiss(dlg, "Upload");
    dismiss(dialog(UploadDoneDlg.class), "OK");                 // shows the new file's properties
    waitFor("new.html listed", () -> item("up/new.html") != null);
    assertTrue(AppletHost.shownDocuments.contains("user " + base + "up/new.html?properties"));
    assertEquals("<p>new</p>", read(file("up/new.html")));

    clickRow("up/", 1);
    choose("Upload to Server");
    dlg = dialog(UploadDlg.class);
    field(dlg, 0).setStringValue(new File(local, "tree").getPath());
    // Subfolders make tree/sub/g.html go up too, and the lock box locks every uploaded file for
    // "tester".
    press(dlg, "Include subfolders");
    press(dlg, "Lock files after upload");
    dismiss(dlg, "Upload");
    UploadDoneDlg done = dialog(UploadDoneDlg.class);
    // Checking this skips the properties step for the rest of the files; Cancel then closes the
    // dialog, and a summary follows.
    press(done, "Skip this step for remaining files.");
    dismiss(done, "Cancel");
    dismiss(dialog(InfoDlg.class), "OK");
    waitFor("the uploaded folder listed", () -> item("up/tree/") != null);
    assertEquals("<p>f</p>", read(file("up/tree/f.html")));
    assertEquals("<p>g</p>", read(file("up/tree/sub/g.html")));
    assertEquals("tester", meta().getProperty("/up/tree/sub/g.html|lock"));
    agree("up/", "up/tree/");
  }

  @Test
  public void uploadOntoFileLockedByOtherRefused() throws Exception {
    files("ul/", "c.html");
    // Another user locks the file directly through the component before the upload, so the upload
    // fails and the server keeps the content files() gave it.
    new WebPubComponent(new URL(base + "ul/c.html"), new WPAuthentication("ann", "pw2")).lock();
    write(new File(local, "c.html"), "<p>mine</p>");
    clickRow("ul/c.html", 1);
    choose("Upload to Server");
    UploadDlg dlg = dialog(UploadDlg.class);
    field(dlg, 0).setStringValue(new File(local, "c.html").getPath());
    dismiss(dlg, "Upload");
    ErrorDlg error = dialog(ErrorDlg.class);
    assertTrue(text(error), text(error).contains("Cannot upload file:") && text(error).contains("That file is locked by:ann"));
    dismiss(error, "OK");
    assertEquals("<p>c.html</p>", read(file("ul/c.html")));
  }

  @Test
  public void editPublishAndCancelEditing() throws Exception {
    files("ed/", "a.html", "b.html", "c.html", "d.html");
    clickRow("ed/a.html", 1);
    // The file is put under version control first, so publishing it later records a revision.
    press(mainView(), "Version Control");
    waitFor("a.html versioned", () -> item("ed/a.html").hasVersions());
    for (String f : new String[] {"ed/a.html", "ed/b.html", "ed/c.html", "ed/d.html"}) {
      clickRow(f, 1);
      choose("Open File in Editor");
      // The working copy exists and ends with "changed" only after the editor script has run on
      // it.
      waitFor(f + " edited", () -> working(f).exists() && read(working(f)).endsWith("changed\n"));
      assertTrue(item(f).checkedOut());
    }
    // Four editor runs each add one line to marker: a, b, c and d.
    assertEquals(4, read(marker).split("\n").length);
    assertTrue(meta().getProperty("/ed/a.html|edit").equals("tester"));

    clickRow("ed/a.html", 1);
    choose("Publish Edited File");
    CheckinDlg checkin = dialog(CheckinDlg.class);
    // Field 1 holds the check-in comment, which the published revision rev.2 ends with.
    field(checkin, 1).setStringValue("first change");
    dismiss(checkin, "Publish");
    waitFor("a.html published", () -> !item("ed/a.html").checkedOut());
    assertEquals(read(working("ed/a.html")), read(file("ed/a.html")));
    assertTrue(meta().getProperty("/ed/a.html|rev.2").endsWith("first change"));

    for (String f : new String[] {"ed/c.html", "ed/d.html"}) {
      clickRow(f, 1);
      choose("Cancel Editing File");
      dismiss(dialog(StopEditingDlg.class), "Yes");
      waitFor(f + " no longer edited", () -> !item(f).checkedOut());
      // files() writes "<p>name</p>"; for "ed/c.html", substring(3) gives "c.html", so cancelling
      // must leave the server content untouched.
      assertEquals("<p>" + f.substring(3) + "</p>", read(file(f)));
    }

    choose("Publish All Edited Files");
    PublishAllDlg all = dialog(PublishAllDlg.class);
    // a.html was published and c and d were cancelled, so only b.html is still edited.
    assertTrue(text(all), text(all).contains("Number of edited files:1"));
    dismiss(all, "Publish");
    // Publishing runs in the background, so the test waits for the server file to show the
    // editor's change.
    waitFor("b.html published", () -> read(file("ed/b.html")).endsWith("changed\n"));
    assertEquals(read(working("ed/b.html")), read(file("ed/b.html")));
    waitFor("nothing edited", () -> !meta().toString().contains("|edit") && !item("ed/b.html").checkedOut());
  }
}
