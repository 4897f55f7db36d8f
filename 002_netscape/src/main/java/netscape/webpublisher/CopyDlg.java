/*
 * Copies one server resource to another URL given in two edit fields. init labels the fields and
 * fills both with the base URL. onOK checks the destination field, hides the dialog and runs
 * performCopy under a wait cursor. performCopy refuses to copy a folder into itself, enables the
 * connect privilege and sends the copy request with the stored authorization code, retrying once
 * after a 401 if the user logs in. On success it adds the new item to the pane and reloads it;
 * redirects open the new location, and other statuses or malformed URLs raise an error dialog.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.ListView;
import netscape.net.WPStatus;
import netscape.net.WebPubComponent;
import netscape.net.WebPubResource;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/////////////////////////////////////////////////////////////////////////////
//
// Dialog for copying a file or folder on the server
//

public class CopyDlg extends TwoEditDlg
{
    CopyDlg()
    {
    }

    protected void init( WebPubView mainAppView, URL baseURL)
    {
	super.init( mainAppView, netscape.i18n.application.i18nApplication.getUIString( "copyFileLabel"), netscape.i18n.application.i18nApplication.getUIString( "copyFileToLabel"));
	setTitle( netscape.i18n.application.i18nApplication.getUIString( "copyDlgTitle"));

	// Both fields start at the base URL; callers such as the combo view's drop handler overwrite
	// them after init.
	setStringValue1( baseURL.toString());
	setStringValue2( baseURL.toString());

	okButton.setTitle( netscape.i18n.application.i18nApplication.getUIString( "copyOkButtonTitle"));

	// 2nd edit field is the one that will change as the user types
	// its new title
	setUpdatedURLField( super.editField1);
	setUpdatedURLField2( super.editField2);
	// The second field is flagged to be updated in directory form.
	setUpdateURLField2AsDir( true);
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    // event functions
    
    public void onOK( Object sender)
    {
	String s1 = stringValue1();
	String s2 = stringValue2();

	// An empty destination or one containing a colon stops here, before hide, so the dialog stays
	// open.
	if (!checkForNoEntry( super.editField2.fieldStringValue(), netscape.i18n.application.i18nApplication.getUIString( "copyDlgTitle")))
	    return;
	
	if (!stringIsCharFree( super.editField2.fieldStringValue(), netscape.i18n.application.i18nApplication.getUIString( "copyDlgTitle"), ":", "colon"))
	    return;
	
	
	// The dialog is hidden before the copy runs, and the wait cursor stays up for the whole
	// request.
	mainView().startWaitCursor();
	hide();
	performCopy( s1, s2);
	mainView().stopWaitCursor();
    }

    private void performCopy( String filename1, String filename2) 
    {
	boolean failed = false;
	// Stays -1 unless a failing status or the malformed-URL code replaces it.
	int wpStatusCode = -1;
	mainView().showStatus( netscape.i18n.application.i18nApplication.getUIString( "copyStartingStatusLineHead") + filename1 + " --> " + filename2);

	// A destination with illegal characters ends the copy here.
	if (!stringCharsAreLegal( filename2, netscape.i18n.application.i18nApplication.getUIString("copyDlgTitle")))
	    return;

	// A trailing slash marks a folder source; copying /a/ to /a/b/ is ignored because the
	// destination starts with the source, and any other folder destination gets a slash added.
	if (filename1.endsWith( "/"))
	{
	    if (filename2.startsWith( filename1))
	    {
		mainView().showStatus( netscape.i18n.application.i18nApplication.getUIString( "copyIgnoredFolderBelowSelf"));
        	WebPubView.debugPrint( 1, "Illegal directory COPY attempted (ignored ):");
        	WebPubView.debugPrint( 1, new StringBuffer(" from:").append(filename1).toString());
        	WebPubView.debugPrint( 1, new StringBuffer(" to: ").append(filename2).toString());
		return;
	    }
	    else
	    {
		if (!filename2.endsWith( "/"))
		    filename2 = filename2 + "/"; // force it to be a dir
	    }
	}

	try {
	    // Network requests need the UniversalConnect privilege; if it cannot be enabled, the copy
	    // ends after a console message.
	    PrivilegeManager.enablePrivilege("UniversalConnect");
	} catch (AppletSecurityException ase) { 
	    System.out.println( "Caught AppletSecurityException!");
	    System.out.println( "Unable to enable UniversalConnect privilege!");
	    return;
	} catch (ForbiddenTargetException fte) { 
	    System.out.println( "Caught ForbiddenTargetException!");
	    System.out.println( "Unable to enable UniversalConnect privilege!");
	    return;
	}    

	try {
	    // Spaces are encoded before parsing; a URL that still fails to parse leads to the error
	    // dialog with the malformed-URL code.
	    URL url1 = new URL( encodeSpaces( filename1));
	    URL url2 = new URL( encodeSpaces( filename2));

	    System.out.println( new StringBuffer("New URL: ").append(filename2).toString());
	    WebPubResource res = new WebPubComponent( url1, WebPubView.authCode());
	    WebPubView.debugPrint( 1, new StringBuffer("Copy from: ").append(url1).toString());
	    WebPubView.debugPrint( 1, new StringBuffer("to: ").append(url2).toString());
	    if (WebPubView.authCode() == null)
		WebPubView.debugPrint( 2, " authcode: none");
	    else
        	WebPubView.debugPrint( 2, " authcode: (set)");
	    WPStatus status = res.copy( url2);

	    // On 401 the user is asked to log in; if that fails, the copy ends with a blank-name
	    // notice when no user name is set, and otherwise the status line is cleared.
	    if (status.getStatusCode() == 401)
	    {
		if (!askForUserAuth())
		{
		    if (WebPubView.userName() == null || WebPubView.userName().length() == 0)
			mainView().showStatus( netscape.i18n.application.i18nApplication.getUIString( "userNameWasBlankStatus"));
		    else
			mainView().showStatus(""); // clear out our pending status msg
		    return;
		}

		// A new resource is built so the retry uses the authorization code obtained from the
		// login.
		res = new WebPubComponent( url1, WebPubView.authCode());
        	WebPubView.debugPrint(1, new StringBuffer("Copy (retry) from: ").append(url1).toString());
        	WebPubView.debugPrint(1, new StringBuffer("to: ").append(url2).toString());
		if (WebPubView.authCode() == null)
		    WebPubView.debugPrint( 2, " authcode: none");
		else
		    WebPubView.debugPrint( 2, " authcode: (set)");
		status = res.copy( url2);
	    }

	    // Status 200, 201 or 202 counts as success; the new entry borrows size and date from the
	    // combo view's current selection, or placeholder strings if none, before the pane reloads.
	    if (status.getStatusCode() == 200 || status.getStatusCode() == 201 || status.getStatusCode() == 202)
	    {
		ComboListItem selectedItem = (ComboListItem)mainAppView.comboListView.selectedItem();
		String sizeString = "??size";
		String dateString = "??date";
		if (selectedItem != null)
		{
		    sizeString = selectedItem.getSizeString();
		    dateString = selectedItem.getDateString();
		}

         	mainView().paneHandler.addFileItem( url2, sizeString, dateString, false, false, false, WebPubView.userName(), new String(""));
         	mainView().paneHandler.reload();
		mainView().showStatus( netscape.i18n.application.i18nApplication.getUIString( "copyCompleteStatusLine"));
	    }
	    else if (status.getStatusCode() >= 301 && status.getStatusCode() <= 303)
	    {	
		// load the new document
		mainView().showDocument( status.getNewURL(), "user");
	    }
	    else
	    {
		// Any other status is kept for the error dialog.
		failed = true;
		wpStatusCode = status.getStatusCode();
		WebPubView.debugPrint( 1, new StringBuffer("Error ").append(wpStatusCode).append(" attempting to copy '").append(filename1).append("' to '").append(filename2).append("'").toString());
	    }
	}
	catch ( MalformedURLException mue)
	{
	    WebPubView.debugPrint( 1, "*MalformedURLException from filename in copy request");
	    failed = true;
	    wpStatusCode = ErrorDlg.MalformedURLCode; // special case of internal/client error
	}	

	if (failed)
	{
	    // The error dialog shows both names and the text for the status code.
	    ErrorDlg errDlg = new ErrorDlg( mainView(), netscape.i18n.application.i18nApplication.getUIString( "copyDlgTitle"), netscape.i18n.application.i18nApplication.getUIString( "copyErrorDlgLine1"), filename1 + "-->" + filename2, ErrorDlg.stringFromReturnCode( wpStatusCode));
	    errDlg.becomeVisible();
	}
    }
}
