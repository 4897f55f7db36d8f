/*
 * Lists the edited files that live under one server base URL and, on OK, saves each of them back
 * to that server in turn. becomeVisible rebuilds both the visible list and
 * filesBeingEditedThisServer by matching each edited file's path against the base URL as a prefix.
 * onOK reads paths and version-control flags from that vector and hands each one to
 * performCheckin. performCheckin builds a WebPubComponent for the URL, checks that the local copy
 * exists and can be read, saves it, retries once after asking for credentials again on a 401, and
 * on success removes the path from the main view's edited-file lists.
 */
package netscape.webpublisher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.FontMetrics;
import netscape.application.ListItem;
import netscape.application.ListView;
import netscape.application.ScrollGroup;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;
import netscape.util.Vector;

public class PublishAllDlg extends DialogWindow
{
    /**
     * Wraps listView so that it can scroll once the rows outgrow the fixed 400 by 100 list area.
     */
    ScrollGroup scrollGroup;
	ListView listView;
	/**
	 * Shows the count of listed files and is refreshed on each becomeVisible.
	 */
	DlgTextField numFilesLabel;
	
	final int listWidth = 400;
	final int listHeight = 100;
	/**
	 * Adds 13 pixels of margin on each side of the list, so 400 + 26 gives a content width of 426.
	 */
	final int contentWidth = listWidth + 26;
	/**
	 * Stacks 5 pixels at the top, the title row, a 5-pixel gap, the 100-pixel list, a 5-pixel gap
	 * and the count label; the three 5s make up the 10 + 5 here.
	 */
	final int contentHeight = listHeight
		+ 2*editFieldHeight
		+ 10 + 5;
		
	/**
	 * Holds the EditedFileInfo entries from the main view whose path starts with this dialog's
	 * base URL, in list order; becomeVisible fills it and onOK reads it.
	 */
	Vector filesBeingEditedThisServer;
    /**
     * Set by performCheckin for each file it handles, so after a publish-all run it holds the URL
     * of the last file processed.
     */
    URL fileURL;
		
	PublishAllDlg( WebPubView mainView, URL aURL )
	{
		// init has to run first because the later calls rely on the dialog window and okButton
		// that it sets up.
		super.init(mainView);
		
		filesBeingEditedThisServer = new Vector();
		// The base URL stored here is the prefix that becomeVisible uses to choose and shorten the
		// listed paths.
		setBaseURL(aURL);
		prepareForContentSize(contentWidth, contentHeight);
		setTitle(i18nApplication.getUIString("publishAllDlgTitle"));
		okButton.setTitle(i18nApplication.getUIString("publishAllOkButtonTitle"));
        setResizable(false);
        
		FontMetrics dialogFontMetrics = plainFont().fontMetrics();
		
		// The title row sits at y = 5 and the list starts at 10 + editFieldHeight, which leaves a
		// 5-pixel gap below the title.
		DlgTextField titleField = new DlgTextField(13, 5, listWidth);
		titleField.setStringValue(i18nApplication.getUIString("publishAllTitle"));
		contentView().addSubview(titleField);
		
		scrollGroup = new ScrollGroup(13, 10+editFieldHeight,
									  listWidth, listHeight);
		listView = new ListView(0, 0, listWidth, listHeight );
		// Row height is the font height plus 3, and becomeVisible multiplies it by the row count
		// to size the list.
		listView.setRowHeight(dialogFontMetrics.height() + 3);
		listView.setAllowsEmptySelection(true);
		listView.setBackgroundColor(WebPubView.lightGrey);
		scrollGroup.setContentView(listView);
		contentView().addSubview(scrollGroup);
		scrollGroup.setBackgroundColor(WebPubView.lightGrey);
		
        // Placed 5 pixels below the bottom of the list, matching the last gap counted in
        // contentHeight.
        numFilesLabel = new DlgTextField(13, 10+editFieldHeight+listHeight+5, listWidth);
        contentView().addSubview(numFilesLabel);
	}
	
