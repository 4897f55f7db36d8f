/*
 * Collects a server file URL and a local destination path, then downloads that file and optionally
 * locks it for editing. The constructor lays out two labelled fields and a checkbox. becomeVisible
 * refills the local path from the default local directory and the selected server file each time
 * the dialog opens. onOK reads the fields, hides the dialog and passes the values to
 * performDownload. performDownload creates the local parent directory, checks that the destination
 * can be written, downloads through WebPubComponent with one retry after a 401, and reports the
 * outcome in the status line or an error dialog.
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
import netscape.application.ListView;
import netscape.application.Target;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * DownloadDlg brings up a dialog requesting information for downloading a server file.
 * The user can edit the server partial path, or accept the selected file's path.
 * The user can also choose to lock the file for editing after the download.
 */
public class DownloadDlg extends DialogWindow implements Target {

    //
    // Member data
    //
    DlgTextField headingField;    // 'Download:'  Server file to download
    /**
     * Label row for the local destination, placed one edit-field height plus 26 pixels from the
     * top so it sits below the URL row.
     */
    DlgTextField headingField2;   // 'To:'  Local file to save/download into
    /**
     * Holds the destination path; becomeVisible and the file chooser fill it, and onOK reads it.
     */
    DlgEditField localFileField;  // Local file to download into
    /**
     * Holds the server file URL; onOK reads it through urlStringValue rather than as plain text.
     */
    DlgEditURLField fileURLField;     // Server file URL
    Button browseButton;
    Button readOnlyButton;
    /**
     * Its state decides whether performDownload locks the server file after a successful download;
     * onOK overrides it to false when the selected list item is already locked.
     */
    Button forEditButton;       // Lock the file for editing after the download
    String localFilePath;       // Currently chosen local file path
    String fileCheckinURL;
    String fileCheckinVersion;

    //
    // Constants
    //
    final int contentWidth = 400;
    /**
     * Two edit-field rows plus 30 pixels of spacing (15 + 5 + 10) between and around them.
     */
    final int contentHeight = DialogWindow.editFieldHeight * 2 + 15 + 5 + 10;

