package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.AWTCompatibility;
import netscape.application.ExternalWindow;
import netscape.application.FontChooser;
import netscape.application.ListItem;
import netscape.application.ListView;
import netscape.application.ScrollGroup;
import netscape.application.View;
import netscape.i18n.application.i18nApplication;
import netscape.util.Vector;

/**
 * Keeps the single-pane file list of the mount in step with the server. The list is flat: tree
 * depth comes only from each ComboListItem's level(), and its bottom and endedLevels() flags, so
 * every insert or delete must keep rows and flags consistent.
 */
public class OnePaneHandler
{
	WebPubView mainView;
	URL baseURL;
	PaneHandler mainHandler;
	// properties
	URL initStartPoint;		// start point passed from applet
	// internal
	private boolean useFakeIndex;
	private boolean initOK;
	/**
	 * Set as a side effect of every findItemNamed() call: -1 for a null path, the row index on a
	 * match, count() when nothing matched. Read it through foundItemNum() before any other lookup
	 * overwrites it.
	 */
	private int foundItemIndex;

OnePaneHandler( WebPubView aView, URL aBaseURL, URL aStartPoint, boolean fakeIndex, PaneHandler mainPaneHandler)
{
	mainView = aView;
	baseURL = aBaseURL;
	mainHandler = mainPaneHandler;
	useFakeIndex = fakeIndex;
	
	initOK = initOnePane(aStartPoint);
}

public boolean initFailed()
{
	if(initOK)
		return false;
	else
		return true;
}

/** Initialize the 'One Pane' interface. */
public boolean initOnePane( URL aStartPoint)
{
	boolean returnValue = true;
	// Placeholder sizes only. Some of the bounds below come out negative until onePaneDidSizeBy(0,
	// 0) at the end sets the real layout.
	int listW = 10;
	int listH = 10;
	int headingsHeaderHeight = 24;
	int listTop = 4 + 22;
	URL startDirURL = null;
	
Object dummyForDebugger = null;	
	
	// save start point for later checks
	initStartPoint = aStartPoint;
	
	// log the dir of the start point
	if(initStartPoint != null)
		{
		try
			{
			// Only logged here. openPreviouslyOpenFolders() works the start dir out again for
			// itself.
			startDirURL = new URL(DialogWindow.dirString(initStartPoint.toString()));
			WebPubView.debugPrint(1, "startDirURL =  " + startDirURL.toString());
			} catch(MalformedURLException ex) {
				WebPubView.debugPrint(1, "MalformedURLException getting URL for dir of start point, from: ");
				WebPubView.debugPrint(1, DialogWindow.dirString(initStartPoint.toString()));
			}
		}
	
	// leave room for the toolbar, if shown
	if(mainView.userPrefs.showToolbar())
		listTop += ToolBar.toolbarHeight();
	
	// make list of all docs; the real bounds are set by onePaneDidSizeBy()
	mainView.comboScrollGroup = new ComboScrollGroup( 8, listTop, listW - 16, listH - (listTop + headingsHeaderHeight + 4));
	// Note that the ScrollGroup will hold the ComboListView in a ScrollView
	mainView.comboListView = new ComboListView( 0, 0, listW - 16, listH - (listTop + headingsHeaderHeight), mainView);
	// use the larger of bitmap or text as row height
	int bitmapHeight = WebPubView.prototypeBitmap().height() + 3;
	// The row fits the taller of icon and text, e.g. a 16-pixel bitmap gives 19 and a 14-pixel
	// font gives 15, so rows are 19 high.
	int textHeight = WebPubView.settableFont().fontMetrics().height() + 1;
	list().setRowHeight(Math.max(bitmapHeight, textHeight));
	// root item for the mount
	ListItem item;
item = new ComboListItem( baseURL, "/", mainView);
	item.setCommand("clickedDir");
	// The list builds new rows from the prototype item, so the prototype has to be set right
	// before addItem() or insertItemAt().
	list().setPrototypeItem( item );
	list().addItem();
	list().sizeTo( list().localBounds().width, list().minSize().height);
	list().setBackgroundColor(WebPubView.backgroundColor());
	list().setTarget(mainHandler);
	mainView.comboScrollGroup.setContentView( list());
	// add to the main view
	mainView.addSubview( mainView.comboScrollGroup);
	
	// create item to hold headings
	mainView.fileListHeadingsView = new FileListHeadingsView( listW/2 + 4, 58, (listW - 24)/2, headingsHeaderHeight, list());
	// first item is special because there is no text for it
	mainView.fileListHeadingsView.addItem( "", 34);
	mainView.fileListHeadingsView.addItem( i18nApplication.getUIString( "mainFileColumnHeading"), mainView.col1WidthFromStoredPrefs);
	mainView.fileListHeadingsView.addItem( i18nApplication.getUIString( "mainSizeColumnHeading"), mainView.col2WidthFromStoredPrefs);
	mainView.fileListHeadingsView.addItem( i18nApplication.getUIString( "mainDateColumnHeading"), mainView.col3WidthFromStoredPrefs);
	mainView.fileListHeadingsView.addItem( i18nApplication.getUIString( "mainOwnerColumnHeading"), 120);
	// add to the main view
	mainView.addSubview( mainView.fileListHeadingsView);

	// create 'set font' dialog
	WebPubView.fontChooser = new FontChooser();
	WebPubView.setFontDlg = new SetFontDlg(mainView);
	WebPubView.fontChooser.setFont(WebPubView.settableFont());
	WebPubView.fontChooser.setWindow(WebPubView.setFontDlg);
	
	// size the contents, including scroll group
	onePaneDidSizeBy( 0, 0);
	
	// The result is always true, so initFailed() currently always returns false.
	return(returnValue);
}

/**
 * Opens the start point's dir and selects the start point if it lies under the base URL. Otherwise
 * it opens the base dir. The wait cursor stays on for the whole time because directory fetches
 * block.
 */
public void openPreviouslyOpenFolders()
{
	boolean gotStartDir = true;
	URL startDirURL = null;
	URL startPoint = initStartPoint;
	
	ListItem item;
		
	// draw list and headings pane
	mainView.draw();
	// flip to wait cursor now, in case we get an uncached folder
	mainView.startWaitCursor();
	
	item = null;
	if(startPoint != null)
		{
		try
			{
			startDirURL = new URL(DialogWindow.dirString(startPoint.toString()));
			WebPubView.debugPrint(1, "startDirURL =  " + startDirURL.toString());
			} catch(MalformedURLException ex) {
				WebPubView.debugPrint(1, "MalformedURLException getting URL for dir of start point, from: ");
				WebPubView.debugPrint(1, DialogWindow.dirString(startPoint.toString()));
			}
		}
	// "Under the base" is a plain string-prefix test on the two URLs. addNewDocument() relies on
	// this because it cuts the base off by length.
	if((startDirURL != null) && (startDirURL.toString().startsWith(baseURL.toString())) )
		{
AWTCompatibility.awtApplet().showStatus(i18nApplication.getUIString("appletInitIsIndexingStart"));
		mainView.showStatus(i18nApplication.getUIString("appletInitIsIndexingStart"));
		WebPubView.debugPrint(1, "Getting index of start dir...");
Object dummyForDebugger = null;
		// With the fake index, gotStartDir stays true, so the start point is always expanded.
		if(false == useFakeIndex)
			{
			ParsedIndexResponse response = mainHandler.getDirOf(startDirURL, startDirURL.getFile());
			if(response.returnCode() != 200) gotStartDir = false;
			} else {
			new FakeHTTPDirResponse(startDirURL.getFile());
			}
		if(gotStartDir == true)
			{
			// enable menu items specific to file
			mainView.enableItemsForFileSelected(false, false, false, "unknown");

			// Creates or expands every dir row from the mount down to the start point and selects
			// it.
			addNewDocument(startPoint, "?size", "?date", false, false, false, "unknown", "unknown");
			} else {
WebPubView.debugPrint(1, "ERROR: Unable to open specified start dir:");
WebPubView.debugPrint(1, startDirURL.toString());
			}
		} else {
		// open base URL instead
		
		if((startDirURL != null) && !(startDirURL.toString().startsWith(baseURL.toString())) )
		{
WebPubView.debugPrint(1, "WARNING: Unable to access start URL since it is not under the base URL!");
WebPubView.debugPrint(1, " start dir URL:" + startDirURL.toString());
WebPubView.debugPrint(1, " base URL: " + baseURL.toString());
		}

AWTCompatibility.awtApplet().showStatus(i18nApplication.getUIString("appletInitIsNowIndexingBase"));
		mainView.showStatus(i18nApplication.getUIString("appletInitIsNowIndexingBase"));
		WebPubView.debugPrint(1, "Getting index of base...");
Object dummyForDebugger = null;
		ParsedIndexResponse baseIndex = null;
		if(false == useFakeIndex)
			{
			baseIndex= mainHandler.getDirOf(baseURL, "/");
			if(baseIndex.returnCode() != 200) 	gotStartDir = false;
			} else {
			baseIndex = new FakeHTTPDirResponse("/");
			}
		if(gotStartDir == true)
			{
			openDir("/", baseIndex);
			} else {
			// can't find index of base !!!
			closeDir("/");
			}
		// enable menu items specific to dir
		mainView.enableItemsForDirSelected(false, true);
		}

	if(item != null)
		list().scrollItemToVisible( item);

	// restore cursor from wait cursor
	mainView.stopWaitCursor();
	mainView.showStatus(i18nApplication.getUIString("appletInitDoneAndReady"));
}

public void load()
{
}

/** Set the sort column; choosing the current column again toggles the sort order. */
public void setSortColumn(int col){
	// Choosing the same column again flips the order. A new column always starts in normal order.
	if(col == mainHandler.sortColumn)
		{
		if(!mainHandler.sortInverted)
			mainHandler.sortInverted = true;
		else
			mainHandler.sortInverted = false; //inverted true to false
		} else {
		mainHandler.sortColumn = col;
		mainHandler.sortInverted = false;
		}
}

