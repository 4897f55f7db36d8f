package netscape.webpublisher;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import netscape.application.AWTCompatibility;
import netscape.application.Bitmap;
import netscape.application.Color;
import netscape.application.DragSession;
import netscape.application.DragSource;
import netscape.application.ExternalWindow;
import netscape.application.Font;
import netscape.application.FontChooser;
import netscape.application.Graphics;
import netscape.application.KeyEvent;
import netscape.application.Rect;
import netscape.application.Size;
import netscape.application.View;
import netscape.application.Window;
import netscape.application.WindowOwner;
import netscape.i18n.application.i18nApplication;
import netscape.net.WPAuthentication;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;
import netscape.util.Vector;
import netscape.webpub.WebPub;
import netscape.webpub.WebPubFile;
import netscape.webpub.WebPubFileInputStream;
import netscape.webpub.WebPubFileOutputStream;

/**
* WebPubView is the main view that all other views are added to.  It handles
* the main window for the applet version of Netscape Web Publisher.
*
*/
public class WebPubView extends View implements DragSource, WindowOwner {

	// Dogbert mode forces the applet to run as 4.0 always
	private static boolean forceDogbertMode = true;

	// Variables for keeping base url (used for making file/image urls)
	URL baseURL;


	// Create Views that need access to CmdHandler for callbacks
	FileListHeadingsView fileListHeadingsView;
	ComboScrollGroup comboScrollGroup;
	ComboListView comboListView;
	StatusTextField statusField;
	PaneHandler paneHandler;
	CmdHandler cmdHandler;
	UserPrefs userPrefs;
	LocalFileCache localFileCache;
	ToolBar toolBar;

	// Dialog Window variables
	public static DialogWindow visibleDlg = null;
	public static AboutDlg aboutDlg = null;
	public static CheckinDlg checkinDlg = null;
	public static CheckoutDlg checkoutDlg = null;
	public static StopEditingDlg stopEditingDlg = null;
	public static CopyDlg copyDlg = null;
	public static DeleteDlg deleteDlg = null;
	public static ErrorDlg errorDlg = null;
	public static MkdirDlg mkdirDlg = null;
	public static UploadDlg uploadDlg = null;
	public static UploadDoneDlg uploadDoneDlg = null;
	public static PublishAllDlg publishAllDlg = null;
	public static RenameDlg renameDlg = null;
	public static MoveDlg moveDlg = null;
	public static LockDlg lockDlg = null;
	public static UnlockDlg unlockDlg = null;
	public static DownloadDlg downloadDlg = null;
	public static DownloadDirDlg downloadDirDlg = null;
	public static PreferencesDlg preferencesDlg = null;
	public static DirPrefsDlg dirPrefsDlg = null;
	public static EditorPrefsDlg editorPrefsDlg = null;
	public static SetEditorPrefDlg setEditorPrefDlg = null;
	public static SetFontDlg setFontDlg = null;
	public static SetBaseDlg setBaseDlg = null;

	// Public FontChooser for SetFont Dialog Box
	public static FontChooser fontChooser = null;

	// Names of bitmap/GIF files and bitmaps themselves
    private String logoBitmapName			= "Logo.gif";
    private String prototypeBitmapName		= "Folder.gif";
    private String serverBitmapName			= "Server.gif";
    private String closedFolderBitmapName	= "Folder.gif";
    private String openFolderBitmapName		= "FolderOpen.gif";
    private String htmlFileBitmapName		= "Document.gif";
    private String regularFileBitmapName	= "Document.gif";
    private String archivedFileBitmapName	= "Document.gif";
    private String localFileBitmapName		= "Document.gif";
    private String hasVersionsBitmapName	= "HasVersions.gif";
    private String checkedOutBitmapName		= "Edited.gif";
    private String lockedBitmapName			= "Locked.gif";
    private String yourLockedBitmapName		= "YouLocked.gif";
    private String checkedOutVersionedBitmapName	= "EditedVersioned.gif";
    private String lockedVersionedBitmapName		= "LockedVersioned.gif";
    private String yourLockedVersionedBitmapName	= "YouLockedVersioned.gif";
    private String wordFileBitmapName		= "WordDocument.gif";
    private String excelFileBitmapName		= "ExcelDocument.gif";

	public static final Color darkGrey = new Color(127, 127, 127);
	public static final Color generalGrey = new Color(191, 191, 191);
	public static final Color lightGrey = new Color(223, 223, 223);
	private static Color backgroundColor;
	private static Color foregroundColor;
	private static Color selectionColor;
	private static Color highlightColor;
	private static Color actionItemColor = new Color(0,100,200);

	// Dialog Box colors
	private static Color dialogBackgroundColor;
	private static Color dialogEditFieldColor;
	private static Color dialogSelectionColor;

	private static Bitmap prototypeBitmap;
	private static Bitmap logoBitmap;
	private static Bitmap serverBitmap;

	private static Bitmap closedFolderBitmap;
	private static Bitmap openFolderBitmap;
	private static Bitmap htmlFileBitmap;
	private static Bitmap regularFileBitmap;
	private static Bitmap archivedFileBitmap;
	private static Bitmap localFileBitmap;
	private static Bitmap hasVersionsBitmap;
	private static Bitmap checkedOutBitmap;
	private static Bitmap lockedBitmap;
	private static Bitmap yourLockedBitmap;
	private static Bitmap checkedOutVersionedBitmap;
	private static Bitmap lockedVersionedBitmap;
	private static Bitmap yourLockedVersionedBitmap;
	private static Bitmap wordFileBitmap;
	private static Bitmap excelFileBitmap;

	// Static boolean variables indicating whether helper plugins are installed
	private static boolean localFileAccessPluginLoaded = false;
	private static boolean thisAppletIsSigned = false;
	private static boolean htmlEditorAvailable = false;

	private static boolean javascriptAvailable = true;

	// Static booleans for setting/clearing errors caused by startup HTTP index
	private static boolean startupIndexErrorExists = false;
	private static boolean successfullyIndexedBase = false;
	private static boolean baseIndexSucceeded = true;
	private static boolean baseAccessSucceeded = true;

	// Variables for storing URL and error status info for startup HTTP index
	private static String startupIndexErrorURL = "";
	private static int startupIndexErrorCode = 0;

	// Static boolean indicating whether a fake index is used
    private static boolean useFakeIndex = false;

	// Fonts
	public static Font plainFont;
	public static Font settableFont;
	public static Font boldFont;
	public static Font settableBoldFont;

	private boolean embeddedMode;
	public boolean isInitializing;
	public boolean fasttrackMode;

	private WebPubWindow mainExternalWindow;

	// Local user-preference file absolute paths (and file objects)
	private static File userPrefsFile;
	private static String userPrefsFileName;
	private static boolean userPrefsDirCreated;
	private static File userHomedirPrefsFile;
	private static String userHomedirPrefsFileName;
	private static boolean userPrefsReadFromOldFile = true;
	private static File oldPrefsFile;

	// Strings needed for login usage (message and authorization-encoding)
	private static String authorizationString;
	private static String userNameStr;
	private static String defaultSavedUserNameStr;
	private static String passwordStr;

    private int defaultDebugPrintLevel;
    private static int debugPrintLevel;

    /**
     * Holds NAVIGATOR through NON_NETSCAPE. The value 0 means it has not been set yet.
     */
    private static int browserType;
	public static final int NAVIGATOR = 1;
	public static final int COMMUNICATOR = 2;
	public static final int UNKNOWN_NETSCAPE = 3;
	public static final int NON_NETSCAPE = 4;

	// Variables saved from last user-preferences
	public Vector alreadyOpenDirs;		// values are STRINGS!!
	public Vector filesBeingEdited;		// values are EditedFileInfo objects
	public Vector filesBeingEditedThisServer;	// values are EditedFileInfo objects
	public String alreadySelectedPath;
	public String defaultLocalDir;
	public int col1WidthFromStoredPrefs = 180;
	public int col2WidthFromStoredPrefs = 100;
	public int col3WidthFromStoredPrefs = 140;
	public int sortColumnFromStoredPrefs = 1;
	public static String savedSandboxPath;

	public WebPubWindowMenu mainMenu;
	public MainMenuView mainMenuView;

	// String for passing remaining tokens between parsing calls
	private String remainingStringFromParsing;


	/**
	* WebPubView constructor to specify embedded or external window mode.
	*/
	public WebPubView(int x, int y, int width, int height, boolean embeddedMode, WebPubWindow mainExternalWindow) {
		super(x,y,width,height);
		this.embeddedMode = embeddedMode;
		this.mainExternalWindow = mainExternalWindow;
	}


	/**
	* WebPubView constructor to specify external window mode.
	*/
	public WebPubView(int x, int y, int width, int height, WebPubWindow mainExternalWindow) {
		super(x,y,width,height);
		// Width and height follow the enclosing view
		setHorizResizeInstruction(2);
		setVertResizeInstruction(16);
		embeddedMode = false;
		this.mainExternalWindow = mainExternalWindow;
	}


