/*
 * Publishes a local working copy back to its server URL with the comment typed in the dialog. onOK
 * reads the URL and comment, hides the dialog and calls performCheckin. performCheckin checks the
 * local file, saves it through a web publishing component and retries once after asking for a
 * log-in on 401. On success it marks the list item as neither checked out nor locked, drops the
 * URL from both edited-file lists and saves user settings. Redirects open the new location; other
 * failures show an error dialog.
 */
package netscape.webpublisher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.ListView;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

//******************** PUBLISHES ONE EDITED FILE (sends the local working copy back with a comment)
public class CheckinDlg extends VersionCtlDlg {

  DlgTextField commentLabel;

  DlgEditField commentField;

  CheckinDlg(WebPubView v, URL fileURL, URL baseURL) {
    super(v, i18nApplication.getUIString("publishDlgTitle"), i18nApplication.getUIString("publishTitle"), baseURL);
    // The height leaves room for five field rows plus margins of 13, 13 and 20, enough for the
    // inherited rows and the comment label and field added below.
    prepareForContentSize(vcContentWidth, editFieldHeight*5 + 13 + 13 + 20);

    // Placed one row below the inherited version label.
    commentLabel = new DlgTextField(13, versionLabel.bounds.y+editFieldHeight+10, vcContentWidth-26);
    commentLabel.setStringValue(i18nApplication.getUIString("publishCommentLabel"));
    contentView().addSubview(commentLabel);
    commentField = new DlgEditField(13, commentLabel.bounds.y+editFieldHeight+5, vcContentWidth-26);
    contentView().addSubview(commentField);

    okButton.setTitle(i18nApplication.getUIString("publishOkButtonTitle"));
    if ( fileURL != null ) setFileURLField(fileURL.toString());
    setUpdatedURLField(fileURLField);
    setClearedEditField(commentField);
    setFocusField(commentField);
  }

  /**
   * The values are read before hide, and the wait cursor spans the whole save, including any
   * log-in prompt.
   */
  protected void onOK(Object ignored) {
    String comment = commentField.stringValue();
    String urlString = fileURLField.urlStringValue();
    mainView().startWaitCursor();
    hide();
    performCheckin(urlString, (ComboListItem)mainView().comboListView.selectedItem(), comment);
    mainView().stopWaitCursor();
  }

