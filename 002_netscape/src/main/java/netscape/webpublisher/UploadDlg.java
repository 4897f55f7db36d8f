/*
 * Uploads a local file or directory tree to a web publishing server from a dialog that collects a
 * local path and a destination URL. On OK, onOK normalizes the path, validates the URL, resets the
 * run counters and flags, and calls performUpload. performUpload checks the local file, works out
 * the destination URL, and either passes a single file to performFileUpload or creates the remote
 * directory and recurses over its entries. performFileUpload checks lock state, saves through
 * WebPubComponent with one authentication retry, and can lock the result and update the pane. The
 * static counters and the aborted, authFailed and doingDir_p flags are shared across the whole
 * recursive run and must be reset before it starts.
 */
package netscape.webpublisher;

import java.awt.AWTError;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import netscape.application.Button;
import netscape.application.FileChooser;
import netscape.application.FontMetrics;
import netscape.application.Target;
import netscape.application.TextField;
import netscape.application.View;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * Implements Target so that the browse button's "browseLocalFiles" command is delivered to
 * performCommand in this dialog.
 */
public class UploadDlg extends DialogWindow implements Target {

    DlgTextField headingField;
    DlgTextField headingField2;
    DlgEditField localFileField;
    DlgEditURLField fileURLField;
    Button subdirsAlsoToggle;
    Button checkinAlsoToggle;
    Button browseButton;
    Button lockButton;
    String localFilePath, fileCheckinURL, fileCheckinVersion;

    final int contentWidth = 450;                                  // these values are used to
    /**
     * The content is five edit-field rows plus 25 pixels of padding; for example, an edit field
     * height of 20 gives 125.
     */
    final int contentHeight = editFieldHeight * 5 + 20 + 5;        // calculate content size
    /**
     * Static, so the counts are shared by every recursive performUpload call; onOK zeroes them
     * before a run and reads them afterwards for the summary dialog.
     */
    static int numFilesUploaded, numDirsUploaded, numErrors;

    // -------------------------------------------------------------------------

    UploadDlg(WebPubView mainView, URL curDirURL, URL baseURL) {
	super.init(mainView);
	setBaseURL(baseURL);
	prepareForContentSize(contentWidth, contentHeight);
	setTitle(i18nApplication.getUIString("uploadDlgTitle"));
	okButton.setTitle(i18nApplication.getUIString("uploadOkButtonTitle"));
	setResizable(false);

	addBaseURL(contentWidth, contentHeight);                 // adding widgets start here

	FontMetrics fontMetrics = plainFont().fontMetrics();

	// figure out what the most label string width is
	int maxLabelStringWidth = Math.max(
	    fontMetrics.stringWidth(i18nApplication.getUIString("uploadFileLabel")),
	    fontMetrics.stringWidth(i18nApplication.getUIString("uploadToLabel"))
	);

        // add local file heading
	headingField = new DlgTextField(
	    13,
	    13,
	    maxLabelStringWidth
	);
        // The heading is only as wide as the longer of the two labels, so both input fields start
        // in the same column.
        headingField.setStringValue(i18nApplication.getUIString("uploadFileLabel"));
	contentView().addSubview(headingField);

	// get initial state of fields
	String curURLStr = dirString(curDirURL);

	// compute local file field width
	int browseButtonWidth = fontMetrics.stringWidth(
	    i18nApplication.getUIString("browseFilesButtonLabel")) + 16;

	// add local_file_field (urlPathField)
	localFileField = new DlgEditField(
	    headingField.width() + 13 + 5,
	    13,
	    contentWidth - maxLabelStringWidth - 26 - 5 - browseButtonWidth
	);
	// The local path field opens on the main view's default local directory.
	localFileField.setStringValue(mainView().defaultLocalDir);
	contentView().addSubview(localFileField);

        // add (enabled) browse button
	browseButton = new Button(
	    localFileField.bounds.x + localFileField.width(),
	    localFileField.bounds.y,
	    browseButtonWidth,
	    editFieldHeight
	);
	browseButton.setFont(buttonFont());
	browseButton.setTitle(i18nApplication.getUIString("browseFilesButtonLabel"));
	browseButton.setCommand("browseLocalFiles");
	browseButton.setTarget(this);
        // gray button if we can't call for FileChooser
	if ( !(WebPubView.browserIsCommunicator()) ) {
	    // performCommand can reach the FileChooser only through this button, so disabling it is
	    // enough to block browsing outside Communicator.
	    browseButton.setEnabled(false);
	}
	contentView().addSubview(browseButton);

        // add subdirectories toggle
	subdirsAlsoToggle = Button.createCheckButton(
	    13,
	    headingField.bounds.y + editFieldHeight + 5,
 	    fontMetrics.stringWidth(i18nApplication.getUIString("uploadCheckinSubdirsLabel")) + 22,
	    editFieldHeight
	);
	subdirsAlsoToggle.setTitle(i18nApplication.getUIString("uploadCheckinSubdirsLabel"));
	subdirsAlsoToggle.setState(false);
	contentView().addSubview(subdirsAlsoToggle);


        // add destination heading
	headingField2 = new DlgTextField(
	    13,
	    editFieldHeight * 2 + 26 + 5,
	    maxLabelStringWidth
	);
	headingField2.setStringValue(i18nApplication.getUIString("uploadToLabel"));
	contentView().addSubview(headingField2);

        // add url field
	fileURLField = new DlgEditURLField(
	    localFileField.bounds.x,
	    headingField2.bounds.y,
	    localFileField.width() + browseButtonWidth
	);
	// The base string lets the URL field resolve what the user types against the dialog's base
	// URL.
	fileURLField.setBaseString(baseURL().toString());
	fileURLField.setStringValue(curURLStr);
	contentView().addSubview(fileURLField);

	// add lock toggle
	lockButton = Button.createCheckButton(
	    13,
	    headingField2.bounds.y + DialogWindow.editFieldHeight + 13,
 	    fontMetrics.stringWidth(i18nApplication.getUIString("uploadCheckinUnlockLabel")) + 22,
	    DialogWindow.editFieldHeight
	);
	lockButton.setTitle(i18nApplication.getUIString("uploadCheckinUnlockLabel"));
	lockButton.setState(false);
	contentView().addSubview(lockButton);

	// special stuff for warping the fileURLField when local_file field gains focus
	setUpdatedURLField(fileURLField);                    // update URL field due to actions in localPathField
	setUpdateURLFieldAsDir(true);                        // update URL field as though curURLStr were a dir
        setFocusField(localFileField);                       // gain initial focus

	// make tab chain left to right, top to bottom
	localFileField.setTabField(fileURLField);
	localFileField.setBacktabField(localFileField);
	fileURLField.setBacktabField(localFileField);
	fileURLField.setTabField(fileURLField);
	// Pressing Enter in the destination field clicks OK.
	fileURLField.setButtonToClick(okButton);
    }

