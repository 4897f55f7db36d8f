/*
 * Turns command names into actions in the publishing applet. performCommand reads the current list
 * selection once, requests the UniversalConnect privilege, and then dispatches on the command's
 * prefix (file, edit, view, services, test, other) and exact name. Most branches either open a
 * dialog or build a server URL from mainView.baseURL() and show it in the user window. Dialogs are
 * created on first use, kept in static WebPubView fields, and reused afterwards. setFileVersioning
 * performs the start/stop version-control request with one credential retry. getUserURL and
 * writeToBrowser reach the opener window through JSObject.
 */
package netscape.webpublisher;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.AWTCompatibility;
import netscape.application.FontChooser;
import netscape.application.InternalWindow;
import netscape.application.ListView;
import netscape.application.Rect;
import netscape.application.Target;
import netscape.application.TextField;
import netscape.application.View;
import netscape.i18n.application.i18nApplication;
import netscape.javascript.JSObject;
import netscape.net.HTTPCouldNotConnectException;
import netscape.net.HTTPPostRequest;
import netscape.net.HTTPResponse;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * Receives commands through the Target interface; every command works on the selection,
 * preferences and views held by mainView.
 */
public class CmdHandler implements Target {
    /**
     * Set once by the constructor; every branch reads the selection, base URL and user preferences
     * through it.
     */
    WebPubView mainView;
    /**
     * Reassigned from AWTCompatibility at the start of every performCommand call.
     */
    Applet theApplet;
    boolean confirmDeleteCmd;
    boolean confirmDragAndDrop;

    /**
     * Both confirmation flags start out true for every new handler.
     */
    CmdHandler (WebPubView which) {
	mainView = which;
	confirmDeleteCmd  = true;
	confirmDragAndDrop = true;
    }

