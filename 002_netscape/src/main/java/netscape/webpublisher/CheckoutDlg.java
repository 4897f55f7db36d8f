/*
 * Opens a published file for editing. The OK handler and checkoutSelectedItem both pass a URL to
 * performCheckout. performCheckout checks the user's editor preference for the file's extension
 * and enables browser privileges. It then either launches an editor at once or first has a
 * WebPubComponent fetch the file into a local sandbox path; a 401 reply prompts for credentials
 * and retries once, a 200 marks the selected list item checked out and locked, and a 301–303 opens
 * the new URL. performEdit then picks how to launch the editor: Composer through
 * Document.editDocument, an external command line run on a background thread by run(), or the
 * plugin's WebPubFile.edit.
 */
package netscape.webpublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.ListView;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.plugin.composer.Document;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;
import netscape.webpub.WebPub;
import netscape.webpub.WebPubFile;

/**
 * Dialog that takes a file URL to edit; it implements Runnable so the external editor command is
 * executed on its own thread instead of the caller's.
 */
public class CheckoutDlg extends VersionCtlDlg implements Runnable {

	URL file_URL;
	String file_version;

	/**
	 * Height of the content area: two edit-field heights plus 31 more pixels; both
	 * prepareForContentSize and addBaseURL get it together with the fixed width of 350.
	 */
	final int contentHeight = editFieldHeight*2 + 13 + 13 + 5;

	/**
	 * Zero-sized field that holds focus, so no visible field is focused when the dialog opens.
	 */
	DlgEditField hiddenEditField;

	/**
	 * Command line built by performEdit and read by run() on the launcher thread; performEdit
	 * resets it to null before choosing how to launch.
	 */
	String editCommand;

	/**
	 * The version label and popup are removed, so the dialog offers no version choice; the version
	 * requested is decided later in performCheckout from the selected list item.
	 */
	CheckoutDlg(WebPubView v, URL fileURL, URL baseURL)	{
		super(v, i18nApplication.getUIString("editDlgTitle"), i18nApplication.getUIString("editTitle"), baseURL);	// this makes the VC_Dlg
		prepareForContentSize(350, contentHeight);
		addBaseURL(350, contentHeight);

		setFileURLField(fileURL.toString());

		okButton.setTitle(i18nApplication.getUIString("editOkButtonTitle")); 

		versionLabel.removeFromSuperview();
		versionPopup.removeFromSuperview();


		// Create hidden edit field which is the "first responder" of the window
		hiddenEditField = new DlgEditField(0,0,0,0);
		contentView().addSubview(hiddenEditField);
		setFocusField(hiddenEditField);

		file_URL = fileURL;
		file_version = "unknown";
	}

	/**
	 * Shows the wait cursor, hides the dialog, and always requests a checkout with editor launch
	 * for the typed URL. The cursor is cleared when performCheckout returns, which covers the
	 * fetch but not an external editor started on another thread.
	 */
	protected void onOK(Object ignored) {
		mainView().startWaitCursor();
		hide();

		performCheckout(fileURLField.urlStringValue(), true, true);
		mainView().stopWaitCursor();
	}

	/**
	 * Requires a selected list item. If it is already checked out, checkoutRequested is false, so
	 * performCheckout skips the fetch and only launches the editor on the local copy. The result
	 * is performCheckout's return value unchanged.
	 */
	public boolean checkoutSelectedItem() {
		boolean error;
		ComboListItem item = (ComboListItem)mainView().comboListView.selectedItem();
		boolean checkoutRequested = !item.checkedOut();

		error = performCheckout(item.getURL().toString(), checkoutRequested, true);

		return error;
	}

