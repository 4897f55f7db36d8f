package netscape.webpublisher;

import java.net.URL;

import netscape.application.Application;
import netscape.application.BezelBorder;
import netscape.application.Border;
import netscape.application.Color;
import netscape.application.Font;
import netscape.application.InternalWindow;
import netscape.application.Rect;
import netscape.application.Size;
import netscape.application.Target;
import netscape.application.View;
import netscape.i18n.application.i18nApplication;
import netscape.util.Vector;

//******************** ALL PURPOSE DIALOG FIELDS AND METHODS
public abstract class DialogWindow extends InternalWindow implements Target {

  /**
   * Each character listed here is rejected by stringCharsAreLegal. Adding or removing one changes
   * what names the save-as and new-file dialogs accept.
   */
  protected String allIllegalChars = "\\!@#$%^&*()|{}[];'\"?`<>";


  // fields for all purpose dialog buttons
  protected DefaultButton okButton;

  protected TitleFitButton cancelButton;

  protected TitleFitButton abortButton;


  // constants for dialog look and feel
  protected static Font smallFont;

  protected static Font plainFont;

  protected static Font boldFont;

  protected static Font buttonFont;

  protected static Color backgroundColor;

  protected static Color editFieldColor;

  protected static Color selectionColor;

  protected static Border editFieldBorder;

  protected final Color borderColor = new Color(191, 191, 191);

  protected final Color borderLighterColor = new Color(223, 223, 223);

  protected final Color borderDarkerColor = new Color(127, 127, 127);

  protected static int editFieldHeight = 20;

  // field for optional base URL
  protected DlgTextField baseURLField;

  // pointer to main applet view
  protected WebPubView mainAppView;

  // fields used only by dialogs to create and return single URLs
  protected URL baseAppURL;

  protected DlgEditURLField updatedURLField;

  protected boolean updatedAsDir;

  protected boolean updatedAsFile;


  protected DlgEditURLField updatedURLField2;

  protected boolean updatedAsDir2;


  // edit field emptied whenever fields are updated from the selection
  protected DlgEditField clearedEditField;


  // the "invisible" path minus selection
  protected String hiddenPathString;


  // field set by focus fields for dismissing if enter hit while in one of them
  protected DlgEditURLField focusField;

  protected DlgEditField focusEditField;


  protected Vector selectedNames;

  protected boolean aborted;

  protected String userID;

  protected String password;


  // field used only for temporary base64 encoding table;
  protected char[] base64Table;


  //******************** INITIALIZATION METHODS
  DialogWindow() {
  }

  /**
   * Must run before any other method, because the buttons, fonts and colours used everywhere else
   * are created here. The fonts and colours are static, so each dialog's init resets them for
   * every open dialog.
   */
  public void init(WebPubView mainWindow) {
    this.sizeTo(300, 150);
    updatedURLField = null;
    updatedAsDir = false;
    updatedAsFile = false;
    updatedURLField2 = null;
    updatedAsDir2 = false;
    focusField = null;
    focusEditField = null;
    clearedEditField = null;
    hiddenPathString = "";
    userID = "";
    password = "";
    base64Table = null;

    Font.defaultFont().name();
    smallFont = new Font("Helvetica", 0, 10);
    plainFont = new Font("Helvetica", 0, 12);
    boldFont = new Font("Helvetica", 1, 12);
    buttonFont = new Font("Helvetica", 1, 12);

    // Without a main window, the dialog has no root view or owner to attach to, so the whole
    // application is stopped.
    if (mainWindow != null) {
      mainAppView = mainWindow;
      this.setRootView(mainWindow.rootView());
      this.setOwner(mainWindow);
    } else {
      WebPubView.debugPrint(1, "Error: NULL main window in DialogWindow.init() -- terminating applet");
      Application.application().stopRunning();
    }

    backgroundColor = WebPubView.dialogBackgroundColor();
    editFieldColor = WebPubView.dialogEditFieldColor();
    selectionColor = WebPubView.dialogSelectionColor();
    editFieldBorder = new BezelBorder(1, borderColor, borderLighterColor, borderDarkerColor);

    // create ok button which calls onOK for its parent DialogWindow class
    // default button size will be 60 wide by 20 high
    okButton = new DefaultButton(70, 95, 60, 20);
    okButton.setTitle(i18nApplication.getUIString("commonDlgOKButtonTitle"));
    okButton.setCommand("buttonOK");
    okButton.setTarget(this);
    okButton.setFont(buttonFont);
    View cv = this.contentView();
    cv.addSubview(okButton);

    cancelButton = new TitleFitButton(170, 95, 60, 20);
    cancelButton.setTitle(i18nApplication.getUIString("commonDlgCancelButtonTitle"));
    cancelButton.setCommand("buttonCancel");
    cancelButton.setTarget(this);
    cancelButton.setFont(buttonFont);
    cv.addSubview(cancelButton);

    abortButton = null;

    this.contentView().setBackgroundColor(backgroundColor);
  }

