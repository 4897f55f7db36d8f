package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.AWTCompatibility;
import netscape.application.Bitmap;
import netscape.application.Button;
import netscape.application.ExternalWindow;
import netscape.application.FontMetrics;
import netscape.application.Size;
import netscape.application.Target;
import netscape.application.TextField;
import netscape.application.Window;
import netscape.application.WindowOwner;
import netscape.i18n.application.i18nApplication;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;
import netscape.webpub.WebPub;
import netscape.webpublisher.DialogWindow;
import netscape.webpublisher.ErrorDlg;
import netscape.webpublisher.WebPubView;
import netscape.webpublisher.WebPubWindow;

public class WebPubFrame extends i18nApplication implements Target, WindowOwner {

	URL baseURL;
	URL startURL;

	static WebPubWindow webPubWindow;
	static Button openWindowButton;
	WebPubView webPubView;
	static Bitmap navBitmap;
	private final int edge_width = 5;
	
	/**
	 * These flags are static, so they are shared by every instance in the VM. externalWindowState
	 * starts at 0, which matches none of the constants below, so openWebPubWindow does nothing
	 * until popup mode sets NO_EXT_WIN.
	 */
	private static boolean pluginLoaded = true;
	private static boolean editorExists = true;
	private static int externalWindowState = 0;
	private        final int NO_EXT_WIN     = 1;
	private        final int EXT_WIN_SHOWN  = 2;
	private        final int EXT_WIN_HIDDEN = 3;