	/**
	 * Returns false on every early abort (no editor association, directory or file not writable, a
	 * security prompt cancelled, credentials not entered). It returns true after an edit-only
	 * launch or a malformed URL. After a fetch it returns the error flag, which is true only for a
	 * status that is neither 200 nor 301–303.
	 */
	private boolean performCheckout(String URLStr, boolean checkoutRequested, boolean launchEditor) {
		boolean error = false;
		boolean fileIsVersionControlled = false;

		boolean privilegesEnabled = true;

		// check the extension of the filename; if not in prefs, abort the checkout.
		String thisItemExt;
		thisItemExt = "???";
		int dotIndex;
		dotIndex = URLStr.lastIndexOf(".");
		if (dotIndex != -1) {
			thisItemExt = URLStr.substring(dotIndex + 1);
		}
		// With no editor configured for the extension nothing is fetched: an error dialog names
		// the extension and the method returns false.
		if(mainView().getUserPrefs().editors().containsKey(thisItemExt) == false) {
			ErrorDlg errdlg;
			errdlg = new ErrorDlg(mainView(),
									i18nApplication.getUIString("editlaunchErrorDlgTitle"),
									i18nApplication.getUIString("editlaunchNoAssocLine1"),
									thisItemExt, 
									i18nApplication.getUIString("editlaunchNoAssocLine3"));	
			errdlg.becomeVisible();
			return false;
		}

		WPVersionInfo verInfo = null;
		WPVersionInfo unverInfo = null;
		// verInfo passes "head" as its first argument and unverInfo passes null; both pass "On" as
		// the third. Which one is used depends on whether the selected item has versions.
		verInfo = new WPVersionInfo("head", null, "On", null);
		unverInfo = new WPVersionInfo(null, null, "On", null);
		WebPubComponent wpc = null;

		// Privileges are requested only under Communicator. A refusal clears privilegesEnabled,
		// which later sends the edit straight to the URL with no local copy.
		if (WebPubView.browserIsCommunicator()) {
			try {
				PrivilegeManager.enablePrivilege("UniversalFileRead");
				PrivilegeManager.enablePrivilege("UniversalFileWrite");
				PrivilegeManager.enablePrivilege("UniversalExecAccess");
				PrivilegeManager.enablePrivilege("UniversalConnect");
			} catch (ForbiddenTargetException e) {
				privilegesEnabled = false;
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
			}
		}

		// The selected item tells whether the file is version controlled
		try
		{
			this.mainView().showStatus(i18nApplication.getUIString("editStartingStatusLineHead") + URLStr);

			// Spaces are encoded before the URL is parsed. wpc starts with unverInfo and is
			// replaced only when a list exists and has a selection, so with no selection the
			// unversioned info is used.
			file_URL = new URL(DialogWindow.encodeSpaces(URLStr));
			wpc = new WebPubComponent(file_URL, WebPubView.authCode(), unverInfo);

			if (mainAppView.comboListView != null) {
				ComboListItem selectedItem = (ComboListItem)mainAppView.comboListView.selectedItem();
				if (selectedItem != null) {
					if (selectedItem.hasVersions()) {
						fileIsVersionControlled = true;
						wpc = new WebPubComponent(file_URL, WebPubView.authCode(), verInfo);
					} else {
						fileIsVersionControlled = false;
						wpc = new WebPubComponent(file_URL, WebPubView.authCode(), unverInfo);
					}
				}
			}
		}
		catch(MalformedURLException m)
		{
			WebPubView.debugPrint(1, "*MalformedURLException from filename to edit: '" + fileURLField.urlStringValue() + "'");
			error = true;
			return error;
		}

		// Without privileges no local file can be written, so performEdit gets a null file and
		// works from the URL; this path returns false.
		if ((! privilegesEnabled) && (editorExistsForFile(URLStr))) {
			performEdit(null, file_URL);
			return false;
		}

		File localFileToEdit, tempFile;
		// When the plugin is loaded, its local file cache supplies the File object, and
		// performEdit's plugin branch later casts it to WebPubFile; otherwise a plain File on the
		// sandbox path is used.
		String localFileName = WebPubView.sandboxPath(file_URL);
		if (WebPubView.pluginLoaded()) { localFileToEdit = mainView().localFileCache.getLocalFile(localFileName);
		} else {
			localFileToEdit = new File(localFileName);
		}


		// An editor that can open the URL itself (the Communicator label, or a command with a URL
		// token) never triggers a checkout, even when one was requested.
		boolean isEditor = editorCanEditFromURL(localFileToEdit);

		if (true == isEditor) {
			checkoutRequested = false;
		}

		WPStatus aStatus = null;

		// The edit-only path launches the editor on the existing local path and reports true
		// without contacting the server.
		if (! checkoutRequested) {

			// perform the edit
			performEdit(localFileToEdit, file_URL);
			return true;

		} else {

			// make the local directories if they don't exist yet
			try {
				String localDirName;
				// The directory is everything before the last File.separator, for example
				// "/a/b/c.html" gives "/a/b" when the separator is "/"; mkdirs creates any missing
				// parent directories.
				localDirName = localFileName.substring(0, localFileName.lastIndexOf(File.separator));
				File localDirectory;
				if (WebPubView.pluginLoaded()) { localDirectory = mainView().localFileCache.getLocalFile(localDirName);
				} else { localDirectory = new File(localDirName); }
				if (! localDirectory.exists()) {
					WebPubView.debugPrint(2, "calling mkdirs(): " + localDirName);
					boolean dirCreated = localDirectory.mkdirs();
					if (! dirCreated) {
						ErrorDlg errdlg;
						errdlg = new ErrorDlg(this.mainView(),
												i18nApplication.getUIString("editDlgTitle"),
												i18nApplication.getUIString("editCantMakeLocalDirLine1"),
												localFileName, 
												i18nApplication.getUIString("editCantMakeLocalDirLine2"));	
						errdlg.becomeVisible();
						return false;
					}
				}
			} catch (SecurityException e) {
				// "No way" pressed
				if (WebPubView.browserIsNavigator()) {
					WebPubView.debugPrint(1, "SecurityException from CheckoutDlg.java ('No way' pressed)");
				} else {
					ErrorDlg errdlg;
					errdlg = new ErrorDlg(this.mainView(),
											i18nApplication.getUIString("editDlgTitle"),
											i18nApplication.getUIString("editSecurityExLine1"),
											localFileName, 
											i18nApplication.getUIString("editSecurityExLine2"));	
					errdlg.becomeVisible();
				}
				return false;
			}

			// The same sandbox path as localFileName; tempFile is the file the server copy is
			// written into.
			String temporaryFileName = WebPubView.sandboxPath(file_URL);
			if (WebPubView.pluginLoaded()) { tempFile = mainView().localFileCache.getLocalFile(temporaryFileName);
			} else {
				tempFile = new File(temporaryFileName);
			}

			if ( fileIsVersionControlled) {
				WebPubView.debugPrint(1, "Editing file (version controlled) " + file_URL.toString());
				WebPubView.debugPrint(1, " version info: " + verInfo.getVersion() + ", " + verInfo.getLabel() + ", " + verInfo.getLock() + ", \"" + verInfo.getComments() + "\"");
			} else {
				WebPubView.debugPrint(1, "Editing file (not version controlled) " + file_URL.toString());
				WebPubView.debugPrint(1, " version info: " + unverInfo.getVersion() + ", " + unverInfo.getLabel() + ", " + unverInfo.getLock() + ", \"" + unverInfo.getComments() + "\"");
			}
			WebPubView.debugPrint(1, " local filename " + temporaryFileName);

			if (WebPubView.authCode() == null)  {
				WebPubView.debugPrint(2, " authcode: none");
			} else {
				WebPubView.debugPrint(2, " authcode: set");
			}

			// canWrite is false for a file that does not exist, so this branch handles both cases.
			// An existing read-only file aborts the checkout, while a missing file is created here
			// with one byte before the fetch.
			try { if (! tempFile.canWrite()) {
					if (tempFile.exists()) {
						ErrorDlg errdlg;
						errdlg = new ErrorDlg(this.mainView(),
											i18nApplication.getUIString("editDlgTitle"),
							  				i18nApplication.getUIString("editCantWriteExistingFile1"),
							  				temporaryFileName, 
							  				i18nApplication.getUIString("editCantWriteExistingFile3"));	
						errdlg.becomeVisible();

						return false;
					}

					// create the local file with a single zero byte
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(tempFile);
						byte[] zeroByte = { 0x00 } ;
						fos.write(zeroByte, 0, 1);
						fos.close();
					} catch (IOException e) {
						WebPubView.debugPrint(0, "IOException creating local file stream!!!");

						ErrorDlg errdlg;
						errdlg = new ErrorDlg(this.mainView(),
											i18nApplication.getUIString("editDlgTitle"),
							  				i18nApplication.getUIString("editCantTouchNewFile1"),
							  				temporaryFileName, 
							  				i18nApplication.getUIString("editCantTouchNewFile1"));	
						errdlg.becomeVisible();

						return false;
					}
				}
			} catch (SecurityException e) {
				// "Cancel" pressed
				WebPubView.debugPrint(2, "User cancelled editing before the call to WebPubFile.edit()!");
				WebPubView.debugPrint(2, "(user clicked Cancel to local-file-write security-warning dialog)!");

				// remove the cached local file
				if (WebPubView.pluginLoaded()) {
					mainView().localFileCache.removeLocalFile(temporaryFileName);
				}

				return false;
			}

			try {
				// edit() fetches the file into tempFile and returns the server status; a
				// SecurityException here means a security prompt was cancelled, and the method
				// returns false.
				aStatus = wpc.edit(tempFile);
			} catch (SecurityException e) {
				WebPubView.debugPrint(2, "Caught SecurityException from WebPubFile.edit()!");
				WebPubView.debugPrint(2, "(user clicked Cancel to security-warning dialog)!");
				return false;
			}

			// On 401 the user is asked for credentials; if none are entered, the status line says
			// why (a blank user name gets its own message) and false is returned. Otherwise wpc is
			// rebuilt with the new authCode and the fetch is retried once; a second 401 falls
			// through to the error branch.
			if (aStatus.getStatusCode() == 401) {
				// put up dlg
				boolean userAuthEntered = askForUserAuth();

				if ( userAuthEntered == false) {
					if ( (WebPubView.userName() == null) || (WebPubView.userName().length() == 0) )
						this.mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
					else
						this.mainView().showStatus("");
					return false;
				}

				// populate this one's authCode, try again...
				if ( fileIsVersionControlled) {
					wpc = new WebPubComponent(file_URL, WebPubView.authCode(), verInfo);
				} else {
					wpc = new WebPubComponent(file_URL, WebPubView.authCode(), unverInfo);
				}

				// perform the edit!

				WebPubView.debugPrint(1, "Editing (retry) file " + file_URL.toString());
				if (WebPubView.authCode() == null)  {
					WebPubView.debugPrint(2, " authcode: none");
				} else {
					WebPubView.debugPrint(2, " authcode: set");
				}

				new WebPub();
				try {
					aStatus = wpc.edit(tempFile);
				} catch (SecurityException e) {
					WebPubView.debugPrint(2, "Caught SecurityException from WebPubFile.edit()!");
					WebPubView.debugPrint(2, "(user clicked Cancel to security-warning dialog)!");
					return false;
				}
			}


			// On 200 the selected list item, not one looked up by URL, is marked checked out and
			// locked, redrawn, and the same EditedFileInfo is added to both edited-file lists. The
			// editor is launched whether or not an item was selected.
			if (aStatus.getStatusCode() == 200) {
				ComboListItem item = (ComboListItem)mainAppView.comboListView.selectedItem();

				if (item != null) {
					item.setCheckedOut();
					item.setLocked();
					// assume we're the owner, because who else would do a checkout?
					item.setOwnerName(WebPubView.userName());
					mainView().comboListView.drawItemAt(mainView().comboListView.indexOfItem(item));

					EditedFileInfo efiTmp = new EditedFileInfo(item.getURL().toString(), item.hasVersions());
					mainView().filesBeingEdited.addElement(efiTmp);
					mainView().filesBeingEditedThisServer.addElement(efiTmp);

					mainView().enableItemsForFileSelected(item);
					if (item.hasVersions()) {
						mainView().showStatus(i18nApplication.getUIString("editCompleteStatusLine"));
					} else {
						mainView().showStatus(i18nApplication.getUIString("editNvCompleteStatusLine"));
					}
				}
				performEdit(tempFile, file_URL);
			} else if ((aStatus.getStatusCode() >= 301) && (aStatus.getStatusCode() <= 303)) {
				this.mainView().showDocument(aStatus.getNewURL(), "user");
			} else {
				// show error message...
				int statusCode = aStatus.getStatusCode();
				WebPubView.debugPrint(1, "Error " + statusCode + " attempting to edit '" + file_URL.toString() + "'");
				error = true;
			}

		}

