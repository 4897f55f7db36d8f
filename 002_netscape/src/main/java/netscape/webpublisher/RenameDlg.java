/*
 * Renames a file or folder on the server without moving it out of its folder. init builds the
 * two-field dialog, with the current item's URL in the first field and the new name in the second.
 * updateFieldsFromSelection fills the second field with the last part of that URL. onOK checks the
 * new name, builds the target URL in the same folder and moves the item with MoveDlg.moveOnServer.
 * On success it renames the entry in the pane and refreshes the view.
 */
package netscape.webpublisher;

import java.net.URL;

import netscape.i18n.application.i18nApplication;

/////////////////////////////////////////////////////////////////////////////
//
// Dialog for giving a file or folder on the server a new name in its folder
//

public class RenameDlg extends TwoEditDlg
{
    RenameDlg()
    {
    }

    protected void init( WebPubView mainAppView, URL baseURL)
    {
	super.init( mainAppView, i18nApplication.getUIString( "renameFileLabel"), i18nApplication.getUIString( "renameFileToLabel"));
	setTitle( i18nApplication.getUIString( "renameDlgTitle"));

	setStringValue1( baseURL.toString());
	okButton.setTitle( i18nApplication.getUIString( "renameOkButtonTitle"));

	setUpdatedURLField( editField1);
	setFocusField( editField2);
    }

    // the new-name field starts with the selected item's present name
    public void updateFieldsFromSelection()
    {
	super.updateFieldsFromSelection();
	String oldName = DialogWindow.fileOrLastDirString( stringValue1());
	// A folder's name may come back with its trailing slash, which is dropped here so the user
	// edits only the bare name.
	if (oldName.endsWith( "/"))
	    oldName = oldName.substring( 0, oldName.length() - 1);
	editField2.setFieldStringValue( oldName);
    }

    public void onOK( Object sender)
    {
	String title = i18nApplication.getUIString( "renameDlgTitle");
	String filename1 = stringValue1();
	String newName = editField2.fieldStringValue();
	// A trailing slash marks a folder, and the target URL must keep it so the server still sees a
	// folder.
	boolean isDir = filename1.endsWith( "/");

	if (!checkForNoEntry( newName, title))
	    return;
	// A slash would put the target in another folder, which renaming does not do, so the request
	// is dropped with only a status line.
	if (newName.indexOf( '/') != -1)
	{
	    mainView().showStatus( i18nApplication.getUIString( "renameIgnoredFolderBelowSelf"));
	    return;
	}
	if (!stringIsCharFree( newName, title, ":", "colon"))
	    return;

	String filename2 = DialogWindow.containingDirString( filename1) + newName;
	if (isDir)
	    filename2 = filename2 + "/";
	if (!stringCharsAreLegal( filename2, title))
	    return;

	// All checks that can return come before the wait cursor starts, so every run that starts it
	// also reaches stopWaitCursor at the end.
	mainView().startWaitCursor();
	hide();
	mainView().showStatus( i18nApplication.getUIString( "renameStartingStatusLineHead") + filename1 + " --> " + newName);
	int code = MoveDlg.moveOnServer( this, filename1, filename2);
	// Codes 200 to 202 all count as done. A code of zero or less gets no error dialog here.
	if (code == 200 || code == 201 || code == 202)
	{
	    mainView().paneHandler.renameFileOrDirItem( filename1, newName);
	    mainView().refresh();
	    mainView().showStatus( i18nApplication.getUIString( "renameCompleteStatusLine"));
	}
	else if (code > 0)
	{
	    new ErrorDlg( mainView(), title, i18nApplication.getUIString( "renameErrorDlgLine1"),
			  filename1 + "-->" + filename2, ErrorDlg.stringFromReturnCode( code)).becomeVisible();
	}
	mainView().stopWaitCursor();
    }
}
