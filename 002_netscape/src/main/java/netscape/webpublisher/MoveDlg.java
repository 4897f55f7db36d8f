/*
 * Moves a file or folder on the server into another folder. init fills the first field with the
 * item's URL and the second with its containing folder. onOK hides the dialog and calls
 * performMove, which builds the destination from the target folder plus the item's own name,
 * refuses to move a folder into itself or below itself, and calls moveOnServer. On success the old
 * entry is removed from the pane and the pane reloaded. moveOnServer is static and takes the
 * dialog to use for log-in prompts and status messages.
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

/////////////////////////////////////////////////////////////////////////////
//
// Dialog for moving a file or folder into another folder on the server
//

public class MoveDlg extends TwoEditDlg
{
    MoveDlg()
    {
    }

    /**
     * baseURL must not be null, since its text fills both fields.
     */
    protected void init( WebPubView mainAppView, URL baseURL)
    {
	super.init( mainAppView, i18nApplication.getUIString( "moveFileLabel"), i18nApplication.getUIString( "moveFileToLabel"));
	setTitle( i18nApplication.getUIString( "moveDlgTitle"));

	setStringValue1( baseURL.toString());
	setStringValue2( DialogWindow.containingDirString( baseURL.toString()));

	okButton.setTitle( i18nApplication.getUIString( "moveOkButtonTitle"));

	setUpdatedURLField( editField1);
	setUpdatedURLField2( editField2);
	// The second field is kept as a folder URL.
	setUpdateURLField2AsDir( true);
    }

    public void onOK( Object sender)
    {
	String s1 = stringValue1();
	String s2 = stringValue2();

	mainView().startWaitCursor();
	hide();
	performMove( s1, s2);
	mainView().stopWaitCursor();
    }

    private void performMove( String filename1, String folderName)
    {
	String title = i18nApplication.getUIString( "moveDlgTitle");
	// A trailing slash marks the item as a folder.
	boolean isDir = filename1.endsWith( "/");
	if (!folderName.endsWith( "/"))
	    folderName = folderName + "/";

	// the new place is the folder plus the item's own name
	String filename2 = folderName + DialogWindow.fileOrLastDirString( filename1);
	// Folders keep a trailing slash at the destination too.
	if (isDir && !filename2.endsWith( "/"))
	    filename2 = filename2 + "/";

	if (isDir && folderName.startsWith( filename1))
	{
	    mainView().showStatus( i18nApplication.getUIString( "moveIgnoredFolderBelowSelf"));
	    WebPubView.debugPrint( 1, "Illegal directory MOVE attempted (ignored): " + filename1 + " to " + filename2);
	    return;
	}
	if (!stringCharsAreLegal( filename2, title))
	    return;

	mainView().showStatus( i18nApplication.getUIString( "moveStartingStatusLineHead") + filename1 + " --> " + filename2);
	// A code of 0 means moveOnServer already handled the outcome (privilege refused, log-in
	// cancelled or redirect), so no error dialog follows.
	int code = moveOnServer( this, filename1, filename2);
	if (code == 200 || code == 201 || code == 202)
	{
	    // The old entry is deleted from the pane according to its kind, and the reload lets the
	    // moved item appear in its new place.
	    if (isDir)
		mainView().paneHandler.deleteDirItem( filename1);
	    else
		mainView().paneHandler.deleteFileItem( filename1);
	    mainView().paneHandler.reload();
	    mainView().showStatus( i18nApplication.getUIString( "moveCompleteStatusLine"));
	}
	else if (code > 0)
	{
	    new ErrorDlg( mainView(), title, i18nApplication.getUIString( "moveErrorDlgLine1"),
			  filename1 + "-->" + filename2, ErrorDlg.stringFromReturnCode( code)).becomeVisible();
	}
    }

    // Moves filename1 to filename2 on the server (asking for a log-in on 401);
    // returns the status code, or 0 when nothing more is to be reported.
    static int moveOnServer( DialogWindow dlg, String filename1, String filename2)
    {
	// Without the connect privilege nothing is sent and 0 is returned.
	try {
	    PrivilegeManager.enablePrivilege( "UniversalConnect");
	} catch (AppletSecurityException ase) {
	    System.out.println( "Caught AppletSecurityException!");
	    System.out.println( "Unable to enable UniversalConnect privilege!");
	    return 0;
	} catch (ForbiddenTargetException fte) {
	    System.out.println( "Caught ForbiddenTargetException!");
	    System.out.println( "Unable to enable UniversalConnect privilege!");
	    return 0;
	}

	try {
	    URL url1 = new URL( encodeSpaces( filename1));
	    URL url2 = new URL( encodeSpaces( filename2));
	    WebPubView.debugPrint( 1, "Move from: " + url1 + " to: " + url2);
	    WPStatus status = new WebPubComponent( url1, WebPubView.authCode()).move( url2);

	    // On 401 the log-in is asked for once through the given dialog and the move retried once;
	    // cancelling sets the status line and returns 0.
	    if (status.getStatusCode() == 401)
	    {
		if (!dlg.askForUserAuth())
		{
		    if (WebPubView.userName() == null || WebPubView.userName().length() == 0)
			dlg.mainView().showStatus( i18nApplication.getUIString( "userNameWasBlankStatus"));
		    else
			dlg.mainView().showStatus( "");
		    return 0;
		}
		WebPubView.debugPrint( 1, "Move (retry) from: " + url1 + " to: " + url2);
		status = new WebPubComponent( url1, WebPubView.authCode()).move( url2);
	    }

	    // 301 to 303 open the new location and return 0.
	    if (status.getStatusCode() >= 301 && status.getStatusCode() <= 303)
	    {
		dlg.mainView().showDocument( status.getNewURL(), "user");
		return 0;
	    }
	    // Codes above 202 are logged and returned for the caller to report, while 200 to 202 are
	    // returned as success.
	    if (status.getStatusCode() > 202)
		WebPubView.debugPrint( 1, "Error " + status.getStatusCode() + " attempting to move '" + filename1 + "' to '" + filename2 + "'");
	    return status.getStatusCode();
	}
	catch (MalformedURLException mue)
	{
	    WebPubView.debugPrint( 1, "*MalformedURLException from filename in move request");
	    // A malformed source or target URL returns the shared malformed-URL code instead of a
	    // server status.
	    return ErrorDlg.MalformedURLCode;
	}
    }
}