    // -------------------------------------------------------------------------

    protected void onOK(Object sender) {

	// first try and enable our privileges
	if (WebPubView.browserIsCommunicator()) {
	    // Privilege failure is only logged; the upload still goes ahead, and file access may then
	    // fail with the SecurityException handled in performUpload.
	    try {
		PrivilegeManager.enablePrivilege("UniversalFileRead");
		PrivilegeManager.enablePrivilege("UniversalFileWrite");
		PrivilegeManager.enablePrivilege("UniversalConnect");
	    } catch (ForbiddenTargetException e) {
		System.out.println("Caught ForbiddenTargetException!");
		System.out.println(
		    "Unable to enablePrivilege() -- must be running in Applet Viewer!");
	    }
	}

	String strToScan = localFileField.stringValue();
	String url_str = fileURLField.urlStringValue();

	String real_fn_str;
	// Lets users type forward slashes on any platform; for example, on Windows "C:/site/a.html"
	// becomes "C:\site\a.html".
	real_fn_str = strToScan.replace('/', File.separatorChar);

	// (make sure we don't have a trailing separator char, unless it's root)
	if (real_fn_str.endsWith(File.separator) &&
	    real_fn_str.length() > 1)
	{
	    // Drops one trailing separator, so "C:\site\" becomes "C:\site". The length test keeps a
	    // lone root separator intact.
	    real_fn_str = real_fn_str.substring(0, (real_fn_str.length() - 1));
	}

	// error if URL entry has colon
	if (!stringIsCharFree(fileURLField.fieldStringValue(),
	    i18nApplication.getUIString("uploadDlgTitle"), ":", "colon")) {
	    return;
	}
	// error if URL or filename have illegal chars
	if (!stringCharsAreLegal(url_str, 
	    i18nApplication.getUIString("uploadDlgTitle")) ) {
	    return;
	}

	String dest_url_str;
        // Counters are reset here because they are static and would otherwise add up across
        // earlier uploads.
        numFilesUploaded = numDirsUploaded = numErrors = 0;

        // change cursor to "busy"
	mainView().startWaitCursor();
	// hide window during copy
	hide();

	// indicated that checkin is beginning
	dest_url_str = url_str;
        mainView().showStatus(
	  new StringBuffer(
	    i18nApplication.getUIString("uploadStartingStatusLineHead"))
	    .append(dest_url_str).toString());
	// Re-arms the upload-done dialog so that a new file in this run can prompt again.
	mainView().uploadDoneDlg.startAskingAgain();

	// These instance flags outlive a run, so they are cleared before each upload; a stale aborted
	// flag would make performUpload return at once.
	setAborted(false);
	setDoingDir(false);
	setAuthFailed(false);
	// The top-level call passes true for toTF so the chosen directory is always walked, -1 as the
	// "not on server" state, an empty owner, and true for firstLevelTF so the destination URL gets
	// the local name appended.
	performUpload(real_fn_str, url_str,
            true,
	    -1,
	    "", true);

        // back to normal cursor
	mainView().stopWaitCursor();
	// give percent of completion, etc, if doing dir
	if (numFilesUploaded > 1) {
	    String title_str = i18nApplication.getUIString("uploadDirDoneInfoTitle");
	    String msg_str = i18nApplication.getUIString("uploadDirDoneNumDirsHead")
		+ numDirsUploaded;
	    String msg2_str = i18nApplication.getUIString("uploadDirDoneNumFilesHead")
		+ numFilesUploaded;
	    String msg3_str = i18nApplication.getUIString("uploadDirDoneNumErrsHead")
		+ numErrors;
	    if (numErrors == 0) {
		// With no errors, the error-count line is replaced by a "no errors" message.
		msg3_str = i18nApplication.getUIString("uploadDirDoneNoErrs");
	    }
	    InfoDlg info_dlg = new InfoDlg();
	    info_dlg.init(mainView(), title_str,
		msg_str, msg2_str, msg3_str);
	    info_dlg.becomeVisible();
	}
	// refresh anyway
	mainView().paneHandler.reload();

    }