    /**
     * The selection is captured once before dispatch, so every branch sees the same item,
     * targetURL and fileIndex. With nothing selected, item and targetURL stay null and fileIndex
     * stays -1. Within each prefix group, an unmatched name only produces a debug line.
     */
    public void performCommand(String cmd, Object arg) {
	URL targetURL = null;
	// Placeholder strings, overwritten only by the branches that build their own URLs.
	String targetURLStr = "??";
	String targetURLStr2 = "??";
	URL targetURL2 = null;
	// -1 means no selection; the editSelectPrev and editSelectNext branches compare against it.
	int fileIndex = -1;

	theApplet = AWTCompatibility.awtApplet();

	ComboListItem item = (ComboListItem) mainView.comboListView.selectedItem();
	if (item != null) {
	    item.getFullPath();
	    targetURL = item.getURL();
	    fileIndex = mainView.comboListView.selectedIndex();
	}

	// The privilege request runs before any branch. If it is refused, the method prints to the
	// console and returns, so no command runs, not even local ones such as sorting or toolbar
	// toggling.
	try {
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

	// Each group is chosen by prefix first and then by exact name, so a name like "fileFoo" is
	// logged as an unknown file command rather than falling to the final group.
	if  (cmd.startsWith("file")) {
	    if (cmd.equals("fileNewFolder")) {
		// Lazy creation: the base URL and targetURL are handed to init only when the dialog is
		// first built; later invocations reuse the same instance without passing the current
		// selection.
		if (WebPubView.mkdirDlg == null ) {
		    WebPubView.mkdirDlg = new MkdirDlg();
		    WebPubView.mkdirDlg.setBaseURL(mainView.baseURL());
		    WebPubView.mkdirDlg.init(mainView, targetURL);
		}
		WebPubView.mkdirDlg.becomeVisible();
		return;

	    } else if (cmd.equals("fileOpenFolder")) {
		// Opening a folder and opening a file both go through the pane handler's double-click
		// path, which works from the current selection.
		mainView.paneHandler.doubleClickedFile();
		return;

	    } else if (cmd.equals("fileOpenFile")) {
		mainView.paneHandler.doubleClickedFile();
		return;

	    } else if (cmd.equals("fileEditPage")) {
		int isNotManaged;
 		// Nothing to edit when no item is selected or the selection is a directory.
 		if (item == null || item.isDir()) return;
		if (WebPubView.checkoutDlg == null ) {
		    WebPubView.checkoutDlg = new CheckoutDlg(mainView, targetURL, mainView.baseURL());
		}
		// isNotManaged is 1 when the item is not checked out and 0 when it is. It only selects
		// which debug message is printed; checkoutSelectedItem runs in both cases.
		isNotManaged = (item.checkedOut() ? 0 : 1 );
		if (isNotManaged == 1) {
		    if (item.hasVersions()) {
			WebPubView.debugPrint(1, "Checking out file (with versions): " + item.getURL().toString());
		    } else {
			WebPubView.debugPrint(1, "Checking out file (not version controlled): " + item.getURL().toString());
		    }
		} else {
		    WebPubView.debugPrint(1, "Editing local file again (not checking out): " + item.getURL().toString());
		}
		// The checkout runs between start and stop of the wait cursor, so the cursor stays busy
		// for the whole call.
		mainView.startWaitCursor();
		WebPubView.checkoutDlg.checkoutSelectedItem();
		mainView.stopWaitCursor();

	    } else if (cmd.equals("fileAbandonEdit")) {
		if (WebPubView.stopEditingDlg == null ) {
		    WebPubView.stopEditingDlg = new StopEditingDlg(mainView);
		}
		WebPubView.stopEditingDlg.becomeVisible();
		return;

	    } else if (cmd.equals("filePublishVer")) {
		if (WebPubView.checkinDlg == null ) {
		    WebPubView.checkinDlg = new CheckinDlg(mainView, targetURL, mainView.baseURL());
		}
		WebPubView.checkinDlg.becomeVisible();
		return;

	    } else if (cmd.equals("filePublishAll")) {
		if (WebPubView.publishAllDlg == null ) {
		    WebPubView.publishAllDlg = new PublishAllDlg(mainView, mainView.baseURL());
		}
		WebPubView.publishAllDlg.becomeVisible();

		return;
	    } else if (cmd.equals("fileUpload")) {
		// The upload-done dialog is created alongside the upload dialog, so it already exists by
		// the time the upload dialog is shown.
		if (WebPubView.uploadDlg == null ) {
		    WebPubView.uploadDlg = new UploadDlg(mainView, targetURL, mainView.baseURL());
		}

		if (WebPubView.uploadDoneDlg == null) {
		    WebPubView.uploadDoneDlg = new UploadDoneDlg(mainView);
		}
		WebPubView.uploadDlg.becomeVisible();
		return;

	    } else if (cmd.equals("fileDownload")) {
		// Files and directories get different download dialogs, each created once and reused.
		if (!item.isDir()) {
		    if (WebPubView.downloadDlg == null ) {
			WebPubView.downloadDlg = new DownloadDlg(mainView, targetURL,
								 mainView.baseURL());
		    }
		    WebPubView.downloadDlg.becomeVisible();
		} else {
		    if (WebPubView.downloadDirDlg == null ) {
			WebPubView.downloadDirDlg = new DownloadDirDlg(mainView,
								       targetURL,
								       mainView.baseURL());
		    }
		    WebPubView.downloadDirDlg.becomeVisible();
		}

		return;

	    } else if (cmd.equals("fileFindDisplayedDoc")) {
		// getUserURL returns either the opener's location or an error text prefixed with "?".
		String mainNavLocationURLStr = getUserURL();
		// mainNavLocationURL is the string URL of main navigator
 		WebPubView.debugPrint(1,  "Find file: main Navigator URL is " +
					  mainNavLocationURLStr);
 		WebPubView.debugPrint(1,  "mainView.baseURL().toString(): " +
					  mainView.baseURL().toString());

 		if (mainNavLocationURLStr.startsWith(mainView.baseURL().toString())) {
		    URL mainWindowURL;

		    /* the main window URL is in our tree, so get the file
		       entry from our pane handler. */

		    try {
			mainWindowURL = new URL( mainNavLocationURLStr );

			// The opener's URL is passed to the pane handler with empty text fields and false
			// flags; only the URL identifies the entry.
			mainView.paneHandler.addFileItem(mainWindowURL, "", "",
							 false, false, false, "", "");
		    } catch (MalformedURLException e) {
			WebPubView.debugPrint(1, "MalformedURLException getting URL for main Navigator window!  Got: ");
			WebPubView.debugPrint(1, mainNavLocationURLStr);
		    }

		    return;
		} else {
		    /* it wasn't an error string */
		    if (!mainNavLocationURLStr.startsWith("?")) {
			WebPubView.debugPrint(1, "File to find not under base URL of this applet -- cannot display!");
			new ErrorDlg( mainView,
				      i18nApplication.getUIString("getMainURLErrorDlgTitle"),
				      i18nApplication.getUIString("getMainURLErrorDlgLine1"),
				      mainNavLocationURLStr,
				      i18nApplication.getUIString("getMainURLErrorDlgLine3")
				      ).becomeVisible();
		    } else {
			WebPubView.debugPrint(1, "Did not get a valid URL string from the main Navigator at all!");
			WebPubView.debugPrint(1, "Error string: " + mainNavLocationURLStr);
			new ErrorDlg( mainView,
				      i18nApplication.getUIString("getMainURLErrorDlgTitle"),
				      i18nApplication.getUIString("getMainURLErrorDlgLine1"),
				      i18nApplication.getUIString("getMainURLErrorJSDlgLine2"),
				      mainNavLocationURLStr.substring(1)
				      ).becomeVisible();

		    }

		    return;
		}
	    } else if (cmd.equals("fileExit")) {
		// The external window is hidden first and then disposed.
		mainView.rootView().externalWindow().hide();
		mainView.rootView().externalWindow().dispose();
		return;

	    } else {
 		WebPubView.debugPrint(1, "WebPubView.performCommand() unknown file cmd: '"+ cmd + "'");
	    }

	} else if  (cmd.startsWith("edit")) {

	    // The confirmLock preference decides between showing the lock dialog and locking the
	    // selection directly.
	    if (cmd.equals("editLock")) {
		if (WebPubView.lockDlg == null ) {
		    WebPubView.lockDlg = new LockDlg();
		    WebPubView.lockDlg.setBaseURL(mainView.baseURL());
		    WebPubView.lockDlg.init(mainView, targetURL);
		}
		if (mainView.userPrefs.confirmLock()) {
		    WebPubView.lockDlg.becomeVisible();
		} else {
		    WebPubView.lockDlg.lockSelectedItem();
		}

	    } else if (cmd.equals("editUnlock")) {
		// Unlock follows the same confirmLock preference as lock.
		if (WebPubView.unlockDlg == null ) {
		    WebPubView.unlockDlg = new UnlockDlg();
		    WebPubView.unlockDlg.setBaseURL(mainView.baseURL());
		    WebPubView.unlockDlg.init(mainView, targetURL);
		}
		if (mainView.userPrefs.confirmLock()) {
		    WebPubView.unlockDlg.becomeVisible();
		} else  {
		    WebPubView.unlockDlg.unlockSelectedItem();
		}

	    } else if (cmd.equals("editVersionControlStart")) {
		String ownerString;
		Rect rect;
		// Version control needs a selected item; without one the command does nothing.
		if (item == null) return;

		// On success the item is updated in place rather than reloaded: it is marked as versioned,
		// its owner defaults to the current user when blank, its row is redrawn, and the menus are
		// re-enabled for the new state.
		if (setFileVersioning(mainView, targetURL, true)) {
		    item.setHasVersions();

		    ownerString = item.getFileOwnerName();
		    if (ownerString == null || ownerString.length() == 0) {
			// set to the current user
			item.setFileOwnerName(WebPubView.userName());
		    }

		    rect = mainView.comboListView.rectForItem(item);
		    mainView.comboListView.addDirtyRect(rect);
		    mainView.enableItemsForFileSelected(item); // refresh menu items
		    WebPubView.debugPrint(1, "Starting version control for " + item.getFullPath());
		} else {
		    WebPubView.debugPrint(1, "ERROR: Starting version control for " + item.getFullPath());
		}

	    } else if (cmd.equals("editVersionControlStop")) {
		String ownerString;
		Rect rect;
		YesNoDlg dlg = new YesNoDlg( mainView,
					     i18nApplication.getUIString("stopversionDlgTitle"),
					     i18nApplication.getUIString("stopversionStr1"),
					     i18nApplication.getUIString("stopversionStr2")
					     );
		// No is the default button of this confirmation dialog.
		dlg.setNoAsDefault();
		dlg.becomeVisible();

		if (dlg.wasOK()) return;

		// On success the item reverts to a plain file and its row and the menus are refreshed in
		// the same way as when versioning starts.
		if (setFileVersioning(mainView, targetURL, false)) {
		    item.setPlain();

		    rect = mainView.comboListView.rectForItem(item);
		    mainView.comboListView.addDirtyRect(rect);
		    mainView.enableItemsForFileSelected(item); // refresh menu items
		    WebPubView.debugPrint(1, "Stopping version control for " + item.getFullPath());
		} else {
		    WebPubView.debugPrint(1, "ERROR: Stopping version control for " + item.getFullPath());
		}

	    } else if (cmd.equals("editCopy")) {
		// Copy, rename and move each follow the lazy-dialog pattern: setBaseURL and init run once,
		// and later uses only show the dialog again.
		if (WebPubView.copyDlg == null ) {
		    WebPubView.copyDlg = new CopyDlg();
		    WebPubView.copyDlg.setBaseURL(mainView.baseURL());
		    WebPubView.copyDlg.init(mainView, targetURL);
		}
		WebPubView.copyDlg.becomeVisible();
		return;
	    } else if (cmd.equals("editRename")) {
		if (WebPubView.renameDlg == null ) {
		    WebPubView.renameDlg = new RenameDlg();
		    WebPubView.renameDlg.setBaseURL(mainView.baseURL());
		    WebPubView.renameDlg.init(mainView, targetURL);
		}
		WebPubView.renameDlg.becomeVisible();
		return;
	    } else if (cmd.equals("editMove")) {
		if (WebPubView.moveDlg == null ) {
		    WebPubView.moveDlg = new MoveDlg();
		    WebPubView.moveDlg.setBaseURL(mainView.baseURL());
		    WebPubView.moveDlg.init(mainView, targetURL);
		}
		WebPubView.moveDlg.becomeVisible();

	    } else if (cmd.equals("editCalcBadLinks")) {
		URL statusURL;
		String statusURLStr;

		mainView.startWaitCursor();
		mainView.showStatus(i18nApplication.getUIString("calcBadLinksPageLineHead") + targetURL.getFile());

		statusURLStr = null;
		try {
		    statusURLStr = DialogWindow.encodeSpaces(targetURL.toString());

		    /* directories get a trailing forward slash */
		    if (item.isDir()) {
			// The slash is added to directories unconditionally here, unlike viewPageInfo, which
			// checks for an existing trailing slash first.
			statusURLStr = statusURLStr + "/";
		    }

		    String verifyURLStr = statusURLStr + "?wp-verify-link";
		    statusURLStr = statusURLStr + "?wp-link-info";

		    URL verifyURL = new URL(verifyURLStr);
		    statusURL = new URL(statusURLStr);

		    WebPubView.debugPrint(1, "going to POST : " + verifyURLStr);
		    HTTPPostRequest request = new HTTPPostRequest( verifyURL,
								   WebPubView.authCode() );
		    // The verify POST completes before the link-info page is requested, so the page is
		    // opened after the server has processed the verification.
		    HTTPResponse theResponse = (HTTPResponse)request.makeRequest();

		    WebPubView.debugPrint(1, "Calling showDocument() on " + statusURLStr);
		    mainView.showDocument(statusURL, "user");
		    mainView.stopWaitCursor();
		} catch (MalformedURLException e) {
		    mainView.stopWaitCursor();
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from link-management URL " +
					      "string:");
		    WebPubView.debugPrint(1, statusURLStr);
		} catch (HTTPCouldNotConnectException e) {
		    new ErrorDlg( mainView,
                                  i18nApplication.getUIString("calcBadLinksDlgTitle"),
                                  i18nApplication.getUIString("calcBadLinksDlgLine1"),
				  targetURL.toString(),
				  ErrorDlg.stringFromReturnCode(600))
			.becomeVisible();
		}

		// The status line is cleared after both the success path and the error paths.
		mainView.showStatus("");
		return;
 
	    } else if (cmd.equals("editFindBadLinks")) {
		URL statusURL;
		String statusURLStr;
		// The search URL is rooted at the server of the base URL, not at the selected file.
		URL baseURL = mainView.baseURL();

		statusURLStr =  baseURL.getProtocol() + "://" + baseURL.getHost();
		int portNumber = baseURL.getPort();
     	 	if (portNumber > 0 && portNumber != 80) {
                    statusURLStr = statusURLStr + ":" + portNumber;
                }
                statusURLStr = statusURLStr + "/";
                statusURLStr = statusURLStr +
		    "search?NS-search-page=results&NS-collection=web_htm"
		    + "&NS-query=(URI%3cSTARTS%3e";

                // The directory of the selected item, space-encoded, becomes the URI prefix the
                // search is restricted to.
                statusURLStr = statusURLStr +
		    DialogWindow.encodeSpaces( DialogWindow.dirString(item.getFullPath()) ) ;

		// %3c and %3e are the percent-encoded angle brackets. The query ANDs the URI prefix with a
		// link status containing CM_LM_INVALID and names the pattern files used for the results
		// page.
		statusURLStr = statusURLStr + ")+<AND>+" +
		    "(Link-Status%3cCONTAINS%3eCM_LM_INVALID)"
		    + "&NS-tocrec-pat=/text/FindLinks-tocrec.pat"
		    + "&NS-tocstart-pat=/text/FindLinks-tocstart.pat"
		    + "&NS-tocend-pat=/text/FindLinks-tocend.pat"
		    + "&NS-search-type=NS-boolean-query";

		mainView.showStatus( i18nApplication.getUIString("getBadLinksPageLineHead")
				     + targetURLStr);

		try {
		    statusURL = new URL(statusURLStr);
		    WebPubView.debugPrint(1, "Calling showDocument() on " + statusURLStr);
		    mainView.showDocument(statusURL, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from invalid-link search " +
					      "string:");
		    WebPubView.debugPrint(1, statusURLStr);
		}
		return;

	    } else if (cmd.equals("editKeyboardDelete")) {

		// Keyboard delete does nothing without a selection or when the selected item is checked
		// out.
		if (item == null || item.checkedOut()) {
		    return;
		}

		// The root of the tree, whose URL string equals the base URL, is never deleted; any other
		// target goes through the delete dialog or is deleted directly, depending on the
		// confirmDelete preference.
		if ( ( (mainView.baseURL().toString().compareTo(
			targetURL.toString())) != 0)) {
		    if (WebPubView.deleteDlg == null ) {
			WebPubView.deleteDlg = new DeleteDlg();
			WebPubView.deleteDlg.setBaseURL(mainView.baseURL());
			WebPubView.deleteDlg.init(mainView, targetURL);
		    }
		    if ( mainView.userPrefs.confirmDelete() ) {
			WebPubView.deleteDlg.becomeVisible();
		    } else {
			WebPubView.deleteDlg.deleteSelectedItem();
		    }
		} else  {
		    WebPubView.debugPrint(1, "Attempt to delete root dir!  (ignored)");
		}
		return;

	    } else if (cmd.equals("editUnpublish")) {

		/* treated as Delete */

		if ( ( (mainView.baseURL().toString().compareTo(
			targetURL.toString())) != 0)) {
		    // Unpublish reuses the delete dialog and the same root guard and confirmDelete choice
		    // as keyboard delete.
		    if (WebPubView.deleteDlg == null ) {
			WebPubView.deleteDlg = new DeleteDlg();
			WebPubView.deleteDlg.setBaseURL(mainView.baseURL());
			WebPubView.deleteDlg.init(mainView, targetURL);
		    }
		    if ( mainView.userPrefs.confirmDelete() ) {
			WebPubView.deleteDlg.becomeVisible();
		    } else {
			WebPubView.deleteDlg.deleteSelectedItem();
		    }
		} else  {
		    WebPubView.debugPrint(1, "Attempt to delete root dir!  (ignored)");
		}
		return;

	    } else if (cmd.equals("editRestore")) {
		WebPubView.debugPrint(1, "WARNING! CODE FOR RESTORING FILES NOT IMPLEMENTED YET!");
		mainView.showStatus("WARNING! CODE FOR RESTORING FILES NOT IMPLEMENTED YET!");
		return;

	    } else if (cmd.equals("editPreferencesConfirm")) {
		// The confirm and user-name preference commands both open the same PreferencesDlg
		// instance.
		if (WebPubView.preferencesDlg == null) {
		    WebPubView.preferencesDlg = new PreferencesDlg(mainView);
		}
		WebPubView.preferencesDlg.becomeVisible();
		return;

	    } else if (cmd.equals("editPreferencesUserName")) {
		if (WebPubView.preferencesDlg == null) {
		    WebPubView.preferencesDlg = new PreferencesDlg(mainView);
		}
		WebPubView.preferencesDlg.becomeVisible();
		return;

	    } else if (cmd.equals("editPreferencesDirs")) {
		// The directory, editor and base-URL preference dialogs are each created once and reused.
		if (WebPubView.dirPrefsDlg == null) {
		    WebPubView.dirPrefsDlg = new DirPrefsDlg(mainView);
		}
		WebPubView.dirPrefsDlg.becomeVisible();
		return;

	    } else if (cmd.equals("editPreferencesEditors")) {
		if (WebPubView.editorPrefsDlg == null) {
		    WebPubView.editorPrefsDlg = new EditorPrefsDlg(mainView);
		}
		WebPubView.editorPrefsDlg.becomeVisible();
		return;

	    } else if (cmd.equals("editPreferencesBase")) {
		if (WebPubView.setBaseDlg == null) {
		    WebPubView.setBaseDlg = new SetBaseDlg(mainView);
		}
		WebPubView.setBaseDlg.becomeVisible();
		return;

	    } else if (cmd.equals("editPreferencesFont")) {
		// On first use the chooser is created, bound to the new SetFontDlg window, shown, and the
		// window is made resizable. Later calls skip this setup.
		if (WebPubView.setFontDlg == null) {
		    WebPubView.fontChooser = new FontChooser();
		    WebPubView.setFontDlg = new SetFontDlg(mainView);
		    WebPubView.fontChooser.setFont( WebPubView.settableFont() );
		    WebPubView.fontChooser.setWindow( WebPubView.setFontDlg );
		    WebPubView.fontChooser.show();
		    WebPubView.setFontDlg.setResizable(true);
		}
		// The chooser is resynchronised with the current settable font on every call, so it
		// reflects the font currently in use.
		WebPubView.fontChooser.setFont( WebPubView.settableFont() );
		WebPubView.setFontDlg.becomeVisible();
		return;

	    } else if (cmd.equals("editSelectPrev")) {
		// For example, index 3 moves to 2. At index 0, or -1 with no selection, nothing happens.
		if ( fileIndex > 0) {
		    fileIndex--;
		    mainView.comboListView.selectItemAt(fileIndex);
		}
		return;
	    } else if (cmd.equals("editSelectNext")) {
 		// With 3 items, index 2 stays put and index 1 moves to 2. With no selection, index -1
 		// becomes 0 when the list has at least one item.
 		if (fileIndex <  mainView.comboListView.count() - 1) {
		    fileIndex++;
		    mainView.comboListView.selectItemAt(fileIndex);
		}
		return;

	    } else {
 		WebPubView.debugPrint(1, "WebPubView.performCommand() unknown edit cmd: '" + cmd + "'");
	    }

	} else if (cmd.startsWith("view")) {
	    if (cmd.equals("viewPageInfo")) {
		try {
		    mainView.showStatus( i18nApplication.getUIString("getPropertiesStatusLineHead")
					 + targetURL.toString());

		    targetURLStr = DialogWindow.encodeSpaces(targetURL.toString());
		    if ( (item.isDir()) && (!targetURLStr.endsWith("/")) ) targetURLStr =
			targetURLStr + "/";
	    
		    targetURLStr2 = targetURLStr + "?properties";
		    targetURL2 = new URL(targetURLStr2);

		    WebPubView.debugPrint(1, "Calling showDocument() on " + targetURL2.toString());
		    mainView.showDocument(targetURL2, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Got MalformedURLException creating properties URL for " +
					  targetURL.toString());
		    WebPubView.debugPrint(1, "Attempted to create from string:" + targetURL.toString()
					  + "?properties");
		}
		return;

	    } else if (cmd.equals("viewSortByName")) {
		// The sort column is set before the reload, so the list is rebuilt in the new order.
		mainView.setSortColumn(FileListHeadingsView.NAME_COLUMN);
		mainView.paneHandler.reloadCurrentComboListView();
		return;

	    } else if (cmd.equals("viewSortBySize")) {
		mainView.setSortColumn(FileListHeadingsView.SIZE_COLUMN);
		mainView.paneHandler.reloadCurrentComboListView();
		return;

	    } else if (cmd.equals("viewSortByDate")) {
		mainView.setSortColumn(FileListHeadingsView.DATE_COLUMN);
		mainView.paneHandler.reloadCurrentComboListView();
		return;

	    } else if ( (cmd.equals("viewAddToolbar")) ||
		(cmd.equals("viewHideToolbar")) ) {

   		// Both toolbar commands toggle according to the stored showToolbar preference, not
   		// according to the command name. The toolbar is built once at 400x50 and re-added on later
   		// shows, and each change is saved.
   		if (!mainView.userPrefs.showToolbar()) {
		    if (mainView.toolBar == null) {
			mainView.toolBar = new ToolBar (0, 0, 400, 50, mainView,
						 mainView.fasttrackMode);
		    }
		    mainView.addSubview(mainView.toolBar);
		    mainView.userPrefs.setShowToolbar(true);
		    mainView.saveUserSettings();
		} else {
		    mainView.toolBar.removeFromSuperview();
		    mainView.userPrefs.setShowToolbar(false);
		    mainView.saveUserSettings();
		}
		// Menu and toolbar items are re-enabled for the current selection, so a newly added
		// toolbar matches the selection.
		if (item != null) {
		    if (item.isDir()) {
			mainView.enableItemsForDirSelected(item);
		    } else {
			mainView.enableItemsForFileSelected(item);
		    }
		}
		// A zero-size resize makes the view lay out again with or without the toolbar, and then it
		// is redrawn.
		mainView.didSizeBy(0,0);
		mainView.draw();
		return;

	    } else if (cmd.equals("viewRefresh")) {
		mainView.paneHandler.refresh();
		return;

	    } else if (cmd.equals("viewReload")) {
		mainView.paneHandler.reload();
		return;

	    } else {
		WebPubView.debugPrint(1, "WebPubView.performCommand() unknown view cmd: '" + cmd + "'");
	    }

	} else if (cmd.startsWith("services")) {
	    if (cmd.equals("servicesAddAgent")) {
		URL baseURL = mainView.baseURL();

		String targetURLStr3;

		targetURLStr3 =  baseURL.getProtocol() + "://" + baseURL.getHost();
		int portNumber = baseURL.getPort();
     	 	if (portNumber > 0 && portNumber != 80) {
                    targetURLStr3 = targetURLStr3 + ":" + portNumber;
                }
                targetURLStr3 = targetURLStr3 + "/";

		targetURLStr2 = targetURLStr3 + "agents?" + "nsAgentClient=WEBPUB&";

		targetURLStr2 = targetURLStr2 + "nsDocURL=" + 
		    DialogWindow.encodeSpaces(targetURL.getFile());

		if (!item.isDir()) {
		    targetURLStr2 = targetURLStr2 + "&nsDocIsDir=0";
		} else {
		    targetURLStr2 = targetURLStr2 + "&nsDocIsDir=1";
		}

		WebPubView.debugPrint(1, "going to call showDocument : ");
		WebPubView.debugPrint(1, targetURLStr2);

		mainView.showStatus( i18nApplication.getUIString("getAgentAddPageHead")
				     + targetURL);
		try {
		    targetURL2 = new URL(targetURLStr2);
		    mainView.showDocument(targetURL2, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from agent URL string:");
		    WebPubView.debugPrint(1, targetURLStr2);
		}

	    }
	    
	    // This is a separate if rather than an else-if. After servicesAddAgent, none of the
	    // following names match, so the method ends with no further action.
	    if (cmd.equals("servicesSetAgent")) {
		URL baseURL = mainView.baseURL();

		String targetURLStr3;

		targetURLStr3 =  baseURL.getProtocol() + "://" + baseURL.getHost();
		int portNumber = baseURL.getPort();
     	 	if (portNumber > 0 && portNumber != 80) {
                    targetURLStr3 = targetURLStr3 + ":" + portNumber;
                }
                targetURLStr3 = targetURLStr3 + "/";

		// Without query parameters, this opens the server's agent list page.
		targetURLStr2 = targetURLStr3 + "agents";

		WebPubView.debugPrint(1, "going to call showDocument : " + targetURLStr2);

		mainView.showStatus( i18nApplication.getUIString("getAgentListPageHead")
				     + targetURL);
		try {
		    targetURL2 = new URL(targetURLStr2);
		    mainView.showDocument(targetURL2, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from agent URL string:");
		    WebPubView.debugPrint(1, targetURLStr2);
		}
		return;

	    } else if (cmd.equals("servicesAbout")) {
		if (WebPubView.aboutDlg == null) {
		    WebPubView.aboutDlg = new AboutDlg(mainView);
		}
		WebPubView.aboutDlg.becomeVisible();
		return;

	    } else if (cmd.equals("servicesHelp")) {
		// Help is always taken from "help/contents.htm" at the root of the base URL's server.
		URL baseURL = mainView.baseURL();
		String helpURLStr;

		mainView.showStatus( i18nApplication.getUIString("getHelpPageLine"));

		helpURLStr =  baseURL.getProtocol() + "://" + baseURL.getHost();
		int portNumber = baseURL.getPort();
     	 	if (portNumber > 0 && portNumber != 80) {
                    helpURLStr = helpURLStr + ":" + portNumber;
                }
                helpURLStr = helpURLStr + "/";

		helpURLStr = helpURLStr + "help/contents.htm";

		try {
		    targetURL2 = new URL(helpURLStr);
		    WebPubView.debugPrint(1, "going to call showDocument : " + helpURLStr);
		    mainView.showDocument(targetURL2, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from help-file URL string:");
		    WebPubView.debugPrint(1, helpURLStr);
		}
		return;

	    } else if (cmd.equals("servicesSetACL")) {

		mainView.showStatus( i18nApplication.getUIString("getACLPageLineHead")
				     +targetURL.getFile());

		URL baseURL = mainView.baseURL();
		String targetURLStr3;

		targetURLStr3 =  baseURL.getProtocol() + "://" + baseURL.getHost();
		int portNumber = baseURL.getPort();
     	 	if (portNumber > 0 && portNumber != 80) {
                    targetURLStr3 = targetURLStr3 + ":" + portNumber;
                }
                targetURLStr  = targetURLStr3 + "/";

		targetURLStr = targetURLStr + "oneacl";
		targetURLStr = targetURLStr +
		    DialogWindow.encodeSpaces(targetURL.getFile());
		if ( (item.isDir()) && (!targetURLStr.endsWith("/")) ) targetURLStr =
		    targetURLStr + "/";
		
		try {
		    targetURL2 = new URL(targetURLStr);
		    WebPubView.debugPrint(1, "going to call showDocument : " + targetURLStr);
		    mainView.showDocument(targetURL2, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from ACL URL string:");
		    WebPubView.debugPrint(1, targetURLStr);
		}
		return;

	    } else if (cmd.equals("servicesSearch")) {

		// The search page is taken from the root of the base URL's server; targetURL is reused to
		// hold it.
		URL baseURL = mainView.baseURL();
		String searchURLStr;

		searchURLStr =  baseURL.getProtocol() + "://" + baseURL.getHost();
		int portNumber = baseURL.getPort();
     	 	if (portNumber > 0 && portNumber != 80) {
                    searchURLStr = searchURLStr + ":" + portNumber;
                }
		searchURLStr = searchURLStr + "/";

		searchURLStr = searchURLStr + "search";

		mainView.showStatus( i18nApplication.getUIString("showingMainSearchPage"));

		try {
		    targetURL = new URL(searchURLStr);
		    WebPubView.debugPrint(1, "Calling showDocument() on " + searchURLStr);
		    mainView.showDocument(targetURL, "user");
		} catch (MalformedURLException e) {
		    WebPubView.debugPrint(1, "Unexpected MalformedURLException from invalid-link search " +
					      "string:");
		    WebPubView.debugPrint(1, searchURLStr);
		}
		return;

	    }

	} else if (cmd.startsWith("test")) {

	    // Commands starting with "test" are passed to mainView together with the selected item.
	    mainView.processTestCommand(cmd, item);
	    return;


	} else {

	    // Names starting with "_IGNORE" are accepted silently.
	    if (cmd.startsWith("_IGNORE")) {
		return;
	    } else if (cmd.equals("setUser")) {
		UserNameDlg userNameDlg;
		String oldName;
		userNameDlg = new UserNameDlg();
		userNameDlg.init(mainView);
 		userNameDlg.center();

		if ((WebPubView.userName() != null) && (WebPubView.userName().length() > 0)) {
		    userNameDlg.editField1.setStringValue(WebPubView.userName());
		} else {
		    userNameDlg.editField1.setStringValue("");
		}

		userNameDlg.showModally();
		if (userNameDlg.okWasPressed()) {
		    String nameStr = userNameDlg.userName();

		    oldName = WebPubView.userName();

		    mainView.setUserNameString(nameStr);

 		    boolean nameIsDefault = userNameDlg.userNameIsDefault();
		    // The flag only ever turns on: if it is already true, it stays true even when the new
		    // name is not marked as default.
		    mainView.userPrefs.setDefaultUserNameExists(nameIsDefault || 
								mainView.userPrefs.defaultUserNameExists());
		    if (nameIsDefault) WebPubView.makeUserNameDefault();

	 	    mainView.saveUserSettings();

		    WebPubView.debugPrint(2, "Set user name to: \"" + nameStr + "\"");

		    // The file list is reloaded only when the name really changed or there was no previous
		    // name; re-entering the same name skips the reload.
		    if ((oldName == null) ||
			(nameStr.compareTo(oldName) != 0)) {
			/* the user name changed, so reload the file list */
			mainView.paneHandler.reload();
		    }

		    return;
		}

	    } else {
 		WebPubView.debugPrint(1, "WebPubView.performCommand() unknown cmd: '" + cmd + "'");
	    }
	}
    }

    /**
     * Sends a start or stop version-control request for targetURL and returns true only for status
     * 200, 201 or 202. A 401 triggers a single credential prompt and retry; 301-303 opens the new
     * location; any other status shows an error dialog. Every failure path returns false.
     */
    public boolean setFileVersioning(WebPubView mainView, URL targetURL, boolean startVers) {
	WPStatus theStatus;

	if (startVers) {
	    mainView.showStatus(
				i18nApplication.getUIString("startVersionControlLineHead")
				+ targetURL.toString());
	    WebPubView.debugPrint(1, "Adding version control to: "
				  + targetURL.toString());

	    // Only the presence of the auth code is logged, never its value.
	    if (WebPubView.authCode()==null) WebPubView.debugPrint(2, " authcode: none");
	    else WebPubView.debugPrint(2, " authcode: present");

	    // The version record is labelled "head" and is sent together with the current auth code.
	    WPVersionInfo oneVersion = new WPVersionInfo("head", null, null,
							 "Version Control turned on.");
	    WebPubComponent aFile = new WebPubComponent(targetURL,
							WebPubView.authCode(),
							oneVersion);
	    mainView.startWaitCursor();
	    theStatus = aFile.startRev();
	    // The retry happens once: if the retry also gets 401, the error-dialog path below handles
	    // it.
	    if(theStatus.getStatusCode() == 401) {
		/** security error, so ask for password and try again */
		UserIDDlg dlg = new UserIDDlg();
		// The user can cancel at two points, when the name is requested and when the password
		// dialog is shown; each cancel returns false.
		if (!dlg.initAndGetUserNameIfNeeded(mainView)) return false; //cancelled

		dlg.becomeVisible();
		if (!dlg.okWasPressed()) return false; //cancelled

		mainView.startWaitCursor();
		
		// The new credentials are stored in WebPubView first, so aFile2, which is built
		// afterwards, and later requests all carry the new auth code.
		WebPubView.setPasswordString(dlg.password());
		WebPubView.setAuthString(dlg.basicAuthString());
		WebPubComponent aFile2 = new WebPubComponent(targetURL,
							     WebPubView.authCode(),
							     oneVersion);
		WebPubView.debugPrint(1, "Adding version control (retry) " + targetURL.toString());
		if (WebPubView.authCode()==null) WebPubView.debugPrint(2, " authcode: none");
		else WebPubView.debugPrint(2, " authcode: present");

		theStatus = aFile2.startRev();
	    }
	    // Statuses 200, 201 and 202 all count as success.
	    if ( (theStatus.getStatusCode() != 200) &&
		 (theStatus.getStatusCode() != 201) &&
		 (theStatus.getStatusCode() != 202) ) {
		// For redirects 301-303, the location returned by the server is opened in the user window
		// and the call reports failure.
		if ((theStatus.getStatusCode() >= 301) &&
		    (theStatus.getStatusCode() <= 303) ) {
		    /* redirect: show the new location */
		    mainView.showDocument(theStatus.getNewURL(), "user");
		    return false;
		} else {
		    int stErrCode = theStatus.getStatusCode();
		    WebPubView.debugPrint(1, "Error " + stErrCode + " attempting to " +
					  "start version control on '" +
					  targetURL.toString() + "'");
		    new ErrorDlg( mainView,
				  i18nApplication.getUIString("startVersionCtlErrDlgTitle"),
				  i18nApplication.getUIString("startVersionCtlErrLine1"),
				  targetURL.toString(),
				  ErrorDlg.stringFromReturnCode(theStatus.getStatusCode())
				  ).becomeVisible();
		    return false;
		}
	    } else {
		mainView.showStatus(
			    i18nApplication.getUIString("versionControlStartedLine"));
		mainView.stopWaitCursor();
		return true;
	    }
	} else {  //Stop version control

	    // The stop branch mirrors the start branch step by step, with stopRev in place of startRev
	    // and its own messages.
	    mainView.showStatus(
				i18nApplication.getUIString("stopVersionControlLineHead")
				+ targetURL.toString());
	    WebPubView.debugPrint(1, "Stopping version control on: "
				  + targetURL.toString());
	    if (WebPubView.authCode()==null) WebPubView.debugPrint(2, " authcode: none");
	    else WebPubView.debugPrint(2, " authcode: present");
	    WPVersionInfo oneVersion = new WPVersionInfo("head", null, null,
							 "Version Control turned on.");
	    WebPubComponent aFile = new WebPubComponent(targetURL,
							WebPubView.authCode(),
							oneVersion);
	    mainView.startWaitCursor();
	    theStatus = aFile.stopRev();
	    // Same single retry as when versioning starts: credentials are stored globally, then a new
	    // component is built and the request is resent once.
	    if(theStatus.getStatusCode() == 401) {
		/** security error, so ask for password and try again */
		UserIDDlg dlg = new UserIDDlg();
		if (!dlg.initAndGetUserNameIfNeeded(mainView)) return false; //cancelled

		dlg.becomeVisible();
		if (!dlg.okWasPressed()) return false; //cancelled

		mainView.startWaitCursor();
		
		WebPubView.setPasswordString(dlg.password());
		WebPubView.setAuthString(dlg.basicAuthString());
		WebPubComponent aFile2 = new WebPubComponent(targetURL,
							     WebPubView.authCode(),
							     oneVersion);
		WebPubView.debugPrint(1, "Stopping version control (retry) " + targetURL.toString());
		if (WebPubView.authCode()==null) WebPubView.debugPrint(2, " authcode: none");
		else WebPubView.debugPrint(2, " authcode: present");
 
		theStatus = aFile2.stopRev();
	    }
	    // The same success set, redirect range and error-dialog handling as the start branch.
	    if ( (theStatus.getStatusCode() != 200) &&
		 (theStatus.getStatusCode() != 201) &&
		 (theStatus.getStatusCode() != 202) ) {
		if ((theStatus.getStatusCode() >= 301) &&
		    (theStatus.getStatusCode() <= 303) ) {
		    /* redirect: show the new location */
		    mainView.showDocument(theStatus.getNewURL(), "user");
		    return false;
		} else {
		    int stErrCode = theStatus.getStatusCode();
		    WebPubView.debugPrint(1, "Error " + stErrCode + " attempting to " +
					  "stop version control on '" +
					  targetURL.toString() + "'");
		    new ErrorDlg( mainView,
				  i18nApplication.getUIString("stopVersionCtlErrDlgTitle"),
				  i18nApplication.getUIString("stopVersionCtlErrLine1"),
				  targetURL.toString(),
				  ErrorDlg.stringFromReturnCode(theStatus.getStatusCode())
				  ).becomeVisible();
		    return false;
		}
	    } else {
 		mainView.showStatus(
			      i18nApplication.getUIString("versionControlStoppedLine"));
		mainView.stopWaitCursor();
		return true;
	    }
	}
    }

    /**
     * Builds a JavaScript statement and evaluates it in the applet's window. For example, "hi"
     * becomes window.opener.document.write("hi");. strToWrite is inserted between double quotes as
     * it is, so it must already be valid inside a JavaScript string literal.
     */
    public void writeToBrowser(String strToWrite) {
	JSObject win;
	String s;

	s = "window.opener.document.write(\"" + strToWrite;
	s = s + "\");";

	// Only the length of the text is logged, not its content.
	WebPubView.debugPrint(1, "calling writeToBrowser( " + strToWrite.length() + " bytes)...");
	win = JSObject.getWindow(AWTCompatibility.awtApplet());

	// Without a window object, nothing is written and the problem is only logged.
	if (win != null) {
	    win.eval(s);
	} else {
	    WebPubView.debugPrint(1, "writeToBrowser() got NULL JSObject.getWindow()!");
	}


	WebPubView.debugPrint(1, "Finished writeToBrowser() javascript operations");
    }

    /**
     * Walks window, then opener, then location through JSObject. It returns the location's string
     * form, or "?" followed by a localized message naming the first link that was missing; callers
     * test for the "?" prefix to tell the two apart.
     */
    public String getUserURL() {
	JSObject win;
        String location = new StringBuffer("?")
	    .append(i18nApplication.getUIString("getMainURLUnknownError"))
	    .toString();

	win = JSObject.getWindow(AWTCompatibility.awtApplet());
        if (win != null) {
	    JSObject opener = ((JSObject) win.getMember("opener"));
            if (opener != null) {
		JSObject loc = ((JSObject) opener.getMember("location"));
                if (loc != null) {
                    // The location object's string form is used as the URL text of the opener
                    // window.
                    location = loc.toString();
                } else {
                    location = "?" + i18nApplication.getUIString("getMainURLCantGetLocError");
                }
            } else {
                location = "?" + i18nApplication.getUIString("getMainURLCantGetOpenerError");
            }
        } else {
            location = "?" + i18nApplication.getUIString("getMainURLCantGetWinError");
        }
        return location;
    }


}