	/** Redraw the main view */
	public void refresh()
	{
		mainView.draw();
	}
	
	/** Reload list controls from the server */
	public void reload()
	{
		IndexResponseCache cacheObj = new IndexResponseCache();
		mainView.showStatus(i18nApplication.getUIString("appletReloadingDisplay"));
		mainView.startWaitCursor();
		cacheObj.extractInfoFromDisplay(mainView);
		cacheObj.reloadDisplayFromServer(mainView);
		mainView.stopWaitCursor();
		mainView.showStatus("");
	}
	
	public void clickedDir( ComboListItem aDirItem)
	{
		// display info about the dir
		mainView.showStatus(i18nApplication.getUIString("appletSelectedItemStatusHead") + aDirItem.getFullPath());
	}
	
	public void clickedFile( ComboListItem aFileItem)
	{
		// display info about the file
		mainView.showStatus(i18nApplication.getUIString("appletSelectedItemStatusHead") + aFileItem.getFullPath());
	}
	
	/** User doubleclicked this item, perform open/expand/collapse handling in list */
	public void doubleClickedDir( ComboListItem item)
	{
		ParsedIndexResponse subdir_html;
		
		if(!item.expanded())
			{
			// while off getting index, make process obvious to user
			mainView.startWaitCursor();
			WebPubView.debugPrint(1, "Getting index of " + item.getURL());
			// Marks and redraws the row before the blocking fetch so the user can see which dir is
			// loading.
			item.setActive(true);
			drawItem(item);
			
Object dummyForDebugger = null;
			URL encodedURL;
			try {
			// If encoding fails, the unencoded URL is fetched instead of giving up.
			encodedURL = new URL(DialogWindow.encodeSpaces(item.getURL().toString()));
			} catch(MalformedURLException ex) {
				System.out.println( "Error encoding spaces in URL: " + item.getURL());
				encodedURL = item.getURL();
			}
			// The server is asked with the encoded URL, but the rows are looked up by the item's
			// unencoded full path.
			subdir_html = mainHandler.getDirOf(encodedURL, item.getFullPath());
			item.setActive(false);
			
			// open item in list
			openDir(item.getFullPath(), subdir_html);
			// turn wait cursor back off
			mainView.stopWaitCursor();
			} else {
			// close item in list
			closeDir(item.getFullPath());
			}
	}
	