    // -------------------------------------------------------------------------

    // for recursive calls (eg. directories)
    private void performUpload(String path_to_file_str, String url_str,
        boolean toTF, int curState, String curOwner, boolean firstLevelTF) {
	// This local shadows the field of the same name: it marks only this call's file, while
	// setDoingDir sets the field, which stays true for the rest of the run once any directory is
	// met.
	boolean doingDir_p = false;
	boolean checkinAlso = false;
	File current_file;

        // Checking the abort flag on entry is how an abort chosen in any error dialog stops the
        // remaining recursive calls.
        if (isAborted()) return;

	// With the plugin loaded, File objects come from the main view's local file cache instead of
	// being built directly.
	if (WebPubView.pluginLoaded()) {
	    current_file = mainView().localFileCache.getLocalFile(
						     path_to_file_str);
	} else {
	    current_file = new File(path_to_file_str);
	}

	try {
	    // no such file error?
	    if ( (!current_file.exists()) ) 
	    {
		ErrorDlg error_dlg = new ErrorDlg(
		    mainView(),
		    i18nApplication.getUIString("uploadFileErrDlgTitle"),
		    i18nApplication.getUIString("uploadCantFindFileErrLine1"),
		    path_to_file_str,
		    i18nApplication.getUIString("uploadCantFindFileErrLine2"),
		    isDoingDir()
		);
		error_dlg.center();
		error_dlg.becomeVisible();
		// Each error dialog offers an abort choice; choosing it sets the run-wide flag, otherwise
		// only this entry is skipped.
		if (error_dlg.abortWasPressed()) setAborted(true);
		return;
	    }
	    else if (!current_file.canRead()) {    // unreadable file?
		ErrorDlg error_dlg = new ErrorDlg(
		    mainView(),
		    i18nApplication.getUIString("uploadFileErrDlgTitle"),
		    i18nApplication.getUIString("uploadCantReadFileErrLine1"),
		    path_to_file_str,
		    i18nApplication.getUIString("uploadCantReadFileErrLine2"),
		    isDoingDir()
		);
		error_dlg.becomeVisible();
		if (error_dlg.abortWasPressed()) setAborted(true);
                // An unreadable file is evicted from the cache so that a later lookup builds a
                // fresh entry.
                if (WebPubView.pluginLoaded()) {
		    mainView().localFileCache.removeLocalFile(
						     path_to_file_str);
		}
		return;
	    }
	    else if (current_file.isDirectory()) {
		doingDir_p = true;
		setDoingDir(true);
		// Under Navigator, directory upload is refused after a warning, and the method returns
		// whether or not abort was pressed.
		if (WebPubView.browserIsNavigator()) {
		    // warn about 3.0 limitations
		    ErrorDlg error_dlg = new ErrorDlg(
			mainView(),
			i18nApplication.getUIString("uploadDir30ErrDlgTitle"),
			i18nApplication.getUIString("uploadDir30WarningLine1"),
			i18nApplication.getUIString("uploadDir30WarningLine2"),
			i18nApplication.getUIString("uploadDir30WarningLine3"),
			isDoingDir()
		    );
		    error_dlg.becomeVisible();
		    if (error_dlg.abortWasPressed()) {
			setAborted(true);
		    }
		    return;
		}
	    }
	} catch (SecurityException e) {
	    // Both branches differ only in the second message line, and both end at the return below,
	    // so a SecurityException always skips this entry.
	    if (WebPubView.browserIsNavigator()) {
		ErrorDlg error_dlg = new ErrorDlg(
		    mainView(),
		    i18nApplication.getUIString("uploadFileErrDlgTitle"),
		    i18nApplication.getUIString("uploadSecurityExLine1"),
		    path_to_file_str,
		    i18nApplication.getUIString("uploadSecurityExLine2ForPlugin"),
		    isDoingDir()
		);
		error_dlg.becomeVisible();
		if (error_dlg.abortWasPressed()) {
		    setAborted(true); return;
		}
	    }
	    else {
		ErrorDlg error_dlg = new ErrorDlg(
		    mainView(),
		    i18nApplication.getUIString("uploadFileErrDlgTitle"),
		    i18nApplication.getUIString("uploadSecurityExLine1"),
		    path_to_file_str,
		    i18nApplication.getUIString("uploadSecurityExLine2"),
		    isDoingDir()
		);
		error_dlg.becomeVisible();
		if (error_dlg.abortWasPressed()) {
		    setAborted(true);                    // aborted
		}
	    }
	    return;
	}

	// ***ABANDON ALL HEURISTICS, YE WHO ENTER HERE***

	// for non-directory files, append the local filename to a URL ending in '/'
	if (!doingDir_p && url_str.endsWith("/")) {
	    // first get local filename
	    String short_fn = path_to_file_str;
	    int last_slash_pos = path_to_file_str.lastIndexOf(File.separatorChar);
	    if (last_slash_pos != -1) {         // is there a slash?
		short_fn = path_to_file_str.substring(last_slash_pos + 1);
	    }
	    // now sub that onto server filename
	    url_str = url_str + short_fn;
	}
	// if we're doing a dir, then make sure URL ends in a '/' char
	else if (doingDir_p) {
	    // Directory URLs always end in '/' so child names can be appended directly.
	    if (!url_str.endsWith("/"))
		url_str = url_str + "/";
	}
	if (doingDir_p && firstLevelTF) {                                                  
	    url_str = url_str + lastLocalDirNameOf(path_to_file_str) + "/";
        }

	// i is shared: in the file branch it keeps the matching index in the server listing, and in
	// the directory branch it walks the local entries.
	int i = 0;
	    // upload single file
	    if (!doingDir_p) {
		int uploadState = curState;
		String uploadOwner = curOwner;

		// Only a top-level single file asks the server for its state; nested files get state and
		// owner from their parent directory's listing.
		if (firstLevelTF) {
		    checkinAlso = true;

		    // for a single top-level file, determine its current state on the server

		    // hide the "no more" button of the upload-done dialog
		    mainView().uploadDoneDlg.hideNoMoreButton();

		    // get the new-file 'dir' (the string version is neded)
		    String dirstr = DialogWindow.dirString(url_str);

		    URL dir = null;
		    try {
			// Spaces are encoded before building the URL; if it is malformed, the file is skipped
			// with only a debug message.
			dir = new URL(encodeSpaces(dirstr));
		    } catch (MalformedURLException e) {
			WebPubView.debugPrint(0, "Unexpected MalformedURLException from: " + dirstr);
			return;
		    }

		    WebPubView.debugPrint(2, " Upload getting INDEX of " + dir);
		    WebPubView.debugPrint(2, "  to check for single file overwrite: "
					  + path_to_file_str); 
		    // query server to see if file exists there
		    String relDirStr = dirstr.substring(mainView().baseURL().toString().length());
		    ParsedIndexResponse response = mainView().paneHandler.getOptionalDirOf(dir, relDirStr);
		    String filename  = fileString(url_str);
		    boolean file_on_server_p = false;
		    int dest_state = -1;
		    // The break keeps i on the matching entry, so the state and owner lookups below read
		    // that same index.
		    for (i = 0; i < response.numObjs(); i++) {
			if (filename.compareTo(response.getName(i)) == 0) {
			    file_on_server_p = true;
  			    break;
			}
		    }
		    if (file_on_server_p == true) {
			uploadState = response.getState(i);
			uploadOwner = response.getOwner(i);
		    }
		}

		// transmit file (pass server and local state info along)
		performFileUpload(current_file, path_to_file_str, url_str,
				  uploadState, uploadOwner, checkinAlso);

		if (isAborted()) return;

		++i;
		return;
	    } else {

		// upload directory
		
		if (toTF) {
		    numDirsUploaded++;

		    // get local filenames to upload
		    String local_filenames[] = current_file.list();
		    boolean file_on_server_p = false;
		    int dest_state = -1;
		    String dest_owner;
		    URL dir = null;
		    try {
			dir = new URL(encodeSpaces(url_str));
		    } catch (MalformedURLException e) {
			WebPubView.debugPrint(0, "Unexpected MalformedURLException from: " + url_str);
			return;
		    }

		    // attempt to create directory without fancy stuff:
		    if (WebPubView.mkdirDlg == null) {
			WebPubView.mkdirDlg = new MkdirDlg();
			WebPubView.mkdirDlg.setBaseURL(mainView().baseURL());
			WebPubView.mkdirDlg.init(mainView(), mainView().baseURL());
		    }
		    WebPubView.debugPrint(2, " Upload calling MKDIR for " + dir);
		    WebPubView.debugPrint(2, "  corresponding to local_file: "
					  + path_to_file_str);
		    // If the remote directory cannot be made, the whole run is aborted, since none of its
		    // contents could be stored.
		    if (!WebPubView.mkdirDlg.performSilentMkdir(url_str) ) {
			setAborted(true); return;
		    }

		    WebPubView.debugPrint(2, " Upload getting INDEX of " + dir);
		    WebPubView.debugPrint(2, "  corresponding to local_file: " + path_to_file_str);
		    // NOTE: url is for the root dir of the file
		    // query server to see if dir exists there already
		    String relDirStr = url_str.substring(mainView().baseURL().toString().length());
		    ParsedIndexResponse response = mainView().paneHandler.getOptionalDirOf(dir, relDirStr);

		    // A trailing separator lets each child name be joined straight onto the local path.
		    if (!(path_to_file_str.endsWith(File.separator))) {
			path_to_file_str = path_to_file_str + File.separatorChar;
		    }

		    try {
			// The loop has no bound test; it ends when i runs past the entry list and the
			// ArrayIndexOutOfBoundsException below is caught.
			while (true) {
			    file_on_server_p = false;
			    dest_state = -1;
                            dest_owner = "";

			    String file_to_upload = local_filenames[i];
			    String unix_path = path_to_file_str
		    	      + file_to_upload;
			    String slashed_url =
				url_str + file_to_upload;

			    // see if file exists on server
			    for (int j = 0; j < response.numObjs(); j++) {
				if (local_filenames[i].compareTo(response.getName(j)) == 0) {
				    file_on_server_p = true;
				    dest_state = response.getState(j);
				    dest_owner = response.getOwner(j);
				    break;
				}
			    }
			    // upload file (pass server and local state info along)
			    performUpload(unix_path, slashed_url, 
				subdirsAlsoToggle.state(), dest_state,
                                dest_owner, false);
			    ++i;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			return;                                  // done with dir
		    }
		}
	    }

    }

    // -------------------------------------------------------------------------

    private void performFileUpload(File current_file, String path_to_file_str,
				   String url_str, int state,
				   String owner, boolean checkinAlso) {

        WebPubView.debugPrint(2, "entering performFileUpload( " + path_to_file_str + ", " + url_str + " )");

	int return_code = -1;

	// determine if file will overwrite existing file
	boolean file_on_server_p = false;
        boolean first_saves_with_vers_p = false;
	// if not overwrite file, do vanilla file save
	if (state == -1) {
	    WebPubView.debugPrint(2, " This file not found to exist on server already");
	    file_on_server_p = false;
	}
	// else if overwrite, do file save according to user prefs:
	else {
	    WebPubView.debugPrint(2, " Uploading over existing file:");
	    WebPubView.debugPrint(2, "   Requesting checkin-also " + first_saves_with_vers_p);
	    WebPubView.debugPrint(2, "   State/owner of existing file: "
			 + state + "/" + owner);

	    // if file is locked and not owned by us, err and return
	    if ( (WebPubView.userName() != null) &&
		 ( (state & ListItemImage.LOCKED_FILE_BIT) != 0 ) &&
		 (owner.length() > 0) &&
		 (owner.compareTo(WebPubView.userName()) != 0) )
	    {
		ErrorDlg error_dlg = new ErrorDlg(
		    mainView(),
		    i18nApplication.getUIString("uploadFileErrDlgTitle"),
		    i18nApplication.getUIString("uploadLockErrorDlgLine1"),
		    url_str,
		    i18nApplication.getUIString("uploadLockErrorDlgLine2Head") + owner,
		    isDoingDir()
		);
		error_dlg.becomeVisible();
		if (error_dlg.abortWasPressed()) {
		    setAborted(true); return;
		}
		else return;
	    }
	    // else if file is locked and we are unnamed, err
	    else if ( ((WebPubView.userName() == null) ||
		       (WebPubView.userName().length() == 0)) &&
		 ( (state & ListItemImage.LOCKED_FILE_BIT) != 0 ) &&
		 (owner.length() > 0) )
	    {
		ErrorDlg error_dlg = new ErrorDlg(
		    mainView(),
		    i18nApplication.getUIString("uploadFileErrDlgTitle"),
		    i18nApplication.getUIString("uploadLockErrorDlgLine1"),
		    url_str,
		    i18nApplication.getUIString("uploadLockErrorDlgLine2Head") + owner,
		    isDoingDir()
		);
		error_dlg.becomeVisible();
		if (error_dlg.abortWasPressed()) {
		    setAborted(true);
		}
		numErrors++;
		return;
	    }
	    file_on_server_p = true;
	    // existing file is under version control
	    if ( (state & ListItemImage.VERSIONED_FILE_BIT) != 0 ) {
	        first_saves_with_vers_p = true;
	    }
	}

	// prepare metainfo for file port if necessary
	WPVersionInfo metainfo_obj;
	if (!first_saves_with_vers_p) {
	    // Plain saves still get a version info object, with every part null.
	    metainfo_obj = new WPVersionInfo(null, null, null, null);
	} else {
	    Date date_obj = new Date();
	    String log_entry_str = "";
	    // The log comment shows the local path with forward slashes, whatever the platform
	    // separator.
	    String slashed_path_str = path_to_file_str.replace(File.separatorChar,'/');
	    if (file_on_server_p) {
		log_entry_str = 
		  i18nApplication.getUIString("uploadCommentExistingFilePart1")
		  + WebPubView.userName() + i18nApplication.getUIString("uploadCommentExistingFilePart2")
		  + slashed_path_str;
		metainfo_obj = new WPVersionInfo("head", null, null, log_entry_str);
	    } else { 
		log_entry_str = 
		  i18nApplication.getUIString("uploadCommentNewFilePart1")
		  + WebPubView.userName() + i18nApplication.getUIString("uploadCommentNewFilePart2")
		  + slashed_path_str;
	        metainfo_obj = new WPVersionInfo("head", null, null, log_entry_str);
	    }
        }

        // make url obj out of url str & upload file
	URL url_obj = null;
	URL true_url_obj = null;
	int ret_code = 0;
	try {
	    // The encoded URL is used for the transfer, while the unencoded one is kept for display in
	    // the pane.
	    url_obj = new URL(encodeSpaces(url_str));
	    true_url_obj = new URL(url_str);      // for displaying in mainView win
	    WebPubComponent comp = null;

	    // if dest file will be vers, then checkin loc file as such
	    if (first_saves_with_vers_p) {
		mainView().showStatus(
	          new StringBuffer(
		    i18nApplication.getUIString("uploadStartingStatusLineHead"))
		    .append(url_str).toString());
		WebPubView.debugPrint(1, "Saving (with version info) " + 
			path_to_file_str + " to " + url_obj);
		WebPubView.debugPrint(1, " version info: " +
			metainfo_obj.getVersion() + ", " +
                        metainfo_obj.getLabel() + ", " +
			metainfo_obj.getLock() + ", \"" +
			metainfo_obj.getComments() + "\"");
                if (WebPubView.authCode() == null) {
		    WebPubView.debugPrint(2, " authcode: none");
                } else {
		    WebPubView.debugPrint(2, " authcode: " +
					  WebPubView.authCode().getAuthentication());
		}
		comp = new WebPubComponent(url_obj, WebPubView.authCode(),
					   metainfo_obj);
            }
	    // else dest file is not going to be vers, so supply OBJ w/o vers info
	    else {
		mainView().showStatus(
	          new StringBuffer(
		    i18nApplication.getUIString("uploadStartingStatusLineHead"))
		    .append(url_str).toString());
		WebPubView.debugPrint(1, "Saving (no version info) " +
		    path_to_file_str + " to " + url_str);
                if (WebPubView.authCode() == null) {
		    WebPubView.debugPrint(2, " authcode: none");
                } else {
		    WebPubView.debugPrint(2, " authcode: " +
					  WebPubView.authCode().getAuthentication());
		}
		comp = new WebPubComponent(url_obj, WebPubView.authCode());
            }

	    // upload the file
	    WPStatus status_object = comp.save(current_file);
	    // handle authentication problems first, retrying the save once
	    // after asking the user for credentials
	    if (status_object.getStatusCode() == 401) {       // auth req'd
		if (authHasFailed()) {
		    setAborted(true);
		    return;
		}
		setAuthFailed(true);
		// If the user gives no credentials, the cursor is restored and the run is aborted; the
		// status line notes when the user name was blank.
		if ( !askForUserAuth() ) {
		    mainView().stopWaitCursor();
		    if ( (WebPubView.userName() == null) ||
			 (WebPubView.userName().length() == 0) )
		    {
		        mainView().showStatus(
			    i18nApplication.getUIString("userNameWasBlankStatus"));
		    } else {
		        mainView().showStatus("");
		    }
		    setAborted(true); return;
		}
		else {
		    // retry w/single file write
		    if (first_saves_with_vers_p) {
			comp = new WebPubComponent(url_obj, WebPubView.authCode(),
						   metainfo_obj);
		    }
		    else {
			comp = new WebPubComponent(url_obj, WebPubView.authCode());
		    }
		    WebPubView.debugPrint(1, "Saving (retry) " + path_to_file_str + " to "
				  + url_str);
                    if (WebPubView.authCode() == null) {
			WebPubView.debugPrint(2, " authcode: none");
                    } else {
			WebPubView.debugPrint(2, " authcode: " +
					      WebPubView.authCode().getAuthentication());
		    }
		    // If the retry fails again, its status falls through to the error branch below and is
		    // reported there.
		    status_object = comp.save(current_file);
		}
	    }
	    if ( (status_object.getStatusCode() == 200) ||
		 (status_object.getStatusCode() == 201) )    // created
	    {
		// Success clears authFailed, so a later 401 in the same run prompts again instead of
		// aborting.
		setAuthFailed(false);
		numFilesUploaded++;

		// if the user requested that the file be locked for further editing,
		// then lock it now
		if (lockButton.state()) {
		    // The lock uses the same component, and so the same URL and credentials, that
		    // performed the save.
		    WPStatus lock_status_obj = comp.lock();
		    if ( (lock_status_obj.getStatusCode() != 200) &&
			 (lock_status_obj.getStatusCode() != 201) ) {
		        ErrorDlg error_dlg = new ErrorDlg(
			    mainView(),
			    i18nApplication.getUIString("uploadDlgTitle"),
			    i18nApplication.getUIString("lockErrorDlgLine1"),
			    url_str,
			    ErrorDlg.stringFromReturnCode(lock_status_obj.getStatusCode()),
			    isDoingDir()
		        );
			error_dlg.becomeVisible();
			if (error_dlg.abortWasPressed()) {
			    setAborted(true);
			}
		    }
		}

		boolean checkin_successful = false;
		if (first_saves_with_vers_p) {
		    checkin_successful = true;     // assume, for now
		    mainView().showStatus(i18nApplication.getUIString("uploadCompleteStatusLine"));
		}
		else {
		    mainView().showStatus(i18nApplication.getUIString("uploadNvCompleteStatusLine"));
		}
		// Size and time are taken locally to build the pane entry without re-reading the server.
		Long local_size_obj = new Long(current_file.length());
		Date now_date_obj = new Date();
		DateFormat date_format_obj = DateFormat.getDateTimeInstance(
			DateFormat.LONG, DateFormat.MEDIUM);
		String date_str = date_format_obj.format(now_date_obj);

		// use first_saves_with_vers_p to indicate if versioned
		mainView().paneHandler.addFileItem(true_url_obj, local_size_obj.toString(),
		    date_str, first_saves_with_vers_p, false, !lockButton.state(),
		    WebPubView.userName(),"");
		mainView().refresh();

                // display dialog box if uploaded previously non-existant file to server.
		if (!file_on_server_p) {
		    if (!mainView().uploadDoneDlg.dontAskAgain()) {
			mainView().uploadDoneDlg.setFileToUpload(url_str);
			mainView().uploadDoneDlg.becomeVisible();
                        if (mainView().uploadDoneDlg.okPressed()) {
			    String props_url_str = url_str + "?properties";
			    WebPubView.debugPrint(1,
			      "Going to form properties URL from: " + props_url_str);
			    URL props_url = null;
			    try {
				props_url = new URL(encodeSpaces(props_url_str));
				WebPubView.debugPrint(1,
			          "Calling showDocument() on " + props_url.toString());
				mainView().showDocument(props_url, "user");
			    } catch (MalformedURLException e) {
				WebPubView.debugPrint(1,
				  "Unexpected MalformedURLException from props_url_str: '"
					      + props_url_str + "'");
			    }
			}
		    }
		}
	    }
	    else if ( (status_object.getStatusCode() >= 301) &&
		        (status_object.getStatusCode() <= 303) ) {      // redirect
		setAuthFailed(false);
		mainView().showDocument(status_object.getNewURL(),
					"user");
	    }
	    else {
		// Any other status counts as an error and is reported through the dialog below using its
		// status code.
		numErrors++;
		return_code = status_object.getStatusCode();
		if ( (return_code != 200) && (return_code != 201) ) {
		    WebPubView.debugPrint(1,
			    "Error:" + ErrorDlg.stringFromReturnCode(status_object.getStatusCode()) +
			    " attempting to checkin '" + path_to_file_str + "' to '" + url_str + "'");
		    ret_code = 1;
		} else {
		    ret_code = 0;
		}
	    }
	} catch (MalformedURLException e) {
	    WebPubView.debugPrint(1, "*MalformedURLException from server filename: '" +
		       url_str + "'");
	    ret_code = 1;
	    // A malformed URL is reported with ErrorDlg's special code, since there is no HTTP status
	    // to show.
	    return_code = ErrorDlg.MalformedURLCode;
	}
	// if there was an error in xfering file, report it
	if (ret_code != 0) {
	    ErrorDlg error_dlg = new ErrorDlg(
		mainView(),
		i18nApplication.getUIString("uploadDlgTitle"),
		i18nApplication.getUIString("uploadErrorDlgLine1"),
		path_to_file_str + " -->" + url_str,
		ErrorDlg.stringFromReturnCode(return_code), isDoingDir());
	    error_dlg.becomeVisible();
	    if (error_dlg.abortWasPressed()) {
		setAborted(true);
	    }
	}

    }

    // -------------------------------------------------------------------------

    public void performCommand(String command_str, Object arg_obj) {
	if (command_str.equals("browseLocalFiles")) {
	    FileChooser flChooser;
            try {
                // The chooser is modal, so its directory and file can be read right after
                // showModally returns.
                flChooser= new FileChooser(this.rootView(), "Publish File", 0);
		String localFileStr = ( (TextField) localFileField).stringValue();
		WebPubView.debugPrint(2, "Starting path for FileChooser: " + localFileStr);
		flChooser.setDirectory(localFileStr);
		flChooser.setFile("*.*");
                flChooser.showModally();           // directory() and file() are null if nothing was selected
		// The concatenation runs before the null check but is only used when both parts are
		// non-null.
		String bothStr = flChooser.directory() + flChooser.file();
                if (flChooser.directory() != null && flChooser.file() != null) {
		    ( (TextField) localFileField).setStringValue(bothStr);
		}
		if (fileURLField.urlStringValue().endsWith("/") &&
		    flChooser.directory() != null && flChooser.file() != null) {
		    String new_url = fileURLField.urlStringValue() + flChooser.file();
		    fileURLField.setStringValue(new_url);
                }
		( (View)this.contentView()).draw();
            }
	    catch (AWTError ev) {
                System.out.println("File browse is not implemented yet!");
		new ErrorDlg(mainView(),
		  i18nApplication.getUIString("noFileChooserErrorDlgTitle"),
		  i18nApplication.getUIString("noFileChooserErrorLine1"),
		  i18nApplication.getUIString("noFileChooserErrorLine2"),
		  i18nApplication.getUIString("noFileChooserErrorLine3")).becomeVisible();
		return;
	    }
	} else {
	    // Commands other than browsing are handled by DialogWindow.
	    super.performCommand(command_str, arg_obj);
	}
    }

    // -------------------------------------------------------------------------

    //  Returns the last portion of the specified path, ignoring a trailing separator char
    private String lastLocalDirNameOf(String inStr) {
	// For example, "C:\site\img\" gives "img". A path without a separator is returned as is, and a
	// lone separator gives an empty string.
	String retStr = inStr;
        if (retStr.endsWith("" + File.separatorChar)) {
	    retStr = retStr.substring(0, retStr.length() - 1);
        }
	int tail_occurance =
	    retStr.lastIndexOf(File.separatorChar);
	if (tail_occurance != -1) { // is there a separatorChar char?
	    retStr = retStr.substring(tail_occurance + 1);
	}
	return retStr;
    }

    // -------------------------------------------------------------------------

    private boolean aborted;

    /**
     * aborted is set by any error dialog's abort choice, by a failed mkdir, or by repeated
     * authentication failure, and is checked by performUpload on entry and after each file.
     */
    private void setAborted(boolean myVal) {
	aborted = myVal;
    }

    private boolean isAborted() {
	return aborted;
    }

    /**
     * authFailed marks that a 401 has already been answered with a credential prompt in this run;
     * it is cleared by a successful or redirected save.
     */
    private boolean authFailed = false;

    private void setAuthFailed(boolean myVal) {
	authFailed = myVal;
    }

    private boolean authHasFailed() {
	return authFailed;
    }

    /**
     * Once set by a directory upload, this field stays true until the next run, and error dialogs
     * receive it through isDoingDir.
     */
    private boolean doingDir_p;

    private void setDoingDir(boolean myVal) {
	doingDir_p = myVal;
    }

    private boolean isDoingDir() {
	return doingDir_p;
    }
}