  protected abstract void onOK(Object sender);


  //******************** METHODS FOR HANDLING BUTTON PRESSES
  public void performCommand(String commandString, Object sender) {
    // OK is honoured only from this dialog's own OK button, and sender must not be null. Cancel
    // and abort accept any sender, and unknown commands are ignored.
    if ( commandString.equals("buttonOK") ) {
      if ( sender.equals(okButton) ) {
        buttonOK(sender);
      } else {
        System.err.println("Warning: attempt to use \"buttonOK\" command with unknown sender: " + sender);
      }
    } else if ( commandString.equals("buttonCancel") ) {
      buttonCancel(sender);
    } else if ( commandString.equals("buttonAbort") ) {
      buttonAbort(sender);
    }
  }


  //******************** METHODS FOR RESIZING AND MOVING THE DIALOG WINDOW
  protected void prepareForContentSize(int width, int height) {
    // add space for the buttons at the bottom of the window
    Size windowSize = windowSizeForContentSize(width, height + okButton.height() + 18);
    this.sizeTo(windowSize.width, windowSize.height);

    // move dialog so it stays in the center of current view
    Rect viewRect = mainView().bounds();
    this.moveTo(viewRect.x+(viewRect.width-width)/2, viewRect.y+(viewRect.height-height)/2);

    // move buttons to bottom right of window
    okButton.moveTo(width-13-cancelButton.width(), height+5);
    // Cancel sits left of OK, 26 pixels in from the right edge plus both button widths. Abort,
    // when present, takes the same slot.
    cancelButton.moveTo(width-26-cancelButton.width()-okButton.width(), height+5);
    if ( abortButton != null ) abortButton.moveTo(width-26-abortButton.width()-okButton.width(), height+5);

    this.setResizable(false);
  }


  //******************** METHOD FOR THE OBJECT BECOMING VISIBLE ON SCREEN
  public void becomeVisible() {
    // Cleared on every showing, so abortWasPressed reports only the most recent one.
    aborted = false;
    // With no file list view, there is no selection to mirror into the fields, so the dialog is
    // simply centred and shown.
    if ( mainAppView.comboListView == null ) {  // non file selection related dialog

      this.center();
      this.showModally();


    } else {  // dialog that can interact with file selection from FilePickerView
      this.updateFieldsFromSelection();

      WebPubView.visibleDlg = this;

      // make sure ok and cancel button are not overlapping (if description too long)
      int cancelEndX = cancelButton.bounds().x + cancelButton.width();
      // Keeps a 13-pixel gap between the buttons. For example, cancel at x=170 with width 80 ends
      // at 250. 263 is past OK at 240, so cancel moves left by 23.
      if ( (cancelEndX + 13) > okButton.bounds().x ) {
        int xBackup = (cancelEndX + 13) - okButton.bounds().x;
        cancelButton.moveBy(-xBackup, 0);
      }

    // set focus to focus field (if needed) before showing dialog modally
      if ( focusField != null ) {
        focusField.setFocusedView();
        // Puts the caret after the existing text, so typing appends to it.
        focusField.setInsertionPoint(focusField.fieldStringValue().length());
      } else if ( focusEditField != null ) {
        focusEditField.setFocusedView();
        focusEditField.setInsertionPoint(focusEditField.stringValue().length());
      } else {
        this.contentView().setFocusedView();
      }

    // center dialog and show it modally
      this.center();
      this.showModally();

    }
  }