	public void init() {

		int rootWidth;
		int rootHeight;
		URL doc_base_URL = null;
		String base_str = null;
		String start_URL_str = null;
		int stage;
		boolean popupMode;
		boolean fastTrack;

		// Loads the UI string bundle; this must run before any getUIString call below.
		super.init("netscape.webpublisher.resources.WebPubResources");

		stage = 0;

		//
		//-- determine whether we're running in Communicator (version 4) or Navigator 3.0
		//

		WebPubView.queryBrowserType();
		
		// Only valid after queryBrowserType() above has run.
		if (WebPubView.browserIsCommunicator()) {
			//
			//-- running Navigator Communicator
			//
			WebPubView.debugPrint(0, "Detected Netscape version 4 browser");

			//
			//-- for now, assume the plugin isn't loaded, and hence WebPub won't exist
			//
			pluginLoaded = false;

			// A refused privilege is only logged; init carries on without it.
			try {
				PrivilegeManager.enablePrivilege( "UniversalConnect" );
				System.out.println("Successfully enabled \"UniversalConnect\" privilege for applet");
			}
			catch (AppletSecurityException asex)
			{
				System.out.println("Caught AppletSecurityException!");
				System.out.println("Unable to enablePrivilege() -- applet won't be able to contact server");
			}
			catch (netscape.security.ForbiddenTargetException fteex)
			{
				System.out.println("Caught ForbiddenTargetException!");
				System.out.println("Unable to enablePrivilege() -- applet won't be able to contact server");
			}
		}
		else if (WebPubView.browserIsNavigator()) {
			//
			//-- running Navigator 3.0
			//
			WebPubView.debugPrint(0, "Detected Netscape version 3 browser");
		}


		//
		//-- the following section attempts to determine whether
		//-- the WebPub Navigator plug-in has been loaded...
		//

		if (WebPubView.browserIsNavigator()) {

			try {

				//-- Invoking the static method WebPub.getRoot() will raise
				//-- a ClassNotFoundException if netscape.webpub.WebPub does not exist.
				//-- The compiler can't see that, so the exception is declared here.
				if (false) {
					throw new ClassNotFoundException();
				}

				WebPub.getRoot();

				//
				//-- Only the Gold version of Navigator contains the editor.
				//

				String user_agent;

				// A null user agent leaves editorExists true.
				user_agent = WebPub.getUserAgent();
				WebPubView.debugPrint(2, "User agent: " + user_agent);

				if (user_agent != null)
					if (user_agent.indexOf("Gold") == -1)
						 editorExists = false;

			}

			catch (ClassNotFoundException e) {
				// Only this exact message counts as a missing plugin. Any other
				// ClassNotFoundException aborts init, leaving no view or button.
				if (e.toString().compareTo("java.lang.ClassNotFoundException: netscape.webpub.WebPub") == 0) {
					WebPubView.debugPrint(1, "Caught ClassNotFoundException -- WebPub does not exist!!");
					pluginLoaded = false;
				} else {
					WebPubView.debugPrint(1, "Unexpected ClassNotFoundException error:");
					WebPubView.debugPrint(1, e.toString());
					return;
				}
			}
			catch (java.lang.UnsatisfiedLinkError e) {
				WebPubView.debugPrint(1, "Caught UnsatisfiedLinkError -- WebPub (Navigator plugin class) does not exist!!");
				WebPubView.debugPrint(1, "If the Web Publishing plugin has been installed, but you still see this message,");
				WebPubView.debugPrint(1, "be sure the HTML file contains an appropriate EMBED tag to load the plugin!");
				pluginLoaded = false;
			}
		}

		//
		//-- find out the size of the entire applet display area
		//

		rootWidth = mainRootView().localBounds().width;
		// The root size is read before any subview is added, and both the embedded view and the
		// button are sized from it.
		rootHeight = mainRootView().localBounds().height;

		//
		//-- find out the applet's base URL
		//

		try {

			doc_base_URL = AWTCompatibility.awtApplet().getDocumentBase();
			base_str = doc_base_URL.getFile();

			// Drops the last path segment, so "/docs/pub/index.html" becomes "/docs/pub/". A path
			// with no slash is kept whole and gets a "/" appended.
			int i = base_str.lastIndexOf("/");

			if (i != -1) {
				base_str = base_str.substring(0,i);				
			}

			if (!base_str.endsWith("/")) {
				base_str += "/";
			}

			baseURL = null;

			// Port 80 and an unspecified port (-1) are left out of the URL; any other port is kept
			// explicitly.
			if (doc_base_URL.getPort() == 80 || doc_base_URL.getPort() < 0) {
				baseURL = new URL(doc_base_URL.getProtocol(),doc_base_URL.getHost(),base_str);
			}
			else {
				baseURL = new URL(doc_base_URL.getProtocol(),doc_base_URL.getHost(),doc_base_URL.getPort(),base_str);
			}

			//
			//-- If a BaseURL param has been specified in the HTML that loads us,
			//-- change baseURL accordingly.
			//
			String base_url_param = WebPubView.parseStringParam("BaseURL", null);

			if (base_url_param != null) {

				// Any "//" in the value, not just a scheme prefix, makes it count as absolute.
				if (base_url_param.indexOf("//") != -1) {

					//
					//-- the BaseURL parameter value contains an absolute URL reference
					//

					baseURL = new URL(DialogWindow.encodeSpaces(base_url_param));

				} else {

					//
					//-- the BaseURL parameter value contains a URL reference relative to the document base URL
					//

					if (base_url_param.startsWith("/")) {
						// A lone "/" gives an empty file part. Any other leading-slash value
						// replaces the document directory, while a plain value is appended to it:
						// "/docs/pub/" + "site" gives "/docs/pub/site".
						if (base_url_param.length() == 1)
							   base_str = base_url_param.substring(1);
						else
							   base_str = base_url_param;
					} else {
						base_str += base_url_param;
					}
					base_str = eliminateDotDot( base_str );
					base_str = DialogWindow.encodeSpaces(base_str);
						
					if (doc_base_URL.getPort() == 80 || doc_base_URL.getPort() < 0) {
						baseURL = new URL(doc_base_URL.getProtocol(),doc_base_URL.getHost(),base_str);
					}
					else {
						baseURL = new URL(doc_base_URL.getProtocol(),doc_base_URL.getHost(),doc_base_URL.getPort(),base_str);
					}
				}
			}

			AWTCompatibility.awtApplet().showStatus(i18nApplication.getUIString("appletInitStartURLMessageHead") + baseURL.toString());
			WebPubView.debugPrint(1, "Applet base URL: " + baseURL.toString());

			//
			//-- find out the applet's start URL, if any
			//

			startURL = null;
			// From here on, a MalformedURLException comes from building the start URL, and the
			// catch block reports start_URL_str instead of the base parts.
			stage = 1;

			String start_URL_param;

			start_URL_param = WebPubView.parseStringParam("StartURL", null);

			if (start_URL_param != null) {

				if (start_URL_param.indexOf("//") != -1) {
					//
					//-- the StartURL parameter contains an absolute URL reference
					//
					startURL = new URL( DialogWindow.encodeSpaces(start_URL_param) );
				} else {
					//
					//-- the StartURL parameter contains a URL reference that is relative to our base URL
					//
					start_URL_str = baseURL.toString();
					if (!start_URL_str.endsWith("/"))
						   start_URL_str += "/";
					if (start_URL_param.startsWith("/"))
						   start_URL_str += start_URL_param.substring(1);
					else
						   start_URL_str += start_URL_param;
					//
					//-- remove ".." segments and encode spaces before building the URL
					//
					start_URL_str = eliminateDotDot( start_URL_str );
					start_URL_str = DialogWindow.encodeSpaces(start_URL_str);
					startURL = new URL(start_URL_str);
				}

			}

			if (startURL != null)
				WebPubView.debugPrint(1, "Applet start URL: " + startURL.toString());

			//
			//-- find out whether we should operate in popup mode (i.e., use an external
			//-- frame window) or embed the WebPubView inside the window provided by the browser.
			//

			popupMode = WebPubView.parseBooleanParam("PopupMode", true);

			fastTrack = WebPubView.parseBooleanParam("FastTrack", false);
			// FastTrack always forces embedded mode, whatever PopupMode says.
			if (fastTrack)
				popupMode = false;

			//
			//-- FakeIndexMode and DebugNoPlugin are debugging switches that override
			//-- whether the Web Publishing plugin is considered loaded.
			//

			if (WebPubView.parseBooleanParam("FakeIndexMode", false))
				pluginLoaded = false;

			// This check runs after FakeIndexMode, so on Navigator DebugNoPlugin wins when both
			// are set.
			if (WebPubView.browserIsNavigator())
				if (WebPubView.parseBooleanParam("DebugNoPlugin", false))
					pluginLoaded = true;

			if (!popupMode) {

				// we choose to add our WebPubView directly into this applet's window only if
				// PopupMode has been explicitly set to false.

				webPubView = new WebPubView(0, 0, rootWidth, rootHeight, true, null);
				webPubView.setHorizResizeInstruction( 2 );	// width can change
				webPubView.setVertResizeInstruction( 16 );	// height can change
				mainRootView().addSubview(webPubView);

				//
				//-- Added the following to allow full resizing of applet window (with frame)!
				//
				mainRootView().setHorizResizeInstruction( 2 );
				mainRootView().setVertResizeInstruction( 16 );

				webPubView.init(baseURL, startURL, pluginLoaded, editorExists, fastTrack);
			}
			else {
				// By default, we run in popup mode (we'll create an ExternalWindow),
				// but we'll create a button that when pushed allows the user to open the
				// external window that contains the actual WebPubView.

				openWindowButton = new Button(edge_width, edge_width, rootWidth - 2*edge_width, rootHeight - 2*edge_width);
				// Must be set before openWebPubWindow below, which only acts in the NO_EXT_WIN
				// state.
				externalWindowState = NO_EXT_WIN;

				mainRootView().addSubview(openWindowButton);
				openWindowButton.setCommand("openWindow");
				openWindowButton.setTarget(this);
				openWindowButton.setTitle("");

				boolean auto_start = WebPubView.parseBooleanParam("AutoStart", true);

				if (auto_start) {
					//
					//-- Go ahead and create the external WebPubWindow immediately.
					//
					openWebPubWindow( null );
				}
			}
		}
		catch (MalformedURLException ex) {
			WebPubView.debugPrint(1, "Got MalformedURLException in WebPubFrame.init()!");

			// doc_base_URL is assigned before any URL constructor in the try can throw, so it can
			// be read here.
			if (stage == 0) {
				WebPubView.debugPrint(1, "doc_base_URL = " + doc_base_URL);
				WebPubView.debugPrint(1, "doc_base_URL.getProtocol() = " + doc_base_URL.getProtocol());
				WebPubView.debugPrint(1, "doc_base_URL.getHost() = " + doc_base_URL.getHost());
				WebPubView.debugPrint(1, "doc_base_URL.getPort() = " + doc_base_URL.getPort());
				WebPubView.debugPrint(1, "base_str = " + base_str);
			} else {
				WebPubView.debugPrint(1, "start_URL_str = " + start_URL_str);
			}

			//-- add a button whose title displays the error
			//
			openWindowButton = new Button(edge_width, edge_width, rootWidth - 2*edge_width, rootHeight - 2*edge_width);
			// performCommand ignores this command, and no target is set, so pressing the button
			// does nothing.
			openWindowButton.setCommand("_IGNORE");
			if (stage == 0)
				openWindowButton.setTitle("BAD URL: " + doc_base_URL.getProtocol() + doc_base_URL.getHost() + base_str);
			else
				openWindowButton.setTitle("BAD URL: " + start_URL_str);
			mainRootView().addSubview(openWindowButton);
			// Init ends here with only the error button shown.
			return;
		}
	}

