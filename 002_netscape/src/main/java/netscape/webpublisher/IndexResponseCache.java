package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.ListView;
import netscape.application.View;
import netscape.util.Enumeration;
import netscape.util.Hashtable;
import netscape.util.Vector;

/*
 *
 *
 *	This class is used by several other objects to record a rather
 *  complicated data structure basically equivalent to the "opened"
 *  build of the main window's outline view (i.e., with the same heirarchy)
 *  	This is complcated because the directory listings
 *  are maintained in the same listing (good) and because they each may have a
 *  different sort order (bad!).  This data is used to permit sorting, and for
 *  refreshing the same levels of display.
 *
 *
 */
public class IndexResponseCache {
    /**
     * The constructor is package-private, so only classes in this package create caches.
     */
    IndexResponseCache() { super(); }

    /**
     * Maps a directory's full path to the Vector of ComboListItems that were shown directly under
     * it when the tree was captured.
     */
    Hashtable 	indexTable = new Hashtable();

    String 		currentSpacename;
    Vector 		spaceItems;

    /**
     * These two lists grow in step: entry i of each is the path and the indent level of one opened
     * directory. Directories are recorded level by level, so a parent always comes before its
     * children.
     */
    Vector		openDirsList = new Vector();
    Vector		openDirsLevelList = new Vector();


	/**
	 * Records the open part of the tree one level at a time, giving one space per expanded
	 * directory. Nothing is cleared first, so a second call appends to openDirsList again.
	 */
	public void extractInfoFromDisplay(WebPubView app) {
		/* this just mirrors main displayed tree's contents exactly */

		Vector parentPathList 		= null;

		ComboListItem aneItem = null;
		int i = 0;	// counter




		// Item 0 is the root. If the root is collapsed, nothing is recorded.
		aneItem = (ComboListItem)app.comboListView.itemAt(0);
		// get root partition's item

		if ( !(aneItem.expanded()) ) {
		    return;

		}
		// abort if not even expanded (no project space yet)

		int level = 1;  // we're looking at first level, top == 0

		createResponseSpace(aneItem.getFullPath(), level);
		parentPathList = new Vector();

		// Scans the whole list but keeps only level-1 rows. Expanded rows among them become the
		// parents for the next pass.
		for (i = 0; i < app.comboListView.count(); i++) {
		    aneItem = (ComboListItem)app.comboListView.itemAt(i);
			if (aneItem.level() == level) {
			    // we want to stay at the top level
			    addItem(aneItem);	

			    if ( aneItem.expanded() ) {
					parentPathList.addElement(aneItem.getFullPath());
			    }
			}
		}
		closeResponseSpace();
		// all root levels done

		level++;
		// now going to be looking at presumed root level's chid-items!

		do {
		    // loop until we find level who's parent was not expanded

		    Vector oldParentPathList = new Vector();

		    // Copies the parents, because parentPathList is replaced below while the old entries
		    // are still being walked.
		    Enumeration aneEnum = parentPathList.elements();
		    while (aneEnum.hasMoreElements()) {
		    	oldParentPathList.addElement(aneEnum.nextElement());
		    }
		    // replace with new Vector for current level's parents
		    parentPathList = new Vector();

		    for (int pListCount = 0; pListCount < oldParentPathList.count();
		    		pListCount++) {

				String parentPath = (String)oldParentPathList.elementAt(pListCount);

				createResponseSpace(parentPath, level);

				int itemIndex;
				for (itemIndex = 0; itemIndex < app.comboListView.count();
						itemIndex++) {

				    aneItem = (ComboListItem)app.comboListView.itemAt(itemIndex);
				    // The parent row is found by exact full-path match, scanning from the top.
				    if (aneItem.getFullPath().compareTo(parentPath) == 0) {
						// got it

						WebPubView.debugPrint(3,
						 new StringBuffer("Found item ( ").append(itemIndex)
						 	.append(" ) matching path").append(parentPath).toString());

						break;
				    }
				}
				// When no row matches, itemIndex equals count(), so the scan below adds nothing
				// and the space is closed empty.
				if (itemIndex == app.comboListView.count()) {
				    // didn't find above at proper item
				    WebPubView.debugPrint(1,
				    	"ERROR: reloadCurrentComboListView()"
				     	   +" didn't find ComboListItem");
				    WebPubView.debugPrint(1,
				     	 " was looking for path: "+parentPath);
				}

				// start with parents' children...
				itemIndex++;

				while (itemIndex < app.comboListView.count()) {
				    aneItem = (ComboListItem)app.comboListView.itemAt(itemIndex);
				    // A parent's rows follow it in one run. A row one level up ends the run, and
				    // deeper rows are skipped because later passes handle them.
				    if (aneItem.level() == (level - 1)) {
				    // next level up (no more items at our level)
						break;
				    } else if (aneItem.level() == level){
			    		// same level as new parents!
						addItem(aneItem);

						if ( aneItem.expanded() ) {
						    // add this one to list of parents
						    parentPathList.addElement(aneItem.getFullPath());
						}
						// isBottom marks the parent's last child, so the scan stops there.
						if ( aneItem.isBottom() ) {
						    // end of this parents' siblings
						    break;
						}
				    }
			    	itemIndex++;
			    	// increment item location
				}
				closeResponseSpace();
		    }
		    level++;
		    // set up for subsequent levels
		} while (parentPathList.count() > 0);
		// If no expanded parents remain in parentPathList
		// in loop above, then loop ends.
	    return;
    }