  //******************** METHODS FOR SHARED BEHAVIOR OF ALL DIALOGS RUNNING SIDE BY SIDE FILE SELECTION
  public void updateFieldsFromSelection() {
    int selectionCount = 1;
    hiddenPathString = "";

    if ( updatedURLField != null ) {
      String newURLString;
      if ( updatedAsDir && ( ! updatedAsFile ) ) {  // creating new URL ending in slash
        newURLString = dirString(mainAppView.paneHandler.selectedFilePath());
      } else if ( updatedAsDir && updatedAsFile ) {  // get last file entry even if it's really a dir
        newURLString = fileOrLastDirString(mainAppView.paneHandler.selectedFilePath());
        hiddenPathString = dirString(mainAppView.paneHandler.selectedFilePath());
        if ( newURLString.endsWith("/") ) {
          // The last entry is itself a directory, so the hidden path has to stop one level higher.
          // For example, "/a/b/" becomes "/a/".
          hiddenPathString = dirString(hiddenPathString.substring(0, hiddenPathString.length()-1));
        }
      } else if ( updatedAsFile ) {  // get last file entry -- it must really be a file
        newURLString = fileString(mainAppView.paneHandler.selectedFilePath());
        hiddenPathString = dirString(mainAppView.paneHandler.selectedFilePath());
      } else {  // creating new filepath
        newURLString = mainAppView.paneHandler.selectedFilePath();
      }

      if ( selectionCount > 1 ) {
        newURLString = newURLString + ", ... (" + selectionCount + " items)";
      }

      // adjust for internal vs. external filepath differences
      if ( newURLString.length() > 1 && newURLString.startsWith("/") ) {
        newURLString = newURLString.substring(1);
      }
      updatedURLField.setStringValue(newURLString);
    }


    if ( updatedURLField2 != null ) {
      String newURLString2;

      if ( ! updatedAsDir2 ) {  // replace full url for non-directory selections
        newURLString2 = mainAppView.paneHandler.selectedFilePath();
      } else {
        newURLString2 = dirString(mainAppView.paneHandler.selectedFilePath());
      }

      // adjust for internal vs. external filepath differences
      if ( newURLString2.length() > 1 && newURLString2.startsWith("/") ) {
        newURLString2 = newURLString2.substring(1);
      }
      updatedURLField2.setStringValue(newURLString2);
    }

    // special case code to truncate url to leave containing directory for definite fields
    // (need to do special case because the prev url is a directory and needs truncation)
    if ( (updatedURLField != null) && (updatedURLField2 != null) &&
         (updatedURLField.urlStringValue().compareTo(updatedURLField2.urlStringValue()) == 0) ) {
      String containingDirString = updatedURLField2.urlStringValue();
      if ( containingDirString.endsWith("/") ) {
        containingDirString = containingDirString.substring(0, updatedURLField2.urlStringValue().length()-1);
      }
      int lastSlash = containingDirString.lastIndexOf("/");
      if ( lastSlash != -1 ) containingDirString = containingDirString.substring(0, lastSlash+1);
      // adjust for internal vs. external filepath differences
      if ( containingDirString.length() > 1 && containingDirString.startsWith("/") ) {
        containingDirString = containingDirString.substring(1);
      }
      updatedURLField2.setStringValue(containingDirString);
    }

    // clear edit field
    if ( clearedEditField != null ) {
      clearedEditField.setStringValue("");
    }
  }


  //******************** METHODS FOR SHARED FEATURES OF ALL DIALOGS
  public void addBaseURL(int leftPosition, int bottomPosition) {
    // baseAppURL must be set before this call. The field's bottom edge is aligned with the bottom
    // of the button row.
    URL localBaseURL = baseAppURL;
    String baseURLString = "Base: " + localBaseURL.toString();
    int textFieldWidth = this.plainFont().fontMetrics().stringWidth(baseURLString);
    baseURLField = new DlgTextField(13, bottomPosition+okButton.height()+5-editFieldHeight, textFieldWidth, editFieldHeight);
    baseURLField.setStringValue(baseURLString);
  }



  //******************** METHODS FOR RETURNING STRINGS RELATED TO DIRECTORIES
  public static String dirString(URL urlToTrim) {
    return dirString(urlToTrim.toString());
  }

