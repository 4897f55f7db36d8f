/*
 * Asks a yes/no question with two text lines. OK is titled yes and Cancel is titled no, and wasOK
 * tells the caller whether OK was pressed. becomeVisible clears the answer before each showing.
 */
package netscape.webpublisher;

import netscape.i18n.application.i18nApplication;

//******************** QUESTION WITH "YES" AND "NO" BUTTONS
public class YesNoDlg extends ThreeTextDlg {

  private boolean okPressed;

  public YesNoDlg(WebPubView mainWindow, String title, String line1, String line2) {
    super.init(mainWindow, line1, line2, "");
    setTitle(title);
    okButton.setTitle(i18nApplication.getUIString("yesnodlgOkButtonTitle"));
    cancelButton.setTitle(i18nApplication.getUIString("yesnodlgCancelButtonTitle"));
    setFocusField(hiddenEditField);
    okPressed = false;
  }

  // the safe answer becomes the default (OK) button: OK now means "No"
  public void setNoAsDefault() {
    // Only the titles swap. After this call, wasOK returning true means the user chose no.
    okButton.setTitle(i18nApplication.getUIString("yesnodlgCancelButtonTitle"));
    cancelButton.setTitle(i18nApplication.getUIString("yesnodlgOkButtonTitle"));
  }

  public void becomeVisible() {
    okPressed = false;
    super.becomeVisible();
  }

  protected void onOK(Object sender) {
    okPressed = true;
  }

  public boolean wasOK() {
    return okPressed;
  }

}