	/** User doubleclicked this file, try to get URL and display in browser window */
	public void doubleClickedFile(ComboListItem item)
	{
		URL encodedURL;
		Object dummyForDebugger = null;
		
		try {
		encodedURL = new URL(DialogWindow.encodeSpaces(item.getURL().toString()));
		} catch(MalformedURLException ex) {
			System.out.println( "Error encoding spaces in URL: " + item.getURL());
			encodedURL = item.getURL();
		}
		openDocument( encodedURL);
	}
	
	/** Show the document at the given URL in the browser */
	public void openDocument(URL url)
	{
		AWTCompatibility.awtApplet();
		mainView.showStatus(i18nApplication.getUIString("appletOpeningItemStatusHead") + url.toString());
		
		// try showing new document
		mainView.showDocument(url, "user");
		mainView.showStatus(i18nApplication.getUIString("appletOpenedItemStatusHead") + url.toString());
	}
	
	/** Extend the tree by the given url, creating any missing dir items, and select the new item
	 * NOTE: URL must be part of the base
	 */
	public void addNewDocument(URL url, String size, String date, boolean selected, boolean checked_out, boolean locked, String owner, String locked_by)
	{
		String relative_item_path;
		String parent_path;
		int prev_slash_pos = 1, next_slash_pos = 0;
		boolean first_missing_dir = true;
		boolean made_new_dirs = false;
		boolean opened_new_dir = false;
		ComboListItem item = null;
		
		// get the relative path to the new item
		relative_item_path = DialogWindow.dirString(url.toString().substring((baseURL.toString()).length()));

		// find the nearest logically containing item, starting at the mount as root
		item = findItemNamed("/");
Object dummyForDebugger = null;
		parent_path = relative_item_path;
		
		// Row index of the deepest dir reached so far. New rows are inserted just after it.
		int atIndex = 0;
		// Drawing stays off until reenableDrawing() below, and no path in between returns early.
		mainView.disableDrawing();
		do
		{
			// find the next slash after the last found slash; this tells where the next item name ends
			next_slash_pos = relative_item_path.indexOf("/", prev_slash_pos);
			String slash_ended_path = null;
			// On the final pass no slash is left, so slash_ended_path stays null.
			if( next_slash_pos != -1)
			{
				slash_ended_path = relative_item_path.substring(0, next_slash_pos + 1);
				prev_slash_pos = next_slash_pos + 1;
				// Reset only when another dir level is found. On the final pass it keeps whether
				// the deepest existing dir was just expanded.
				opened_new_dir = false;
			}
			if(first_missing_dir == true)
			{
				// On the final pass findItemNamed(null) returns null. That always lands in the
				// else branch, which fixes atIndex to the deepest existing dir.
				ComboListItem found_item = findItemNamed(slash_ended_path);
				if(found_item != null)
				{
					// expand an existing but collapsed dir
					if(found_item.expanded() == false)
					{
						opened_new_dir = true;
						found_item.setExpanded(true);
						drawItem(found_item);
					}
					// this item is either the mount or a dir within the mount
					item = found_item;
				}
				else {
					// first item deemed missing; new items go below the last existing one
					atIndex = list().indexOfItem(item);
					first_missing_dir = false;
				}
			}
			// for first missing dir and each missing dir after
			if((first_missing_dir == false) && (slash_ended_path != null))
			{
				// skip trailing slash
				String trimmed_path = slash_ended_path;
				if(trimmed_path.endsWith("/"))
					trimmed_path = slash_ended_path.substring(0, slash_ended_path.length() - 1);
				// strip directory portion of pathname from new item name
				int pre_name_idx = trimmed_path.lastIndexOf("/");
				// E.g. "/a/b/" trims to "/a/b", giving the path "/a/" and the name "b".
				String pre_path_str = trimmed_path.substring(0, pre_name_idx + 1);	// combo item expects trailing slash on its path
				String name_str = trimmed_path.substring(pre_name_idx + 1);
				ComboListItem below_item = null;
				boolean last_item = true;
				atIndex++;
				if(atIndex < count())
					below_item = itemAt(atIndex);
				// The new dir is the last child unless the row below it is already a child of the
				// same parent.
				if((below_item != null) && (below_item.level() == (item.level() + 1)))
					last_item = false;
				ComboListItem new_dir = new ComboListItem( baseURL, name_str, pre_path_str, "", "", item, last_item, owner, mainView);
				((ListItem)new_dir).setCommand("clickedDir");
				new_dir.setExpanded(true);	// new dirs start expanded
				insertItemAt(new_dir, atIndex);
				made_new_dirs = true;
				item = new_dir;
				parent_path = slash_ended_path;
			}
			// if no more slashes, then this URL defines the new name to be displayed
		} while(next_slash_pos != -1);
		// Empty when the URL ends in a slash. Then only dirs were added, and the dir itself gets
		// selected.
		String new_name_str = DialogWindow.fileString( url.toString());
		if(new_name_str.length() > 0)
		{
			// make a new combo list item under last dir item
			ComboListItem new_item = new ComboListItem( baseURL, new_name_str, parent_path, size, date, selected, checked_out, locked, owner, locked_by, item, true, mainView);
			((ListItem)new_item).setCommand("clickedFile");
			
			ComboListItem next_item = null;
			ComboListItem next_sibling_or_parent = null;
			boolean last_item = true;
			boolean sibling_found = false;
			// The parent dir is the bottom row of the list, so the file simply goes after it.
			if(atIndex >= (count() - 1))
			{
				// new item below current bottom item
				atIndex++;
			} else if(made_new_dirs == true) {
				// new item right below the new dirs
				atIndex++;
			} else if(opened_new_dir == true) {
				// new item below the dir, above earlier items
				item.setExpanded(true);
				drawItem(item);
				atIndex++;
			} else {
				// A parent that already existed and was already open may hold children. Find the
				// file's place among them, or find it already listed.
				next_sibling_or_parent = itemAt(atIndex + 1);
				if(next_sibling_or_parent.isDir())
				{
					// skip past dirs and their contents to find where the file belongs
					int insert_idx = atIndex + 1;
					int item_idx;
					// Dirs and their deeper contents come before files, so the scan passes over
					// them.
					for(item_idx = atIndex + 1; item_idx < count(); item_idx++)
					{
						next_item = itemAt(item_idx);
						// The candidate insert point moves past each dir or deeper row, so the
						// file lands after the last of them.
						if((next_item.isDir()) || (next_item.level() > new_item.level()))
							insert_idx = item_idx + 1;
						if((!next_item.isDir()) && (next_item.level() == new_item.level()) &&
						(next_item.getFullPath().compareTo(new_item.getFullPath()) == 0))
						{
							// found identical file in subsequent items
							sibling_found = true;
							break;
						}
						if((!next_item.isDir()) && (next_item.level() == new_item.level()) && (next_item.isBottom()))
						{
							last_item = false;
							atIndex = insert_idx;
							break;
						}
						// A row shallower than the file ends the parent's contents. The file goes
						// there as its last child. Rows passed on the way have their end-of-level
						// mark at the file's level cleared, since a sibling now follows them.
						if(next_item.level() < new_item.level())
						{
							// new item will be last below the parent
							atIndex = item_idx;
							break;
						}
						// reset end-of-level flag for previous item
						next_item.endedLevels()[(new_item.level()- 1)] = false;
					}
					// insert at end of list if none above found
					if(item_idx == count())
						atIndex = item_idx;
				}
				else if(next_sibling_or_parent.level() == new_item.level())
				{
					// next item is a file at the same level; look for an identical file among the siblings
					for(int item_idx = atIndex + 1; item_idx < count(); item_idx++)
					{
						// Only the run of same-level files right after the parent is searched for
						// a duplicate.
						next_item = itemAt(item_idx);
						if(next_item.level() != new_item.level())
							break;
						if(next_item.getFullPath().compareTo(new_item.getFullPath()) == 0)
						{
							// found identical file in subsequent items
							sibling_found = true;
							break;
						}
					}
					// The file goes directly under the dir row, above the existing files, so it is
					// not the last child.
					if(!sibling_found)
					{
						last_item = false;
						atIndex = atIndex + 1;
					}
				}
				else
				{
					// next item is above us
					atIndex = atIndex + 1;
				}
			}
			// A path already present is selected rather than inserted twice.
			if(sibling_found == false)
			{
				new_item.setBottom(last_item);
				insertItemAndSelect(new_item, atIndex);
				// enable menu items specific to file
				mainView.enableItemsForFileSelected(new_item);
			}
			else if(next_item != null)
			{
				// the file is already listed, so select it instead
				list().selectItem(next_item);
				mainView.enableItemsForFileSelected(next_item);
			}
			else if(next_sibling_or_parent != null)
			{
				list().selectItem(next_sibling_or_parent);
				mainView.enableItemsForFileSelected(next_sibling_or_parent);
			}
		}
		else
		{
			// no filename beyond last slash, so select the dir
			list().selectItemAt(atIndex);
			// enable menu items specific to dir selected
			mainView.enableItemsForDirSelected(true, false);
		}
		
		// make sure item is visible
		list().scrollItemToVisible( list().selectedItem());
		
		list().sizeTo( list().localBounds().width, list().minSize().height);
		
		addScrollBarIfNeeded();
		mainView.reenableDrawing();
		draw();
	}