	public void performCommand(String cmd_str, Object data) {

		// Every other command is ignored.
		if ( cmd_str.equals( "openWindow" ) ) {
			openWebPubWindow( data ); // create external frame window and add full WebPubView
		}
	}

	public void openWebPubWindow(Object data) {

		// A window is opened at most once. After a successful init the state becomes EXT_WIN_SHOWN
		// and later calls do nothing. If init fails the state stays NO_EXT_WIN, so the button can
		// try again.
		if (externalWindowState == NO_EXT_WIN) {
			//
			//-- No window has previously been created.  Go ahead and create and open one.
			//

			System.out.println("Creating new Web Publisher window...");
			System.out.println(" pluginLoaded:" + pluginLoaded);

			System.out.println(" WebPubView.browserIsCommunicator: " + WebPubView.browserIsCommunicator());

			if (WebPubView.browserIsCommunicator()) {
				//
				// request the privilege to open a top-level window
				//
				try {
					PrivilegeManager.enablePrivilege( "UniversalTopLevelWindow" );
					System.out.println("Enabling UniversalTopLevelWindow privilege.");
				}
				catch (netscape.security.ForbiddenTargetException fteex) {
					System.out.println("Caught ForbiddenTargetException!");
					System.out.println("Unable to enablePrivilege( \"UniversalTopLevelWindow\" )");
				}
			}			
			// Replaces the shared static window reference.
			webPubWindow = new WebPubWindow(this);
			if (webPubWindow.init(baseURL, startURL, pluginLoaded, editorExists)) {
				webPubWindow.addMenu();

				webPubWindow.show();
				webPubWindow.mainView().openPreviouslyOpenFolders();

				// Asks for a user name when no stored default exists, or when the default is null
				// or empty.
				if ( !webPubWindow.mainView().getUserPrefs().defaultUserNameExists()
						|| (WebPubView.defaultUserName() == null) || (WebPubView.defaultUserName().length() == 0) )
					webPubWindow.mainView().getCmdHandler().performCommand( "setUser",
						i18nApplication.getUIString("userNameStartupDlgTitle") );

				externalWindowState = EXT_WIN_SHOWN;
			}
		}
	}