  /**
   * Keeps everything up to and including the last slash. "a/b/c.html" gives "a/b/". A path with no
   * slash gives "/".
   */
  public static String dirString(String pathToTrim) {
    String dirPath = pathToTrim;
    int lastSlash = pathToTrim.lastIndexOf('/');
    if (lastSlash != -1) {
      dirPath = pathToTrim.substring(0, lastSlash + 1);
    } else {
      dirPath = "";
    }
    if ( ! dirPath.endsWith("/") ) dirPath = dirPath + "/";
    return dirPath;
  }

  /**
   * Ignores one trailing slash, then returns the parent. "a/b/" and "a/b/c" give "a/" and "a/b/".
   * A bare "x" gives "/".
   */
  public static String containingDirString(String pathToHandle) {
    String filePath = pathToHandle;
    if ( pathToHandle.endsWith("/") ) {
      filePath = pathToHandle.substring(0, pathToHandle.length()-1);
    }
    int lastSlash = filePath.lastIndexOf('/');
    String containingDirPath = "";
    if ( lastSlash != -1 ) {
      containingDirPath = filePath.substring(0, lastSlash + 1);
    } else {
      containingDirPath = "";
    }
    if ( ! containingDirPath.endsWith("/") ) containingDirPath = containingDirPath + "/";
    return containingDirPath;
  }

  /**
   * Returns the text after the last slash. "a/b/c.html" gives "c.html", and "a/b/" gives "".
   */
  public static String fileString(String pathToTrim) {
    String filePath = pathToTrim;

    int lastSlash = pathToTrim.lastIndexOf('/');
    if (lastSlash != -1) filePath = pathToTrim.substring(lastSlash + 1);

    return filePath;
  }

  /**
   * A name without a trailing slash is treated as a file: "a/b/c" gives "c". With a trailing
   * slash, the last directory is kept with its slash: "a/b/" gives "b/". The slash positions in
   * filePath match those in pathToTrim, so the index can be used on either.
   */
  public static String fileOrLastDirString(String pathToTrim) {
    String filePath = pathToTrim;
    // case depending upon whether the "file" ends with a slash

    if ( ! pathToTrim.endsWith("/") ) {  // assume file failing other tests
      int lastSlash = pathToTrim.lastIndexOf('/');
      if (lastSlash != -1) filePath = pathToTrim.substring(lastSlash + 1);
    } else {  // last entry is a directory with trailing slash
      filePath = pathToTrim.substring(0, pathToTrim.length()-1);
      int lastSlash = filePath.lastIndexOf('/');
      if (lastSlash != -1) filePath = pathToTrim.substring(lastSlash + 1);
      if ( ! filePath.endsWith("/") ) filePath = filePath + "/";
    }

    return filePath;
  }


  //******************** METHODS FOR SHARED SAVEAS AND NEW FILE FEATURES
  protected boolean stringCharsAreLegal(String urlString, String alertTitle) {
    boolean charsAreLegal = true;
    String badChars = "";
    // Each illegal character is reported once, however often it occurs, in the order it appears in
    // allIllegalChars.
    for (int i = 0; i < allIllegalChars.length(); i++) {
      if ( urlString.indexOf(allIllegalChars.charAt(i)) != -1 ) {
        charsAreLegal = false;
        if ( urlString.charAt(urlString.indexOf(allIllegalChars.charAt(i))) != ' ' ) {
          badChars = badChars + urlString.charAt(urlString.indexOf(allIllegalChars.charAt(i)));
        } else {
          badChars = badChars + "(space)";
        }
        badChars = badChars + ' ';
      }
    }
    if ( ! charsAreLegal ) {
      String displayURLString = urlString;
      // The message shows the path relative to the main view's base URL when it starts with that
      // URL.
      if ( urlString.startsWith(mainView().baseURL().toString()) ) {
        displayURLString = urlString.substring(mainView().baseURL().toString().length());
      }

      ErrorDlg illegalCharsDlg = new ErrorDlg(mainAppView, alertTitle,
                                              i18nApplication.getUIString("commonDlgIllegalCharsError") + badChars,
                                              displayURLString,
                                              i18nApplication.getUIString("commonDlgIllegalCharsHead"));
      illegalCharsDlg.becomeVisible();
    }

    return charsAreLegal;
  }