	/** Open the child leaves for the directory 'item' by inserting child items below it, dirs first, then files. */
	public void openDir( String dirPath, ParsedIndexResponse subdir_html)
	{
		ComboListItem item;
		item = findItemNamed(dirPath);
		if( item == null)
			return;
		// Both early returns come before disableDrawing(), so drawing is never left off.
		if(subdir_html.returnCode() != 200)
			{
			return;
			}
			
		mainView.disableDrawing();
		// Must follow the findItemNamed() above with no other lookup in between.
		int atIndex = foundItemNum();
		item.setExpanded(true);
		boolean last_item = false;
		if(subdir_html.numObjs() > 0)
		{
			// add all dirs first, then all files, in the order in which they came
			int objsOfType = 0;
			for(int item_idx = 0; item_idx < subdir_html.numObjs(); item_idx++)
			{
				// handle dirs in this loop
				if(subdir_html.isDir(item_idx))
				{
					// The count is shared by the dir loop and the file loop. last_item is set only
					// for the final object overall, which is the last row inserted: dirs come
					// first, then files.
					objsOfType++;
					if( ((subdir_html.numObjs()) == (objsOfType)) )
						last_item = true;
					// make a new combo list item with the directory information
					ListItem new_item = new ComboListItem( baseURL, subdir_html.getName(item_idx),
							dirPath, subdir_html.getSize(item_idx), subdir_html.getDate(item_idx), item, last_item, subdir_html.getFileOwner(item_idx), mainView);
					new_item.setCommand("clickedDir");
					
					list().setPrototypeItem( new_item );
					list().insertItemAt(++atIndex);
					WebPubView.debugPrint(3, " indexed dir item: " + subdir_html.getName(item_idx) +
						" has state code " + subdir_html.getState(item_idx));
				}
			}
			for(int item_idx = 0; item_idx < subdir_html.numObjs(); item_idx++)
			{
				// handle files in this loop
				if(!subdir_html.isDir(item_idx))
				{
					objsOfType++;
					if( ((subdir_html.numObjs()) == (objsOfType)) )
						last_item = true;
					// The server state is a bit set. Checked-out and edited both mark the item as
					// checked out.
					boolean checked_out = ((subdir_html.getState(item_idx) & ListItemImage.CHECKEDOUT_FILE_BIT) != 0) ? true : false;
					boolean was_edited = ((subdir_html.getState(item_idx) & ListItemImage.EDITED_FILE_BIT) != 0) ? true : false;
					boolean locked = ((subdir_html.getState(item_idx) & ListItemImage.LOCKED_FILE_BIT) != 0) ? true : false;
					// The versioned bit is passed in the slot addNewDocument() calls selected.
					boolean selected_was_set = ((subdir_html.getState(item_idx) & ListItemImage.VERSIONED_FILE_BIT) != 0) ? true : false;
					// create an item for the file
					ComboListItem new_item = new ComboListItem( baseURL, subdir_html.getName(item_idx),
							dirPath, subdir_html.getSize(item_idx), subdir_html.getDate(item_idx),
							selected_was_set, (checked_out || was_edited), locked, subdir_html.getFileOwner(item_idx),  subdir_html.getOwner(item_idx), item, last_item, mainView);
					((ListItem)new_item).setCommand("clickedFile");

					// insert new file item
					atIndex++;
					insertItemAt(new_item, atIndex);
					// The bit decoding below is done only at debug level 3 or higher.
					if(WebPubView.debugPrintLevel() >= 3)
					{
						String desc_text = "";
						String stringSep = "";
						int state = subdir_html.getState(item_idx);
						// name the known flags; any remaining bits are shown as a number
						if((state & ListItemImage.VERSIONED_FILE_BIT) != 0)
						{
							// Each known bit is removed once named. Whatever is left is shown as a
							// number, e.g. "versioned+locked" followed by "+" and the leftover
							// value.
							state -= ListItemImage.VERSIONED_FILE_BIT;
							desc_text += stringSep;
							desc_text += "versioned";
							stringSep = "+";
						}
						if((state & ListItemImage.CHECKEDOUT_FILE_BIT) != 0)
						{
							state -= ListItemImage.CHECKEDOUT_FILE_BIT;
							desc_text += stringSep;
							desc_text += "checked-out";
							stringSep = "+";
						}
						if((state & ListItemImage.LOCKED_FILE_BIT) != 0)
						{
							state -= ListItemImage.LOCKED_FILE_BIT;
							desc_text += stringSep;
							desc_text += "locked";
							stringSep = "+";
						}
						if((state & ListItemImage.EDITED_FILE_BIT) != 0)
						{
							state -= ListItemImage.EDITED_FILE_BIT;
							desc_text += stringSep;
							desc_text += "edited";
							stringSep = "+";
						}
						if(state != 0)
						{
							desc_text += stringSep;
							desc_text += state;
						}
						WebPubView.debugPrint(3, " indexed file item: " + subdir_html.getName(item_idx) +
						" has state: " + desc_text +
						"; owner: " + subdir_html.getFileOwner(item_idx) +
						"; lock owner: " + subdir_html.getOwner(item_idx) );
					}
				}
			}
		}
		adjustListSize();
		mainView.reenableDrawing();
		mainView.draw();
	}
	