	public void windowWillSizeBy(Window inWindow, Size inSize) {
	}

	public void windowDidBecomeMain(Window inWindow) {
	}

	public void windowDidResignMain(Window inWindow) {
	}

	public boolean windowWillShow(Window inWindow) {
		return true;
	}

	public void windowDidShow(Window inWindow) {
		// The dialog appears only if the base folder was never indexed, but the error flag is
		// cleared either way. So each startup error is handled at most once.
		if (WebPubView.startupIndexErrorExists()) {	// had a problem indexing base folder!!

			if (!WebPubView.successfullyIndexedBase()) {

				netscape.application.ExternalWindow errorWindow;
				TextField line;
				int width;

				errorWindow = new ExternalWindow();

				// The width is at least 310 and grows to fit the widest of the five strings. The
				// window then gets 26 more (16 left inset plus 10), so a widest string of 400
				// gives a window 426 wide.
				width = 310;
				FontMetrics myFontMetrics = new TextField().font().fontMetrics();

				String dialog0String = i18nApplication.getUIString("appletInitFailedOpeningBase0");
				String dialog1String = i18nApplication.getUIString("appletInitFailedOpeningBase1");
				String dialog2String = i18nApplication.getUIString("appletInitFailedOpeningBase2");
				String urlString = WebPubView.startupIndexErrorURL();
				String errorString = ErrorDlg.stringFromReturnCode(WebPubView.startupIndexErrorCode());

				width = Math.max(width,
						      myFontMetrics.stringWidth(dialog0String));
				width = Math.max(width,
						      myFontMetrics.stringWidth(dialog1String));
				width = Math.max(width,
						      myFontMetrics.stringWidth(dialog2String));
				width = Math.max(width,
						      myFontMetrics.stringWidth(urlString));
				width = Math.max(width,
						      myFontMetrics.stringWidth(errorString));

				// This first size is replaced once the text widths are known.
				errorWindow.moveTo( 200, 200 );
				errorWindow.sizeTo( 350, 190 );
				errorWindow.rootView().setColor(WebPubView.lightGrey);
				errorWindow.setTitle( i18nApplication.getUIString("appletInitFailedDlgTitle") );

				line = new TextField( 16,  8, width, 20 );
				line.setStringValue(dialog0String);
				line.setEditable( false );
				line.setSelectable( false );
				line.setBackgroundColor(WebPubView.lightGrey);
				line.setBorder(null);
				errorWindow.addSubview( line );

				line = new TextField( 16, 46, width, 20 );
				line.setStringValue(dialog1String);
				line.setEditable( false );
				line.setSelectable( false );
				line.setBackgroundColor(WebPubView.lightGrey);
				line.setBorder(null);
				errorWindow.addSubview( line );

				line = new TextField( 16, 72, width, 20 );
				line.setStringValue(dialog2String);
				line.setEditable( false );
				line.setSelectable( false );
				line.setBackgroundColor(WebPubView.lightGrey);
				line.setBorder(null);
				errorWindow.addSubview( line );

				line = new TextField( 16, 98, width, 20 );
				line.setStringValue(urlString);
				line.setEditable( false );
				line.setSelectable( false );
				line.setBackgroundColor(WebPubView.lightGrey);
				line.setBorder(null);
				errorWindow.addSubview( line );

				line = new TextField( 16, 126, width, 20 );
				line.setStringValue(errorString);
				line.setEditable( false );
				line.setSelectable( false );
				line.setBackgroundColor(WebPubView.lightGrey);
				line.setBorder(null);
				errorWindow.addSubview( line );

				errorWindow.sizeTo(width + 26, 190) ;

				//-- show a modal error display window...
				errorWindow.showModally();

			}

			WebPubView.clearCachedIndexErrorExists();
		}
	}

