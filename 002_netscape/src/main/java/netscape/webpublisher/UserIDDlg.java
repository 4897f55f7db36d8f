/*
 * Asks for the password of the current user name after a 401 from the server.
 * initAndGetUserNameIfNeeded must run before the dialog is shown. It first makes sure a user name
 * exists, then builds the password dialog. After the dialog closes, the caller checks okWasPressed
 * and takes basicAuthString, built from the name captured at init and the password read on OK.
 */
package netscape.webpublisher;

import netscape.i18n.application.i18nApplication;

//******************** ASKS FOR THE PASSWORD WHEN THE SERVER ANSWERS 401
public class UserIDDlg extends DialogWindow {

  DlgTextField messageField;

  PasswordField passwordField;

  private boolean okPressed;

  final int contentWidth = 320;

  final int contentHeight = editFieldHeight*2 + 13 + 13 + 5;

  UserIDDlg() {
  }

  // gets a user name first if there is none; returns false if the user gave none
  public boolean initAndGetUserNameIfNeeded(WebPubView mainWindow) {
    if ( WebPubView.userName() == null || WebPubView.userName().length() == 0 ) {
      // The setUser command asks the user for a name. The name is tested again afterwards because
      // the user may still have given none.
      mainWindow.getCmdHandler().performCommand("setUser", i18nApplication.getUIString("userNameStartupDlgTitle"));
      if ( WebPubView.userName() == null || WebPubView.userName().length() == 0 ) return false;
    }

    super.init(mainWindow);
    prepareForContentSize(contentWidth, contentHeight);
    setResizable(false);
    setTitle(i18nApplication.getUIString("userDlgTitle"));
    okButton.setTitle(i18nApplication.getUIString("userOKButtonTitle"));

    messageField = new DlgTextField(13, 13, contentWidth-26);
    messageField.setStringValue(i18nApplication.getUIString("userPasswordOnlyLabel") + WebPubView.userName());
    contentView().addSubview(messageField);

    passwordField = new PasswordField(13, 13+editFieldHeight+5, contentWidth-26);
    contentView().addSubview(passwordField);
    setFocusField(passwordField);

    // The name is fixed here, so a later change of the user name does not affect basicAuthString
    // for this dialog.
    userID = WebPubView.userName();
    okPressed = false;
    return true;
  }

  protected void onOK(Object sender) {
    // The password is read only on OK. Closing the dialog any other way leaves it as it was.
    password = passwordField.passwordStringValue();
    okPressed = true;
  }

  public boolean okWasPressed() {
    return okPressed;
  }

  public String password() {
    return password;
  }

  // HTTP basic authentication credentials ("user:password" in base64)
  public String basicAuthString() {
    // For example, user "user" with password "secret" encodes the string "user:secret".
    return base64Encode(userID + ":" + password);
  }

}