		// aStatus is always set here, because the only other place that sets error returns at
		// once.
		if (error) {
			ErrorDlg errdlg;
			errdlg = new ErrorDlg(this.mainView(),
									i18nApplication.getUIString("editDlgTitle"),
									i18nApplication.getUIString("editErrorLine1Head"), 
									file_URL.toString(), 
									ErrorDlg.stringFromReturnCode(aStatus.getStatusCode()));	
			errdlg.becomeVisible();
		}

		return error;
	}

	/**
	 * Outside Communicator this returns false. Inside it, the extension is taken from the local
	 * path, and the result is true when the preference equals the Communicator label or when
	 * EditorItemInfo finds a URL token in the command.
	 */
	private boolean editorCanEditFromURL(File editFile) {

		boolean returnValue = false;

		if (WebPubView.browserIsCommunicator()) {
			String thisItemExt;
			thisItemExt = "???";
			int dotIndex;
			dotIndex = editFile.getPath().lastIndexOf(".");
			if (dotIndex != -1) {
				thisItemExt = editFile.getPath().substring(dotIndex + 1);
			}
		
			if(mainView().getUserPrefs().editors().containsKey(thisItemExt) == true) {
				String executable;
				executable = mainView().getUserPrefs().editors().getProperty(thisItemExt);
				
				if (executable.compareTo(i18nApplication.getUIString("setEditorPrefCommunicatorLabel")) == 0) {
					returnValue = true;
				} else {
					returnValue = EditorItemInfo.commandContainsURLToken(executable);
				}
			}
		}

		WebPubView.debugPrint(4, "editorCanEditFromURL() returning: " + returnValue);
		return returnValue;

	}

	/**
	 * Uses the same last-dot extension rule as performCheckout and reports only whether any editor
	 * preference exists for it.
	 */
	private boolean editorExistsForFile(String fileName) {

		boolean containsFlag = false;

		String thisItemExt = "???";
		int dotIndex;
		dotIndex = fileName.lastIndexOf(".");
		if (dotIndex != -1) {
			thisItemExt = fileName.substring(dotIndex + 1);
		}
	
		containsFlag = mainView().getUserPrefs().editors().containsKey(thisItemExt);
	
		return containsFlag;
	}


	/**
	 * There are three launch routes: under Communicator, Composer directly or an external command;
	 * with only the plugin, WebPubFile.edit; with neither, nothing happens. A null tempFile means
	 * the extension comes from the URL instead.
	 */
	private void performEdit(File tempFile, URL file_URL) {

		if (WebPubView.browserIsCommunicator()) {

			// check the extension of the filename; if 
			// not in prefs, try just "fire up" the registered editor.
			String thisItemExt;

			thisItemExt = "???";
			int dotIndex;

			if (tempFile != null) {
				dotIndex = tempFile.getPath().lastIndexOf(".");
				if (dotIndex != -1) {
					thisItemExt = tempFile.getPath().substring(dotIndex + 1);
				}
			} else {
				dotIndex = file_URL.toString().lastIndexOf(".");
				if (dotIndex != -1) {
					thisItemExt = file_URL.toString().substring(dotIndex + 1);
				}
			}

			boolean associationExists;
			associationExists = mainView().getUserPrefs().editors().containsKey(thisItemExt);

			editCommand = null;

			/* Attempt to edit the file */
			if(associationExists) {
				String editorProperty;
				editorProperty = mainView().getUserPrefs().editors().getProperty(thisItemExt);

				// The Communicator label means the URL is opened in Composer directly, so no
				// command line is built and editCommand stays null.
				if (editorProperty.compareTo(i18nApplication.getUIString("setEditorPrefCommunicatorLabel")) == 0) {
					WebPubView.debugPrint(0, "Going to directly launch Communicator on URL:");

					WebPubView.debugPrint(0, file_URL.toString());

					Document.editDocument(file_URL.toString());
					return;
				}

				// without privileges there is no local copy: the editor gets the URL
				editCommand = EditorItemInfo.editCommandLine(editorProperty, tempFile != null ? tempFile.getPath() : file_URL.toString(), file_URL.toString());

				WebPubView.debugPrint(0, "Exec-ing editor-launch command:");
				WebPubView.debugPrint(0, editCommand);

				// The new thread runs this object's run(), which reads editCommand; the caller
				// returns without waiting for the editor to start.
				Thread editorLauncherThread = new Thread(this);
				editorLauncherThread.start();		
				// the editor is launched from run()

			} else {
				WebPubView.debugPrint(2, "Unable to find editor association for file type \"" + thisItemExt + "\"!");
				ErrorDlg errdlg;

				// Navigator users get the message variant for the plugin; others get the general
				// one.
				if (WebPubView.browserIsNavigator()) {
					errdlg = new ErrorDlg( this.mainView(), 
											i18nApplication.getUIString("editlaunchErrorDlgTitle"),
											i18nApplication.getUIString("editlaunchNoAssocLine1"),
											thisItemExt,
											i18nApplication.getUIString("editlaunchNoAssocLine3forPlugin"));
					errdlg.becomeVisible();
					return;
				} else {
					errdlg = new ErrorDlg( this.mainView(), 
											i18nApplication.getUIString("editlaunchErrorDlgTitle"),
											i18nApplication.getUIString("editlaunchNoAssocLine1"),
											thisItemExt,
											i18nApplication.getUIString("editlaunchNoAssocLine3"));
					errdlg.becomeVisible();
					return;
				}

			}					

		} else if (WebPubView.pluginLoaded()) {
			// tempFile must come from the plugin's local file cache, because it is cast to
			// WebPubFile. A NullPointerException from edit() is reported as an editor that could
			// not run, naming the first program WebPub.exeForFile returns for the path.
			WebPubView.debugPrint(1, "Launching editor on local file...");

			new WebPub();
			try {
				((WebPubFile)tempFile).edit();
				WebPubView.debugPrint(2, "...edit() call returned");

			} catch (SecurityException e) {
				WebPubView.debugPrint(2, "Caught SecurityException from WebPubFile.edit()!");

			} catch (NullPointerException e) {
				// the editor couldn't be run; report which one
				String appName = null;
				try {
					appName = (String)WebPub.exeForFile(tempFile.getPath()).firstElement();
				} catch (IOException ex) {
					appName = i18nApplication.getUIString("editlaunchCantFindNameString");
				}

				WebPubView.debugPrint(2, "Caught NullPointerException from WebPubFile.edit()!");
				ErrorDlg errdlg;
				errdlg = new ErrorDlg( this.mainView(), 
										i18nApplication.getUIString("editlaunchErrorDlgTitle"),
										i18nApplication.getUIString("editlaunchCantRunLine1"),
										appName,
										i18nApplication.getUIString("editlaunchCantRunLine3"));
				errdlg.becomeVisible();

			} catch (IllegalArgumentException e) {
				// the editor path is bad; report which one
				String appName = null;

				// An IllegalArgumentException is reported as a bad editor path, with the
				// application name looked up the same way and a fallback string if the lookup
				// throws IOException.
				try {
					appName = (String)WebPub.exeForFile(tempFile.getPath()).firstElement();
				} catch (IOException ex) {
					appName = i18nApplication.getUIString("editlaunchCantFindNameString");
				}

				WebPubView.debugPrint(2, "Caught IllegalArgumentException from WebPubFile.edit()!");
				ErrorDlg errdlg;
				if (WebPubView.browserIsNavigator()) {
					errdlg = new ErrorDlg( this.mainView(), 
											i18nApplication.getUIString("editlaunchErrorDlgTitle"),
											i18nApplication.getUIString("editlaunchBadPathLine1"),
											appName,
											i18nApplication.getUIString("editlaunchBadPathLine3forPlugin"));
					errdlg.becomeVisible();
				} else {
					errdlg = new ErrorDlg( this.mainView(), 
											i18nApplication.getUIString("editlaunchErrorDlgTitle"),
											i18nApplication.getUIString("editlaunchBadPathLine1"),
											appName,
											i18nApplication.getUIString("editlaunchBadPathLine3"));
					errdlg.becomeVisible();
				}
			}
		}

	}

	// Required by Runnable interface; this runs in another thread
	public void run() {
		// The command is copied once at the start. Privileges are requested again on this thread,
		// and if they are refused the editor is not launched and no dialog is shown.
		String cmdLine = editCommand;

		if (WebPubView.browserIsCommunicator()) {
			try {
				PrivilegeManager.enablePrivilege("UniversalFileRead");
				PrivilegeManager.enablePrivilege("UniversalFileWrite");
				WebPubView.debugPrint(2, "Enabling UniversalExecAccess privilege in background thread.");
				PrivilegeManager.enablePrivilege("UniversalExecAccess");
				PrivilegeManager.enablePrivilege("UniversalFdWrite");
			} catch ( ForbiddenTargetException e) {
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
				return;
			}
		}

		// Runtime.exec with a single string splits it at whitespace, so "my editor /tmp/a b.html"
		// becomes four arguments. An IOException shows the command in a dialog; an
		// UnsatisfiedLinkError means this browser cannot start processes.
		Runtime rt = Runtime.getRuntime();
		try {
			rt.exec(cmdLine);
		} catch (IOException ex) {
			WebPubView.debugPrint(0, "Editor specified not found!  Please check the editor specification.");
			ErrorDlg errdlg;
			errdlg = new ErrorDlg(mainView(),
								  i18nApplication.getUIString("editlaunchErrorDlgTitle"),
								  i18nApplication.getUIString("editlaunchExecIOExecLine1"),
								  i18nApplication.getUIString("editlaunchExecIOExecLine2"),
								  editCommand);
			errdlg.becomeVisible();
		} catch (UnsatisfiedLinkError e) {
			WebPubView.debugPrint(0, "Sorry, this browser is not able to start the editor; please use an updated browser!");
			ErrorDlg errdlg;
			errdlg = new ErrorDlg(mainView(),
								  i18nApplication.getUIString("editlaunchErrorDlgTitle"),
								  i18nApplication.getUIString("editlaunchExecErrorLine1"),
								  i18nApplication.getUIString("editlaunchExecErrorLine2"),
								  i18nApplication.getUIString("editlaunchExecErrorLine3"));
			errdlg.becomeVisible();
		}

	}

}
