/*
 * Shows an About box of three localized lines, with the version appended to the second line and
 * only an OK button.
 */
package netscape.webpublisher;

import netscape.i18n.application.i18nApplication;

public class AboutDlg extends ThreeTextDlg {

  static final String versionString = "4.1";

  AboutDlg(WebPubView mainWindow) {
    super();
    String line1 = i18nApplication.getUIString("aboutDlgLine1");
    // In a browser other than Communicator, the first line explains what is missing: a missing
    // plugin takes priority over a missing editor, and otherwise the default line stays.
    if ( ! WebPubView.browserIsCommunicator() ) {
      if ( ! WebPubView.pluginLoaded() ) line1 = i18nApplication.getUIString("aboutDlgNoPluginLine1");
      else if ( ! WebPubView.navigatorHasEditor() ) line1 = i18nApplication.getUIString("aboutDlgNoEditorLine1");
    }
    super.init(mainWindow, line1, i18nApplication.getUIString("aboutDlgVersionLine") + versionString,
               i18nApplication.getUIString("aboutDlgLine3"));
    setHasCancel(false);
    setTitle(i18nApplication.getUIString("aboutDlgTitle"));
    setFocusField(hiddenEditField);
  }

  /**
   * OK performs no action of its own here.
   */
  protected void onOK(Object sender) {
  }

}