	/**
	* Standard Java method used as initializer for applets.
	*/
	public boolean init(URL baseURL, URL alternateBaseURL, boolean pluginLoaded, boolean navigatorHasEditor, boolean fasttrack) {

		isInitializing = true;
		// Must be set before loadLocalUserSettings, which matches saved EDITED paths against this
		// URL.
		this.baseURL = baseURL;
		localFileAccessPluginLoaded = pluginLoaded;
		htmlEditorAvailable = navigatorHasEditor;
		this.fasttrackMode = fasttrack;

        // Use HTML param for debugPrintLevel (0 = no messages, 10 = lots of messages)
        debugPrintLevel = parseIntParam("DebugLevel", defaultDebugPrintLevel);
		debugPrint(1, "Browser type: "+getBrowserName());

		// Init static variables
		authorizationString = null;
		userNameStr = null;
		passwordStr = null;
		defaultSavedUserNameStr = null;

		backgroundColor			= Color.white;
		foregroundColor			= generalGrey;
		selectionColor			= new Color(255,255,0);
		highlightColor			= generalGrey;

		dialogBackgroundColor	= generalGrey;
		dialogEditFieldColor	= Color.white;
		dialogSelectionColor	= new Color(100,225,235);

		initBitmaps();

		// Plain and bold fonts, plus settable versions of them (a UserPref used for lists)
		String fontName = "Helvetica";
		int fontSize = 12;
		plainFont = new Font(fontName, Font.PLAIN, fontSize);
		settableFont = new Font(fontName, Font.PLAIN, fontSize);

		// Bold fonts
		boldFont = new Font(fontName, Font.BOLD, fontSize);
		settableBoldFont = new Font(fontName, Font.BOLD, fontSize);

		cmdHandler = new CmdHandler(this);

		// Create new user-preferences before trying to read it from default file
		userPrefs = new UserPrefs(this);

		localFileCache = new LocalFileCache();

		int frameWidth = width();
		int frameHeight = height();

		// Set size of views to size of window contents
		if (mainExternalWindow != null) {
			frameWidth = mainExternalWindow.contentSize().width;
			frameHeight = mainExternalWindow.contentSize().height;
		}

		// Status field along the bottom edge
		statusField = new StatusTextField(8, frameHeight - 24 - 4, frameWidth - 16, 24);
		statusField.setStringValue(i18nApplication.getUIString("appletInitFirstMessage"));
		addSubview(statusField);


		// Toolbar
		toolBar = new ToolBar(0, 0, frameWidth, ToolBar.toolbarHeight(), this, fasttrackMode);

		// The toolbar is added here using the default prefs. It is removed below if the saved
		// prefs hide it. Embedded mode always keeps it.
		if (embeddedMode || userPrefs.showToolbar()) {
			addSubview(toolBar);
		}


		// Local file to store user preferences (includes userNames, listView settings, and default websites)
		loadLocalUserSettings();

		// Apply the toolbar preference now that the saved settings are loaded
		if (!embeddedMode && !userPrefs.showToolbar()) {
			toolBar.removeFromSuperview();
		}


		// Without an external window, create mainMenu and mainMenuView and add mainMenuView here
		if (mainExternalWindow == null) {
			mainMenu = new WebPubWindowMenu(cmdHandler, true);
			mainMenuView = new MainMenuView(this, mainMenu);
			mainMenuView.sizeToMinSize();
			mainMenuView.sizeTo(frameWidth, mainMenuView.height());
			addSubview(mainMenuView);

			// Move toolbar down accordingly
			toolBar.moveBy(0,mainMenuView.height());
		}


		// A null URL only runs the focus script in the "user" target.
		showDocument(null,"user");

		//  The pane handler fills the combo list view, given the base url.
		paneHandler = new PaneHandler(this, this.baseURL, alternateBaseURL);

		setFocusedView();

		AWTCompatibility.awtApplet().showStatus(i18nApplication.getUIString("appletInitCompleted"));

		isInitializing = false;
		return true;

	}


	public View sourceView(DragSession dragSession) {
		return this;
	}


	public void dragWasAccepted(DragSession dragSession) {
		// nothing
	}


	public boolean dragWasRejected(DragSession dragSession) {
		return true; // yes
	}


	/**
	* initBitmaps instantiates all icon and other program bitmaps that are stored in separate files.
	*/
	private void initBitmaps() {

		// Need to enable even reading local files as bitmaps!!
		try {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} catch (AppletSecurityException e) {
			System.out.println("Caught AppletSecurityException!");
			System.out.println("Unable to enablePrivilege() -- bitmap-loading problems may result");
		} catch (ForbiddenTargetException e) {
			System.out.println("Caught ForbiddenTargetException!");
			System.out.println("Unable to enablePrivilege() -- bitmap-loading problems may result");
		}

		// Instantiate all icon and other program bitmaps that are stored in separate files.
		prototypeBitmap = Bitmap.bitmapNamed(prototypeBitmapName);
		logoBitmap = Bitmap.bitmapNamed(logoBitmapName);
		serverBitmap = Bitmap.bitmapNamed(serverBitmapName);
		closedFolderBitmap = Bitmap.bitmapNamed(closedFolderBitmapName);
		openFolderBitmap = Bitmap.bitmapNamed(openFolderBitmapName);
		htmlFileBitmap = Bitmap.bitmapNamed(htmlFileBitmapName);
		regularFileBitmap = Bitmap.bitmapNamed(regularFileBitmapName);
		archivedFileBitmap = Bitmap.bitmapNamed(archivedFileBitmapName);
		localFileBitmap = Bitmap.bitmapNamed(localFileBitmapName);
		hasVersionsBitmap = Bitmap.bitmapNamed(hasVersionsBitmapName);
		checkedOutBitmap = Bitmap.bitmapNamed(checkedOutBitmapName);
		checkedOutVersionedBitmap = Bitmap.bitmapNamed(checkedOutVersionedBitmapName);
		lockedBitmap = Bitmap.bitmapNamed(lockedBitmapName);
		lockedVersionedBitmap = Bitmap.bitmapNamed(lockedVersionedBitmapName);
		yourLockedBitmap = Bitmap.bitmapNamed(yourLockedBitmapName);
		yourLockedVersionedBitmap = Bitmap.bitmapNamed(yourLockedVersionedBitmapName);

		wordFileBitmap = Bitmap.bitmapNamed(wordFileBitmapName);
		excelFileBitmap = Bitmap.bitmapNamed(excelFileBitmapName);
	}


	/**
	* Parse string param value to integer and handle errors.
	*/
	private int parseIntParam(String paramName, int defaultValue) {

		String paramString;
		int retVal = defaultValue;

		// The value is trimmed first. An unparsable value is reported, and the default is kept.
		if (AWTCompatibility.awtApplet().getParameter(paramName)!=null) {
			paramString = AWTCompatibility.awtApplet().getParameter(paramName).trim();

			try {
				retVal = Integer.parseInt(paramString);
			} catch(NumberFormatException e) {
				System.out.println("Unable to parse integer param \"" + paramName
					+ "\" from value \"" + AWTCompatibility.awtApplet().getParameter(paramName) + "\"");
			}
		}

		return retVal;

	} //-

	/**
	* Parse string param to string and handle errors.
	*/
	public static String parseStringParam(String paramName, String defaultValue) {

		String retVal = defaultValue;

		if (AWTCompatibility.awtApplet().getParameter(paramName)!=null) {
			retVal = AWTCompatibility.awtApplet().getParameter(paramName).trim();
		}

		return retVal;

	} //-

	/**
	* Parse string param value to boolean and handle errors.
	*/
	public static boolean parseBooleanParam(String paramName, boolean defaultValue) {
		String paramString;
		boolean retVal = defaultValue;

		if (AWTCompatibility.awtApplet().getParameter(paramName)!=null) {
			paramString = AWTCompatibility.awtApplet().getParameter(paramName).trim();
			// Only TRUE or FALSE, in any case, change the result. Any other text keeps the
			// default.
			if (paramString.equalsIgnoreCase("TRUE")) {
				retVal = true;
			} else if (paramString.equalsIgnoreCase("FALSE")) {
				retVal = false;
			}
		}

		return retVal;
	}


	private Color parseColorParam(String paramName, Color defaultValue) {
		String paramString;
		Color retVal = defaultValue;
		String whichOne = "red";

		if (AWTCompatibility.awtApplet().getParameter(paramName)!=null) {
			paramString = AWTCompatibility.awtApplet().getParameter(paramName).trim();

			int comma1 = paramString.indexOf(",");
			int comma2 = paramString.lastIndexOf(",");

			try {

				int redValue;
				int greenValue;
				int blueValue;

				if (comma1 != -1) {

					// First check red param
					whichOne = "red";
					String redPart = paramString.substring(0,comma1).trim();
					redValue = Integer.parseInt(redPart);

					// Then check green param
					whichOne = "green";
					if (comma1 != comma2) {
						String greenPart = paramString.substring(comma1+1,comma2).trim();
						greenValue = Integer.parseInt(greenPart);
					} else {
						String greenPart = paramString.substring(comma2).trim();
						greenValue = Integer.parseInt(greenPart);
					}

					// Then check blue param
					whichOne = "blue";
					String bluePart = paramString.substring(comma2+1).trim();
					blueValue = Integer.parseInt(bluePart);

				} else {	// only one item in paramValue
					redValue = Integer.parseInt(paramString);
					greenValue = Integer.parseInt(paramString);
					blueValue = Integer.parseInt(paramString);
				}

				retVal = new Color(redValue,greenValue,blueValue);

			} catch(NumberFormatException e) {
				System.out.println("Unable to parse "+whichOne+"(integer) param \"" + paramName
					+ "\" from color RGB value \"" + paramString + "\"");
			}
		}

		return retVal;
	}


