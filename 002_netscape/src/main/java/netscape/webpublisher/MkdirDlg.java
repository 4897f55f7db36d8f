/*
 * Creates a new folder on the server inside the folder shown in the first field, using the name
 * typed in the second. onOK validates the name, builds the folder URL and calls performMkdir.
 * performMkdir requests the connect privilege, sends the mkdir, retries once after a log-in on 401
 * and reports failures in an error dialog. performSilentMkdir reuses the same call for folder
 * uploads and skips folders already listed in the pane.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WebPubContainer;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class MkdirDlg extends TwoEditDlg {

  MkdirDlg() {
    super();
  }

  protected void init(WebPubView parentView, URL givenURL) {
    super.init(parentView, i18nApplication.getUIString("mkdirFileLabel"), i18nApplication.getUIString("mkdirNewFileLabel"));
    setTitle(i18nApplication.getUIString("mkdirDlgTitle"));
    // The first field starts as the folder of the given URL, and the second starts empty.
    if ( givenURL != null ) setStringValue1(DialogWindow.dirString(givenURL));
    setStringValue2("");
    okButton.setTitle(i18nApplication.getUIString("mkdirOkButtonTitle"));

    // 1st field follows the selected folder, 2nd one takes the new name
    setUpdatedURLField(editField1);
    setUpdateURLFieldAsDir(true);
    setClearedEditField(editField2);
    setFocusField(editField2);
  }

  protected void onOK(Object target) {
    String title = i18nApplication.getUIString("mkdirDlgTitle");
    String newName = editField2.fieldStringValue();
    // One trailing slash is dropped, so "docs/" becomes "docs"; any remaining slash, as in "a/b",
    // is rejected below as a multi-level name.
    if ( newName.endsWith("/") ) newName = newName.substring(0, newName.length()-1);

    // Each check shows its own message and stops the action, so their order decides which error
    // the user sees first.
    if ( ! checkForNoEntry(newName, title) ) return;
    if ( newName.indexOf('/') != -1 ) {
      new ErrorDlg(mainView(), title, i18nApplication.getUIString("mkdirErrorMultiLevelLine1"),
                   i18nApplication.getUIString("mkdirErrorMultiLevelLine2"),
                   i18nApplication.getUIString("mkdirErrorMultiLevelLine3")).becomeVisible();
      return;
    }
    if ( ! stringIsCharFree(newName, title, ":", "colon") ) return;

    String dirURLString = stringValue1();
    if ( ! dirURLString.endsWith("/") ) dirURLString = dirURLString + "/";
    String newURLString = dirURLString + newName + "/";
    if ( ! stringCharsAreLegal(newURLString, title) ) return;

    mainView().startWaitCursor();
    hide();
    mainView().showStatus(i18nApplication.getUIString("mkdirStartingStatusLineHead") + newURLString);
    // The folder is added to the pane and the view refreshed only on success; failures were
    // already reported by performMkdir.
    if ( performMkdir(newURLString) ) {
      mainView().paneHandler.addDirItem(newURLString, 0);
      mainView().refresh();
      mainView().showStatus(i18nApplication.getUIString("mkdirCompleteStatusLine"));
    }
    mainView().stopWaitCursor();
  }

  // used by the upload of folders: no status line, error only if creation failed
  public boolean performSilentMkdir(String newURLString) {
    // The slash is added before the lookup so the name matches the form in which folders are
    // listed.
    if ( ! newURLString.endsWith("/") ) newURLString = newURLString + "/";
    // a folder already listed exists on the server
    if ( mainView().paneHandler.findItemNamed(newURLString) != null ) return true;
    return performMkdir(newURLString);
  }

  /**
   * Returns true only for 200, 201 or 202. A refused privilege returns false with only a console
   * message, and a cancelled log-in or a redirect also returns false without an error dialog.
   */
  private boolean performMkdir(String newURLString) {
    int errorNumber;

    try {
      PrivilegeManager.enablePrivilege("UniversalConnect");
    } catch (AppletSecurityException e) {
      System.out.println("Caught AppletSecurityException!");
      System.out.println("Unable to enable UniversalConnect privilege!");
      return false;
    } catch (ForbiddenTargetException e) {
      System.out.println("Caught ForbiddenTargetException!");
      System.out.println("Unable to enable UniversalConnect privilege!");
      return false;
    }

    try {
      URL aURL = new URL(DialogWindow.encodeSpaces(newURLString));
      WebPubView.debugPrint(1, "Mkdir: " + aURL);
      WPStatus aWPStatus = new WebPubContainer(aURL, WebPubView.authCode()).mkdir();

      // The log-in is asked for once and the mkdir retried once; a second 401 reaches the error
      // dialog.
      if ( aWPStatus.getStatusCode() == 401 ) {
        if ( ! askForUserAuth() ) {
          // When a user name had been entered, the status line is left as it was.
          if ( WebPubView.userName() == null || WebPubView.userName().length() == 0 ) {
            mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
          }
          return false;
        }
        WebPubView.debugPrint(1, "Mkdir (retry): " + aURL);
        aWPStatus = new WebPubContainer(aURL, WebPubView.authCode()).mkdir();
      }

      errorNumber = aWPStatus.getStatusCode();
      if ( errorNumber == 200 || errorNumber == 201 || errorNumber == 202 ) {
        return true;
      } else if ( errorNumber >= 301 && errorNumber <= 303 ) {
        mainView().showDocument(aWPStatus.getNewURL(), "user");
        return false;
      }
      // Any other code leaves the try and reaches the shared error dialog below.
      WebPubView.debugPrint(1, "Error " + errorNumber + " attempting to create folder '" + newURLString + "'");
    } catch ( MalformedURLException e ) {
      WebPubView.debugPrint(1, "*MalformedURLException from folder to create: '" + newURLString + "'");
      // A malformed URL is reported through the same dialog, using the dedicated code.
      errorNumber = ErrorDlg.MalformedURLCode;
    }

    new ErrorDlg(mainView(), i18nApplication.getUIString("mkdirDlgTitle"),
                 i18nApplication.getUIString("mkdirErrorDlgLine1"),
                 newURLString, ErrorDlg.stringFromReturnCode(errorNumber)).becomeVisible();
    return false;
  }

}
