/*
 * Asks for the user name, at startup and from the preferences. It shows a label, a text field and
 * a check box for saving the name as the default. The check box starts checked when the user prefs
 * already record a default name. After the dialog closes, the caller reads okWasPressed, userName
 * and userNameIsDefault.
 */
package netscape.webpublisher;

import netscape.application.Button;
import netscape.application.FontMetrics;
import netscape.i18n.application.i18nApplication;

//******************** ASKS FOR THE USER NAME (at startup and from Preferences/User Name)
public class UserNameDlg extends DialogWindow {

  DlgTextField labelField;

  DlgEditField editField1;

  Button makeDefaultToggle;

  private boolean okPressed;

  final int contentWidth = 320;

  final int contentHeight = editFieldHeight*3 + 13 + 13 + 10;

  UserNameDlg() {
  }

  public void init(WebPubView mainWindow) {
    super.init(mainWindow);
    prepareForContentSize(contentWidth, contentHeight);
    setResizable(false);
    setTitle(i18nApplication.getUIString("userNameDlgTitle"));
    okButton.setTitle(i18nApplication.getUIString("userNameOKButtonTitle"));

    String labelString = i18nApplication.getUIString("userNameLabel");
    FontMetrics dialogFontMetrics = plainFont().fontMetrics();
    // The field takes the width left after the label. With a 60-pixel label text, labelWidth is 65
    // and the field is 320-26-65 = 229 wide.
    int labelWidth = dialogFontMetrics.stringWidth(labelString) + 5;
    labelField = new DlgTextField(13, 13, labelWidth);
    labelField.setStringValue(labelString);
    contentView().addSubview(labelField);

    editField1 = new DlgEditField(13+labelWidth, 13, contentWidth-26-labelWidth);
    contentView().addSubview(editField1);

    String questionString = i18nApplication.getUIString("userNameSaveQuestion");
    // The 22 pixels added to the text width leave room for the box drawn before the title.
    makeDefaultToggle = Button.createCheckButton(13, 13+editFieldHeight+10, dialogFontMetrics.stringWidth(questionString) + 22, editFieldHeight);
    makeDefaultToggle.setTitle(questionString);
    makeDefaultToggle.setState(mainWindow.getUserPrefs().defaultUserNameExists());
    contentView().addSubview(makeDefaultToggle);

    setFocusField(editField1);
    // This gives the field keyboard focus at once, in addition to recording it as the focus field.
    editField1.setFocusedView();
    okPressed = false;
  }

  protected void onOK(Object sender) {
    okPressed = true;
  }

  public boolean okWasPressed() {
    return okPressed;
  }

  public String userName() {
    // Surrounding blanks are dropped, so "  name " gives "name" and an all-blank entry gives an
    // empty string.
    return editField1.stringValue().trim();
  }

  public boolean userNameIsDefault() {
    return makeDefaultToggle.state();
  }

}
