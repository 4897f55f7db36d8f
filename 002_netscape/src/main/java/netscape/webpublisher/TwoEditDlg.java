package netscape.webpublisher;

import netscape.application.FontMetrics;

//******************** DIALOG WITH TWO LABELLED FIELDS (copy, move, rename, new folder, preferences)
public abstract class TwoEditDlg extends DialogWindow {

  protected DlgTextField labelField1;

  protected DlgTextField labelField2;

  protected DlgEditURLField editField1;

  protected DlgEditURLField editField2;

  // may be changed by subclasses before init()
  protected int contentWidth = 350;

  /**
   * Two field rows, 13 margins at top and bottom, and 10 between the rows.
   */
  protected int contentHeight = editFieldHeight*2 + 13 + 13 + 10;


  //******************** INITIALIZATION METHODS
  TwoEditDlg() {
  }

  // each label on the left of its field, the fields lined up after the longer label
  public void init(WebPubView mainWindow, String label1, String label2) {
    super.init(mainWindow);

    FontMetrics dialogFontMetrics = plainFont().fontMetrics();
    // Label width is the longer label plus 8.
    int labelWidth = Math.max(dialogFontMetrics.stringWidth(label1), dialogFontMetrics.stringWidth(label2)) + 8;
    // The width grows to fit the labels, 150 for the fields and 13 margins on each side. For
    // example, labels 100 wide give 108+176 = 284, so 350 is kept.
    contentWidth = Math.max(contentWidth, labelWidth + 150 + 26);
    prepareForContentSize(contentWidth, contentHeight);
    setResizable(false);

    labelField1 = new DlgTextField(13, 13, labelWidth);
    labelField1.setStringValue(label1);
    contentView().addSubview(labelField1);

    // The field takes what is left after the margins and the label.
    editField1 = new DlgEditURLField(13+labelWidth, 13, contentWidth-26-labelWidth);
    contentView().addSubview(editField1);

    labelField2 = new DlgTextField(13, 13+editFieldHeight+10, labelWidth);
    labelField2.setStringValue(label2);
    contentView().addSubview(labelField2);

    editField2 = new DlgEditURLField(13+labelWidth, labelField2.bounds.y, contentWidth-26-labelWidth);
    contentView().addSubview(editField2);

    String baseString = "";
    // With no base URL, the fields get an empty base.
    if ( baseURL() != null ) baseString = baseURL().toString();
    editField1.setBaseString(baseString);
    editField2.setBaseString(baseString);

    editField1.setTabField(editField2);
    editField2.setBacktabField(editField1);
    // Focus starts on the second field.
    setFocusField(editField2);
  }


  //******************** METHODS FOR THE TWO FIELDS
  // URLs under the base are shown relative to it, anything else (local paths) as given
  public void setStringValue1(String valueString) {
    setFieldValue(editField1, valueString);
  }

  public void setStringValue2(String valueString) {
    setFieldValue(editField2, valueString);
  }

  public String stringValue1() {
    return editField1.urlStringValue();
  }

  public String stringValue2() {
    return editField2.urlStringValue();
  }

  private void setFieldValue(DlgEditURLField field, String valueString) {
    // With no base URL, every value is shown as given.
    if ( baseURL() != null && valueString.startsWith(baseURL().toString()) ) {
      field.setStringValue(valueString);
    } else {
      field.setFieldStringValue(valueString);
    }
  }

}