    /**
     * Constructor allows initialization with the current file and URL
     */
    DownloadDlg(WebPubView mainAppView, URL initialServerDir, URL baseURL) {
        // Initializes the parent dialog with the main view before any layout call below uses it.
        super.init(mainAppView);

        this.setBaseURL(baseURL);
        // The content size is fixed before subviews are added and the dialog is not resizable, so
        // every position below is an absolute pixel offset inside this 400-pixel-wide area.
        prepareForContentSize(contentWidth, contentHeight);

        // Title of the dialog and the OK button
        setTitle(i18nApplication.getUIString("downloadDlgTitle"));
        super.okButton.setTitle(i18nApplication.getUIString("downloadOkButtonTitle"));
        setResizable(false);

        addBaseURL(contentWidth, contentHeight);

        // "File:" text field
        FontMetrics f = plainFont().fontMetrics();
        int sLen1 = f.stringWidth(i18nApplication.getUIString("downloadFileLabel"));
        int sLen2 = f.stringWidth(i18nApplication.getUIString("downloadToLabel"));
        // Both labels get the wider of the two widths so the URL field and the local path field
        // start at the same x.
        int sLenMax = Math.max(sLen1, sLen2);

        headingField = new DlgTextField(13, 13, sLenMax);
        headingField.setStringValue(i18nApplication.getUIString("downloadFileLabel")); // TranslateTextsForEncoding
        contentView().addSubview(headingField);

        // Edit our text field for the current selection
        int fieldWidth = contentWidth - sLenMax - 26 - 5;

        String s = dirString(initialServerDir);
        // The field starts 5 pixels right of a label that begins 13 pixels from the left. Its
        // width is contentWidth minus the label width, 26 and 5. For example, with a 60-pixel
        // heading field it runs from x 78 for 309 pixels to x 387, which leaves a 13-pixel right
        // margin.
        fileURLField = new DlgEditURLField(headingField.width() + 13 + 5, headingField.bounds.y, fieldWidth);
        fileURLField.setBaseString(baseURL().toString());
        fileURLField.setStringValue(s);
        contentView().addSubview(fileURLField);

        // "To:" text field
        headingField2 = new DlgTextField(13, DialogWindow.editFieldHeight + 26, sLenMax);
        headingField2.setStringValue(i18nApplication.getUIString("downloadToLabel"));// TranslateTextsForEncoding
        contentView().addSubview(headingField2);

        int buttonWidth = f.stringWidth(i18nApplication.getUIString("browseFilesButtonLabel"));

        // Edit our text field for the current selection
        localFileField = new DlgEditField(fileURLField.bounds.x, headingField2.bounds.y, fileURLField.width());
        localFileField.setStringValue("");
        contentView().addSubview(localFileField);

        // "Edit File After Download:" checkbox
        {
            String forEditLabel = i18nApplication.getUIString("downloadForEditLabel"); // TranslateTextsForEncoding
            buttonWidth = f.stringWidth(forEditLabel);

            int checkButtonSize = 16;
            int checkTextPad = 8;
            int checkButtonWidth = buttonWidth + checkButtonSize + checkTextPad;
            // The checkbox sits 10 pixels below the 'To:' row. Its width covers the 16-pixel box,
            // an 8-pixel gap and the label, so a 100-pixel label gives 100 + 16 + 8 = 124.
            forEditButton = Button.createCheckButton(headingField2.bounds.x, headingField2.bounds.y + editFieldHeight + 10, checkButtonWidth, editFieldHeight);
            forEditButton.setFont(plainFont());
            forEditButton.setTitle(forEditLabel);
            // performCommand does not handle this command itself and passes it to the parent; the
            // checkbox state is only read in onOK.
            forEditButton.setCommand("_IGNORE");
            forEditButton.setTarget(this);
            contentView().addSubview(forEditButton);
        }

        // Tab moves from the local field to the URL field, and back-tab moves from the URL field
        // to the local field. The other direction of each field points at itself, so focus stays
        // inside this pair.
        setUpdatedURLField(fileURLField);
        setFocusField(localFileField);
        localFileField.setTabField(fileURLField);
        localFileField.setBacktabField(localFileField);
        fileURLField.setBacktabField(localFileField);
        fileURLField.setTabField(fileURLField);

        fileURLField.setButtonToClick(super.okButton);

    }

    /**
     * Reads the dialog fields, hides the dialog and starts the download.
     */
    protected void onOK(Object originatingObject) {
        String fileURLString = fileURLField.urlStringValue();
        String localFileString = localFileField.stringValue();

        boolean forEdit = forEditButton.state();

        // The download runs directly inside this call, so the wait cursor covers the whole
        // transfer and stops only after performDownload returns.
        mainView().startWaitCursor();

        hide();

        // locked items cannot be opened for edit
        ListView comboList = mainView().comboListView;
        // The lock check uses the item selected in the main view's combo list, not the typed URL,
        // so editing the URL field does not change this decision.
        ComboListItem comboItem = (ComboListItem) comboList.selectedItem();
        if (comboItem.locked())
            forEdit = false;

        performDownload(fileURLString, localFileString, forEdit);

        mainView().stopWaitCursor();
    }

    /**
     * @see netscape.webpublisher.DialogWindow#becomeVisible
     */
    public void becomeVisible() {
        // Rebuilt on every show, so the local path follows the current selection and default
        // directory and replaces any earlier edit.
        String localCatPath = mainView().defaultLocalDir;

        // Ensures one separator between the directory and the file part. If the default directory
        // is C:\pub and fileString yields docs/a.html, the field shows C:\pub\docs/a.html;
        // performDownload later converts the slashes.
        if (localCatPath.endsWith(File.separator) == false)
            localCatPath += File.separator;

        // filePathSlashes is the local path for the selected file
        String filePathSlashes = localCatPath + fileString(super.mainAppView.paneHandler.selectedFilePath());

        localFileField.setStringValue(filePathSlashes);

        super.becomeVisible();
    }

