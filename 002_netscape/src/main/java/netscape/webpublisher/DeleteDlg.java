/*
 * Deletes a file or directory URL on a web publishing server from a one-field dialog. init puts
 * the URL into the edit field, and onOK (run by the OK button or by deleteSelectedItem) hides the
 * dialog and runs performDelete under a wait cursor. performDelete gets the UniversalConnect
 * privilege and sends a delete through WebPubComponent, retrying once after a 401 if the user
 * authenticates. A 200 removes the item from the pane and refreshes, a 301–303 opens the new URL,
 * and anything else shows an ErrorDlg.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.InternalWindow;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WebPubComponent;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class DeleteDlg extends OneEditDlg
{

    DeleteDlg()
    {
	
    }

    /**
     * Label, title and button text all come from i18n resource keys; the URL is shown as its full
     * string form.
     */
    protected void init( WebPubView inMainView, URL inDeleteURL ) {
	super.init( inMainView, i18nApplication.getUIString("deleteFileLabel") );
	setTitle( i18nApplication.getUIString("deleteDlgTitle") );
	setStringValue( inDeleteURL.toString() );
	okButton.setTitle( i18nApplication.getUIString("deleteOkButtonTitle") );
	setUpdatedURLField( editField );
    }

    public void deleteSelectedItem() {
	// Loads the current selection into the fields and deletes straight away, with no confirmation
	// from the user.
	updateFieldsFromSelection();
	onOK( null );
    }

    protected void onOK( Object source ) {
	mainView().startWaitCursor();
	// Hiding first keeps the dialog off screen during the network call and while any ErrorDlg is
	// shown.
	hide();
	performDelete( urlStringValue() );
	mainView().stopWaitCursor();
    }

    //
    // Private methods
    //

    private void performDelete( String filename ) {

	WebPubComponent aComponent;
	WPStatus aStatus;
	boolean hadError = false;
	boolean deletingDirectory;
	int errorCode = -1;
	URL currentDocumentURL = null;
	URL tempURL = null;

	deletingDirectory = filename.endsWith("/");

	// If either security exception is thrown, the method returns with only console output, so the
	// status line and dialogs are left unchanged.
	try {
	    PrivilegeManager.enablePrivilege("UniversalConnect"); }
	catch( AppletSecurityException e ) {
	    System.out.println( "Caught AppletSecurityException!" );
	    System.out.println( "Unable to enable UniversalConnect privilege!" );
	    return; }
	catch( ForbiddenTargetException e ) {
	    System.out.println( "Caught ForbiddenTargetException!" );
	    System.out.println( "Unable to enable UniversalConnect privilege!" );
	    return; }

	mainView().showStatus( i18nApplication.getUIString("deleteStartingStatusLineHead") + filename );
	
	try {
	    // Only the parsed URL is space-encoded; the raw filename is still used for pane updates
	    // and messages.
	    URL theURL = new URL( encodeSpaces( filename ) );
	    aComponent = new WebPubComponent( theURL, WebPubView.authCode() );
	    WebPubView.debugPrint( 1, "Delete: " + theURL );
	    if( WebPubView.authCode() == null )
		WebPubView.debugPrint( 2, " authcode: none" );
	    else
		WebPubView.debugPrint( 2, " authcode: present" );

	    aStatus = aComponent.delete();

	    // There is only one retry, so a second 401 falls through to the error branch with
	    // errorCode 401.
	    if( aStatus.getStatusCode() == 401 ) {
		// Try to authenticate the user and try again...
		if( askForUserAuth()) {
		    aComponent = new WebPubComponent( theURL, WebPubView.authCode() );
		    WebPubView.debugPrint( 1, "Delete (retry): " + filename );
		    if( WebPubView.authCode() == null )
			WebPubView.debugPrint( 2, " authcode: none" );
		    else
			WebPubView.debugPrint( 2, " authcode: present" );
            
		    aStatus = aComponent.delete(); }
		else {
		    if( WebPubView.userName() != null && WebPubView.userName().length() != 0 )
			mainView().showStatus( "" );
		    else
			mainView().showStatus( i18nApplication.getUIString("userNameWasBlankStatus") );
		    return; } }
      
	    // Only 200 counts as success; a 204, for example, is reported through the error dialog.
	    if( aStatus.getStatusCode() == 200 ) {
		// Document delete worked...
		if( deletingDirectory )
		    mainView().paneHandler.deleteDirItem( filename );
		else
		    mainView().paneHandler.deleteFileItem( filename );
		mainView().refresh();
		mainView().showStatus( i18nApplication.getUIString("deleteCompleteStatusLine") ); }
	    else if( aStatus.getStatusCode() >= 301 && aStatus.getStatusCode() <= 303 ) {	// 301=permanent, 302=temporary (or "found"), 303=other
		// A redirect at this point isn't necessarily bad, so we'll just do it...
		mainView().showDocument( aStatus.getNewURL(), "user" ); }
	    else {
		hadError = true;
		errorCode = aStatus.getStatusCode();
		WebPubView.debugPrint( 1, "Error " + errorCode + " attempting to delete '" + filename + "'" ); }
	}
	catch( MalformedURLException e ) {
	    hadError = true;
	    // This code from ErrorDlg lets stringFromReturnCode describe a bad URL the same way it
	    // describes an HTTP status.
	    errorCode = ErrorDlg.MalformedURLCode;
	    WebPubView.debugPrint( 1, "*MalformedURLException from filename to delete: '" + filename + "'" ); }
    
	if( hadError ) {
	    ErrorDlg anErrorDlg = new ErrorDlg( mainView(),
						i18nApplication.getUIString("deleteDlgTitle"),
						i18nApplication.getUIString("deleteErrorDlgLine1"),
						filename,
						ErrorDlg.stringFromReturnCode(errorCode) );
	    anErrorDlg.becomeVisible(); }	
    }
}