	public void becomeVisible()
	{
		//
		// When we're publish all, we grab the files being edited on this
		//   server and put them in the list view.
		//

		// Clear list box since we're about to refresh it.
		listView.removeAllItems();
		
		// Both the list and the vector are cleared before refilling, so row i of the list always
		// matches element i of the vector.
		filesBeingEditedThisServer.removeAllElements();
		for (int row = 0; row < mainView().filesBeingEdited.count(); row++)
		{
			String path;
			ListItem newItem = new ListItem();
			EditedFileInfo fileInfo = (EditedFileInfo) mainView().filesBeingEdited.elementAt(row);

            path = fileInfo.path();
            if (path.startsWith(baseURL().toString()))
			{
				newItem.setTitle(path.substring(baseURL().toString().length()));
				newItem.setSelectedColor(WebPubView.generalGrey);
				listView.addItem(newItem);
				filesBeingEditedThisServer.addElement(fileInfo);
			}
		}

		String numFilesString = i18nApplication.getUIString("publishAllNumFilesLabel") + filesBeingEditedThisServer.count();
		numFilesLabel.setStringValue(numFilesString);		
		
		// The list is resized to exactly fit its rows so the scroll group sees its true height.
		// For example, 8 rows of 16 pixels give 128, which is more than the 100-pixel view, so the
		// vertical scroll bar is switched on.
		int actualListHeight = listView.rowHeight() * listView.count();
		int scrollViewHeight = scrollGroup.bounds().height;
		listView.sizeTo(listView.width(), actualListHeight);
		
		if (actualListHeight > scrollViewHeight)
		{
			// Need to enable the scroller
			scrollGroup.setHasVertScrollBar(true);
		}
		else
		{
			scrollGroup.setHasVertScrollBar(false);
		}
		
		// Called only after the list and label are refreshed, so the dialog appears with current
		// data.
		super.becomeVisible();
	}

    /**
     * Publishes every listed file one at a time under a wait cursor, then persists settings,
     * updates the status line and reloads the pane.
     */
    protected void onOK(Object target)
	{
	    // Start wait cursor
		mainView().showStatus( i18nApplication.getUIString( "publishAllStartingStatusLineHead" ) );
		mainView().startWaitCursor();
	    
		int i, n;
		String fileToCheckIn;
		boolean versionControlled;
		
        WebPubView.debugPrint( 2, "Publish All operation going to loop over " +  filesBeingEditedThisServer.count() + " edited files" );
		// n is fixed before any checkin starts, and both loops use it as their bound.
		n = filesBeingEditedThisServer.count();
		Vector editList = new Vector();
		Vector vcList = new Vector();

        // Loop through edited files, grab what we need, squirrel away into a local
        //   vector.
		for (i = 0; i < n; i++)
		{
			EditedFileInfo fileInfo = (EditedFileInfo) filesBeingEditedThisServer.elementAt(i);
            editList.addElement(fileInfo.path());
			// The flag is boxed because the Vector holds only objects; the second loop unboxes it
			// at the matching index.
			vcList.addElement(new Boolean(fileInfo.versionControlled()));
		}
		
        // Now loop through the local vectors, checking in files.
		for (i = 0; i < n; i++)
		{
		    fileToCheckIn = (String) editList.elementAt(i);
		    versionControlled = ((Boolean) vcList.elementAt(i)).booleanValue();
            WebPubView.debugPrint( 2, "Publish All operation checking in file, version control = " + versionControlled );
            WebPubView.debugPrint( 2, " ...file (" + i + ") path: " + fileToCheckIn );
		    // Passes no list item, so a successful save takes the branch that finds and removes
		    // entries by this exact path string.
		    performCheckin(fileToCheckIn, versionControlled, null);
		    WebPubView.debugPrint( 2, " ...file checkin complete" );
            String statusMessagePath = fileToCheckIn;
            // The status line shows the path relative to the main view's base URL when it starts
            // with it, and the full path otherwise.
            if (statusMessagePath.startsWith(mainView().baseURL().toString()))
                statusMessagePath = fileToCheckIn.substring(mainView().baseURL().toString().length());
            mainView().showStatus( i18nApplication.getUIString( "publishAllFileCompleteStatusLineHead" ) + statusMessagePath );
    	}
        WebPubView.debugPrint( 2, " ...publish-all loop complete" );
		
        // Runs once after the loop, following all the removals that the checkins made from the
        // edited-file lists.
        mainView().saveUserSettings();
		mainView().showStatus( i18nApplication.getUIString( "publishAllCompleteStatusLine" ) );
		
        // Now we refresh the pane we were publishing from
		mainView().paneHandler.reload();
		
		// End wait cursor
        mainView().stopWaitCursor(); 
	}