	/** Collapse the child leaves for the directory 'item' by deleting all existing child items, up to the next same-level or lower item. */
	private void closeDir( String dirPath)
	{
		ComboListItem aParentItem;
		aParentItem = findItemNamed(dirPath);
		if( aParentItem == null)
			return;
		
		// Must follow the findItemNamed() above, like openDir().
		int index = foundItemNum();
		mainView.disableDrawing();
		aParentItem.setExpanded(false);
		{
			int comparisonLevel = aParentItem.level();
			ComboListItem item;
			// Children are collected first and removed afterwards, because removing during the
			// index scan would shift the rows still to be checked.
			Vector items = new Vector();
			for(int idx = index + 1; idx < count(); idx++)
			{
				item = itemAt(idx);
				// The first row at or above the dir's level ends its subtree.
				if(item.level() <= comparisonLevel)
					break;
				items.addElement(item);
			}
			for(int idx = 0; idx < items.count(); idx++)
			{
				item = (ComboListItem)items.elementAt(idx);
				list().removeItem(item);
			}
		}
		adjustListSize();
		mainView.reenableDrawing();
		mainView.draw();
	}

	/** Sync the combo display with the new directory being added */
	public void addDirItem(String dirPath, String size, String date)
	{
		// dirPath must end in a slash. E.g. "/a/b/" gives the name "b" and the parent "/a/".
		String str;
		String newDirName = "???";
		String pre_parent_path;

		// path without the trailing slash
		str = dirPath.substring(0, dirPath.length() - 1);
		// get path of parent dir
		int slash_stop_pos = str.lastIndexOf("/");
		if(slash_stop_pos != -1)
		{
			newDirName = str.substring(slash_stop_pos + 1);
			pre_parent_path = dirPath.substring(0, slash_stop_pos + 1);
		}
		else
		{
			// No parent, so this will be added to root
			pre_parent_path = dirPath;
		}
		
		// The parent is shown by its path without the base, but it is looked up by the path as
		// given. findItemNamed() also tries the item URLs.
		String add_path = removeBaseFromString(pre_parent_path);
		ComboListItem parentItem = null;
		parentItem = findItemNamed(pre_parent_path);
		if( parentItem == null)
			return;
		int parentIndex = foundItemNum();
		mainView.disableDrawing();
		parentItem.setExpanded(true);
		
		boolean last_item = true;
		ComboListItem below_item = null;
		// The new dir goes directly under its parent as the first child. It is the last child only
		// if the parent had no child rows.
		if(parentIndex < (count() - 1))
		{
			// first item below the parent tells us if the new item has siblings below it
			below_item = (ComboListItem)list().itemAt(parentIndex + 1);
			if(below_item.level() > parentItem.level())
				last_item = false;
		}
WebPubView.debugPrint(1, "addDirItem( " + dirPath + "), parent " + pre_parent_path + " .............. ");
WebPubView.debugPrint(1, "new_item_name = " + newDirName);
WebPubView.debugPrint(1, "add_path = " + add_path);
		ComboListItem newDir = new ComboListItem( baseURL, newDirName, add_path , size, date, parentItem, last_item, "", mainView);
		((ListItem)newDir).setCommand("clickedDir");
		insertItemAt( newDir,  parentIndex + 1);
		adjustListSize();
		mainView.reenableDrawing();
		mainView.draw();
	}