	/**
	* Given URL of file/dir on server, calculate path in local file system.
	*/
	public static String sandboxPath(URL fileURL) {
		String hostPath = "no_host";
		String filePath = "";

		if (fileURL!=null) {

			hostPath = fileURL.getHost();
			if (hostPath.length()==0) {
				hostPath = "no_host";
			}

			filePath = fileURL.getFile();
			if (filePath.length() > 0 && filePath.charAt(0)=='/') {
				filePath = filePath.substring(1);
			}

			// Path can change so fix it if fileURL was like: "file://C:/dogbert/icondir/icon.gif"
			if (filePath.length() > 1 && filePath.charAt(1)==':') {
				filePath = filePath.substring(2);
			}

			// Path can have double slash so fix if fileURL was like "file:////dogbert/icondir/icon.gif"
			if (filePath.length() > 0 && filePath.charAt(0)=='/') {
				filePath = filePath.substring(1);
			}

			// File separator can change so fix when necessary
			filePath = filePath.replace('/',File.separatorChar);
		}

		// Can have null fileURL if it's needed for server sandbox
		String rootPath = null;
		String filePagePath;

		// Use the plugin root directory
		if (localFileAccessPluginLoaded) {
			// Want to use last sandbox-path from user prefs if it's been defined, otherwise defaults
			rootPath = fixNameWithProgramFiles(WebPub.getRoot());
			// A non-empty sandbox path saved in the user prefs replaces the default root. The
			// empty string set while loading prefs means that none was saved.
			if (savedSandboxPath!=null && savedSandboxPath.length() > 0) {
				rootPath = savedSandboxPath;
			}

			filePagePath = rootPath + File.separator+hostPath+File.separator+filePath;

		} else {

			// Without the plugin, user.dir can only be read with this privilege. If it is refused,
			// the method returns a null root.
			try {
				PrivilegeManager.enablePrivilege("UniversalPropertyRead");
			} catch (AppletSecurityException e) {
				System.out.println("Caught AppletSecurityException!");
				System.out.println("Unable to enablePrivilege() -- running as non-signed applet!");
				return rootPath;
			} catch (ForbiddenTargetException e) {
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- running as non-signed applet!");
				return rootPath;
			}

			// Use "user.dir" on applet version for sandbox
			rootPath = fixNameWithProgramFiles(System.getProperty("user.dir"));

			if (rootPath==null) {
				rootPath = File.separator + "NetscapeWebPub";
			}

			// Want to use last sandbox-path from user prefs if it's been defined, otherwise defaults
			if (savedSandboxPath!=null && savedSandboxPath.length() > 0) {
				rootPath = savedSandboxPath;
			}

			debugPrint(2, "Not using plugin!  Sandbox root: "+rootPath);

			// Avoids a doubled separator when the root already ends in one.
			if (!rootPath.endsWith(File.separator)) {
				filePagePath = rootPath + File.separator+hostPath+File.separator+filePath;
			} else {
				filePagePath = rootPath + hostPath+File.separator+filePath;
			}

		}

		// Return file-page path (incl. local-file path), or just the root path
		if (fileURL!=null) {
			return filePagePath;
		} else {
			return rootPath;
		}
	}


	/**
	* Return a string indication machine type (dependent upon file separator char).
	*/
	public static String machineType() {

		String retVal = "Unknown";
		char machine = File.separatorChar;

		// These are the char codes of '\\' (92), '/' (47) and ':' (58).
		if (machine==92) {
			retVal = "Windows";
 		} else if (machine==47) {
 			retVal = "Unix";
		} else if (machine==58) {
			retVal = "Mac";
		}

		return retVal;
	}


	/**
	* Get the CmdHandler associated with this WebPubView.
	*/
	public CmdHandler getCmdHandler() {
		return cmdHandler;
	}


	/**
	* Get the base URL associated with this applet.
	*/
	public URL baseURL() {
		return baseURL;
	}


	/**
	* Set the base-URL for this instance of WebPubView.
	*/
	public void setBaseURL(URL newURL) {
		baseURL = newURL;
		paneHandler.reload();
	}


	/**
	* Indicate whether this WebPubView is for applet in browser (embedded vs. separate window).
	*/
	public boolean embeddedMode() {
		return embeddedMode;
	}


	/**
	* Create a new Font based on parameters and assign to WebPubView.
	*/
	public static void setFont(String name, int size, int style) {

		// Create "normal" font with specified settings
		settableFont = new Font(name, style, size);

		// Create "bold" font with specified settings
		settableBoldFont = new Font(name, Font.BOLD, size);
	}


	/**
	* Set a Font based on specific Font -- boldness will be same as plain.
	*/
	public static void setPlainFont(Font newSettableFont) {

		// Create "normal" font with specified settings
		settableFont = newSettableFont;

		// Create "bold" font with specified settings
		settableBoldFont = new Font(newSettableFont.name(), Font.BOLD, newSettableFont.size());
	}


	public static Font plainFont() {
		return plainFont;
	}


	public static Font boldFont() {
		return boldFont;
	}


	/**
	* Return the settable plain font (used for lists and status field).
	*/
	public static Font settableFont() {
		return settableFont;
	}


	/**
	* Return the settable bold font (used for bold lists and status field).
	*/
	public static Font settableBoldFont() {
		return settableBoldFont;
	}


	/**
	* Set the status text (status field, or the browser status line when embedded).
	*/
	public void showStatus(String message) {
		if (!embeddedMode()) {
			statusField.setStringValue(message);
		} else {
			AWTCompatibility.awtApplet().showStatus(message);
		}
	}


	/**
	* Indicate whether plugin for local-file access is loaded.
	*/
	public static boolean pluginLoaded() {
		return localFileAccessPluginLoaded;
	}


	/**
	* Indicate whether applet is signed by Netscape, or not.
	*/
	public static boolean appletIsSigned() {
		return thisAppletIsSigned;
	}


	/**
	* Indicate whether browser can call editor.
	*/
	public static boolean navigatorHasEditor() {
		return htmlEditorAvailable;
	}


	public static Bitmap prototypeBitmap() {
		return prototypeBitmap;
	}


	public static Bitmap logoBitmap() {
		return logoBitmap;
	}


	public static Bitmap serverBitmap() {
		return serverBitmap;
	}


	public static Bitmap closedFolderBitmap() {
		return closedFolderBitmap;
	}


	public static Bitmap openFolderBitmap() {
		return openFolderBitmap;
	}


	public static Bitmap regularFileBitmap() {
		return regularFileBitmap;
	}


	public static Bitmap htmlFileBitmap() {
		return htmlFileBitmap;
	}


	public static Bitmap wordFileBitmap() {
		return wordFileBitmap;
	}


	public static Bitmap excelFileBitmap() {
		return excelFileBitmap;
	}


	public static Bitmap hasVersionsBitmap() {
		return hasVersionsBitmap;
	}


	public static Bitmap checkedOutBitmap() {
		return checkedOutBitmap;
	}


	public static Bitmap lockedBitmap() {
		return lockedBitmap;
	}


	public static Bitmap yourLockedBitmap() {
		return yourLockedBitmap;
	}


	public static Bitmap checkedOutVersionedBitmap() {
		return checkedOutVersionedBitmap;
	}


	public static Bitmap lockedVersionedBitmap() {
		return lockedVersionedBitmap;
	}


	public static Bitmap yourLockedVersionedBitmap() {
		return yourLockedVersionedBitmap;
	}


	public static Color backgroundColor() {
		return backgroundColor;
	}


	public static Color foregroundColor() {
		return foregroundColor;
	}


	public static Color selectionColor() {
		return selectionColor;
	}


	public static Color highlightColor() {
		return highlightColor;
	}


	public static Color actionItemColor() {
		return actionItemColor;
	}


	public static Color dialogBackgroundColor() {
		return dialogBackgroundColor;
	}


	public static Color dialogEditFieldColor() {
		return dialogEditFieldColor;
	}


	public static Color dialogSelectionColor() {
		return dialogSelectionColor;
	}


	/**
	* Fill WebPubView with solid "general" gray (except for items drawn on top of it).
	*/
	public void drawView(Graphics g) {
		g.setColor(generalGrey);
		// This uses the bounds field, not the overridden bounds(), so it fills this view's own
		// rectangle even when an external window exists.
		g.fillRect(super.bounds);
		super.drawView(g);
	}


	/**
	* Refresh the contents of the listView (used if a key like Shift is pressed that doesn't cause a keyDown().
	*/
	public void refresh() {
		paneHandler.refresh();
		draw();
	}


	public WebPubWindow mainExternalWindow() {
		return mainExternalWindow;
	}


	/**
	* Handle view resizing events.
	*/
	public void didSizeBy(int deltaX, int deltaY) {
		if (paneHandler != null) {
			paneHandler.didSizeBy(deltaX, deltaY);
		}
	}


	/**
	* Get bounds (location and size) of the external window, or of this view.
	*/
	public Rect bounds() {
		// With an external window, this returns the window's rectangle rather than this view's.
		if (mainExternalWindow != null) {
			return mainExternalWindow.bounds();
		} else {
			return super.bounds();	// bounds for embedded applet in browser
		}
	}


	/**
	* Set the column to sort by in panehander.
	*/
	public void setSortColumn(int columnNumber) {
		paneHandler.setSortColumn(columnNumber);
	}