  //******************** METHODS FOR SHARED SANDBOX CHECK FEATURE
  protected boolean stringIsCharFree(String urlString, String alertTitle, String illegalChar, String charName) {
    boolean charIsFree = true;
    String badChars = "";
    int badCharLoc = urlString.indexOf(illegalChar);
    if ( badCharLoc != -1 ) {
      charIsFree = false;
      badChars = badChars + " \"" + illegalChar + "\" (" + charName + ")";
    }
    if ( ! charIsFree ) {
      String displayURLString = urlString;
      if ( urlString.startsWith(mainView().baseURL().toString()) ) {
        displayURLString = urlString.substring(mainView().baseURL().toString().length());
      }

      ErrorDlg illegalCharsDlg = new ErrorDlg(mainAppView, alertTitle, i18nApplication.getUIString("commonDlgIllegalCharsError") + "  " + badChars,
                                              displayURLString, i18nApplication.getUIString("commonDlgIllegalCharsHead"));
      illegalCharsDlg.becomeVisible();
    }

    return charIsFree;
  }

  /**
   * Replaces every space with "%20", so "my file" becomes "my%20file". The loop ends because the
   * inserted text contains no space.
   */
  public static String encodeSpaces(String pathString) {
    String fixedPathString = pathString;

    // replace any spaces with the signifier per the standard
    int nextSpace = 0;
    while ( fixedPathString.indexOf(' ') != -1 ) {
      nextSpace = fixedPathString.indexOf(' ');
      fixedPathString = fixedPathString.substring(0, nextSpace) + "%20" + fixedPathString.substring(nextSpace+1);
    }

    return fixedPathString;
  }


  //******************** METHODS FOR SHARED NO ENTRY FEATURE
  protected boolean checkForNoEntry(String urlString, String alertTitle) {
    boolean urlIsEntered = true;
    if ( urlString.length() == 0 ) {
      urlIsEntered = false;

      ErrorDlg noEntryDlg = new ErrorDlg(mainAppView, alertTitle,
                                         i18nApplication.getUIString("commonDlgNoEntryError1"),
                                         i18nApplication.getUIString("commonDlgNoEntryError2"),
                                         i18nApplication.getUIString("commonDlgNoEntryError3"));
      noEntryDlg.becomeVisible();
    }

    return urlIsEntered;
  }


  //******************** METHODS FOR OPTIONAL CANCEL AND ABORT BUTTONS
  protected void setHasCancel(boolean hasCancel) {
    // Removing cancel also means any focus field's Esc target is no longer on screen.
    if ( ! hasCancel ) {
      cancelButton.removeFromSuperview();
    } else {
      this.rootView().addSubview(cancelButton);
    }
  }

  /**
   * Abort replaces cancel and is placed 26 pixels left of OK, on the same row.
   */
  protected void setHasAbort() {
    // abort button takes the place of the cancel button
    cancelButton.removeFromSuperview();
    abortButton = new TitleFitButton(170, 95, 60, 20);
    abortButton.setTitle(i18nApplication.getUIString("commonDlgAbortButtonTitle"));
    abortButton.setCommand("buttonAbort");
    abortButton.setTarget(this);
    abortButton.setFont(buttonFont);
    if ( okButton != null ) {
      abortButton.moveTo(okButton.bounds().x-26-abortButton.width(), okButton.bounds().y);
    }
    this.contentView().addSubview(abortButton);
  }

  private void buttonOK(Object cmdSender) {
    // onOK runs before hide, so subclasses read their fields while the dialog is still up. Focus
    // then returns to the main view.
    onOK(cmdSender);
    this.hide();
    mainView().setFocusedView();
  }

  private void buttonCancel(Object cmdSender) {
    onCancel();
    this.hide();
    mainView().setFocusedView();
  }

  private void buttonAbort(Object cmdSender) {
    aborted = true;
    this.hide();
    mainView().setFocusedView();
  }


  //******************** METHODS FOR ALTERNATE CANCEL
  public void onCancel() {
    ;
  }