    /**
     * Rebuilds the list from cached items without asking the server. Only the root row is kept,
     * and each recorded directory is reopened in openDirsList order, so every parent row exists
     * before its children are added.
     */
    public void reloadDisplayFromCache(WebPubView app) {
		/* clever verison' reloads combo-list from cache */
		ComboListView cbListView = app.comboListView;
		// get the one and only combo view
		ComboListItem aneItem = (ComboListItem)cbListView.itemAt(0);
		// get root item
		ComboListItem oldSelection = (ComboListItem)cbListView.selectedItem();

		// Drawing stays off until the rebuild and the reselection finish, so half-built states are
		// never painted.
		app.disableDrawing();
		cbListView.removeAllItems();
		// remove the old contents
		cbListView.addItem(aneItem);
		// add the root item back in
		cbListView.draw();

		for (int i=0; i < openDirsList.count(); i++) {
		    // reopen each directory from cache
		    // use project's current sort order for directories

			String dirPath = (String)openDirsList.elementAt(i);
			WebPubView.debugPrint(3,
		    	new StringBuffer("reloadDisplayFromCache() opening dir: ").append(dirPath).toString());

		    // Expects every path in openDirsList to have an entry here, which holds when both were
		    // filled by extractInfoFromDisplay.
		    Vector cachedContents = (Vector)indexTable.get(dirPath);
		    ParsedIndexResponse response = new ParsedIndexResponse(cachedContents);

		    // A column other than the four below leaves the cached order unchanged.
		    int sortOrder = app.paneHandler.sortColumn();
		    boolean invert = app.paneHandler.sortInverted();

		    if (sortOrder == FileListHeadingsView.NAME_COLUMN) {
		    	response.sort(ParsedIndexResponse.SORT_BY_NAME,invert);
		    } else if (sortOrder == FileListHeadingsView.SIZE_COLUMN)	{
				response.sort(ParsedIndexResponse.SORT_BY_SIZE,invert);
		    } else if (sortOrder == FileListHeadingsView.DATE_COLUMN)	{
				response.sort(ParsedIndexResponse.SORT_BY_DATE,invert);
		    } else if (sortOrder == FileListHeadingsView.OWNER_COLUMN)	{
				response.sort(ParsedIndexResponse.SORT_BY_OWNER,invert);
		    }

		    app.paneHandler.openDirItem(dirPath, response);
				}

		// now see if old selection is still present
		aneItem = null;
		// The old selection is matched by full path, not by object identity, because the rows were
		// rebuilt.
		for (int j = 0; j < app.comboListView.count(); j++) {
		    aneItem = (ComboListItem)app.comboListView.itemAt(j);
		    if ( oldSelection != null && aneItem.getFullPath().compareTo(oldSelection.getFullPath()) == 0 ) {
		    // found matching path!!!
				app.comboListView.selectItem(aneItem);
				if (aneItem.isDir()) {
				    app.enableItemsForDirSelected(aneItem);
				} else {
				    app.enableItemsForFileSelected(aneItem);
				}
				break;
		    }
		}
		// If no row matched, aneItem is the last row scanned, and that row is scrolled into view.
		cbListView.scrollItemToVisible(aneItem);

		app.reenableDrawing();
		app.draw();
    }