	public boolean windowWillHide(Window inWindow) {
		return true;
	}

	public void windowDidHide(Window inWindow) {
		// Settings are saved before the browser is asked to run self.close() in the target named
		// "console".
		if (webPubWindow != null && webPubWindow.mainView() != null) {
			webPubWindow.mainView().saveUserSettings();

			String open_new_url_str;
			URL new_url;


			open_new_url_str = "javascript:self.close()";

			try {
				new_url = new URL(open_new_url_str);
				AWTCompatibility.awtApplet().getAppletContext().showDocument(new_url, "console");
			}
			catch (MalformedURLException ex) {
				System.out.println("MalformedURLException from window-close string: " + open_new_url_str);
			}
		}
	}

	/**
	 * Removes the first ".." together with the segment before it, then recurses until no ".." is
	 * left. Each pass drops at least the two dots, so the recursion ends. For example, "/a/b/../c"
	 * becomes "/a/c".
	 */
	private String eliminateDotDot( String in_string )
	{
		int i;
		String out_string = in_string;
		String remainder_string = null;
		
		if ( (i = in_string.indexOf("..")) != -1 ) {
			int j;
			
			if ( i < 2 ) {
				WebPubView.debugPrint(1, "Error attempting to remove \"..\" from path string!");
				WebPubView.debugPrint(1, "Found \"..\" at very beginning of path!!");
			}
			// The scan stops at index 1 and never tests index 0. When no slash is found,
			// everything before the ".." is dropped: "a/../b" becomes "/b".
			for ( j = (i >= 2) ? i-2 : 0; j > 0; j-- ) {
				if ( in_string.charAt(j) == '/' )
					break;
			}
			
			if ( j >= 0 ) {
				out_string = in_string.substring( 0, j );
				if ( i + 2 <= in_string.length() ) {
					remainder_string = in_string.substring( i + 2 );
				    out_string = out_string + remainder_string;
				}
			}
			else {
				WebPubView.debugPrint(1, "Error attempting to remove \"..\" from path string!");
				WebPubView.debugPrint(1, "dot_dot_index = " + i);
			}
		}

		if ( out_string.indexOf("..") != -1 )
			out_string = eliminateDotDot( out_string );
				
		return out_string;
	}
}