	/** Sync the combo display with the removal of a dir item */
	public void deleteDirItem(String item)
	{
		ComboListItem targetItem;
		targetItem = findItemNamed(item);
		if(targetItem == null)
			return;
		// Captured before closeDir(), which does its own lookup. Only rows below the target are
		// removed there, so this index stays valid.
		int parentIndex = foundItemNum();
		mainView.disableDrawing();
		
		if(targetItem.expanded())
			closeDir(item);
		targetItem.setExpanded(false);
		int comparisonLevel = targetItem.level();
		// Need last item handling for items above
		if(targetItem.isBottom())
		{
			// the nearest sibling above the one being deleted has to be marked as the last within the parent
			if(parentIndex > 0 )
			{
				// Walks upward to the previous sibling. Deeper rows on the way get the level's
				// line ended, and the first same-level row becomes the bottom. The loop stops
				// before row 0, so the mount row is never changed.
				parentIndex--;
				ComboListItem last_item;
				// if the item is at comparisonLevel then it is a sibling, so go no further
				while(parentIndex > 0)
				{
					last_item = (ComboListItem)itemAt(parentIndex);
					if(last_item.level() > comparisonLevel)
					{
						last_item.endedLevels()[comparisonLevel - 1] = true;
					} else if(last_item.level() == comparisonLevel) {
						last_item.setBottom(true);
						break;
					}
					parentIndex--;
				}
			}
		}
		list().removeItem(targetItem);
		adjustListSize();
		mainView.reenableDrawing();
		mainView.draw();
	}

