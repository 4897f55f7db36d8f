/*
 * Lays out the common part of the dialogs that act on one versioned file. The constructor builds
 * three rows: a title line, the file's URL field set up with the base URL, and a version row.
 * setFileURLField puts a file's URL into the field. The version is shown as plain text and is
 * always "head".
 */
package netscape.webpublisher;

import java.net.URL;

import netscape.application.View;
import netscape.i18n.application.i18nApplication;

//******************** COMMON PART OF THE DIALOGS ON ONE (VERSIONED) FILE: EDIT AND PUBLISH
public abstract class VersionCtlDlg extends DialogWindow {

  final int vcContentWidth = 350;

  DlgTextField titleField;

  DlgEditURLField fileURLField;

  // version the operation works on (always the newest, "head")
  View versionLabel;

  View versionPopup;

  VersionCtlDlg(WebPubView mainWindow, String dlgTitle, String fieldTitle, URL baseURL) {
    super.init(mainWindow);
    setBaseURL(baseURL);
    setTitle(dlgTitle);
    // There are three field rows plus margins: title, URL, version.
    prepareForContentSize(vcContentWidth, editFieldHeight*3 + 13 + 13 + 10);
    setResizable(false);

    titleField = new DlgTextField(13, 13, vcContentWidth-26);
    titleField.setStringValue(fieldTitle);
    contentView().addSubview(titleField);

    fileURLField = new DlgEditURLField(13, 13+editFieldHeight+5, vcContentWidth-26);
    fileURLField.setBaseString(baseURL.toString());
    contentView().addSubview(fileURLField);

    // The label reuses the about dialog's version string, and its width follows that localized
    // text plus 5 pixels.
    String versionString = i18nApplication.getUIString("aboutDlgVersionLine");
    int labelWidth = plainFont().fontMetrics().stringWidth(versionString) + 5;
    DlgTextField label = new DlgTextField(13, fileURLField.bounds.y+editFieldHeight+5, labelWidth);
    label.setStringValue(versionString);
    versionLabel = label;
    contentView().addSubview(versionLabel);

    // The version row is a read-only text field, so the user cannot pick another version.
    DlgTextField popup = new DlgTextField(13+labelWidth, label.bounds.y, vcContentWidth-26-labelWidth);
    popup.setStringValue("head");
    versionPopup = popup;
    contentView().addSubview(versionPopup);
  }

  public void setFileURLField(String urlString) {
    fileURLField.setStringValue(urlString);
  }

}
