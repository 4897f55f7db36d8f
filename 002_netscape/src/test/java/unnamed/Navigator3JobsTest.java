/*
 * Runs the applet as if in a version-3 browser, where local files are reached through the
 * WebPubPlugin loaded by the host. Before starting, the class writes the user's preference file,
 * an editor mapping and an executable shell script into a temporary root, then sets system
 * properties that point the plug-in and host there. A daemon thread plays the user: it answers
 * every Local File Access dialog with OK and records each prompt. Tests check downloads, uploads
 * and editor launches both on disk and against that record of prompts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import netscape.webpublisher.DownloadDlg;
import netscape.webpublisher.UploadDlg;
import netscape.webpublisher.UploadDoneDlg;
import netscape.webpublisher.WebPubView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** BrowserVersionIs3: the applet reaches local files through Navigator's web-publishing plug-in (libWebPubPlugin). */
public class Navigator3JobsTest extends WebPubHarness {

  /**
   * This is the temporary folder the plug-in uses as its root for preferences, sandbox copies and
   * the editor script.
   */
  static File root;
  // "prompt path" of each local file access the plug-in asked the user about (all answered OK)
  static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
  /**
   * This is the daemon thread running answerOK. It is interrupted in stopAll.
   */
  static Thread user;

  @BeforeClass
  public static void startAll() throws Exception {
    root = java.nio.file.Files.createTempDirectory("wpplugin").toFile();
    // the user's preferences: name, options, window, folder, local dir, sandbox, font, html has an editor
    write(new File(root, "NSWPPREF.TXT"), "tester\r\ntrue,true,true,true,true,true\r\n0,0,640,400,180,100,150,1\r\n/\r\n"
          + "\r\n\r\nArial,12,0\r\nASSOC:html,ed.sh\r\n");
    // editor.txt maps html to the script with a fixed first argument of +1, which the editor test
    // expects to see before the sandbox path.
    write(new File(root, "editor.txt"), "editor.html=" + root + "/ed.sh +1\n");
    // The script writes all its arguments into root/edited, so the test can see that it ran and
    // with what arguments. It is made executable so it can be started directly.
    write(new File(root, "ed.sh"), "#!/bin/sh\necho \"$*\" > " + root + "/edited\n").setExecutable(true);
    System.setProperty("webpub.root", root.getPath());
    System.setProperty("webpub.userAgent", "Mozilla/3.01Gold (X11; I; Linux 2.0.30 i586)");
    System.setProperty("applethost.plugins", "WebPubPlugin");
    // This parameter, like the properties above it, is set before start, so the applet comes up in
    // plug-in mode from the beginning.
    appletParams.put("BrowserVersionIs3", "true");
    user = new Thread(Navigator3JobsTest::answerOK);
    // The thread is a daemon so that its endless loop cannot keep the JVM alive after the tests.
    user.setDaemon(true);
    user.start();
    start(null);
  }

  @AfterClass
  public static void stopAll() throws Exception {
    user.interrupt();
    stop();
  }

  // the user: clicks OK in each "Local File Access" dialog once it waits for the answer
  static void answerOK() {
    try {
      while (true) {
        // The loop polls every 50 ms, so a dialog waits at most about that long before it is
        // answered.
        Thread.sleep(50);
        // Each thread's stack trace is turned into text and searched for the confirm method. The
        // loop goes on only when some thread is blocked in that method in the WAITING state, which
        // means the dialog is waiting for its answer.
        if (!Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.WAITING
            && List.of(e.getValue()).toString().contains("WebPubConfirmDialog.confirm"))) continue;
        for (Frame f : Frame.getFrames())
          if (f.isVisible() && f.getTitle().equals("Local File Access")) {
            // The prompt is recorded as the label followed by the path in the text field, for
            // example "OK to read local file? " plus the full path.
            asked.add(((Label)find(f, x -> x instanceof Label)).getText() + " "
                      + ((TextField)find(f, x -> x instanceof TextField)).getText());
            Component ok = find(f, x -> x instanceof Button && ((Button)x).getLabel().equals("OK"));
            // OK is clicked by dispatching an action event on the AWT event thread. invokeAndWait
            // holds the loop until the click has been handled.
            EventQueue.invokeAndWait(() -> ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK")));
          }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Depth-first search that returns the first component matching p. A container that matches is
   * returned itself and is not searched further; null means nothing matched.
   */
  static Component find(Container c, Predicate<Component> p) {
    for (Component x : c.getComponents()) {
      Component found = p.test(x) ? x : x instanceof Container ? find((Container)x, p) : null;
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void startsWithThePluginFound() throws Exception {
    assertTrue(WebPubView.pluginLoaded());
    // Reading the preference file during start-up must itself have gone through a plug-in prompt.
    assertTrue(asked.toString(), asked.contains("OK to read local file? " + root + "/NSWPPREF.TXT"));
    assertEquals("tester", WebPubView.userName());
    // A sandbox path is built from the root, the server host and the server path.
    assertEquals(root + "/127.0.0.1/a.html", WebPubView.sandboxPath(new URL(base + "a.html")));
  }

  @Test
  public void downloadWritesThroughThePlugin() throws Exception {
    files("dl/", "a.html");
    clickRow("dl/a.html", 1);
    choose("Download from Server");
    DownloadDlg dlg = dialog(DownloadDlg.class);
    String local = root + "/down/a.html";
    // The target lies in a folder that does not exist yet, so the plug-in must ask to create it
    // before asking to write the file.
    field(dlg, 1).setStringValue(local);
    dismiss(dlg, "Download");
    // The wait compares lengths because the file can exist before all of it has been written.
    waitFor("the downloaded file", () -> new File(local).length() == file("dl/a.html").length());
    assertEquals(read(file("dl/a.html")), read(new File(local)));
    assertTrue(asked.toString(), asked.containsAll(List.of("OK to make local directory? " + root + "/down",
                                                           "OK to write local file? " + local)));
  }

  @Test
  public void uploadReadsThroughThePlugin() throws Exception {
    files("ul/", "a.html");
    File local = write(new File(root, "up/b.html"), "<p>from Navigator 3</p>");
    clickRow("ul/", 1);
    choose("Upload to Server");
    UploadDlg dlg = dialog(UploadDlg.class);
    type(field(dlg, 0), local.getPath());
    dismiss(dlg, "Upload");
    dismiss(dialog(UploadDoneDlg.class), "Cancel");
    waitFor("the uploaded file", () -> file("ul/b.html").exists() && read(file("ul/b.html")).equals(read(local)));
    assertTrue(asked.toString(), asked.contains("OK to read local file? " + local));
  }

  @Test
  public void editorOfAFileTypeComesFromEditorTxt() throws Exception {
    files("ed/", "a.html");
    clickRow("ed/a.html", 1);
    choose("Open File in Editor");
    File edited = new File(root, "edited");
    waitFor("the editor started", () -> edited.exists() && edited.length() > 0);
    String sandbox = root + "/127.0.0.1/ed/a.html";
    // The script's arguments are the +1 from editor.txt followed by the sandbox copy's path, and
    // echo adds the newline.
    assertEquals("+1 " + sandbox + "\n", read(edited));
    assertEquals(read(file("ed/a.html")), read(new File(sandbox)));
    assertTrue(asked.toString(), asked.containsAll(List.of("OK to read local file? " + root + "/editor.txt",
                                                           "OK to start local editor program? " + root + "/ed.sh")));
  }
}
