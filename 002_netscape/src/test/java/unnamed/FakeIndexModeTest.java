/*
 * Starts the applet in fake index mode against a local address that nothing answers on. It then
 * waits until the list holds more than one row, checks that the made-up Dir0 and File0.html rows
 * appear, and stops the host in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import standin.applethost.AppletHost;

/** With FakeIndexMode the applet lists a made-up folder without asking any server. */
public class FakeIndexModeTest {

  @Test
  public void listsWithoutServer() throws Exception {
    AppletHost host = WebPubHarness.startApplet("http://127.0.0.1:9/", true, null);
    try {
      WebPubHarness.waitFor("the fake listing", () -> WebPubHarness.list() != null && WebPubHarness.list().count() > 1);
      assertTrue(WebPubHarness.titles().toString(),
                 WebPubHarness.titles().contains("Dir0") && WebPubHarness.titles().contains("File0.html"));
    } finally {
      host.stop();
    }
  }

}
