/*
 * Asks, once each upload is done, the question in the resource strings, with the file's URL as its
 * second line and a check box for skipping the rest. The caller shows the dialog, then reads
 * okPressed and dontAskAgain. OK and Cancel both record the check box. Only OK sets okPressed,
 * which becomeVisible clears for each showing. dontAskAgain lasts until startAskingAgain resets it
 * and puts back a check box that hideNoMoreButton removed.
 */
package netscape.webpublisher;

import netscape.application.Button;
import netscape.i18n.application.i18nApplication;

//******************** OFFERS THE PROPERTIES PAGE OF A NEWLY UPLOADED FILE
public class UploadDoneDlg extends ThreeTextDlg {

  Button noMoreToggle;

  private boolean okWasPressed;

  private boolean dontAskAgain;

  UploadDoneDlg(WebPubView mainWindow) {
    super();
    super.init(mainWindow, i18nApplication.getUIString("uploadDoneDlgLine1"), "",
               i18nApplication.getUIString("uploadDoneDlgLine3"));
    setTitle(i18nApplication.getUIString("uploadDoneDlgTitle"));

    // one more row for the "skip the remaining files" check box
    prepareForContentSize(content_width, (4 * editFieldHeight) + 26 + 15);
    noMoreToggle = Button.createCheckButton(13, messageField3.bounds.y+editFieldHeight+5, content_width-26, editFieldHeight);
    noMoreToggle.setTitle(i18nApplication.getUIString("uploadDoneDlgNoMore"));
    contentView().addSubview(noMoreToggle);

    // Focus goes to the hidden field, so no visible field takes the keystrokes.
    setFocusField(hiddenEditField);
    startAskingAgain();
  }

  public void setFileToUpload(String urlString) {
    messageField2.setStringValue(urlString);
  }

  public void hideNoMoreButton() {
    noMoreToggle.removeFromSuperview();
  }

  public void startAskingAgain() {
    dontAskAgain = false;
    noMoreToggle.setState(false);
    if ( noMoreToggle.superview() == null ) contentView().addSubview(noMoreToggle);
  }

  public void becomeVisible() {
    okWasPressed = false;
    super.becomeVisible();
  }

  protected void onOK(Object sender) {
    okWasPressed = true;
    dontAskAgain = noMoreToggle.state();
  }

  public void onCancel() {
    dontAskAgain = noMoreToggle.state();
  }

  public boolean okPressed() {
    return okWasPressed;
  }

  public boolean dontAskAgain() {
    return dontAskAgain;
  }

}