	/**
	* Enable menu items based on a folder being selected (applet or external window).
	*/
	public void enableItemsForDirSelected(boolean expanded, boolean isRoot) {
		if (mainExternalWindow != null) {
			mainExternalWindow.enableMenusForDirSelected(expanded, isRoot);
			// Publish All is enabled only while at least one file on this server is being edited.
			// An external window takes precedence over the menu view.
			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainExternalWindow.enablePublishAll(true);
			} else {
				mainExternalWindow.enablePublishAll(false);
			}
		} else if (mainMenuView != null) {
			mainMenuView.enableMenusForDirSelected(expanded, isRoot);
			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainMenuView.enablePublishAll(true);
			} else {
				mainMenuView.enablePublishAll(false);
			}
		}

		if (toolBar != null && userPrefs.showToolbar()) {
			toolBar.enableButtonsForDirSelected(expanded, isRoot);
		}
	}


	/**
	* Enable menu items based on a file being selected (applet or external window).
	*/
	public void enableItemsForFileSelected(boolean hasVersions, boolean checkedOut, boolean locked, String ownerName) {
		if (mainExternalWindow != null) {
			mainExternalWindow.enableMenusForFileSelected(hasVersions, checkedOut, locked, ownerName);
			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainExternalWindow.enablePublishAll(true);
			} else {
				mainExternalWindow.enablePublishAll(false);
			}
		} else if (mainMenuView != null) {
			mainMenuView.enableMenusForFileSelected(hasVersions, checkedOut, locked, ownerName);
			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainMenuView.enablePublishAll(true);
			} else {
				mainMenuView.enablePublishAll(false);
			}
		}

		if (toolBar != null && userPrefs.showToolbar()) {
			toolBar.enableButtonsForFileSelected(hasVersions, checkedOut, locked, ownerName);
		}
	}


	/**
	* Enable menu items and buttons for the selected file item.
	*/
	public void enableItemsForFileSelected(ComboListItem selectedItem) {
		if (mainExternalWindow != null) {
			mainExternalWindow.enableMenusForFileSelected(selectedItem.hasVersions(), selectedItem.checkedOut(), selectedItem.locked(), selectedItem.getOwnerName());
			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainExternalWindow.enablePublishAll(true);
			} else {
				mainExternalWindow.enablePublishAll(false);
			}
		} else if (mainMenuView != null) {
			mainMenuView.enableMenusForFileSelected(selectedItem.hasVersions(), selectedItem.checkedOut(), selectedItem.locked(), selectedItem.getOwnerName());
			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainMenuView.enablePublishAll(true);
			} else {
				mainMenuView.enablePublishAll(false);
			}

		}

		if (toolBar != null) {
			toolBar.enableButtonsForFileSelected(selectedItem.hasVersions(), selectedItem.checkedOut(), selectedItem.locked(), selectedItem.getOwnerName());
		}
	}


	/**
	* Enable menu items and buttons for the selected folder item.
	*/
	public void enableItemsForDirSelected(ComboListItem selectedItem) {
		if (mainExternalWindow != null) {
			// With nothing selected, the menus are enabled as for an expanded root folder.
			if (selectedItem != null) {
				mainExternalWindow.enableMenusForDirSelected(selectedItem.expanded(), selectedItem.isRoot());
			} else {
				// Nothing selected
				mainExternalWindow.enableMenusForDirSelected(true, true);
			}

			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainExternalWindow.enablePublishAll(true);
			} else {
				mainExternalWindow.enablePublishAll(false);
			}

		} else if (mainMenuView != null) {
			if (selectedItem != null) {
				mainMenuView.enableMenusForDirSelected(selectedItem.expanded(), selectedItem.isRoot());
			} else {
				// Nothing selected
				mainMenuView.enableMenusForDirSelected(true, true);
			}

			if (filesBeingEditedThisServer!=null && filesBeingEditedThisServer.count() > 0) {
				mainMenuView.enablePublishAll(true);
			} else {
				mainMenuView.enablePublishAll(false);
			}

		}

		if (toolBar != null) {
			if (selectedItem != null) {
				toolBar.enableButtonsForDirSelected(selectedItem.expanded(), selectedItem.isRoot());
			} else {
				// Nothing selected
				toolBar.enableButtonsForDirSelected(true, true);
			}
		}
	}


	/**
	* Use wait cursor NOW.
	*/
	public void startWaitCursor() {
		if (rootView() != null) {
			rootView().setOverrideCursor(3);	// wait cursor
			rootView().updateCursor();
			rootView().updateCursorLater();
		}
	}


	/**
	* Stop using custom cursor.
	*/
	public void stopWaitCursor() {
		if (rootView() != null) {
			rootView().removeOverrideCursor();
			rootView().updateCursor();
			rootView().updateCursorLater();
		}
	}


	/**
	* Set up authorization for user-name and password.
	*/
	public static void setAuthString(String authString) {
		 authorizationString = authString;
	}


	/**
	* Set just the local member variable for username (this excludes the password info).
	*/
	public void setUserNameString(String name) {
		 userNameStr = name;

		// Set it in main application window title, too.
		String titleWithName = i18nApplication.getUIString("appletMainTitle");
		// A null or empty name leaves the bare title. Otherwise the title reads "<title>  [ name
		// ]". Only an external window shows it.
		if (userNameStr != null && userNameStr.length()!=0) {
			 titleWithName += ("  [ "+userNameStr+" ]");
		 }

		// Set application window title.
		if (mainExternalWindow != null) {
			mainExternalWindow.setTitle(titleWithName);
		}
	}


	/**
	* Set just the local member variable for password.
	*/
	public static void setPasswordString(String pword) {
		 passwordStr = pword;
	}


	/**
	* Return username and password packaged in WPAuthentication object.
	*/
	public static WPAuthentication authCode() {
		// Returns null until an auth string has been set. The credentials come from the stored
		// user name and password, not from that string.
		if (authorizationString == null) {
			return null;
		} else {
			return (new WPAuthentication(userNameStr, passwordStr));
		}
	}


	/**
	* Get the username associated with this session.
	*/
	public static String userName() {
		return userNameStr;
	}

	// ------------------------------------------------------------------------

	/**
	* Get the default Username.
	*/
	public static String defaultUserName() {
		 return defaultSavedUserNameStr;
	}


	/**
	* Set the default Username -- will be used for the next dialog.
	*/
	public static void makeUserNameDefault() {
		 // Copies the current session name. It reaches the prefs file only on the next
		 // saveUserSettings.
		 defaultSavedUserNameStr = userNameStr;
	}


	/**
	* Print the message if the debug print level is at least the given level.
	*/
	public static void debugPrint(int level, String message) {
		 // A level-0 message always prints, because the level is never below 0 unless the param
		 // gives a negative number.
		 if (debugPrintLevel >= level) {
			System.out.println(message);
		 }
	}


	/**
	* Return debugPrintLevel variable.
	*/
	public static int debugPrintLevel() {
		 return debugPrintLevel;
	}


	/**
	* Set a static-boolean saying table isn't showable (returned error code from index).
	*/
	public static void setCachedIndexErrorExists(String badURL, int errorCode) {
		startupIndexErrorExists = true;

		// Once the base has been indexed, later errors still set the flag but no longer replace
		// the stored URL and code.
		if (!successfullyIndexedBase) {
			startupIndexErrorURL = badURL;
			startupIndexErrorCode = errorCode;
		}
	}


	/**
	* Set a static-boolean saying table is showable later.
	*/
	public static void setSuccessfullyIndexedBase() {
		successfullyIndexedBase = true;
	}


	/**
	* Clear static-boolean saying table isn't showable (returned error code from index).
	*/
	public static void clearCachedIndexErrorExists() {
		startupIndexErrorExists = false;
	}


	/**
	* Return static boolean variable "startupIndexErrorExists".
	*/
	public static boolean startupIndexErrorExists() {
		return startupIndexErrorExists;
	}


	/**
	* Return static boolean variable "successfullyIndexedBase".
	*/
	public static boolean successfullyIndexedBase() {
		return successfullyIndexedBase;
	}


	/**
	* After HTTP index of base-URL fails, set this static boolean.
	*/
	public static void setBaseIndexFailed() {
		// These flags start true, and nothing in this class sets them back.
		baseIndexSucceeded = false;
	}


	/**
	* Return whether the HTTP index of base-URL succeeded (false after setBaseIndexFailed()).
	*/
	public static boolean baseIndexDidSucceed() {
		return baseIndexSucceeded;
	}


	/**
	* After HTTP access-check of base-URL fails, set this static boolean for dialogs
	*/
	public static void setBaseACLFailed() {
		baseAccessSucceeded = false;
	}


	/**
	* Return whether the HTTP access-check of base-URL succeeded (false after setBaseACLFailed()).
	*/
	public static boolean baseACLDidSucceed() {
		return baseAccessSucceeded;
	}


	/**
	* Return static String variable "startupIndexErrorURL".
	*/
	public static String startupIndexErrorURL() {
		return startupIndexErrorURL;
	}


	/**
	* Return static int variable "startupIndexErrorCode".
	*/
	public static int startupIndexErrorCode() {
		return startupIndexErrorCode;
	}


	/**
	* Show document via AWTCompatibility.awtApplet().getAppletContext() call
	*/
	public void showDocument(URL url, String target) {
		Applet thisApplet = AWTCompatibility.awtApplet();
		String urlStr = "";

		if (url != null) {
			try {
				// This script URL is shown first so the target window is focused before the real
				// page loads into it.
				String javaScriptStr = "javascript:self.focus();var test;";
				URL safeURL = new URL(javaScriptStr);

				// Encode the new URL's path portion if there is one.
				String encodedPathStr = encodePath(url.getFile());
				URL encodedURL = new URL(url.getProtocol(),url.getHost(),url.getPort(),encodedPathStr);

				// Focus the target window first, then show the real URL
				thisApplet.getAppletContext().showDocument(safeURL, target);
				thisApplet.getAppletContext().showDocument(encodedURL, target);

			} catch (MalformedURLException e) {
				// If the URL cannot be rebuilt, the original URL is shown as given.
				thisApplet.getAppletContext().showDocument(url, target);
				debugPrint(1, "Unexpected MalformedURLException from URL string to display:");
				debugPrint(1, urlStr);
			}
		} else {
			try {
				urlStr = "javascript:self.focus();var test;";
				URL safeURL = new URL(urlStr);
				thisApplet.getAppletContext().showDocument(safeURL, target);
			} catch (MalformedURLException e) {
				debugPrint(1, "Unexpected MalformedURLException from URL string to display:");
				debugPrint(1, urlStr);
			}
		}
	}


	public void windowDidBecomeMain(Window w) {
		// Nothing
	}


	public void windowDidHide(Window w) {
		// Focus returns to this view when a dialog closes.
		setFocusedView();
	}


	public void windowDidResignMain(Window w) {
		// Nothing
	}


	/**
	 * Every window owned by this view is assumed to be a DialogWindow, since the cast fails for
	 * any other kind.
	 */
	public void windowDidShow(Window w) {
		((DialogWindow)w).setFocusAgain();
	}


	public boolean windowWillHide(Window w) {
		return true;
	}


	public boolean windowWillShow(Window w) {
		return true;
	}


	public void windowWillSizeBy(Window w, Size s) {
		// Nothing
	}


	public void processTestCommand(String commandName, ComboListItem selectedItemForButtons) {

		if (selectedItemForButtons != null) {

			if (commandName.compareTo("testSetPlain")==0) {
				debugPrint(0,"Test -- setting NO Versions for "+selectedItemForButtons.getFullPath());
				selectedItemForButtons.setPlain();
				enableItemsForFileSelected(selectedItemForButtons.hasVersions(), selectedItemForButtons.checkedOut(), selectedItemForButtons.locked(), selectedItemForButtons.getOwnerName());
			} else if (commandName.compareTo("testSetHasVersions")==0) {
				debugPrint(0,"Test -- setting HAS Versions for "+selectedItemForButtons.getFullPath());
				selectedItemForButtons.setHasVersions();
				enableItemsForFileSelected(selectedItemForButtons.hasVersions(), selectedItemForButtons.checkedOut(), selectedItemForButtons.locked(), selectedItemForButtons.getOwnerName());
			} else if (commandName.compareTo("testSetCheckedOut")==0) {
				debugPrint(0,"Test -- setting Checked OUT for "+selectedItemForButtons.getFullPath());
				selectedItemForButtons.setCheckedOut();
				enableItemsForFileSelected(selectedItemForButtons.hasVersions(), selectedItemForButtons.checkedOut(), selectedItemForButtons.locked(), selectedItemForButtons.getOwnerName());
			} else if (commandName.compareTo("testSetLocked")==0) {
				debugPrint(0,"Test -- setting as locked: "+selectedItemForButtons.getFullPath());
				selectedItemForButtons.setLocked();
				selectedItemForButtons.setOwnerName(userName());
				enableItemsForFileSelected(selectedItemForButtons.hasVersions(), selectedItemForButtons.checkedOut(), selectedItemForButtons.locked(), selectedItemForButtons.getOwnerName());
			} else if (commandName.compareTo("testFontChooser")==0) {
				rootView().showFontChooser();
			}

			// The item is repainted after any command so its new icon state shows.
			Rect boundsOfItem = comboListView.rectForItem(selectedItemForButtons);
			comboListView.addDirtyRect(boundsOfItem);

		} else {
			debugPrint(0,"Test -- no action since no item selected");
		}
	}


	/**
	* Process keyboard entry, listening for delete key.
	*/
	public void keyDown(KeyEvent event) {
		// Delete and the up and down arrows become list commands. All other keys go to View.
		if (event.isDeleteKey()) {
			cmdHandler.performCommand("editKeyboardDelete", null);
		} else if (event.isUpArrowKey()) {
			cmdHandler.performCommand("editSelectPrev", null);
		} else if (event.isDownArrowKey()) {
			cmdHandler.performCommand("editSelectNext", null);
		} else {
			super.keyDown(event);
		}
	}


	// --------------------------------------------------------------------------
	//	Helper routines that are needed often.
	// --------------------------------------------------------------------------

	/**
	* Ask non-signed applet for privileges and return what browser applet runs inside.
	*/
	public static int queryBrowserType() {

		// forceDogbertMode is true, so the version detection below never runs. The
		// BrowserVersionIs3 param then chooses between 3.x and 4.x.
		if (forceDogbertMode) {
			boolean enable30Behavior = parseBooleanParam("BrowserVersionIs3", false);
			if (!enable30Behavior) {
				System.out.println("Applet forcing browser version to 4.0 through HTML parameter");
				setBrowser(COMMUNICATOR);
			} else {
				System.out.println("Applet forcing browser version to 3.0 through HTML parameter");
				System.out.println("WARNING: This applet expects to run in 4.0 browser only!!");
				setBrowser(NAVIGATOR);
			}

		} else {

			try {
				PrivilegeManager.enablePrivilege("UniversalPropertyRead");
			} catch (AppletSecurityException e) {
				System.out.println("Caught AppletSecurityException in queryBrowserType()!");
				// An unsigned applet cannot read the browser properties, so it is assumed to run
				// in 4.x.
				System.out.println("Unable to enablePrivilege() -- running as non-signed applet!");
				setBrowser(COMMUNICATOR);
				return getBrowser();
			} catch (ForbiddenTargetException e) {
				System.out.println("Caught ForbiddenTargetException in queryBrowserType()!");
				System.out.println("Unable to enablePrivilege() -- must be running as non-signed applet!");
				setBrowser(COMMUNICATOR);
				return getBrowser();
			}

			// PARSE  "browser.version" information -- we have Netscape Browser Here!!
			boolean isNetscape = true;
			String versionString = null;

			String storedString = System.getProperty("browser.vendor");
			// Only this exact vendor string counts as Netscape.
			if (storedString == null || storedString.compareTo("Netscape Communications Corporation")!=0) {
				isNetscape = false;
				setBrowser(NON_NETSCAPE);
			}

			if (isNetscape) {

				versionString = System.getProperty("browser.version");

				// A version starting with anything other than 3 or 4 leaves browserType unchanged.
				// It starts at 0, which getBrowserName reports as an error code.
				if (versionString != null && versionString.length() > 0) {
					if (versionString.charAt(0)=='3') {
						setBrowser(NAVIGATOR);
					} else if (versionString.charAt(0)=='4') {
						setBrowser(COMMUNICATOR);
					}
				} else {
					setBrowser(UNKNOWN_NETSCAPE);
				}
			}
		}

		// Return the return value set above
		return getBrowser();

	}


	/**
	* Set browser if user chooses to change it past what was detected.
	*/
	public static void setBrowser(int browser) {
		browserType = browser;
	}


	/**
	* Return the browser (or browser version) that applet runs inside.
	*/
	public static int getBrowser() {
		return browserType;
	}


	/**
	* Get name of browser (or browser version) that applet runs inside.
	*/
	public String getBrowserName() {
		String retVal = "Error in Browser Type Code!";

		if (browserType == NAVIGATOR) {
			retVal = "Netscape Navigator, version 3.x";
		} else if (browserType == COMMUNICATOR) {
			retVal = "Netscape Communicator, version 4.x";
		} else if (browserType == NON_NETSCAPE) {
			retVal = "Non-Netscape Browser";
		} else if (browserType == UNKNOWN_NETSCAPE) {
			retVal = "Unknown Nestcape Browser";
		}

		return retVal;
	}


	/**
	* Return whether applet runs inside Navigator 3.x.
	*/
	public static boolean browserIsNavigator() {
		if (getBrowser() != NAVIGATOR) {
			return false;
		} else {
			return true;
		}
	}

	/**
	* Return whether applet runs inside Communicator 4.x.
	*/
	public static boolean browserIsCommunicator() {
		if (getBrowser() != COMMUNICATOR) {
			return false;
		} else {
			return true;
		}
	}


	/**
	* Save the user's default username and some other WebPubView settings locally for future sessions.
	* Asks Communicator for File-System privileges
	*/
	public void saveUserSettings() {

		// A 4.x browser saves through java.io and must be signed. Otherwise only the plugin path
		// can save, and with neither the method returns without writing.
		if (browserIsCommunicator()) {

			if (!appletIsSigned()) {
				// loadLocalUserSettings sets the signed flag only when the file privilege is
				// granted, so an unsigned 4.x session never saves.
				debugPrint(1, "Warning: User settings not saved -- need signed applet privileges!");
				return;
			}

			// Ask for file-read and file-write privileges to save user-prefs and related info locally
			try {
				PrivilegeManager.enablePrivilege("UniversalPropertyRead");
				PrivilegeManager.enablePrivilege("UniversalFileRead");
				PrivilegeManager.enablePrivilege("UniversalFileWrite");
			} catch (AppletSecurityException e) {
				System.out.println("Caught AppletSecurityException!");
				System.out.println("Unable to enablePrivilege() -- running as non-signed applet!");
				return;
			} catch (ForbiddenTargetException e) {
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- must be running in Applet Viewer!");
			}

			debugPrint(1, "Saving user preferences to file:"+userPrefsFile.getAbsolutePath());

		} else if (pluginLoaded()) {

			debugPrint(1, "Saving user preferences to file (can't print absolute path without securityException)");

		} else {
			debugPrint(1, "Warning: User settings not saved -- need plugin or 4.0 browser!");
			return;
		}

		// Save the default username, and other userPrefs
		String all_prefs_string;
		String save_user_name = defaultSavedUserNameStr;
		String user_prefs_line = userPrefs.toString();

		// Save the location and size of the main window so user can move and size it as they wish
		String window_position_line;
		String separator = ",";
		Rect currentWindowBounds;
		ExternalWindow mainWindow = rootView().externalWindow();

		// A negative column number marks an inverted sort. Column 2 sorted in reverse is stored as
		// -2.
		int savedSortColumn = paneHandler.sortColumn();
		if (paneHandler.sortInverted()) {
			savedSortColumn = -savedSortColumn;
		}

		if (mainWindow != null) {
			currentWindowBounds = mainWindow.bounds();
			// The window line holds eight fields in this order: x, y, width, height, the
			// name/size/date column widths, and the sort column. setWindowPosition reads them back
			// in the same order.
			window_position_line =
				currentWindowBounds.x+separator+
				currentWindowBounds.y+separator+
				currentWindowBounds.width+separator+
				currentWindowBounds.height+separator+
				fileListHeadingsView.columnWidth(FileListHeadingsView.NAME_COLUMN)+separator+
				fileListHeadingsView.columnWidth(FileListHeadingsView.SIZE_COLUMN)+separator+
				fileListHeadingsView.columnWidth(FileListHeadingsView.DATE_COLUMN)+separator+
				savedSortColumn;
		} else {
			java.awt.Rectangle appletBounds = AWTCompatibility.awtApplet().bounds();
			window_position_line =
				appletBounds.x+separator+
				appletBounds.y+separator+
				appletBounds.width+separator+
				appletBounds.height+separator+
				fileListHeadingsView.columnWidth(FileListHeadingsView.NAME_COLUMN)+separator+
				fileListHeadingsView.columnWidth(FileListHeadingsView.SIZE_COLUMN)+separator+
				fileListHeadingsView.columnWidth(FileListHeadingsView.DATE_COLUMN)+separator+
				savedSortColumn;
		}

		// The line order written here must match the order loadLocalUserSettings reads it back.
		// That order is user name, prefs flags, window line, selected path, local dir, sandbox
		// path and font. After these come any number of OPEN:, EDITED: and ASSOC: lines.
		String LINETERM = "\r\n";
		all_prefs_string = save_user_name + LINETERM +
			user_prefs_line + LINETERM +
			window_position_line + LINETERM;


		// Save the currently selected directory in case we want to return to it when starting
		String selected_path = "/";
		ComboListItem item = (ComboListItem)comboListView.selectedItem();
		if (item != null)  {
			selected_path = item.getFullPath();
		}


		all_prefs_string += selected_path + LINETERM;


		// Save the default local directory for restoring during next session
		// Or just use an empty line if user doesn't want to use this directory
		if (defaultLocalDir != null) {
			// An empty line is still written when the value is null, so the lines after it keep
			// their positions in the file.
			all_prefs_string += defaultLocalDir+LINETERM;
		} else {
			all_prefs_string += ""+LINETERM;
		}


		// Save the saved sandbox path (to continue using it between sessions, and not reset it back to default)
		if (savedSandboxPath != null) {
			all_prefs_string += savedSandboxPath+LINETERM;
		} else {
			all_prefs_string += ""+LINETERM;
		}


		// Save the settable font name, size and style for next-session use
		String fontName = settableFont().name();
		int fontSize = settableFont().size();
		int fontStyle = settableFont().style();
		all_prefs_string += (fontName+","+fontSize+","+fontStyle)+LINETERM;


		// Save all paths currently "opened" (expanded)
		alreadyOpenDirs = comboListView.openDirsVector();
		for (int i=0; i<alreadyOpenDirs.count(); i++) {
			String fromVector = (String)alreadyOpenDirs.elementAt(i);
			all_prefs_string += ("OPEN:"+fromVector)+LINETERM;
		}

		// Save list of files being edited (checked out), so we can restore this at init-time
		if (filesBeingEdited != null) {
			for (int i=0; i<filesBeingEdited.count(); i++) {
				EditedFileInfo fromVector = (EditedFileInfo)filesBeingEdited.elementAt(i);
				all_prefs_string += ("EDITED:"+fromVector.path()+","+fromVector.versionControlled())+LINETERM;
			}
		}

		// Save the setting preferred for each editor by extension
		if (userPrefs.editors() != null) {
			Properties editorList = userPrefs.editors();
			Enumeration enumList = editorList.keys();

			while (enumList.hasMoreElements()) {
				String nextExtension = (String)enumList.nextElement();
				String assocEditor = editorList.getProperty(nextExtension);
				all_prefs_string += ("ASSOC:"+nextExtension+","+assocEditor)+LINETERM;
			}
		}

		debugPrint(3, " all_prefs_line: '"+all_prefs_string+"'");

		int loc = 0;
		byte prefs_bytes[];

		// Create a new byte array exactly big enough for the prefs
		prefs_bytes = new byte[all_prefs_string.length()];
		all_prefs_string.getBytes(loc, all_prefs_string.length(), prefs_bytes, 0);

		// Create the directory for the user-preferences file if that hasn't been done yet
		if (!userPrefsDirCreated) {

			try {

				// Get name of directory holding the preferences file
				int fileSepPlace = userPrefsFileName.lastIndexOf(File.separator);
				// The directory is the text before the last separator. "C:\X\NSWPPREF.TXT" gives
				// "C:\X".
				String localPrefsDir = userPrefsFileName.substring(0,fileSepPlace);

				File newLocalDir;
				if (browserIsNavigator()) {
					newLocalDir = new LocalFile(localPrefsDir);
				} else {
					newLocalDir = new File(localPrefsDir);
				}

				// Actually create the directory, if necessary
				if (!newLocalDir.exists()) {
					debugPrint(2, "calling mkdirs(): "+localPrefsDir);
					if (!newLocalDir.mkdirs()) {
						new ErrorDlg(this,
							i18nApplication.getUIString("editDlgTitle"),
							i18nApplication.getUIString("editCantMakeLocalDirLine1"),
							userPrefsFileName,
							i18nApplication.getUIString("editCantMakeLocalDirLine2")).becomeVisible();
						return;
					}
				}

			} catch(SecurityException e) {

				if (browserIsNavigator()) {
					debugPrint(1, "SecurityException making directory for preferences file "+userPrefsFileName);
					return;

				} else {

					new ErrorDlg(this,
						i18nApplication.getUIString("appletCantMakePrefsDirErrTitle"),
						i18nApplication.getUIString("editSecurityExLine1"),
						userPrefsFileName,
						i18nApplication.getUIString("editSecurityExLine2")).becomeVisible();
					return;
				}
			}
			// Set only after the directory exists or was created. Any failure returns earlier and
			// leaves the flag false, so the next save tries again.
			userPrefsDirCreated = true;
		}

		if (browserIsCommunicator()) {

			try {
				FileOutputStream foStream = new FileOutputStream(userPrefsFile);

				foStream.write(prefs_bytes);	// write byte array of all these values
				foStream.close();

				if (userPrefsReadFromOldFile) {
					if (oldPrefsFile.exists()) {
						System.out.println("Delete old prefs file: "+oldPrefsFile);
					}
					userPrefsReadFromOldFile = false;
				}

			} catch (IOException e) {
				System.out.println("Caught IO Exception writing preferences file!");
			}

		} else {

			try {
				// Create local file to write user preferences to
				WebPubFileOutputStream foStream = new WebPubFileOutputStream((WebPubFile) userPrefsFile);

				// write byte array of all these values
				foStream.write(prefs_bytes);
				foStream.close();

			} catch (IOException e) {
				System.out.println("Caught IO Exception writing preferences file with plugin!");
			} catch (SecurityException e) {

				if (browserIsNavigator()) {
					System.out.println("User preferences file save operation cancelled!");
				} else {
					System.out.println("Security exception caught!  (Privilege manager denied permission)");
				}
			}
		}
	}


	/**
	* Read and parse user preferences info for known userPrefs and window settings.
	*/
	private void loadLocalUserSettings() {

		byte prefs_bytes[] = null;
		String new_dir_name;
		String userHomeDirName = null;

		// Initialize the saved info that we may of may not receive from the user-preference file
		alreadyOpenDirs = new Vector();
		filesBeingEdited = new Vector();
		filesBeingEditedThisServer = new Vector();
		alreadySelectedPath = "/";
		defaultLocalDir = "";
		savedSandboxPath = "";


		// Used PrivilegeManager instead of FileAccessPlugin if running as signed-applet in Communicator
		if (browserIsCommunicator()) {

			try {
				// Success here is the only place thisAppletIsSigned becomes true. saveUserSettings
				// then refuses to save in Communicator unless this succeeded.
				PrivilegeManager.enablePrivilege("UniversalFileAccess");
				thisAppletIsSigned = true;
				debugPrint(1, "Privileges obtained successfully -- running as signed applet");
				new_dir_name = fixNameWithProgramFiles(System.getProperty("user.dir"));
				userHomeDirName = fixNameWithProgramFiles(System.getProperty("user.home"));

			} catch (AppletSecurityException e) {
				System.out.println("Caught AppletSecurityException!");
				System.out.println("Unable to enablePrivilege() -- running as non-signed applet!");

				// Override editor associations for .htm/.html unless IE version
				if (!parseBooleanParam("BrowserIsIE", false)) {
					userPrefs.editors().put("html", i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
					userPrefs.editors().put("htm", i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
				}

				// If we aren't signed, we return since we can't get details like new_dir_name anyhow
				return;

			} catch (ForbiddenTargetException e) {
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- running as non-signed applet!");

				// Override editor associations for .htm/.html unless IE version
				if (!parseBooleanParam("BrowserIsIE", false)) {
					userPrefs.editors().put("html", i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
					userPrefs.editors().put("htm", i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
				}

				return;
			}

		} else if (!pluginLoaded()) {

			// Running Navigator without local-file-access plugin, so there is nothing to load
			return;

		} else {
			// Use the plugin root directory
			new_dir_name = userHomeDirName = fixNameWithProgramFiles(WebPub.getRoot());
		}



		if (new_dir_name == null) {
			new_dir_name = File.separator + "NetscapeWebPub";
		}

		// The separator is added only when the directory lacks one. "C:\A" and "C:\A\" both give
		// "C:\A\NSWPPREF.TXT".
		if (!new_dir_name.endsWith(File.separator)) {
			userPrefsFileName = new_dir_name + File.separator + "NSWPPREF.TXT";
		} else {
			userPrefsFileName = new_dir_name + "NSWPPREF.TXT";
		}


		debugPrint(1, "Creating File for \"user.dir\" user-preferences file path: "+userPrefsFileName);


		// Also set home-dir path in case "user.dir" is not readable/writable
		if (!userHomeDirName.endsWith(File.separator)) {
			userHomedirPrefsFileName = userHomeDirName + File.separator + "NSWPPREF.TXT";
		} else {
			userHomedirPrefsFileName = userHomeDirName + "NSWPPREF.TXT";
		}

		debugPrint(1, "Creating File for \"user.home\" user-preferences file path: "+userHomedirPrefsFileName);



		// If running as signed applet, we can use the "real" Java File constructor from java.io.*
		if (!pluginLoaded()) {
			userPrefsFile = new File(userPrefsFileName);
			userHomedirPrefsFile = new File(userHomedirPrefsFileName);
		} else {
			// With the plugin, both names point to the same LocalFile built from the plugin root.
			userHomedirPrefsFile = userPrefsFile = new LocalFile(userPrefsFileName);
		}

		if (browserIsCommunicator()) {
			debugPrint(1, " ...created File, absolutePath: "+userPrefsFile.getAbsolutePath());
		} else {
			debugPrint(1, " ...created File (cannot show path since getAbsolutePath() throws securityException");
		}

		try {
			// The user.home file wins only if it exists and is both readable and writable.
			// Otherwise the user.dir file stays in use.
			if (userHomedirPrefsFile.exists() && userHomedirPrefsFile.canRead() && userHomedirPrefsFile.canWrite()) {
				debugPrint(1, "User-home prefs file exists and is accessable -- using it");
				userPrefsReadFromOldFile = false;
				userPrefsFile = userHomedirPrefsFile;
			} else {
				if (userPrefsFile.canWrite()) {
					debugPrint(1, "Old-style user-prefs file is writable");
				}
			}
		} catch (SecurityException e) {
			if (browserIsNavigator()) {
				System.out.println("User preferences file read operation cancelled!");
			} else {
				System.out.println("Security exception caught!  (Privilege manager denied permission)");
			}
			return;
		}

		// Point the old-file to the same java.io.File object at first, before config file gets written to "user.home"
		if (userPrefsReadFromOldFile) {
			oldPrefsFile = userPrefsFile;
		}

		String all_prefs_string = null;

		try {

			if (!pluginLoaded()) {

				// Read the user-preferences as a Java file input stream
				FileInputStream fiStream = new FileInputStream(userPrefsFile);
				int new_byte = -1;
				all_prefs_string = "";

				for (int i=0; true; i++) {
					new_byte = fiStream.read();
					if (new_byte != -1) {
						all_prefs_string += (char)new_byte;
					} else {
						break;
					}
				}

				fiStream.close();

				// Later saves go to the home-dir file
				userPrefsDirCreated = true;
				userPrefsFile = userHomedirPrefsFile;

			} else {


				// Read the user-preferences data through the plugin
				WebPubFileInputStream fiStream = new WebPubFileInputStream((WebPubFile) userPrefsFile);

				// Create a byte array exactly big enough for all these prefs
				prefs_bytes = new byte[fiStream.available()];
				fiStream.read(prefs_bytes);
				fiStream.close();
				userPrefsDirCreated = true;

			}

		} catch (FileNotFoundException e) {

			debugPrint(2, "Did not find preferences file...using defaults");

			// With no prefs file at all, the first save creates the file under the home-dir name.
			userPrefsFile = userHomedirPrefsFile;

			// Override editor associations for .htm/.html unless IE version
			if (!parseBooleanParam("BrowserIsIE", false)) {
				userPrefs.editors().put("html", i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
				userPrefs.editors().put("htm", i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
			}

			return;

		} catch (IOException e) {
			System.out.println("Caught IO Exception reading preferences file!");
		}


		String savedDefaultUserName = null;
		String savedUserPrefsLine = null;
		String savedWindowLine = null;
		String savedAlreadySelectedPath = null;		// full path to current directory on server
		String savedLocalDir = null;
		String savedSandboxPath = null;
		String savedFontInfo = null;

		 if (all_prefs_string == null) {
		 	// Only the plugin path leaves the string null, since it reads raw bytes instead. This
		 	// builds one char per byte, the same as the other path.
		 	all_prefs_string = new String(prefs_bytes, 0);
		 }


		// Parse the string just loaded from the user-preferences file
		debugPrint(3, " all_prefs_string = '"+all_prefs_string+"'");

		if (all_prefs_string.length()==0 || all_prefs_string.indexOf("\r")==-1) {
			System.out.println("Unable to find any delimiters in preferences file!");
		}

		// Each fixed line is taken only while another "\r" remains. A short file leaves the later
		// values null, and the defaults set at the top of this method then stay in place.
		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedDefaultUserName = all_prefs_string.substring(0,location);
			// Skipping location+2 drops the "\r\n" pair that saveUserSettings writes after every
			// line. This assumes CRLF line ends throughout the file.
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedUserPrefsLine = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedWindowLine = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedAlreadySelectedPath = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedLocalDir = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedSandboxPath = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		if (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			savedFontInfo = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
		}

		// Parse any number of open-dir, edited-file and editor-association lines;
		// stop at the first line of any other kind
		String fullDir;
		// The tagged lines may come in any order and any number. The first line with an unknown
		// tag ends parsing, and everything after it is ignored.
		while (all_prefs_string.indexOf("\r") != -1) {
			int location = all_prefs_string.indexOf("\r");
			String thisLine = all_prefs_string.substring(0,location);
			all_prefs_string = all_prefs_string.substring(location+2);
			debugPrint(3, " ...looping on line8, now = "+thisLine);

			String openIdentifier = "OPEN:";
			String editedIdentifier = "EDITED:";
			String assocIdentifier = "ASSOC:";

			if (thisLine.startsWith(openIdentifier)) {

				fullDir = thisLine.substring(openIdentifier.length());

				debugPrint(3, " ...adding item to alreadyOpenDirs Vector: "+fullDir);

				alreadyOpenDirs.addElement(fullDir);

			} else if (thisLine.startsWith(editedIdentifier)) {

				fullDir = thisLine.substring(editedIdentifier.length());

				boolean fileIsVC = false;
				// The version-control flag is true only when the line ends in ",true". The path is
				// the text before the first comma.
				if (fullDir.endsWith(",true")) {
					fileIsVC = true;
				}

				int firstComma = fullDir.indexOf(",");
				if (firstComma != -1) {
					fullDir = fullDir.substring(0,firstComma);
				}

				EditedFileInfo newFileRec = new EditedFileInfo(fullDir,fileIsVC);

				debugPrint(3, " ...adding item to filesBeingEdited Vector: "+fullDir+","+fileIsVC);

				filesBeingEdited.addElement(newFileRec);

				// Only edited files whose path starts with the base URL text count for this
				// server. So baseURL must already be set when this runs, and init assigns it first
				// for that reason.
				if (newFileRec.path().startsWith(baseURL().toString())) {
					debugPrint(3, " ...adding item to filesBeingEditedThisServer Vector: "+fullDir+","+fileIsVC);
					filesBeingEditedThisServer.addElement(newFileRec);
				}

			} else if (thisLine.startsWith(assocIdentifier)) {

				int firstComma;
				String thisExtension = "?";
				String thisEditor = "??";

				fullDir = thisLine.substring(assocIdentifier.length());
				firstComma = fullDir.indexOf(",");

				if (firstComma != -1) {
					thisExtension = fullDir.substring(0,firstComma);
					thisEditor = fullDir.substring(firstComma+1);
				}

				debugPrint(3, " ...adding item to editor associations: "+thisEditor+" ("+thisExtension+")");

				userPrefs.editors().put(thisExtension, thisEditor);
			} else {
				break;
			}
		}


		debugPrint(3, "Finished parsing preferences lines: ");
		debugPrint(3, " line1 = '"+savedDefaultUserName+"'");
		debugPrint(3, " line2 = '"+savedUserPrefsLine+"'");
		debugPrint(3, " line3 = '"+savedWindowLine+"'");
		debugPrint(3, " line4 = '"+savedAlreadySelectedPath+"'");
		debugPrint(3, " line5 = '"+savedLocalDir+"'");
		debugPrint(3, " line6 = '"+savedSandboxPath+"'");

		if (savedAlreadySelectedPath != null) {
			this.alreadySelectedPath = savedAlreadySelectedPath;
		}

		if (savedLocalDir != null) {
			this.defaultLocalDir = savedLocalDir;
		}

		if (savedSandboxPath != null) {
			WebPubView.savedSandboxPath = savedSandboxPath;
		}

		if (savedFontInfo != null) {
			setSettableFont(savedFontInfo);
		}

		if (savedDefaultUserName != null) {
			defaultSavedUserNameStr = savedDefaultUserName;
			debugPrint(1, "Set defaultSavedUserNameStr to "+defaultSavedUserNameStr);
		}

		if (savedUserPrefsLine != null) {
			if (setUserPrefs(savedUserPrefsLine)) {
				setUserNameString(defaultSavedUserNameStr);
			}
		}

		if (savedWindowLine != null) {
			setWindowPosition(savedWindowLine);
		}

		if (alreadyOpenDirs.count() != 0) {
			debugPrint(3, "loaded user prefs; alreadyOpenDirs = "+alreadyOpenDirs);
		}

	} //-


	/**
	* Parse the string just loaded from the user-preferences file
	*/
	private boolean setUserPrefs(String prefsLine) {
		String boolString;

		boolString = parseNextToken(prefsLine);
		if (boolString != null) {
			debugPrint(3, "SetUserPrefs token1: "+boolString);
			// Only the exact text "true" counts as true; any other token sets the flag false. The
			// six tokens must stay in the order UserPrefs.toString() writes them.
			userPrefs.setDefaultUserNameExists(boolString.compareTo("true")==0);
		}

		boolString = parseNextToken(null);
		if (boolString != null) {
			debugPrint(3, "             token2: "+boolString);
			userPrefs.setConfirmDelete(boolString.compareTo("true")==0);
		}

		boolString = parseNextToken(null);
		if (boolString != null) {
			debugPrint(3, "             token3: "+boolString);
			userPrefs.setConfirmDragAndDrop(boolString.compareTo("true")==0);
		}

		boolString = parseNextToken(null);
		if (boolString != null) {
			debugPrint(3, "             token4: "+boolString);
			userPrefs.setConfirmLock(boolString.compareTo("true")==0);
		}

		boolString = parseNextToken(null);
		if (boolString != null) {
			debugPrint(5, "             token5: "+boolString);
			userPrefs.setShowToolbar(boolString.compareTo("true")==0);
		}

		boolString = parseNextToken(null);
		if (boolString != null) {
			debugPrint(5, "             token6: "+boolString);
			userPrefs.setShowLockOwners(boolString.compareTo("true")==0);
		}

		// init shows the saved user name in the window title only when this flag is true.
		return userPrefs.defaultUserNameExists();
	} //-


	/**
	* Parse the saved font line (name, size, style) from the user-preferences file
	*/
	private void setSettableFont(String prefsLine) {
		String fontName = "Arial";
		String fontSizeStr  = "12";
		String fontStyleStr = "0";
		String token;

		token = parseNextToken(prefsLine);
		if (token != null) {
			debugPrint(3, "setSettableFont token1: "+token);
			fontName = token;
		}

		token = parseNextToken(null);
		if (token != null) {
			debugPrint(3, "             token2: "+token);
			fontSizeStr = token;
		}

		token = parseNextToken(null);
		if (token != null) {
			debugPrint(3, "             token3: "+token);
			fontStyleStr = token;
		}

		// The saved line holds name, size and style. setFont takes (name, size, style), while the
		// Font constructor takes (name, style, size). The defaults are Arial, size 12, style 0.
		Integer fontSizeInt = new Integer(fontSizeStr);
		Integer fontStyleInt = new Integer(fontStyleStr);

		setFont(fontName, fontSizeInt.intValue(), fontStyleInt.intValue());

	} //-



	/**
	* Return the associated userPrefs for this WebPubView.
	*/
	public UserPrefs getUserPrefs() {
		return userPrefs;
	}


	/**
	* Parse the string for stored window size and position, column widths and sort column.
	*/
	private void setWindowPosition(String prefsLine) {
		String intString;

		// Starts from the current bounds so that a short window line leaves the missing fields
		// unchanged. With an external window, bounds() already returns that window's rectangle.
		int applet_x = bounds().x;
		int applet_y = bounds().y;
		int applet_width = bounds().width;
		int applet_height = bounds().height;

		if (mainExternalWindow != null) {
			applet_x = mainExternalWindow.bounds().x;
			applet_y = mainExternalWindow.bounds().y;
			applet_width = mainExternalWindow.bounds().width;
			applet_height = mainExternalWindow.bounds().height;
		}

		int column1Width = 180;
		int column2Width = 100;
		int column3Width = 150;
		int savedSortColumn = 1;

		intString = parseNextToken(prefsLine);
		if (intString != null) {
			debugPrint(3, "setWindowPosition token1: "+intString);
			applet_x = (new Integer(intString)).intValue();
		}

		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token2: "+intString);
			applet_y = (new Integer(intString)).intValue();
		}

		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token3: "+intString);
			applet_width = (new Integer(intString)).intValue();
		}

		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token4: "+intString);
			applet_height = (new Integer(intString)).intValue();
		}

		// Try getting widths for three columns
		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token5: "+intString);
			column1Width = (new Integer(intString)).intValue();
		}

		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token6: "+intString);
			column2Width = (new Integer(intString)).intValue();
		}

		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token7: "+intString);
			column3Width = (new Integer(intString)).intValue();
		}

		// Saved sorting column
		intString = parseNextToken(null);
		if (intString != null) {
			debugPrint(3, "             token8: "+intString);
			savedSortColumn = (new Integer(intString)).intValue();
		}

		// Only an external window is moved and resized. In embedded mode, just the column widths
		// and sort column are kept.
		if (mainExternalWindow != null) {
			mainExternalWindow.moveTo(applet_x, applet_y);
			mainExternalWindow.sizeTo(applet_width, applet_height);

			// Resize main WebPubView within window
			Size newAppletSize = mainExternalWindow.contentSize();
			sizeTo(newAppletSize.width, newAppletSize.height);
		}


		// Keep column widths and sort column for later use
		col1WidthFromStoredPrefs = column1Width;
		col2WidthFromStoredPrefs = column2Width;
		col3WidthFromStoredPrefs = column3Width;
		sortColumnFromStoredPrefs = savedSortColumn;
	}


	/**
	* Helper function for parsing comma-delimited string one token at a time.
	* Uses remainingStringFromParsing for subsequent calls.
	*/
	private String parseNextToken(String moduleString) {

		// If a string was passed-in, parse it, otherwise continue with the remainder
		String passedInString = moduleString;

		// Tokenizer state lives in remainingStringFromParsing. Pass the line on the first call and
		// null on every later call. Reading "10,20,30" gives "10", then "20", then "30", then
		// null. A new non-null line restarts from scratch, so two lines must never be read
		// interleaved.
		if (moduleString == null) {
			passedInString = remainingStringFromParsing;
		}

		String retVal = null;

		if (passedInString == null) {
			remainingStringFromParsing = null;
			retVal = null;
		} else if (passedInString.indexOf(",") == -1) {
			// The last field has no comma after it, so it is returned whole and the stored state
			// is cleared. Every later call returns null until a new line is passed in.
			remainingStringFromParsing = null;
			retVal = passedInString;
		} else {
			int comma = passedInString.indexOf(",");
			String tokenPart = passedInString.substring(0,comma);
			// Everything after the first comma is kept for the next call. An empty field, as in
			// "a,,b", comes back as an empty string, not null.
			remainingStringFromParsing = passedInString.substring(comma+1);
			retVal = tokenPart;
		}

		return retVal;
	}


	/**
	* Use 8.3 filenames for "program files" on Windows machines (so we can open them as java.io.File objects).
	*/
	private static String fixNameWithProgramFiles(String inputDirName) {

		String outputStr = inputDirName;

		String target1 = "Program Files";
		String target2 = "PROGRAM FILES";
		String replacement = "PROGRA~1";

		// Example: "C:\Program Files\X" becomes "C:\PROGRA~1\X". Only the first match of each
		// spelling is replaced, and the input must not be null.
		int whereFoundTarget1 = inputDirName.indexOf(target1);
		if (whereFoundTarget1 != -1) {
			String beforeTarget1 = inputDirName.substring(0,whereFoundTarget1);
			outputStr = beforeTarget1+replacement;
			if (inputDirName.length() > (whereFoundTarget1+target1.length())) {
				String afterTarget1 = inputDirName.substring(whereFoundTarget1+target1.length());
				outputStr += afterTarget1;
			}
		}

		int whereFoundTarget2 = inputDirName.indexOf(target2);
		if (whereFoundTarget2 != -1) {
			String beforeTarget2 = inputDirName.substring(0,whereFoundTarget2);
			outputStr = beforeTarget2+replacement;
			if (inputDirName.length() > (whereFoundTarget2+target1.length())) {
				String afterTarget2 = inputDirName.substring(whereFoundTarget2+target1.length());
				outputStr += afterTarget2;
			}
		}

		return outputStr;
	}

	/**
	* Initial opening display ONLY for previously opened folders.
	*/
	public void openPreviouslyOpenFolders() {
		// Only meant for the initial display, after the saved open folders have been loaded.
		paneHandler.openPreviouslyOpenFolders();
	}


	/**
	* Encode a URL path, keeping the allowed separator characters and turning spaces into "%20".
	*/
	private String encodePath(String inPathStr) {

		String outPathStr = new String();
		// "%" is in the kept set, so an already encoded "%41" passes through unchanged.
		String allowedChars = "/._- :?;@&=+#%";

		// The true flag makes each delimiter come back as its own one-char token. A delimiter
		// token is kept as is, except that a space becomes "%20". All other text is URL-encoded.
		StringTokenizer izer = new StringTokenizer(inPathStr,allowedChars,true);

		for (int i=0; izer.hasMoreTokens(); i++) {
			String newToken = izer.nextToken();
			int rightLength = newToken.length();

			// Replace white-space with URL's "%20" string
			if (rightLength==1) {

				if (allowedChars.indexOf(newToken) != -1) {
					if (newToken.equals(" ")) {
						// "/my docs/a b.html" becomes "/my%20docs/a%20b.html". Spaces never reach
						// URLEncoder, so they never turn into "+".
						outPathStr += "%20";
					} else {
						outPathStr += newToken;
					}
				} else {
					outPathStr += URLEncoder.encode(newToken);
				}

			} else {
				outPathStr += URLEncoder.encode(newToken);
			}
		}

		return outPathStr;
	}

}