	/** Sync the combo display with the removal of a file item */
	public void deleteFileItem(String item)
	{
		ComboListItem targetItem;
		targetItem = findItemNamed(item);
		
		if(targetItem == null)
			return;
		
		// Dirs go through deleteDirItem() so that their open children are removed too.
		if(targetItem.isDir())
		{
			deleteDirItem(item);
			return;
		}
		
		int parentIndex = foundItemNum();
		mainView.disableDrawing();
		int comparisonLevel = targetItem.level();
		
		// Need last item handling for items above
		if(targetItem.isBottom())
		{
			// the nearest sibling above the one being deleted has to be marked as the last within the parent
			if(parentIndex > 0 )
			{
				parentIndex--;
				ComboListItem last_item;
				// if the item is at comparisonLevel then it is a sibling, so go no further
				while(parentIndex > 0)
				{
					last_item = (ComboListItem)itemAt(parentIndex);
					if(last_item.level() > comparisonLevel)
					{
						last_item.endedLevels()[comparisonLevel - 1] = true;
					} else if(last_item.level() == comparisonLevel) {
						last_item.setBottom(true);
						break;
					}
					parentIndex--;
				}
			}
		}
		list().removeItem(targetItem);
		adjustListSize();
		mainView.reenableDrawing();
		mainView.draw();
	}
	
	/** Notify list view of name changes; works for dirs and files */
	public void renameFileOrDirItem(String item, String str)
	{
		ComboListItem targetItem;
		targetItem = findItemNamed(item);
		String new_path;
		if(targetItem == null)
			return;
		// rename the item by changing just the final branch name
		targetItem.setTitle(str);
		// new full path is the short parent path plus the new name
		new_path = DialogWindow.containingDirString( removeBaseFromString( item));
		// E.g. renaming "/a/old.html" to "new.html" gives "/a/new.html". Dirs get their trailing
		// slash back below.
		new_path = new_path + str;
		// add back the trailing / to dir items
		if(targetItem.isDir())
		{
			if(!new_path.endsWith("/"))
				new_path = new_path + "/";
		}
		targetItem.setFullPath(new_path);
		// An open dir is collapsed so that no child rows remain under the renamed path.
		if(targetItem.expanded())
		{
			closeDir(new_path);
		}
		else
			list().drawItemAt(foundItemNum());
	}

	/** Handle resize event by repositioning scroll group and heading view. */
	public void onePaneDidSizeBy( int dW, int dH)
	{
		// dW and dH are not used. The layout is always rebuilt from the applet bounds, or from the
		// external window when there is one.
		int app_w = AWTCompatibility.awtApplet().bounds().width;
		int app_h = AWTCompatibility.awtApplet().bounds().height;
		if(mainView.mainExternalWindow() != null)
		{
			app_w = ((ExternalWindow)mainView.mainExternalWindow()).contentSize().width;
			app_h = ((ExternalWindow)mainView.mainExternalWindow()).contentSize().height;
		}

		int tool_h = ToolBar.toolbarHeight();
		// toolbar takes no room when it is not shown
		if((mainView.embeddedMode() == false) && (mainView.userPrefs.showToolbar() == false))
			tool_h = 0;
		int add_menu_h = (mainView.embeddedMode() == true) ? 26 : 0;
		
		// E.g. with no toolbar and no embedded menu, the list starts at 20. The 19-pixel headings
		// at 0 end one pixel above it.
		int top = tool_h + add_menu_h + 24 - 4;
		int status_h = (mainView.embeddedMode() == true) ? 0 : 18;
		// E.g. a 400-pixel-high applet with a status line puts the bottom at 377, leaving a list
		// height of 357.
		int bottom = app_h - (status_h + 5);
		int height = bottom - top;
		int margin = 5;
		int heading_h = 19;
		int wid = app_w - 2 * margin;
		// turn off drawing until the new layout is in place
		mainView.disableDrawing();
		{
			if((mainView.embeddedMode()) || (mainView.userPrefs.showToolbar()))
				mainView.toolBar.sizeTo( app_w, ToolBar.toolbarHeight());
			if(mainView.embeddedMode())
				mainView.mainMenuView.sizeTo( app_w, mainView.mainMenuView.height());
			mainView.comboScrollGroup.moveTo( margin, top);
			mainView.comboScrollGroup.sizeTo( wid, height);
			list().sizeTo( wid, list().height());
			list().setFullSize( wid, height + 100);
			mainView.fileListHeadingsView.moveTo( margin, tool_h + add_menu_h);
			mainView.fileListHeadingsView.sizeTo( wid, heading_h);
			mainView.fileListHeadingsView.draw();
			mainView.statusField.moveTo( margin, bottom);
			mainView.statusField.sizeTo( wid, status_h);
			mainView.statusField.draw();
			// check if item view overlapping scroller
			addScrollBarIfNeeded();
		}
		mainView.reenableDrawing();
	}
	
	public void showFileDir(String dirString){
	}
	