  //******************** METHODS FOR SETTING UP AND MANAGING URL FIELDS IN DIALOGS
  public void setUpdatedURLField(DlgEditURLField urlField) {
    // Unless updatedAsDir is already set, the field becomes read-only grey. Call
    // setUpdateURLFieldAsDir after this method to make the field editable again.
    updatedURLField = urlField;
    if ( updatedURLField == null || updatedAsDir ) ;
    else {
      updatedURLField.setEditable(false);
      updatedURLField.setSelectable(false);
      updatedURLField.setBackgroundColor(WebPubView.generalGrey);
      updatedURLField.setBorder(null);
    }
  }

  public void setUpdateURLFieldAsDir(boolean yesMakeDir) {
    updatedAsDir = yesMakeDir;
    if ( updatedURLField != null ) {
      updatedURLField.setEditable(true);
      updatedURLField.setSelectable(true);
      updatedURLField.setBackgroundColor(Color.white);
      updatedURLField.setBorder(BezelBorder.loweredBezel());
    }
  }

  /**
   * File-only fields are always read-only, because their text comes from the selection.
   */
  public void setUpdateURLFieldAsFileOnly(boolean yesGetFileOnly) {
    updatedAsFile = yesGetFileOnly;
    if ( updatedURLField != null ) {
      updatedURLField.setEditable(false);
      updatedURLField.setSelectable(false);
      updatedURLField.setBackgroundColor(WebPubView.generalGrey);
      updatedURLField.setBorder(null);
    }
  }

  public void setUpdatedURLField2(DlgEditURLField urlField) {
    updatedURLField2 = urlField;
    if ( updatedURLField2 == null || updatedAsDir2 ) ;
    else {
      updatedURLField2.setEditable(false);
      updatedURLField2.setSelectable(false);
      updatedURLField2.setBackgroundColor(WebPubView.generalGrey);
      updatedURLField2.setBorder(null);
    }
  }

  public void setUpdateURLField2AsDir(boolean yesMakeDir) {
    updatedAsDir2 = yesMakeDir;
    if ( updatedURLField2 != null ) {
      updatedURLField2.setEditable(true);
      updatedURLField2.setSelectable(true);
      updatedURLField2.setBackgroundColor(Color.white);
    }
  }

  public void setClearedEditField(DlgEditField editField) {
    clearedEditField = editField;
  }

  /**
   * The field must not be null, and init must already have run. Enter then clicks OK and Esc
   * clicks cancel.
   */
  public void setFocusField(DlgEditURLField editField) {
    focusField = editField;  // for remembering to set focus when side-by-side browsing occurs
    focusField.setButtonToClick(okButton);
    focusField.setButtonForEsc(cancelButton);
  }

  public void setFocusField(DlgEditField editField) {
    focusEditField = editField;  // for remembering to set focus when side-by-side browsing occurs
    focusEditField.setButtonToClick(okButton);
    focusEditField.setButtonForEsc(cancelButton);
  }

  public void setFocusAgain() {
  }


  //******************** OBJECT GUTS EXPOSURE METHODS (for subclasses)
  // exposes dialog look parameters to subclasses
  public static Color backgroundColor() {
    return backgroundColor;
  }

  public static Color editFieldColor() {
    return editFieldColor;
  }

  public static Color selectionColor() {
    return selectionColor;
  }

  public static Font plainFont() {
    return plainFont;
  }

  public static Font boldFont() {
    return boldFont;
  }

  public static Font buttonFont() {
    return buttonFont;
  }

  // exposes pointer to WebPubView superclass to subclasses
  public WebPubView mainView() {
    return mainAppView;
  }


  //******************** METHODS FOR ALL DIALOG URL/AUTHENTICATION INFO SHARING
  public void setBaseURL(URL newBaseURL) {
    baseAppURL = newBaseURL;
  }

  public URL baseURL() {
    return baseAppURL;
  }

  public String hiddenPath() {
    return hiddenPathString;
  }

  public boolean abortWasPressed() {
    return aborted;
  }

  /**
   * Returns true only when a login was needed and OK was pressed. In that case, the password and
   * the basic auth string are stored globally and the wait cursor is started.
   */
  public boolean askForUserAuth() {
    boolean validLoginObtained = false;
    UserIDDlg newUserIDDlg = new UserIDDlg();
    // checks for whether user needs to log-in first
    if ( newUserIDDlg.initAndGetUserNameIfNeeded(this.mainView()) ) {
      newUserIDDlg.becomeVisible();
      if ( newUserIDDlg.okWasPressed() ) {
        validLoginObtained = true;
        WebPubView.setPasswordString(newUserIDDlg.password());
        String authString = newUserIDDlg.basicAuthString();
        WebPubView.setAuthString(authString);
        WebPubView.debugPrint(2, "Set auth string");
        mainView().startWaitCursor();
      }
    }
    return validLoginObtained;
  }