  private void performCheckin(String aFilename, ComboListItem item, String comment) {
    String title = i18nApplication.getUIString("publishTitle");
    // A version-controlled save is used only when the selected list item has versions; with no
    // selection the plain save is used.
    boolean versioned = (item != null && item.hasVersions());
    URL fileURL;

    // In Communicator the file-read and connect privileges are requested first; if they are
    // refused, only a console message is printed and the save still proceeds.
    if ( WebPubView.browserIsCommunicator() ) {
      try {
        PrivilegeManager.enablePrivilege("UniversalFileRead");
        PrivilegeManager.enablePrivilege("UniversalConnect");
      } catch (ForbiddenTargetException e) {
        System.out.println("Caught ForbiddenTargetException!");
        System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
      }
    }

    try {
      // Spaces are encoded before parsing; a malformed result ends the publish with an error
      // dialog.
      fileURL = new URL(encodeSpaces(aFilename));
    } catch (MalformedURLException e) {
      WebPubView.debugPrint(1, "*MalformedURLException from filename to publish: '" + aFilename + "'");
      new ErrorDlg(mainView(), title, i18nApplication.getUIString("publishErrorLine1Head"), aFilename,
                   ErrorDlg.stringFromReturnCode(ErrorDlg.MalformedURLCode)).becomeVisible();
      return;
    }

    // the working copy must be there and readable
    String fLoc = WebPubView.sandboxPath(fileURL);
    File f;
    // With the plugin loaded, the local path is looked up in the local file cache rather than
    // opened directly.
    if ( WebPubView.pluginLoaded() ) f = mainView().localFileCache.getLocalFile(fLoc);
    else f = new File(fLoc);
    try {
      // A missing or unreadable file ends the publish before any network traffic, each case with
      // its own message.
      if ( ! f.exists() ) {
        new ErrorDlg(mainView(), title, i18nApplication.getUIString("publishLocalNotExistLine1"), fLoc,
                     i18nApplication.getUIString("publishLocalNotExistLine2")).becomeVisible();
        return;
      } else if ( ! f.canRead() ) {
        new ErrorDlg(mainView(), title, i18nApplication.getUIString("publishLocalCantReadLine1"), fLoc,
                     i18nApplication.getUIString("publishLocalCantReadLine2")).becomeVisible();
        return;
      }
    } catch (SecurityException e) {
      // The second message line differs when the browser is Navigator.
      String line3 = WebPubView.browserIsNavigator() ? "publishLocalSecurityExLine2ForPlugin" : "publishLocalSecurityExLine2";
      new ErrorDlg(mainView(), title, i18nApplication.getUIString("publishLocalSecurityExLine1"), fLoc,
                   i18nApplication.getUIString(line3)).becomeVisible();
      return;
    }

    mainView().showStatus(i18nApplication.getUIString("publishStartingStatusLineHead") + fileURL.toString());
    // The version info targets "head" and carries the user's comment.
    WPVersionInfo versionInfo = new WPVersionInfo("head", null, null, comment);
    WebPubView.debugPrint(1, "Publishing (save) " + fLoc + " to " + fileURL + (versioned ? " (version controlled)" : ""));
    WPStatus status = (versioned ? new WebPubComponent(fileURL, WebPubView.authCode(), versionInfo)
                                 : new WebPubComponent(fileURL, WebPubView.authCode())).save(f);

    // On 401 the user is asked to log in; cancelling ends the publish, showing a status message
    // when no user name was entered and an empty status otherwise.
    if ( status.getStatusCode() == 401 ) {
      if ( ! askForUserAuth() ) {
        if ( WebPubView.userName() == null || WebPubView.userName().length() == 0 )
          mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
        else
          mainView().showStatus("");
        return;
      }
      // The retry happens only once; a second 401 falls through to the error dialog below, which
      // then shows stringFromReturnCode(401).
      WebPubView.debugPrint(1, "Publishing (retry) " + fLoc + " to " + fileURL);
      status = (versioned ? new WebPubComponent(fileURL, WebPubView.authCode(), versionInfo)
                          : new WebPubComponent(fileURL, WebPubView.authCode())).save(f);
    }

    int code = status.getStatusCode();
    // 200, 201 and 202 count as success.
    if ( code == 200 || code == 201 || code == 202 ) {
      if ( item != null ) {
        item.setNotCheckedOut();
        item.setUnlocked();
        mainView().comboListView.drawItemAt(mainView().comboListView.indexOfItem(item));
        mainView().enableItemsForFileSelected(item);
      }
      // The URL is removed from both lists so the file no longer appears as being edited, then the
      // settings are saved to persist that change.
      removeEdited(mainView().filesBeingEdited, fileURL.toString());
      removeEdited(mainView().filesBeingEditedThisServer, fileURL.toString());
      mainView().saveUserSettings();
      mainView().showStatus(i18nApplication.getUIString(versioned ? "publishCompleteStatusLine" : "publishNvCompleteStatusLine"));
    } else if ( code >= 301 && code <= 303 ) {
      mainView().showDocument(status.getNewURL(), "user");
    } else {
      WebPubView.debugPrint(1, "Error " + code + " attempting to save '" + fileURL + "'");
      new ErrorDlg(mainView(), title, i18nApplication.getUIString("publishErrorLine1Head"), fileURL.toString(),
                   ErrorDlg.stringFromReturnCode(code)).becomeVisible();
    }
  }

  /**
   * Removes only the first entry whose path equals the given one, and does nothing for a null list
   * or when nothing matches.
   */
  private void removeEdited(netscape.util.Vector editedList, String path) {
    if ( editedList == null ) return;
    for (int i = 0; i < editedList.count(); i++) {
      if ( path.compareTo(((EditedFileInfo)editedList.elementAt(i)).path()) == 0 ) {
        editedList.removeElementAt(i);
        return;
      }
    }
  }

}
