package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import standin.applethost.AppletHost;

/** With FakeIndexMode the applet lists a made-up folder without asking any server. */
public class FakeIndexModeTest {

  @Test
  public void listsWithoutServer() throws Exception {
    AppletHost host = WebPublisherJobTest.startApplet("http://127.0.0.1:9/", true);
    try {
      WebPublisherJobTest.waitFor("the fake listing", () -> WebPubFrame.webPubWindow != null
          && WebPubFrame.webPubWindow.mainView() != null && WebPublisherJobTest.list() != null
          && WebPublisherJobTest.list().count() > 1);
      assertTrue(WebPublisherJobTest.titles().toString(),
                 WebPublisherJobTest.titles().contains("Dir0") && WebPublisherJobTest.titles().contains("File0.html"));
    } finally {
      host.stop();
    }
  }

}
