/*
 * Removes the server lock on one file. Either the dialog's field gives the file, or
 * unlockSelectedItem fills the field from the selection and runs onOK directly. performUnlock
 * first enables the network privilege, then refuses when the list shows the lock held by another
 * user. It then calls WebPubComponent.unlock and retries once with fresh credentials after a 401.
 * On 200 it marks the list entry unlocked and redraws it. On 301 to 303 it opens the new URL, and
 * on other codes or a bad URL it shows an error dialog.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WebPubComponent;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class UnlockDlg extends OneEditDlg {

  UnlockDlg() {
    super();
  }

  protected void init(WebPubView parentView, URL givenURL) {
    super.init(parentView, i18nApplication.getUIString("unlockFileLabel"));
    setTitle(i18nApplication.getUIString("unlockDlgTitle"));
    setStringValue(givenURL.toString());
    okButton.setTitle(i18nApplication.getUIString("unlockOkButtonTitle"));
    setUpdatedURLField(editField);
  }

  public void unlockSelectedItem() {
    updateFieldsFromSelection();
    // onOK is passed null as the sender, so the dialog is never shown in this path.
    onOK(null);
  }

  protected void onOK(Object target) {
    mainView().startWaitCursor();
    hide();
    performUnlock(urlStringValue());
    mainView().stopWaitCursor();
  }

  public void performUnlock(String newStringForURL) {
    boolean isError = false;
    int errorNumber = -1;

    try {
      // If the privilege cannot be enabled, the unlock ends with console output only, with no
      // dialog and no status line.
      PrivilegeManager.enablePrivilege("UniversalConnect");
    } catch (AppletSecurityException e) {
      System.out.println("Caught AppletSecurityException!");
      System.out.println("Unable to enable UniversalConnect privilege!");
      return;
    } catch (ForbiddenTargetException e) {
      System.out.println("Caught ForbiddenTargetException!");
      System.out.println("Unable to enable UniversalConnect privilege!");
      return;
    }

    // a file locked by someone else cannot be unlocked here
    ComboListItem updatedItem = mainAppView.paneHandler.findItemNamed(newStringForURL);
    // This uses the same test as WebPubWindowMenu.lockedByOther, applied to the list entry. If the
    // file is not in the list, the check is skipped and the server decides.
    if ( updatedItem != null && updatedItem.locked() && updatedItem.getOwnerName() != null
         && updatedItem.getOwnerName().length() != 0 && ! updatedItem.getOwnerName().equals(WebPubView.userName()) ) {
      new ErrorDlg(mainView(), i18nApplication.getUIString("unlockDlgTitle"),
                   i18nApplication.getUIString("unlockErrorDlgLine1"), newStringForURL,
                   i18nApplication.getUIString("unlockErrorDlgLine2Head") + " " + updatedItem.getOwnerName()).becomeVisible();
      return;
    }

    mainView().showStatus(i18nApplication.getUIString("unlockStartingStatusLineHead") + newStringForURL);

    try {
      // encodeSpaces prepares names that contain spaces before URL parsing. A
      // MalformedURLException lands in the catch below.
      URL aURL = new URL(DialogWindow.encodeSpaces(newStringForURL));
      WebPubComponent aWPConn = new WebPubComponent(aURL, WebPubView.authCode());
      WebPubView.debugPrint(1, "Unlock: " + aURL);
      WPStatus aWPStatus = aWPConn.unlock();

      if ( aWPStatus.getStatusCode() == 401 ) {
        // If the user gives no credentials, no error dialog appears. The status line shows a hint
        // when no user name is set and is cleared otherwise.
        if ( ! askForUserAuth() ) {
          if ( WebPubView.userName() == null || WebPubView.userName().length() == 0 ) {
            mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
          } else {
            mainView().showStatus("");
          }
          return;
        }
        // A new connection is made so it takes WebPubView.authCode() as it stands after the user
        // answered.
        aWPConn = new WebPubComponent(aURL, WebPubView.authCode());
        WebPubView.debugPrint(1, "Unlock (retry): " + newStringForURL);
        // There is only one retry. A second 401 falls into the error branch below with code 401.
        aWPStatus = aWPConn.unlock();
      }

      if ( aWPStatus.getStatusCode() == 200 ) {
        // The list entry is updated in place so the list shows the file unlocked without a reload.
        // If the file is not in the list, only the status line changes.
        if ( updatedItem != null ) {
          updatedItem.setUnlocked();
          updatedItem.setOwnerName("");
          mainView().comboListView.drawItemAt(mainView().comboListView.indexOfItem(updatedItem));
          mainView().enableItemsForFileSelected(updatedItem);
        }
        mainView().showStatus(i18nApplication.getUIString("unlockCompleteStatusLine"));
      } else if ( aWPStatus.getStatusCode() >= 301 && aWPStatus.getStatusCode() <= 303 ) {
        mainView().showDocument(aWPStatus.getNewURL(), "user");
      } else {
        errorNumber = aWPStatus.getStatusCode();
        isError = true;
        WebPubView.debugPrint(1, "Error " + errorNumber + " attempting to unlock '" + newStringForURL + "'");
      }
    } catch ( MalformedURLException e ) {
      WebPubView.debugPrint(1, "*MalformedURLException from filename to unlock: '" + newStringForURL + "'");
      isError = true;
      errorNumber = ErrorDlg.MalformedURLCode;
    }

    if ( isError ) {
      new ErrorDlg(mainView(), i18nApplication.getUIString("unlockDlgTitle"),
                   i18nApplication.getUIString("unlockErrorDlgLine1"),
                   newStringForURL, ErrorDlg.stringFromReturnCode(errorNumber)).becomeVisible();
    }
  }

}