	/** Remove base part of URL, where relevant.
		If the URL is given without the base, then return it unchanged. */
	private String removeBaseFromString(String item)
	{
		String shortString = item;
		String baseString = baseURL.toString();
		// make sure URL ends in slash, so that when we strip off at the length of the URL, we have the leading slash intact, for short names
		if(!baseString.endsWith("/"))
			baseString = baseString + "/";

		// The prefix test uses the base as given, without the appended slash.
		if( item.startsWith(baseURL.toString()))
		{
			if(item.length() == baseString.length())
				// if base URL is given, just return any leading slash
				shortString = "/";
			else
				// if a name is given under the base, return a leading slash, followed by something
				// use the baseString in its modified form above
				shortString = item.substring( baseString.length() - 1);
		}
		return( shortString);
	}
	/** Find item with given (path) name */
	public ComboListItem findItemNamed( String aFilePath)
	{
		ComboListItem combo_item = null;
		ComboListItem found_combo_item = null;
		foundItemIndex = -1;
		if(aFilePath == null)
			return( found_combo_item);
		// An empty path is treated as the mount root "/".
		if(aFilePath.length() == 0)
			aFilePath = "/";
		//
		// first try the easy case, where we check against the full_path first
		//
		foundItemIndex = 0;
		while(foundItemIndex < count())
		{
			combo_item = itemAt(foundItemIndex);
			String itemString = combo_item.getFullPath();
			if(itemString.compareTo(aFilePath) == 0)
			{
				// result code = 0 means strings match completely, i.e. they are strictly identical
				found_combo_item = combo_item;
				break;
			}
			else if((itemString.startsWith("/")) && (itemString.substring(1).compareTo( aFilePath) == 0))
			{
				// strings are identical, except for a leading slash
				found_combo_item = combo_item;
				break;
			}
			foundItemIndex++;
		}
		//
		// next try matching against the item URLs
		//
		if(foundItemIndex == count())
		{
			// Second pass: compares against item URLs. Non-root dirs get a trailing slash so that
			// dir paths given with one still match.
			foundItemIndex = 0;
			while(foundItemIndex < count())
			{
				combo_item = itemAt(foundItemIndex);
				// ensure trailing slash for dir name matches, otherwise will not compare properly
				String urlString = combo_item.getURL().toString();
				if(combo_item.isDir() && (combo_item.level() != 0))
					if(!urlString.endsWith("/"))
						urlString += "/";
				if(urlString.compareTo( aFilePath) == 0)
				{
					// result code = 0 means strings match completely, i.e. they are strictly identical
					found_combo_item = combo_item;
					break;
				}
				foundItemIndex++;
			}
			// if we still haven't found it, then we have a real problem !
			if(foundItemIndex == count())
				WebPubView.debugPrint(1, "Warning: OnePaneHandler.findItemNamed( " + aFilePath + " ) failed to find item!");
		}
		return( found_combo_item);
	}
	/** Get the number of the last 'found item' */
	private int foundItemNum()
	{
		return( foundItemIndex);
	}

	/** Rebuilds the display of all dirs currently opened, from the cache. */
	public void reloadCurrentComboListView()
	{
		IndexResponseCache cacheObj = new IndexResponseCache();
		mainView.startWaitCursor();
		cacheObj.extractInfoFromDisplay(mainView);
		cacheObj.reloadDisplayFromCache(mainView);
		mainView.stopWaitCursor();
	}
	
	/* util */
	private ComboListView list()
	{
		return((ComboListView)(mainView.comboListView));
	}
	private ComboListItem itemAt(int index)
	{
		return( (ComboListItem)list().itemAt(index));
	}
	private int count()
	{
		return(list().count());
	}
	private void draw()
	{
		if( (mainView.comboScrollGroup.scrollView()) != null)
			mainView.comboScrollGroup.scrollView().draw();
		else
			list().draw();
	}
	
	private void insertItemAt( ComboListItem item, int atIndex)
	{
		list().setPrototypeItem( item );
		list().insertItemAt(atIndex);
	}
	
	private void insertItemAndSelect( ComboListItem item, int atIndex)
	{
		list().setPrototypeItem( item );
		list().insertItemAt(atIndex);
		list().selectItemAt(atIndex);
	}
	/**
	 * Resizes the list to fit its rows, then updates the scroller. The list is drawn here only
	 * when the scroller did not change.
	 */
	public void adjustListSize()
	{	// resize list view
		list().sizeTo( list().localBounds().width, list().minSize().height);
		// Check for scroll bar, and turn it on/off if necessary
		if(!addScrollBarIfNeeded())
		{
			// draw only if the scroller was left unchanged
			draw();
		}
	}
	
	private void drawItem(ComboListItem item)
	{
		int index = list().indexOfItem( item);
		list().drawItemAt(index);
	}
	
	private ComboScrollGroup scrollGroup()
	{
		return( mainView.comboScrollGroup);
	}
	
	/** Check if list overlaps height of scroll group, and set scroller on or off if necessary.
		Returns true if the scroller was changed. */
	private boolean addScrollBarIfNeeded()
	{
		// The needed height is rows times row height. It is compared with the scroll view, or with
		// the group when there is no scroll view. A zero height, before layout, leaves the
		// scroller as it is.
		boolean returnValue = false;
		int total_height = list().rowHeight() * count();
		int new_target_height = scrollGroup().bounds.height;
		View scrollView = scrollGroup().scrollView();
		
		if(scrollView != null)
		{
			new_target_height = scrollView.bounds.height;
		}
		
		if(new_target_height > 0)
		{
			if(total_height > new_target_height)
			{
				// turn scroller on for the scroll group
				if(	scrollGroup().hasVertScrollBar() == false)
				{
					scrollGroup().setHasVertScrollBar(true);
					returnValue = true;
				}
			}
			else if(	scrollGroup().hasVertScrollBar() == true)
			{
				// turn scroller off for the scroll group
				scrollGroup().setHasVertScrollBar(false);
				returnValue = true;
			}
		}
		return(returnValue);
	}
	
}