    /**
     * Same rebuild as reloadDisplayFromCache, but each open directory is fetched again, which
     * costs one request per directory unless the fake index is in use.
     */
    public void reloadDisplayFromServer(WebPubView app) {
    	/*
    		very slow, but very clever version' reloads combo-list from project server
    	*/

    	ComboListView cbListView = app.comboListView;
		// get the only combo view
    	ComboListItem aneItem = (ComboListItem)cbListView.itemAt(0);
		// get root item
    	ComboListItem oldSelection = (ComboListItem)cbListView.selectedItem();

    	app.disableDrawing();
	    cbListView.removeAllItems();
	    cbListView.addItem(aneItem);
	    cbListView.draw();

	    for (int x=0; x < openDirsList.count(); x++) {
		    // reopen each directory from server
		    // use project's current sort order for directories

		    String dirPath = (String)openDirsList.elementAt(x);
		    String dir_url_str = null;
		    aneItem = null;
		    URL dir_url = null;

			try {
			    dir_url_str = app.baseURL().toString();

		    	// Avoids a doubled slash: a base ending in "/" plus "/docs/a" gives base +
		    	// "docs/a". Other combinations are joined as they are.
		    	if ( dir_url_str.endsWith("/") && dirPath.startsWith("/")) {
				// remove leading slash if path has one
				    dirPath = dirPath.substring(1);
				    // remove first slash
		    	}

			    dir_url_str = new StringBuffer(dir_url_str).append(dirPath).toString();
		    	dir_url = new URL(DialogWindow.encodeSpaces(dir_url_str));
			} catch ( MalformedURLException e ) {
		    	WebPubView.debugPrint(0, new StringBuffer("Got MalformedURLException from dir path ")
		     		.append(dir_url_str).toString());
	  	   	 // A malformed URL stops the reload, so later directories are not reopened.
	  	   	 return;
			}

			ParsedIndexResponse response = null;
			WebPubView.debugPrint(3,
		    	new StringBuffer("reloadDisplayFromServer() opening dir: ")
			 		.append(dirPath).toString());
			WebPubView.debugPrint(3,
		    	new StringBuffer(" ...dir_url is ").append(dir_url_str).toString());
		    if ( !(app.paneHandler.usingFakeIndex()) ) {
		    	response = new ParsedIndexResponse(dir_url, app, true);
		    } else {
				// Use a FAKE dir listing at each level!
				response = new FakeHTTPDirResponse(dirPath);
		    }

		    // Names are decoded before sorting, so a name sort orders the decoded names.
		    response.undoNameCharEncoding();

		    int sortOrder = app.paneHandler.sortColumn();
		    boolean invert = app.paneHandler.sortInverted();

		    if (sortOrder == FileListHeadingsView.NAME_COLUMN) {
		    	response.sort(ParsedIndexResponse.SORT_BY_NAME,invert);
		    } else if (sortOrder == FileListHeadingsView.SIZE_COLUMN)	{
				response.sort(ParsedIndexResponse.SORT_BY_SIZE,invert);
		    } else if (sortOrder == FileListHeadingsView.DATE_COLUMN)	{
				response.sort(ParsedIndexResponse.SORT_BY_DATE,invert);
		    } else if (sortOrder == FileListHeadingsView.OWNER_COLUMN)	{
				response.sort(ParsedIndexResponse.SORT_BY_OWNER,invert);
		    }
		
			app.paneHandler.openDirItem(dirPath, response);
		}

    // now see if old selection is still present
    int s;
    for (s = 0; s < app.comboListView.count(); s++) {
		aneItem = (ComboListItem)app.comboListView.itemAt(s);
		if ( oldSelection != null && aneItem.getFullPath().compareTo(oldSelection.getFullPath()) == 0 ) {
	    // found matching path!!!
	    	app.comboListView.selectItem(aneItem);
			if (aneItem.isDir()) {
				app.enableItemsForDirSelected(aneItem);
			} else {
				app.enableItemsForFileSelected(aneItem);
			}
			break;
		}
    }
    cbListView.scrollItemToVisible(aneItem);

    app.reenableDrawing();
    app.draw();
    }

    /**
     * Starts collecting items for one directory. Nothing reaches indexTable until
     * closeResponseSpace. Only one space is open at a time: calling this again before closing
     * drops the collected items, but the path stays in openDirsList.
     */
    public void createResponseSpace(String pathName, int indentLevel) {
		// save the gathered two, cause can't do anything till close cache space
		currentSpacename = pathName;
		spaceItems = new Vector();
		openDirsList.addElement(pathName);
		openDirsLevelList.addElement(new Integer(indentLevel));
		WebPubView.debugPrint(3,new StringBuffer("creating response space").append(currentSpacename).toString());
		return;
    }

    public void addItem(ComboListItem aneItem) {
		spaceItems.addElement(aneItem);
		WebPubView.debugPrint(3," ...adding item with path: "+aneItem.getFullPath());
		return;
    }

    public void closeResponseSpace() {
		WebPubView.debugPrint(3,
		 	new StringBuffer("closing response space").append(currentSpacename).toString());

		// A path that is recorded again replaces its earlier item list.
		indexTable.put(currentSpacename, spaceItems);
		return;
    }

    public void listCacheItems() {

		System.out.println("Listing of IndexResponseCache contents:");
		for (Enumeration e = indexTable.keys() ; e.hasMoreElements() ;) {
	    	String pathname = (String)e.nextElement();
	    	Vector cache_contents = (Vector)indexTable.get(pathname);
	    	System.out.println(new StringBuffer(" Space Title: ").append(pathname).toString());
			for (int i =0; i < cache_contents.count(); i++) {
		    	ComboListItem aneItem = (ComboListItem)cache_contents.elementAt(i);
		    	System.out.println(new StringBuffer("  ").append(aneItem.getFullPath()).toString());

			}
		}
    }
}