  //******************** INHERITED MAIN BASE64AUTH ENCODER METHOD
  protected String base64Encode(String stringToEncode) {
    String encodedString = "";
    // The table is built lazily once per dialog instance. Only indexes 0–63 are filled.
    if ( base64Table == null ) {  // define new table if it hasn't been done yet
      base64Table = new char[64+1];
      fillBase64Table();
    }

    long threeBytesAsLong = 0;
    long translatedFour = 0;
    int threeByteCount = stringToEncode.length()/3;
    int extraBytes = stringToEncode.length()%3;

    for (int byteTriple = 0; byteTriple < threeByteCount; byteTriple++) {
      threeBytesAsLong = stringToEncode.charAt(byteTriple*3+0);
      threeBytesAsLong = threeBytesAsLong*256*256 + stringToEncode.charAt(byteTriple*3+1)*256 + stringToEncode.charAt(byteTriple*3+2);
      // The mask keeps the top 6 of the 24 bits, and dividing by 64³ shifts them down by 18.
      translatedFour = (threeBytesAsLong&0xFC0000)/(64*64*64);
      encodedString = encodedString + base64Table[(int)translatedFour];
      translatedFour = (threeBytesAsLong&0x03F000)/(64*64);
      encodedString = encodedString + base64Table[(int)translatedFour];
      translatedFour = (threeBytesAsLong&0x000FC0)/64;
      encodedString = encodedString + base64Table[(int)translatedFour];
      translatedFour = (threeBytesAsLong&0x00003F);
      encodedString = encodedString + base64Table[(int)translatedFour];
    }

    // One leftover byte yields two characters and "==". "M" gives "TQ==".
    if (extraBytes == 1) {
      threeBytesAsLong = stringToEncode.charAt(stringToEncode.length()-1);
      threeBytesAsLong = threeBytesAsLong*256*256;
      translatedFour = (threeBytesAsLong&0xFC0000)/(64*64*64);
      encodedString = encodedString + base64Table[(int)translatedFour];
      translatedFour = (threeBytesAsLong&0x03F000)/(64*64);
      encodedString = encodedString + base64Table[(int)translatedFour];
      encodedString = encodedString + '=';
      encodedString = encodedString + '=';
    }

    // Two leftover bytes yield three characters and "=". "Ma" gives "TWE=".
    if (extraBytes == 2) {
      threeBytesAsLong = stringToEncode.charAt(stringToEncode.length()-2);
      threeBytesAsLong = threeBytesAsLong*256*256+stringToEncode.charAt(stringToEncode.length()-1)*256;
      translatedFour = (threeBytesAsLong&0xFC0000)/(64*64*64);
      encodedString = encodedString + base64Table[(int)translatedFour];
      translatedFour = (threeBytesAsLong&0x03F000)/(64*64);
      encodedString = encodedString + base64Table[(int)translatedFour];
      translatedFour = (threeBytesAsLong&0x000FC0)/64;
      encodedString = encodedString + base64Table[(int)translatedFour];
      encodedString = encodedString + '=';
    }

    return encodedString;
  }


  //******************** FIELD INITIALIZER METHODS SPECIFIC TO ALL DIALOGS
  private void fillBase64Table() {
    int nextValue;
    // Fills the indexes in order: 'A'–'Z' at 0–25, 'a'–'z' at 26–51, '0'–'9' at 52–61, '+' at 62
    // and '/' at 63.
    for (nextValue = 0; nextValue < 26; nextValue++) base64Table[nextValue] = (char)('A'+nextValue);
    for (; nextValue < 26+26; nextValue++) base64Table[nextValue] = (char)('a'+nextValue-26);
    for (; nextValue < 26+26+10; nextValue++) base64Table[nextValue] = (char)('0'+nextValue-26-26);
    base64Table[nextValue++] = '+';
    base64Table[nextValue++] = '/';
  }

}