    /**
     * @see netscape.application.Target
     */
    public void performCommand(String commandString, Object object) {

        // Handles only the browse command; every other command, including the checkbox's, goes to
        // the parent dialog.
        if (commandString.equals("browseLocalFiles")) {

            FileChooser fc;
            String startDir;
            try {
                fc = new FileChooser(rootView(), "Publish File", 0);

                startDir = localFileField.stringValue();
                WebPubView.debugPrint(2, "Starting path for FileChooser: " + startDir);

                // The chooser opens at whatever the local field currently holds.
                fc.setDirectory(startDir);
                fc.setFile("*.*");
                fc.showModally();

                // The joined path is stored only when both directory and file are non-null, so a
                // chooser that reports neither leaves the field unchanged.
                String newLocalPath = fc.directory() + fc.file();
                if (fc.directory() != null && fc.file() != null) {
                    localFileField.setStringValue(newLocalPath);
                }
                // Redraws the content view so a new path appears at once.
                contentView().draw();
            } catch (AWTError err) {
                // An AWTError from creating or showing the chooser is treated as the chooser being
                // unavailable, and an error dialog is shown instead.
                System.out.println("File browse is not implemented yet!");

                new ErrorDlg(mainView(), i18nApplication.getUIString("noFileChooserErrorDlgTitle"),
                        i18nApplication.getUIString("noFileChooserErrorLine1"),
                        i18nApplication.getUIString("noFileChooserErrorLine2"),
                        i18nApplication.getUIString("noFileChooserErrorLine3")).becomeVisible();
            }

        } else
            super.performCommand(commandString, object);
    }