	/**
	 * Convenience overload for callers without a list item; it keeps the caller's version-control
	 * flag.
	 */
	private void performCheckin(String aFilename, boolean aVersionControlled,
								String aComment)
	{
		performCheckin(aFilename, null, aComment, aVersionControlled);
	}	

	/**
	 * Saves one local file to its URL. When itemToBePublished is given, its hasVersions result
	 * overrides aVersionControlled and a success updates that item's display state.
	 */
	private void performCheckin(String aFilename, 
								ComboListItem itemToBePublished, String aComment, boolean aVersionControlled)
	{
		boolean didError = false;
		WebPubComponent comp = null;
		WPVersionInfo versionInfo = null;

		// If we use signed scripts and running in Communicator, then here
		//   we enable reading and writing local files and connecting.
	    if (WebPubView.browserIsCommunicator())
	    {
	        // In Communicator, file-read, file-write and connect privileges are requested first;
	        // if they are refused, a message is printed and the method carries on.
	        try 
	        {
	            PrivilegeManager.enablePrivilege("UniversalFileRead");
	            PrivilegeManager.enablePrivilege("UniversalFileWrite");
	            PrivilegeManager.enablePrivilege("UniversalConnect");
	        }
			catch (ForbiddenTargetException e)
	        {
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
	        }
	    }
		
		// Let's check to see if we can get a URL object from what was passed in.
		//  (We do this in case we're passing up a filename -- convert it to a URL
		//   before we start checking it in.)
		try
		{
			// The filename goes through encodeSpaces before it is parsed, so a malformed result is
			// caught below and sets didError.
			fileURL = new URL(encodeSpaces(aFilename));
			mainView().showStatus(i18nApplication.getUIString("publishStartingStatusLineHead" ) + fileURL.toString());
			WebPubView.debugPrint(1, "Going to publish (save) to " + fileURL.toString());
			
			// Each save targets version "head" with the caller's comment; only the
			// version-controlled component constructor takes this info.
			versionInfo = new WPVersionInfo("head", null, null, aComment);
			if (mainAppView.comboListView != null)
			{
                if (itemToBePublished != null)
                {
				    if (itemToBePublished.hasVersions())
	    			{
		    			aVersionControlled = true;
			    		comp = new WebPubComponent(fileURL, WebPubView.authCode(), versionInfo);
	    			}
	    			else
	                {
					    aVersionControlled = false;
					    comp = new WebPubComponent(fileURL, WebPubView.authCode());
                    }
                }
                else
                {
                    if (aVersionControlled)
                    {
                        comp = new WebPubComponent(fileURL, WebPubView.authCode(), versionInfo);
                    }
                    else
                    {
                        comp = new WebPubComponent(fileURL, WebPubView.authCode());
                    }                
                }
			}
		}
		catch (MalformedURLException e)
		{
			WebPubView.debugPrint(1, "*MalformedURLException from filename to publish: '" + aFilename + "'");
			didError = true;
		}
		
       	// Here we check if we have access to the local file.
        String fLoc = WebPubView.sandboxPath(fileURL);
		File f;
		if (WebPubView.pluginLoaded())
		    f = mainView().localFileCache.getLocalFile(fLoc);
		else
		    f = new File(fLoc);
		    
		try 
		{
			// A missing or unreadable local file shows an error dialog and returns before any
			// network save is attempted.
			if ( !f.exists() )
			{
				ErrorDlg dlg = 
					new ErrorDlg(mainView(),
								 i18nApplication.getUIString( "publishTitle" ), 
						i18nApplication.getUIString( "publishLocalNotExistLine1" ),
						fLoc,
						i18nApplication.getUIString( "publishLocalNotExistLine2" ) );
				dlg.becomeVisible();
				return;
			}
			else if ( !f.canRead() )
			{
				ErrorDlg dlg = 
					new ErrorDlg(mainView(),
								 i18nApplication.getUIString( "publishTitle" ), 
						i18nApplication.getUIString( "publishLocalCantReadLine1" ),
						fLoc,
						i18nApplication.getUIString( "publishLocalCantReadLine2" ) );
				dlg.becomeVisible();
				return;
			}
		} 
		catch (SecurityException e)
		{
			// Show the security exception with a more-detailed message
			//   that (hopefully) helps the user out of the situation.
			if (WebPubView.browserIsNavigator())
			{
				// Functionality for Navigator
				ErrorDlg dlg = 
					new ErrorDlg(mainView(),
								 i18nApplication.getUIString( "publishTitle" ), 
					   i18nApplication.getUIString( "publishLocalSecurityExLine1" ),
					   fLoc,
					   i18nApplication.getUIString( "publishLocalSecurityExLine2ForPlugin" ) );
				dlg.becomeVisible();
				return;
			}
			else
			{
				// Functionality for Communicator
				ErrorDlg dlg = 
					new ErrorDlg(mainView(),
								 i18nApplication.getUIString( "publishTitle" ), 
					   i18nApplication.getUIString( "publishLocalSecurityExLine1" ),
					   fLoc,
					   i18nApplication.getUIString( "publishLocalSecurityExLine2" ) );
				dlg.becomeVisible();
				return;
			}		
		}
		
		// The local file is readable; now save it.
		if (aVersionControlled)
		{
			WebPubView.debugPrint(1, "Saving file (version controlled) " + fileURL.toString());
			WebPubView.debugPrint(1, " version info: " + versionInfo.getVersion()
						   + ", " + versionInfo.getLabel() 
						   + ", " + versionInfo.getLock()
						   + ", \"" + versionInfo.getComments() + "\"");
		}
		else
			WebPubView.debugPrint(1, "Saving file (not version controlled) " + fileURL.toString());
		WebPubView.debugPrint(1, " local filename " + fLoc);
		if (WebPubView.authCode() == null)
			WebPubView.debugPrint(2, " authcode: none");
		else
			WebPubView.debugPrint(2, " authcode: present");

		// The status code from this save decides which of the branches below runs.
		WPStatus status = null;
		status = comp.save(f);
		
		// If status.getStatusCode() == 401 here, then it's likely we
		//   didn't have the correct password.  So we re-ask for user
		//   name and password, then try again. 
		if (status.getStatusCode() == 401)
		{
            if ( !askForUserAuth() )
            {
                if ((WebPubView.userName() == null) || (WebPubView.userName().length() == 0))
        			mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
		        else
			        mainView().showStatus("");
                return;
            }
			
			// A new component is built so the retry uses the credentials just entered, with the
			// same version choice as the first attempt.
			WebPubComponent comp2 = null;

			if (aVersionControlled)
			{
				comp2 = new WebPubComponent(fileURL, WebPubView.authCode(), versionInfo);
			}
			else
			{
				comp2 = new WebPubComponent(fileURL, WebPubView.authCode());
			}
			
			WebPubView.debugPrint(1, "Saving (retry) " + fLoc + " to " + fileURL.toString());
			if (WebPubView.authCode() == null)
				WebPubView.debugPrint(2, " authcode: none");
			else
				WebPubView.debugPrint(2, " authcode: present");
			status = comp2.save(f);
		}
		
		// Handle successful response
		if (status.getStatusCode() == 200 || status.getStatusCode() == 201 || status.getStatusCode() == 202)
		{
            if (itemToBePublished != null)
            {
			    itemToBePublished.setNotCheckedOut();
			    itemToBePublished.setUnlocked();
			        
                // Redraws only this item's row so it shows the new checked-in and unlocked state.
                mainView().comboListView.drawItemAt(
                    mainView().comboListView.indexOfItem( itemToBePublished ) );
            
           		mainView().enableItemsForFileSelected( itemToBePublished );

           		String searchTerm = itemToBePublished.getURL().toString();
                for (int i = 0; i < mainView().filesBeingEdited.count(); i++)
                {
                    String comparePath = ((EditedFileInfo) mainView().filesBeingEdited.elementAt(i)).path();
                    if (searchTerm.compareTo(comparePath) == 0)
                    {
                        mainView().filesBeingEdited.removeElementAt(i);
                        break;
                    }
                }
                for (int i = 0; i < mainView().filesBeingEditedThisServer.count(); i++)
                {
                    String comparePath = ((EditedFileInfo) mainView().filesBeingEditedThisServer.elementAt(i)).path();
                    if (searchTerm.compareTo(comparePath) == 0)
                    {
                        mainView().filesBeingEditedThisServer.removeElementAt(i);
                        break;
                    }
                }
                // The item path saves settings here, while the publish-all path below relies on
                // onOK saving once after its loop.
                mainView().saveUserSettings();
    			if (itemToBePublished.hasVersions( ))
	    			mainView().showStatus( i18nApplication.getUIString("publishCompleteStatusLine") );
		    	else
			    	mainView().showStatus( i18nApplication.getUIString("publishNvCompleteStatusLine") );
            }   
            else
            {
                // publish from publish-all dialog
                String searchTerm = aFilename;
                for (int i = 0; i < mainView().filesBeingEdited.count(); i++)
                {
                    String comparePath = ((EditedFileInfo) mainView().filesBeingEdited.elementAt(i)).path();
                    if (searchTerm.compareTo(comparePath) == 0)
                    {
                        mainView().filesBeingEdited.removeElementAt(i);
                        break;
                    }
                }
                for (int i = 0; i < mainView().filesBeingEditedThisServer.count(); i++)
                {
                    String comparePath = ((EditedFileInfo) mainView().filesBeingEditedThisServer.elementAt(i)).path();
                    if (searchTerm.compareTo(comparePath) == 0)
                    {
                        mainView().filesBeingEditedThisServer.removeElementAt(i);
                        break;
                    }
                }
            }
		}
		// Handle redirection and other possibilities
		else if ((status.getStatusCode() >= 301) && (status.getStatusCode() <= 303))
			mainView().showDocument( status.getNewURL(), "user" );		
	    else
	    {
	    		int code = status.getStatusCode();
			WebPubView.debugPrint(1, "Error " + code + " attempting to save '" + fileURL.toString( ) + 
				 "'");
			didError = true;
	    }
	    // The error dialog reports the target URL together with a message derived from the status
	    // code.
	    if (didError)
	    {
		    // Do dialog warning that unable to save.
			ErrorDlg dlg = 
				new ErrorDlg(mainView(),
							 i18nApplication.getUIString( "publishTitle" ), 
					   i18nApplication.getUIString( "publishErrorLine1Head" ),
					   fileURL.toString(),
					   ErrorDlg.stringFromReturnCode(status.getStatusCode()));
			dlg.becomeVisible();
	    }
    }

}
