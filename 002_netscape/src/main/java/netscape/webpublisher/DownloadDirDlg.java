/*
 * Downloads a server directory into a local folder, optionally descending into subdirectories and
 * locking files for editing. The constructor lays out the form. becomeVisible proposes a local
 * path from the default directory and the current pane selection. onOK resets the static counters,
 * hides the dialog and calls doDirDownload, which lists each directory through the pane handler,
 * calls performDownload for each file entry, and then recurses into each subdirectory. The aborted
 * flag, set by an error dialog's abort choice, stops the walk, and the counters feed the closing
 * summary dialog.
 */
package netscape.webpublisher;

import java.awt.AWTError;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.Button;
import netscape.application.FileChooser;
import netscape.application.FontMetrics;
import netscape.application.Target;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class DownloadDirDlg extends DialogWindow implements Target
{
    DlgTextField	headingField;
    DlgTextField	headingField2;
    DlgEditField	localFileField;	// "Local Path:"
    DlgEditURLField   	fileURLField;		// "Source URL:"
    Button			includeSubdirsButton;
    Button			browseButton;
    Button			readOnlyButton;
    Button			forEditButton;	
    String			localFilePath;
    String			fileCheckinURL;
    String			fileCheckinVersion;
    final int		contentWidth = 400;
    /**
     * Three edit-field rows plus 30 pixels of spacing; with a field height of 20 this gives 90.
     */
    final int		contentHeight = editFieldHeight * 3 + 15 + 5 + 10;
    /**
     * These counters are static, so they are shared by every instance; onOK zeroes them before
     * each run and reads them afterwards for the summary.
     */
    static int		numFilesDownloaded;
    static int		numDirsDownloaded;
    static int		numErrors;
	/**
	 * Set when the user picks abort in an error dialog. doDirDownload checks it on entry and after
	 * each file, so the rest of the walk unwinds without further transfers; onOK clears it before
	 * starting.
	 */
	private	boolean aborted;
	private boolean uploadingDirectory;
    
    
    /**
     * The form holds the source URL row, the subdirectory checkbox, the local path row and the
     * for-edit checkbox, inside a 400-pixel-wide content area. The URL field gets baseURL as its
     * base string and the directory string of dirURL as its value.
     */
    DownloadDirDlg(WebPubView mainView, URL dirURL, URL baseURL ) {
	super.init(mainView);			// Sets the mainView
	setBaseURL(baseURL);
	prepareForContentSize(contentWidth, contentHeight);
	setTitle(i18nApplication.getUIString("downloadDirDlgTitle"));
	okButton.setTitle(i18nApplication.getUIString("downloadDirOkButtonTitle"));
	setResizable(false);
	addBaseURL(contentWidth, contentHeight);

	FontMetrics fm = plainFont().fontMetrics();

 	// Both labels share one column width, so the URL field and the local-path field start at the
 	// same x.
 	int headingWidth = Math.max( fm.stringWidth(i18nApplication.getUIString("downloadDirLabel")),
 		fm.stringWidth(i18nApplication.getUIString("downloadDirToLabel")));


	headingField = new DlgTextField(13, 13, headingWidth);
	headingField.setStringValue(i18nApplication.getUIString("downloadDirLabel"));
	contentView().addSubview(headingField);
	

	String urlString = dirString( dirURL ); 
 	// With a heading width of 80, the field starts at x 98 and is 289 wide, ending at 387 and
 	// leaving a 13-pixel right margin to match the left one.
 	fileURLField = new DlgEditURLField(headingField.width() + 13 + 5, 
									 headingField.bounds.y,
									 contentWidth - headingWidth - 26 - 5);
	
	fileURLField.setBaseString( baseURL().toString() );
	fileURLField.setStringValue(urlString);
	contentView().addSubview(fileURLField);

		// "Also Download Subdirectories of:"

	String  subdirString = i18nApplication.getUIString("downloadDirSubdirsLabel");
	int     subdirWidth = fm.stringWidth(subdirString) + 20;; // 20 for the button itself

	includeSubdirsButton = Button.createCheckButton( 13, 
												editFieldHeight + 13 + 5,
												subdirWidth, editFieldHeight );  
	includeSubdirsButton.setTitle(subdirString);
	// Descending into subdirectories is on by default; doDirDownload reads this state again at
	// every level.
	includeSubdirsButton.setState(true);
	contentView().addSubview(includeSubdirsButton);

	headingField2 = new DlgTextField(13, 
									 editFieldHeight * 2 + 26,
									 headingWidth);
	headingField2.setStringValue(i18nApplication.getUIString("downloadDirToLabel"));
	contentView().addSubview( headingField2 );
	
	String localBrowseString = i18nApplication.getUIString("browseFilesButtonLabel");
	int   localBrowseButtonWidth = fm.stringWidth( localBrowseString );

 	// Aligned under the URL field and given the same width.
 	localFileField = new DlgEditField(fileURLField.bounds.x, 
									 headingField2.bounds.y,
									 fileURLField.width() ); 
	localFileField.setStringValue("");
	contentView().addSubview(localFileField);

	// "Open for write / editing"
	
	String forEditLabel = i18nApplication.getUIString("downloadForEditLabel");
 	int forEditButtonWidth = fm.stringWidth( forEditLabel ) + 16 + 8;	// 16 is checkbox, 8 is gap


	forEditButton = Button.createCheckButton( headingField2.bounds.x, 
											headingField2.bounds.y + editFieldHeight + 10,
											forEditButtonWidth, editFieldHeight );  
	forEditButton.setFont(plainFont());
	forEditButton.setTitle(forEditLabel);
	// Toggling sends "_IGNORE" to this dialog's performCommand, which passes it to the superclass;
	// the checkbox state itself is only read in onOK.
	forEditButton.setCommand("_IGNORE");
	forEditButton.setTarget(this);
	contentView().addSubview(forEditButton);

	setUpdatedURLField( fileURLField );
	
	setFocusField( localFileField );

	// Tab moves from the local path to the URL field and then stays there, and backtab from either
	// field returns to the local path. Pressing Return in the URL field clicks OK.
	localFileField.setTabField( fileURLField );
	localFileField.setBacktabField( localFileField );
	fileURLField.setBacktabField( localFileField );
	fileURLField.setTabField( fileURLField );
	fileURLField.setButtonToClick(okButton);
    }
    

  	public void becomeVisible()
 	{   
 	    String localPath, tmpPath, dirPath;
 	    // Builds the default destination from the default local directory, forced to end in a
 	    // separator, followed by the name fileOrLastDirString picks from the pane's current
 	    // selection.
 	    dirPath = mainView().defaultLocalDir;
		String separatorString = ""+File.separatorChar;	
  	    if (!dirPath.endsWith(separatorString))
		    dirPath = dirPath + separatorString;
	    tmpPath = mainAppView.paneHandler.selectedFilePath();
	    tmpPath = fileOrLastDirString(tmpPath);
	    localPath = dirPath + tmpPath;


		// Drop the trailing character of the combined path
		if (localPath.length() >= 1)
 	    {
		    localPath = localPath.substring( 0, localPath.length() -1 );
 	    }
 		localFileField.setStringValue(localPath);

		super.becomeVisible();
	    }
   
    
	/**
	 * Runs the whole download synchronously between the wait-cursor calls, then reports the
	 * totals. The local path gets a trailing separator so doDirDownload can append entry names
	 * directly: "C:\site" becomes "C:\site\", and file "a.html" lands at "C:\site\a.html".
	 */
	protected void onOK( Object okArg ) {
		mainView().showStatus(i18nApplication.getUIString("downloadDirStartingStatusLine"));
		mainView().startWaitCursor();

 	    String urlString	= fileURLField.urlStringValue();
  	    String localPath	= localFileField.stringValue();

		boolean lockFile	= forEditButton.state();
		String sep = ""+File.separatorChar;
		if (!localPath.endsWith(sep))
			localPath += sep;
		DownloadDirDlg.numFilesDownloaded = 0;
		DownloadDirDlg.numDirsDownloaded = 0;
		DownloadDirDlg.numErrors = 0;

 		// The dialog is hidden before the transfer, and any abort flag left by an earlier run is
 		// cleared.
 		hide( );
		setAborted(false);
						
			doDirDownload( urlString, localPath, lockFile );
		mainView().showStatus(i18nApplication.getUIString("downloadDirCompleteStatusLineHead")); 
	
		mainView().stopWaitCursor(); 

		// Reports zero directories when no file was attempted, even though doDirDownload counted
		// every listed directory.
		if (DownloadDirDlg.numFilesDownloaded == 0)
			DownloadDirDlg.numDirsDownloaded = 0;


		String title = i18nApplication.getUIString("downloadDirDoneInfoTitle");
		String numDirsFilesStr = i18nApplication.getUIString("downloadDirDoneNumDirsHead")+DownloadDirDlg.numDirsDownloaded;
		String numFilesStr = i18nApplication.getUIString("downloadDirDoneNumFilesHead")+DownloadDirDlg.numFilesDownloaded;
		String numErrsStr = i18nApplication.getUIString("downloadDirDoneNumErrsHead")+DownloadDirDlg.numErrors;
		// With no errors, the count line is replaced by a dedicated no-errors message.
		if (DownloadDirDlg.numErrors == 0) {
		  numErrsStr = i18nApplication.getUIString("downloadDirDoneNoErrs");
		 }
		InfoDlg infoDlg = new InfoDlg();
		infoDlg.init(mainView(),
					   title,
					   numDirsFilesStr,
					   numFilesStr,
					   numErrsStr);
		infoDlg.becomeVisible();

	} 	
	
	/**
	 * Recursive worker. Both serverURLString and localPath must end in their separators, because
	 * entry names are appended to them directly. A malformed URL is logged and the directory is
	 * skipped without counting an error.
	 */
	private void doDirDownload( String serverURLString, String localPath, boolean lockFile ) 
	{
		if (isAborted())
			return;

 		java.net.URL	serverURL = null;
	    try 
  		{ 
			serverURL = new java.net.URL(encodeSpaces(serverURLString));
		} 
		catch ( MalformedURLException e )
		{ 
	    	WebPubView.debugPrint( 0, "Got MalformedURLException from dir URL string: " + serverURLString );
 	    	return;
		}  

		String shortURLPath = serverURLString.substring( mainView().baseURL().toString().length() );
		
				ParsedIndexResponse dirContents = mainView().paneHandler.getDirOf(serverURL, shortURLPath);
								
				// Counted as soon as it is listed, before any of its files is attempted.
				DownloadDirDlg.numDirsDownloaded++;
			WebPubView.debugPrint( 2, "Download Dir operation going to loop over " + dirContents.numObjs() + " files..." );

				
	    		for (int i = 0; i < dirContents.numObjs(); i++)
  		    	{
								// Actually do download, unless it's a directory!
						if (!dirContents.isDir(i))										
						{
							// Names that are empty, ".", "..", or contain a path separator are
							// refused and counted as errors, so each file is written directly
							// inside localPath.
							if (!isLocalName(dirContents.getName(i)))
							{
								DownloadDirDlg.numErrors++;
								continue;
							}
							String serverFilePath = serverURLString + dirContents.getName(i);
							String localFilePath  = localPath +  dirContents.getName(i);
							WebPubView.debugPrint( 2, "WebPubView.downloadDlg.performDownload( " + serverFilePath + ", " + localFilePath + " )" );
							// Locks only when the checkbox was set and the listing does not
							// already mark the entry locked; with lockFile true and
							// LOCKED_FILE_BIT set, false is passed.
							boolean success = performDownload( serverFilePath, localFilePath,
										lockFile && ( (dirContents.getState(i) & ListItemImage.LOCKED_FILE_BIT) == 0 ) );
							// Abort is checked before counting, so the file whose error dialog
							// chose abort is not counted.
							if (isAborted())
								return;
							// Counts every attempted file, including failed ones; failures also
							// add to numErrors.
							DownloadDirDlg.numFilesDownloaded++;
							if (!success)
								DownloadDirDlg.numErrors++;
						}
  		    	}
		// All files of a level are handled before any of its subdirectories.
		if (includeSubdirsButton.state())
  		{
			for (int i = 0; i < dirContents.numObjs(); i++)
  		    {
									// Recurse into each subdirectory
				if (dirContents.isDir(i))										
				{
					if (!isLocalName(dirContents.getName(i)))
					{
						DownloadDirDlg.numErrors++;
						continue;
					}
					// Server paths end in '/' and local paths in the platform separator, keeping
					// both ready for names appended at the next level.
					String serverFilePath = serverURLString + 	dirContents.getName(i) + "/";
					String localFilePath  = localPath +			dirContents.getName(i) +  File.separator;
				
					doDirDownload( serverFilePath, localFilePath, lockFile );
				}
  		    }
		}  // End if includeSubdirsButton...

	}

    /**
     * Handles the local-file browse command and forwards every other command to the superclass.
     */
    public void performCommand( String cmdString, Object arg ) {
	
 	if (cmdString.equals("browseLocalFiles")) {

 	    try {
 		FileChooser	fileChooser = new FileChooser( rootView(), "Publish File", 1 );
 		String startingPath = localFileField.stringValue();
 		WebPubView.debugPrint( 2, "Starting path for FileChooser: " + startingPath );
 		// The chooser opens at whatever the local path field holds. Only the chosen directory is
 		// kept, and only when both directory and file come back non-null.
 		fileChooser.setDirectory(startingPath);
 		fileChooser.setFile("ignored_but_needed");

 		fileChooser.showModally();

 		String pathChose = fileChooser.directory();
 		if (fileChooser.directory() != null &&
 			fileChooser.file() != null)
 		    {
 			localFileField.setStringValue(pathChose);
		   }
		contentView().draw();
 	    } 
 	    catch (AWTError e) {
 		System.out.println("File Browser is not implemented yet!");
		ErrorDlg fcErrDlg = new ErrorDlg( mainView(), 
										  i18nApplication.getUIString("noFileChooserErrorDlgTitle"),
									
										  i18nApplication.getUIString("noFileChooserErrorLine1"), 
										  i18nApplication.getUIString("noFileChooserErrorLine2"), 
										  i18nApplication.getUIString("noFileChooserErrorLine3")); 

								
		fcErrDlg.becomeVisible();

 	    }
 	}  
 	else {
 	    super.performCommand( cmdString, arg );
 	}

     }

  	/**
  	 * Downloads one file and returns true unless a failure occurred. Failures before the transfer
  	 * (parent directory not creatable, file not writable or creatable, local access denied) return
  	 * false after their own dialog. Bad URLs and unexpected status codes return false after the
  	 * shared dialog. A local path with no separator goes straight to the need-local-path dialog.
  	 * In each case the dialog's abort choice sets the aborted flag.
  	 */
  	private boolean performDownload( String serverURLString, String localPathUnclean, boolean lockFile ) {

		// Under Communicator the file and network privileges are requested up front; if that
		// fails, only a console message is printed and the download still proceeds.
		if (WebPubView.browserIsCommunicator()) {
		    try {
			PrivilegeManager.enablePrivilege("UniversalFileRead");
			PrivilegeManager.enablePrivilege("UniversalFileWrite");
			PrivilegeManager.enablePrivilege("UniversalConnect");
    
		    }
		    catch (ForbiddenTargetException e) {
			System.out.println("Caught ForbiddenTargetException!");
			System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
		    }
		}	

		// Slashes become the platform separator, so on Windows "dir/a.html" becomes "dir\a.html".
		String localPath = localPathUnclean.replace('/', File.separatorChar);

  		int	    returnCode;
		File	fileRef;
		
		boolean errFlag=false;
		returnCode = -1;
		
		// With the plugin loaded, File objects come from the local file cache instead of being
		// built directly; the parent directory below follows the same rule.
		if (WebPubView.pluginLoaded()) {
			fileRef = mainView().localFileCache.getLocalFile(localPath);
		} else { 	
	    		fileRef = new File(localPath);
		}
		


		mainView().showStatus(i18nApplication.getUIString("downloadStartingStatusLineHead")+serverURLString);
		
		
		if (localPath.lastIndexOf( File.separator ) != -1) {
		    File dstDirsFile;
		    String check_mkdirPath;
		    errFlag = false;
		    try {
			// Only a non-empty parent is created; for "\a.html" the parent substring is empty and
			// the check is skipped.
			if (localPath.substring(0, localPath.lastIndexOf( File.separator )).length() > 0)  

			{
			    check_mkdirPath = localPath.substring(0, localPath.lastIndexOf( File.separator ));
			    if (WebPubView.pluginLoaded()) {
			    dstDirsFile= mainView().localFileCache.getLocalFile(check_mkdirPath);
			    } else {
			    	dstDirsFile= new File(check_mkdirPath);
			    }
			    if (!dstDirsFile.exists()) {
				WebPubView.debugPrint(2, "calling mkdirs(): " + check_mkdirPath); 
				
				if (!dstDirsFile.mkdirs()) {
				    ErrorDlg errorDlg = new ErrorDlg( mainView(), 
				    i18nApplication.getUIString("downloadDlgTitle"),
						i18nApplication.getUIString("downloadCantMakeLocalDirLine1"),
						localPath	  , 
						i18nApplication.getUIString("downloadCantMakeLocalDirLine2"), true); 
				    errorDlg.becomeVisible();
					
				    if (errorDlg.abortWasPressed() )
					setAborted(true);
				    errFlag	= true;
				    return false;
				}			   
			   }
			}
 			} catch (SecurityException e) {  
				if (WebPubView.browserIsNavigator()) {
				    errFlag = true; 
				   	WebPubView.debugPrint(1, "SecurityException from DownloadDlg.java ('No way' pressed)");  
				    return false;  
				} else {
				ErrorDlg errorDlg = new ErrorDlg( mainView(), 
						i18nApplication.getUIString("downloadDlgTitle"),
						i18nApplication.getUIString("downloadSecurityExLine1"),
						localPath	  , 
						i18nApplication.getUIString("downloadSecurityExLine2"), true); 
			
				errorDlg.becomeVisible();
				
				if (errorDlg.abortWasPressed() )
					setAborted(true);
				errFlag	= true;
				return false;
				}
			} 
		
		try {

			URL  locationURL = new URL(encodeSpaces(serverURLString));
			
			mainView().showStatus(i18nApplication.getUIString("downloadStartingStatusLineHead")+serverURLString);
		
			
			WebPubView.debugPrint(1, "Calling download() for " + serverURLString + " to " + localPath );


			if (WebPubView.authCode() == null)
				 WebPubView.debugPrint(  2, " authcode: none");
			else
				 WebPubView.debugPrint(2, " authcode: set");

			// The first attempt carries this version info; the retry after a 401 is built without
			// it.
			WPVersionInfo versionInfo = new WPVersionInfo("head", null, "Off", null);
 			WebPubComponent component = new WebPubComponent( locationURL, WebPubView.authCode(), versionInfo );
 		WPStatus status;

			// Create the local file first if it can't be written yet
			try {
			    // A file that exists but cannot be written is reported and skipped; a missing file
			    // is first created by writing a single zero byte to it.
			    if (!fileRef.canWrite()) {
				if (fileRef.exists()) {
				    ErrorDlg errorDlg = new ErrorDlg( mainView(), 
				    i18nApplication.getUIString("downloadDirDlgTitle"),
					i18nApplication.getUIString("editCantWriteExistingFile1"), 
					localPath, i18nApplication.getUIString("editCantWriteExistingFile3"),  true);
				    errorDlg.becomeVisible();
				    
				    if (errorDlg.abortWasPressed() )
					setAborted(true);
				    errFlag	= true;
				    return false;
				}
				try {
				    FileOutputStream fos = new FileOutputStream(fileRef);
				    fos.write(0);
				    fos.close();
				} catch (IOException ioe) {
				    WebPubView.debugPrint(0, "IOException creating local file stream!!!");
				    ErrorDlg errorDlg = new ErrorDlg( mainView(), 
				    i18nApplication.getUIString("downloadDirDlgTitle"),
					i18nApplication.getUIString("editCantTouchNewFile1"), 
					localPath, i18nApplication.getUIString("editCantTouchNewFile1"), true);
				    errorDlg.becomeVisible();
				    if (errorDlg.abortWasPressed() )
					setAborted(true);
				    errFlag	= true;
				    return false;
				}
			    }
			} catch (SecurityException e) {   
			    WebPubView.debugPrint(2, "User cancelled downloading before the call to WebPubFile.download()!");
			    WebPubView.debugPrint(2, "(user clicked Cancel to local-file-write security-warning dialog)!"); 
			    if (WebPubView.pluginLoaded())
				mainView().localFileCache.removeLocalFile(localPath); 
			    if (WebPubView.browserIsCommunicator()) {
				ErrorDlg	errorDlg = new ErrorDlg( mainView(), 
						    i18nApplication.getUIString("downloadDlgTitle"),
						    i18nApplication.getUIString("downloadErrorDlgLine1"),
						    i18nApplication.getUIString("downloadErrorNoLocalAccessLine2"), 
										 i18nApplication.getUIString("downloadErrorNoLocalAccessLine3"), true); 
										 
				errorDlg.becomeVisible();

				if (errorDlg.abortWasPressed() )
				    setAborted(true);
			    }
			    errFlag	= true;
			    return false;
			}
			    
			errFlag	= false;
			status = component.download( fileRef );
			// On a 401 the user is asked for credentials. If they decline, the status line notes a
			// blank user name or is cleared, and false is returned without the shared error
			// dialog. Otherwise the transfer is retried once with the new auth code, and the
			// retry's status flows into the checks below.
			if (status.getStatusCode() == 401) {
			    if (!askForUserAuth()) { 
				if (WebPubView.userName() == null || WebPubView.userName().length() == 0)
				    mainView().showStatus( i18nApplication.getUIString("userNameWasBlankStatus") );
				else
				    mainView().showStatus( "" );
					
				return false; 

			    } else {
				component = new WebPubComponent( locationURL, WebPubView.authCode() );
				WebPubView.debugPrint(1, "Calling download() for (retry) " + serverURLString + " to " + localPath );
				if (WebPubView.authCode() == null)
				    WebPubView.debugPrint(  2, " authcode: none");
				else
				    WebPubView.debugPrint(2, " authcode: set");
				
				status = component.download( fileRef );
							
			    } 
			}
			
			 
			// 200 and 201 count as success, after which a lock is taken through the shared
			// LockDlg, which is created and initialised on first use.
			if (status.getStatusCode() == 200 ||
			    status.getStatusCode() == 201) {
			    // Returned properly, it worked.
			    if (lockFile) {
				if (WebPubView.lockDlg == null) {
 				    WebPubView.lockDlg = new LockDlg();
 				    WebPubView.lockDlg.setBaseURL(mainView().baseURL());
 				    WebPubView.lockDlg.init( mainView(), locationURL);
				}
				WebPubView.debugPrint(2, "DownloadDlg calling lockDlg.performLock( " + serverURLString + " )");
				WebPubView.lockDlg.performLock( serverURLString);

			    }
			    mainView().showStatus(i18nApplication.getUIString("downloadCompleteStatusLine"));
			    mainView().refresh();   
			} else if (status.getStatusCode() >= 301 &&
			    status.getStatusCode() <= 303) {
			    // A 301 to 303 response opens the new URL in the browser, and the method returns
			    // true because errFlag stays false.
			    mainView().showDocument( status.getNewURL(), "user" );
			} else {  
			    // Any other code is kept in returnCode so the shared error dialog can describe it,
			    // and the file counts as failed.
			    returnCode = status.getStatusCode();
			    
			    if (returnCode == 200 ||
				returnCode == 201) {
				// Returned properly, it worked.
			    } else {
				// We have to report the error to the user...
				WebPubView.debugPrint(1, "Error:" + ErrorDlg.stringFromReturnCode(status.getStatusCode())  + 
					   " attempting to download '" + localPath + "' from '" + serverURLString + "'"); 
					errFlag = true;
			    }
			}

		    }
		    catch (MalformedURLException e) {
			 WebPubView.debugPrint(1, "*MalformedURLException from server filename: '" + serverURLString + "'"); 
			// A malformed URL is reported with the dedicated MalformedURLCode.
			returnCode = ErrorDlg.MalformedURLCode;
			errFlag	= true;
		    }  
		// Reached only after status or URL errors; every earlier failure has already returned
		// after its own dialog.
		if (errFlag) { 
		    ErrorDlg errorDlg = new ErrorDlg( mainView(), 
				    i18nApplication.getUIString("downloadDlgTitle"),
				    i18nApplication.getUIString("downloadErrorDlgLine1"),
				    serverURLString + " -->" + localPath, 
								 ErrorDlg.stringFromReturnCode(returnCode), true);
	 
		    errorDlg.becomeVisible();
 
		    if (errorDlg.abortWasPressed() )
				setAborted(true);
	    } 

		if (errFlag  )
			return false; // Error happened...
		else 
			return true;
		}

		// Reached when localPath contains no separator, so no destination directory can be
		// derived.
		ErrorDlg errorDlg = new ErrorDlg( mainView(), 
				i18nApplication.getUIString("downloadDlgTitle"),
				i18nApplication.getUIString("downloadNeedLocalPathLine1"),
				localPath, 
				i18nApplication.getUIString("downloadNeedLocalPathLine2"), true);
		errorDlg.becomeVisible();

		if (errorDlg.abortWasPressed() )
			setAborted(true);
		return false;
	} 

	private void setAborted(boolean val )
		{
			aborted = val;
		}

	private boolean isAborted( )
		{
		return aborted;
		}

	/**
	 * Accepts a listing entry only as a single plain name: "a.html" passes, while null, "", ".",
	 * "..", "x/y" and "x\y" are rejected, as is any name containing the platform separator.
	 */
	private static boolean isLocalName( String name )
		{
		if (name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
			return false;
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
			&& name.indexOf(File.separatorChar) < 0;
		}


}