    /**
     * Downloads a single server file into a local file, creating the local directory
     * when needed, and optionally locks the server file for editing afterwards.
     *
     * @return true if the server returned an error status or the URL was malformed
     */
    private boolean performDownload(String srcURL, String destFile, boolean forEdit) {
        // Set only when the server answers with an unhandled status or the URL is malformed. Each
        // early exit returns false after showing its own message or status.
        boolean errorReturned = false;

        // request file and network privileges before any local file access
        if (WebPubView.browserIsCommunicator()) {
            // Privileges are requested only under Communicator. If they are refused, the exception
            // is logged and the method goes on, so later file access may raise the
            // SecurityException handled below.
            try {
                PrivilegeManager.enablePrivilege("UniversalFileRead");
                PrivilegeManager.enablePrivilege("UniversalFileWrite");
                PrivilegeManager.enablePrivilege("UniversalConnect");
            } catch (ForbiddenTargetException err) {
                System.out.println("Caught ForbiddenTargetException!");
                System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
            }
        }

        // Server-style slashes become the platform separator; for example, C:/pub/a.html becomes
        // C:\pub\a.html on Windows. Every later check uses this converted path.
        String stripFilePath = destFile.replace('/', File.separatorChar);

        File localFile = null;
        // With the plugin loaded, the local file comes from the main view's local file cache
        // instead of a plain File.
        if (WebPubView.pluginLoaded()) {
            localFile = mainView().localFileCache.getLocalFile(stripFilePath);
        } else {
            localFile = new File(stripFilePath);
        }

        // Stays -1 unless a server status or the malformed-URL code is recorded for the error
        // dialog.
        int returnCode = -1;
        mainView().showStatus(i18nApplication.getUIString("downloadStartingStatusLineHead") + srcURL);

        // A path with no separator has no directory part and is refused in the final else branch
        // without any network request.
        if (stripFilePath.lastIndexOf(File.separator) != -1) {
            File localPathFile = null;
            try {
                // Takes everything before the last separator, so C:\pub\docs\a.html gives
                // C:\pub\docs. A path like \a.html gives an empty string, which skips directory
                // creation.
                String localDirPath = stripFilePath.substring(0, stripFilePath.lastIndexOf(File.separator));
                // create the local parent directory of the file
                if (localDirPath.length() > 0) {
                    if (WebPubView.pluginLoaded()) {
                        localPathFile = mainView().localFileCache.getLocalFile(localDirPath);
                    } else {
                        localPathFile = new File(localDirPath);
                    }
                    // mkdirs also creates missing parents; if it fails, the download stops with a
                    // dialog.
                    if (!localPathFile.exists()) {
                        WebPubView.debugPrint(2, "calling mkdirs(): " + localDirPath);
                        if (!localPathFile.mkdirs()) {
                            new ErrorDlg(mainView(),
                                    i18nApplication.getUIString("downloadDlgTitle"),
                                    i18nApplication.getUIString("downloadCantMakeLocalDirLine1"),
                                    stripFilePath,
                                    i18nApplication.getUIString("downloadCantMakeLocalDirLine2")).becomeVisible();
                            return false;
                        }
                    }
                }
            }
            catch (SecurityException e) {
                // Under Navigator the refusal is only logged; elsewhere a dialog explains it.
                // Either way the download is abandoned.
                if (WebPubView.browserIsNavigator()) {
                    // do nothing -- we expect to see a security dialog, and the user is choosing the
                    //  'Cancel' button (we hope)
                    WebPubView.debugPrint(1, "SecurityException from DownloadDlg.java ('No way' pressed)");
                } else {
                    new ErrorDlg(mainView(),
                            i18nApplication.getUIString("downloadDlgTitle"),
                            i18nApplication.getUIString("downloadSecurityExLine1"),
                            stripFilePath,
                            i18nApplication.getUIString("downloadSecurityExLine2")).becomeVisible();
                }
                return false;
            }

            try {
                // Spaces in the server path are encoded before the URL is built; a parse failure
                // goes to the MalformedURLException handler below.
                URL serverURL = new URL(encodeSpaces(srcURL));
                mainView().showStatus(i18nApplication.getUIString("downloadStartingStatusLineHead") + srcURL);
                WebPubView.debugPrint(1, "Calling download() for " + srcURL + " to " + stripFilePath);

                // Only whether an auth code is set is logged, never its value.
                if (WebPubView.authCode() == null)
                    WebPubView.debugPrint(2, " authcode: none");
                else
                    WebPubView.debugPrint(2, " authcode: set");

                // download the head version, with version negotiation off
                WPVersionInfo verInfo = new WPVersionInfo("head", null, "Off", null);

                WebPubComponent webComponent = null;
                // The component carries the auth code current at this moment; after a 401 a new
                // component is built with the freshly entered code.
                webComponent = new WebPubComponent(serverURL, WebPubView.authCode(), verInfo);

                try {
                    // If the file cannot be written, an existing file is refused. A missing one is
                    // created by writing a single byte to prove the location accepts new files.
                    if (localFile.canWrite() == false) {
                        if (localFile.exists()) {
                            new ErrorDlg(mainView(),
                                    i18nApplication.getUIString("downloadDlgTitle"),
                                    i18nApplication.getUIString("editCantWriteExistingFile1"),
                                    stripFilePath,
                                    i18nApplication.getUIString("editCantWriteExistingFile3")).becomeVisible();
                            return false;
                        } else {
                            try {
                                // touch the new file to make sure it can be created
                                FileOutputStream fos = new FileOutputStream(localFile);
                                fos.write(0);
                                fos.close();
                            }
                            catch (IOException e) {
                                WebPubView.debugPrint(0, "IOException creating local file stream!!!");
                                new ErrorDlg(mainView(),
                                        i18nApplication.getUIString("downloadDlgTitle"),
                                        i18nApplication.getUIString("editCantTouchNewFile1"),
                                        stripFilePath,
                                        i18nApplication.getUIString("editCantTouchNewFile1")).becomeVisible();
                                return false;
                            }
                        }
                    }
                }
                catch (SecurityException e) {
                    // did the user just hit the 'Cancel' button on the security dialog?
                    WebPubView.debugPrint(2, "User cancelled downloading before the call to WebPubFile.download()!");
                    WebPubView.debugPrint(2, "(user clicked Cancel to local-file-write security-warning dialog)!");
                    // With the plugin loaded, this path is removed from the local file cache
                    // before giving up.
                    if (WebPubView.pluginLoaded()) {
                        mainView().localFileCache.removeLocalFile(stripFilePath);
                    }
                    // Only Communicator shows a dialog here; other browsers return without one.
                    if (WebPubView.browserIsCommunicator() == true) {
                        new ErrorDlg(mainView(), i18nApplication.getUIString("downloadDlgTitle"),
                                i18nApplication.getUIString("downloadErrorDlgLine1"),
                                i18nApplication.getUIString("downloadErrorNoLocalAccessLine2"),
                                i18nApplication.getUIString("downloadErrorNoLocalAccessLine3")).becomeVisible();
                    }

                    // disk access is not available -- we just return and give up..
                    return false;
                }

                // download writes the server file into localFile and returns the status that
                // selects the branches below.
                WPStatus wpOS = webComponent.download(localFile);
                // try again if user & pass was incorrect

                if (wpOS.getStatusCode() == 401) {
                    // force authentication dialog before retry
                    boolean ret = askForUserAuth();
                    // If no credentials come back, only the status line changes: it reports a
                    // blank user name or is cleared, and the method returns false.
                    if (!ret) {
                        if (WebPubView.userName() == null ||
                                WebPubView.userName().length() == 0) {
                            // the user name was blank, notify user
                            mainView().showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
                        } else {
                            // user pressed cancel
                            mainView().showStatus("");
                        }
                        return false;   // no sense in throwing up error dlg
                    }
                    // The retry uses the newly collected auth code and runs once; a second 401
                    // falls through to the error branch below.
                    webComponent = new WebPubComponent(serverURL, WebPubView.authCode());
                    WebPubView.debugPrint(1, "Calling download() for (retry) " + srcURL + " to " + stripFilePath);
                    if (WebPubView.authCode() == null)
                        WebPubView.debugPrint(2, " authcode: none");
                    else
                        WebPubView.debugPrint(2, " authcode: set");

                    wpOS = webComponent.download(localFile);
                }

                // Both 200 and 201 count as success.
                if (wpOS.getStatusCode() == 200 || wpOS.getStatusCode() == 201) {
                    // lock the file for editing
                    if (forEdit) {
                        // One lock dialog is shared through a static field on WebPubView and
                        // created on first use with the main view's base URL and this server URL.
                        // performLock then locks the same URL that was just downloaded.
                        if (WebPubView.lockDlg == null) {
                            WebPubView.lockDlg = new LockDlg();
                            WebPubView.lockDlg.setBaseURL(mainView().baseURL());
                            WebPubView.lockDlg.init(mainView(), serverURL);
                        }
                        WebPubView.debugPrint(2, "DownloadDlg calling lockDlg.performLock( " + srcURL + " )");
                        WebPubView.lockDlg.performLock(srcURL);
                    }
                    mainView().showStatus(i18nApplication.getUIString("downloadCompleteStatusLine"));
                    mainView().refresh();
                } else if (wpOS.getStatusCode() >= 301 && wpOS.getStatusCode() <= 303) {
                    mainView().showDocument(wpOS.getNewURL(), "user");
                } else {
                    // Any other status, including a 401 after the retry, is kept for the error
                    // dialog; a 404, for example, is passed to ErrorDlg.stringFromReturnCode.
                    returnCode = wpOS.getStatusCode();
                    if ((returnCode != 200) && (returnCode != 201)) {
                        WebPubView.debugPrint(1, "Error:" + ErrorDlg.stringFromReturnCode(wpOS.getStatusCode()) + " attempting to download '" + stripFilePath + "' from '" + srcURL + "'");
                        errorReturned = true;
                    }
                }
            } catch (MalformedURLException e) {
                String serverFilePath = srcURL;
                WebPubView.debugPrint(1, "*MalformedURLException from server filename: '" + serverFilePath + "'");

                errorReturned = true;
                // Stores the malformed-URL code so the shared error dialog can describe this case
                // like a server status.
                returnCode = ErrorDlg.MalformedURLCode;
            }
            // One dialog covers both server errors and malformed URLs, showing the source and
            // destination joined by an arrow.
            if (errorReturned) {
                new ErrorDlg(mainView(),
                        i18nApplication.getUIString("downloadDlgTitle"),
                        i18nApplication.getUIString("downloadErrorDlgLine1"),
                        srcURL + " -->" + stripFilePath,
                        ErrorDlg.stringFromReturnCode(returnCode)).becomeVisible();
            }
        } else {
            // no directory part in the local file path
            new ErrorDlg(mainView(),
                    i18nApplication.getUIString("downloadDlgTitle"),
                    i18nApplication.getUIString("downloadNeedLocalPathLine1"),
                    stripFilePath,
                    i18nApplication.getUIString("downloadNeedLocalPathLine2")).becomeVisible();
            return false;
        }
        // Reached only after a download attempt; true means an error dialog was shown.
        return errorReturned;
    }
}
