/*
 * Asks the server to lock the resource at a URL and shows the result in the main file list. init
 * fills the single edit field with the URL; onOK, or lockSelectedItem after refreshing the fields
 * from the current selection, hides the dialog and passes the field's URL string to performLock.
 * performLock enables the connect privilege and sends a lock request. It retries once after a 401
 * if the user supplies credentials, marks the matching list item as locked and owned on 200,
 * follows a 301 to 303 redirect, and reports any other result through an ErrorDlg.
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

public class LockDlg extends OneEditDlg {

    LockDlg() {
      // Call super's constructor
      super();
    }

	protected void init(WebPubView parentView, URL givenURL) {
    // Call super's init
      super.init(parentView, i18nApplication.getUIString("lockFileLabel"));

      setTitle(i18nApplication.getUIString("lockDlgTitle"));

	  setStringValue(givenURL.toString());
      okButton.setTitle(i18nApplication.getUIString("lockOkButtonTitle"));

  	  setUpdatedURLField(editField);
  }

  public void lockSelectedItem() {
	updateFieldsFromSelection();
	// The target is passed as null; onOK does not read it.
	onOK(null);

  }

  protected void onOK(Object target) {
	// The wait cursor covers the whole request; stopWaitCursor runs once performLock returns,
	// including after its early returns.
	mainView().startWaitCursor();
	//lets user get back to work
	hide();

    String newStringForURL 	= urlStringValue();
	//where we send the request
	performLock(newStringForURL);

	mainView().stopWaitCursor();
  }

  public void performLock(String newStringForURL) {
	// errorNumber stays -1 unless a failing status or a malformed URL sets it, and it is read only
	// when isError is true.
	boolean isError = false;
	int errorNumber = -1;

	/* Enable Privilege */
	try {
		// Without the UniversalConnect privilege, no connection is attempted and no dialog is
		// shown; only a console message is printed.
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
	/* End Privilege Enabling*/
	
	
	mainView().showStatus(i18nApplication.getUIString("lockStartingStatusLineHead") + newStringForURL);

    try {
		//	notice that WebPubComnponents won't take spaces in their ULR parameters
		URL aURL = new URL(DialogWindow.encodeSpaces(newStringForURL));
		// The request carries the current auth code, which can be null before the user has signed
		// in.
		WebPubComponent aWPConn = new WebPubComponent(aURL, WebPubView.authCode());
		WebPubView.debugPrint(1, 
				new StringBuffer("Lock: ").append(aURL).toString());

		if ( WebPubView.authCode() == null ) { 
			WebPubView.debugPrint(2, " authcode: none"); 
		} else {
			WebPubView.debugPrint(2, " authcode: (set)"); 
		}

		WPStatus aWPStatus = aWPConn.lock();

		// A 401 gets exactly one retry: askForUserAuth must succeed, and a new WebPubComponent is
		// built so that the retry carries the updated auth code.
		if ( aWPStatus.getStatusCode() == 401 ) {

	    	if (!(askForUserAuth()) ) {
				// When authentication is abandoned, the status line shows a blank-user-name
				// message if no name is set; otherwise it is cleared.
				if (WebPubView.userName() == null || WebPubView.userName().length() == 0 ) {
		    		mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
				} else {
					mainView().showStatus("");
				}
				return;
	    	}

	    	// otherwise try again
	    	aWPConn = new WebPubComponent(aURL, WebPubView.authCode());
	    	WebPubView.debugPrint(1, 
				new StringBuffer("Lock (retry): ").append(newStringForURL).toString());

				if ( WebPubView.authCode() == null ) { 
		    		WebPubView.debugPrint(2, " authcode: none"); }
				else { 
					WebPubView.debugPrint(2, " authcode: (set)"); 
				}

			aWPStatus = aWPConn.lock();
		}

		// Example: a 200 for a file shown in the list marks it locked with the current user as
		// owner, redraws only that row, and refreshes the file menus; if no item matches the URL,
		// nothing is updated and no status is shown.
		if ( aWPStatus.getStatusCode() == 200 ) {

	    	// find the ComboListItem that refers to this file, if any,
	    	// and update it and the lCbLV...
	    	ComboListItem updatedItem = mainAppView.paneHandler.findItemNamed(newStringForURL);
	    	if ( updatedItem != null ) {

	        updatedItem.setLocked();
	  		updatedItem.setOwnerName(WebPubView.userName());
		    mainView().comboListView.drawItemAt(mainView().comboListView.indexOfItem(updatedItem));

		    mainView().enableItemsForFileSelected(updatedItem);
		    mainView().showStatus(i18nApplication.getUIString("lockCompleteStatusLine"));

	    }
		} else if ( aWPStatus.getStatusCode() >= 301 && aWPStatus.getStatusCode() <= 303 ) {
			// A status of 301, 302 or 303 opens the new URL from the response instead of being
			// treated as an error.
			mainView().showDocument(aWPStatus.getNewURL(), "user");
		} else {
	    	// Any other code, including a second 401 after the retry, becomes the number that
	    	// ErrorDlg translates into its message.
	    	errorNumber = aWPStatus.getStatusCode();
	    	isError = true;
	    	WebPubView.debugPrint(1, 
		 	new StringBuffer("Error ").append(errorNumber).append(" attempting to lock '")
			.append(newStringForURL).append("'").toString());
		}

	} catch ( MalformedURLException e ) {
	    WebPubView.debugPrint(1, 
		 new StringBuffer("*MalformedURLException from filename to lock: '")
			.append(newStringForURL).append("'").toString());
	    isError = true;
	    // A malformed URL uses the same ErrorDlg path with its own code.
	    errorNumber = ErrorDlg.MalformedURLCode;
	}

	if (isError) {
	    new ErrorDlg(mainView(), i18nApplication.getUIString("lockDlgTitle"), 
		 i18nApplication.getUIString("lockErrorDlgLine1"), 
		  newStringForURL, ErrorDlg.stringFromReturnCode(errorNumber)).becomeVisible();
	}

  }

}
