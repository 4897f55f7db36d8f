/*
 * Base for dialogs with one labelled URL field: init sizes the window to fit the label, then
 * places the label and the edit field below it and gives the field focus.
 */
package netscape.webpublisher;

import netscape.application.FontMetrics;

//******************** DIALOG WITH ONE LABELLED URL FIELD (lock, unlock, delete)
public abstract class OneEditDlg extends DialogWindow {

  protected DlgTextField labelField;

  protected DlgEditURLField editField;

  /**
   * The width is at least 350, and init widens it to fit the label.
   */
  protected int contentWidth = 350;

  /**
   * Room for two field rows plus margins.
   */
  protected int contentHeight = editFieldHeight*2 + 13 + 13 + 5;


  //******************** INITIALIZATION METHODS
  OneEditDlg() {
  }

  public void init(WebPubView mainWindow, String labelString) {
    super.init(mainWindow);

    FontMetrics dialogFontMetrics = plainFont().fontMetrics();
    // The label width plus a 13-pixel margin on each side: a 400-pixel label gives 426, while a
    // narrow label keeps 350.
    contentWidth = Math.max(contentWidth, dialogFontMetrics.stringWidth(labelString) + 26);
    prepareForContentSize(contentWidth, contentHeight);
    setResizable(false);

    labelField = new DlgTextField(13, 13, contentWidth-26);
    labelField.setStringValue(labelString);
    contentView().addSubview(labelField);

    editField = new DlgEditURLField(13, 13+editFieldHeight+5, contentWidth-26);
    // When the dialog has a base URL, the field uses it as its base string.
    if ( baseURL() != null ) editField.setBaseString(baseURL().toString());
    contentView().addSubview(editField);
    setFocusField(editField);
  }


  //******************** METHODS FOR THE URL FIELD
  public void setStringValue(String urlString) {
    editField.setStringValue(urlString);
  }

  public String urlStringValue() {
    return editField.urlStringValue();
  }

}
