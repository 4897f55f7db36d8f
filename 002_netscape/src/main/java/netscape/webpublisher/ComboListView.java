/*
 * Shows directories and their contents in one list whose items carry a level and an expanded
 * state. Mouse presses become selection changes and menu-enabling calls on the main view, and a
 * press followed by enough movement starts a drag. mouseDown records the press point, and
 * mouseDragged later measures movement from it and picks the dragged item there. The view is also
 * its own drag destination: while a drag moves, it highlights the directory under it, and on drop
 * it builds source and destination URLs and passes them to a copy or move dialog. openDirsVector
 * gathers the expanded directories level by level.
 */
package netscape.webpublisher;

import netscape.application.DragDestination;
import netscape.application.DragSession;
import netscape.application.ListView;
import netscape.application.MouseEvent;
import netscape.application.Point;
import netscape.application.Rect;
import netscape.application.ScrollGroup;
import netscape.util.Vector;

/////////////////////////////////////////////////////////////////////////////
//
//  Implementation of list view which shows directories and their contents
//  in a quasi-hierarchical display. 

public class ComboListView
    extends CommonListView
    implements DragDestination
{
    // Dragging support

    DragSession dragSession;
    /**
     * Press location set by mouseDown; mouseDragged measures movement from it and looks up the
     * dragged item at it.
     */
    Point mouseDownPoint;
    /**
     * A drag begins once either axis moves more than this many pixels; at 3, a 4-pixel move in x
     * or y starts one.
     */
    int startDragDist = 3; // rough dist. mouse must move to begin drag op.    
    /**
     * Directory currently highlighted as the drop target; dragMoved swaps it, dragExited
     * unhighlights it and dragDropped sets it to null.
     */
    ComboListItem highlightedAcceptingItem;
    /**
     * Set from the prototype bitmap's height in the constructor; half of it is subtracted from the
     * pointer so the image sits centered under it.
     */
    int iconSize; // size of our drag icon, also used to position it under the mouse

    ///////////////////////////////////////////////////////////////////////////////
    //
    // ListView constructor & related methods

    ComboListView( int top, int left, int height, int width, WebPubView mView)
    {
	super( top, left, width, height, mView);
	setCommand( "clickedComboView");
	setDoubleCommand( "doubleClickedComboView");
	setAllowsEmptySelection( false); // one item always selected--root
	iconSize = WebPubView.prototypeBitmap().height();
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // detect clicks on opener triangles

    public boolean mouseDown( MouseEvent ev)
    {	
	// Recorded before any early return, so every press in this view updates the point that
	// mouseDragged reads.
	mouseDownPoint = new Point( ev.x, ev.y);

	int mouseDownItemTitleWidth;
	
	mouseDownItemTitleWidth = super.mainView.fileListHeadingsView.columnWidth( 0);
	mouseDownItemTitleWidth += super.mainView.fileListHeadingsView.columnWidth( 1);
	    
	ComboListItem clickItem = (ComboListItem)itemForPoint( ev.x, ev.y);
	Rect rcBounds = rectForItem( clickItem);
	// The null test lets a point with no item rectangle fall to the else branch, which disables
	// directory actions.
	boolean insideItem = rcBounds != null && rcBounds.contains( ev.x, ev.y);
	if ( insideItem)
	{  //see if click is on handle: 13x13
	    int titleWidth = clickItem.font().fontMetrics().stringWidth( clickItem.title());
	    // The opener handle is a band starting at the item's hot spot with both bounds exclusive;
	    // with hotSpotStartX 20, item-relative x from 21 to 32 hits it.
	    int iBitmapStart = clickItem.hotSpotStartX();
	    int iBitmapEnd = iBitmapStart + 12 + 1;

	    if ((ev.x - rcBounds.x) > iBitmapStart && (ev.x - rcBounds.x) < iBitmapEnd)
	    {
		// A hot-spot click on the root is dropped without selecting it or passing it to ListView.
		if (clickItem.isRoot())
		    return false;
		// The item is selected before doubleClickedDir(false) runs, and menu enabling then reads
		// its expanded state after that call; returning false keeps ListView out of this press.
		selectOnly( clickItem);
		mainView.paneHandler.doubleClickedDir(false);
		mainView.enableItemsForDirSelected( clickItem.expanded(), false);

		return false;
	    }
	    else
	    {
		// Control-click adds the item to the selection; a plain click replaces the selection with
		// it.
		if ( !ev.isControlKeyDown())
		    selectOnly( clickItem);
		else
		    selectItem( clickItem);
		
		// Directories and files enable different menu sets; for directories the root flag is
		// passed along.
		if ( clickItem.isDir())
		    mainView.enableItemsForDirSelected( false, clickItem.isRoot());
		else
		    mainView.enableItemsForFileSelected( clickItem);
		// Marks the item for repaint and lets ListView do its own press handling before returning
		// true.
		addDirtyRect( rcBounds);
		super.mouseDown( ev);
		return true;
	    }
	}
	else
	{
	    // A press outside every item disables directory actions, still reaches ListView, and
	    // returns false.
	    mainView.enableItemsForDirSelected( false, false);
	    super.mouseDown( ev);
	    return false;
	}
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Begin dragging, if appropriate

    public void mouseDragged( MouseEvent ev)
    {
	// With a press at (10,10) and the pointer now at (14,11), x has moved 4, which is more than 3,
	// so a drag starts.
	if (Math.abs( ev.x - mouseDownPoint.x) > startDragDist || 
	    Math.abs( ev.y - mouseDownPoint.y) > startDragDist)
	{
	    String itemText;
	    ComboListItem draggedItem = (ComboListItem)itemForPoint( mouseDownPoint.x,
                      mouseDownPoint.y);
	    Rect rcDraggedItem = rectForItem( draggedItem);
	    if (draggedItem.isDir()) {
		 // The root cannot be dragged.
		 if (draggedItem.isRoot())
		     return;
		 // A directory's label is its full path minus the parent path, without a trailing slash;
		 // e.g. full path /a/b/ with parent /a/ gives b/ and then b.
		 String parentPath = draggedItem.getParentPath();
		 itemText = draggedItem.getFullPath().substring( parentPath.length());
		 if (itemText.endsWith( "/"))
		     itemText = itemText.substring( 0, itemText.length() - 1);
	    }
	    else
		 itemText = DialogWindow.fileString(draggedItem.getFullPath());
	    DragFileImage image = new DragFileImage( draggedItem.isDir(), itemText);

	    // compute absolute position of origin of this view

	    Point absoluteOrigin = new Point(0,0);
	    // Sums the origins of the two enclosing views and the scroll group's content-view y offset
	    // so the drag starts outside this list view's own coordinates.
	    absoluteOrigin.moveBy(superview().bounds.x, superview().bounds.y);
	    absoluteOrigin.moveBy(superview().superview().bounds.x,
				superview().superview().bounds.y);
	    // The cast requires the grandparent view to be a ScrollGroup.
	    absoluteOrigin.moveBy(0, ((ScrollGroup)superview().superview()).contentView().bounds.y);
	    
	    // The image origin is the pointer minus half the icon size; the dragged item is the
	    // session data that dragMoved and dragDropped read back.
	    dragSession = new DragSession( mainView(), image,
					   ev.x + absoluteOrigin.x - iconSize / 2,
					   ev.y + absoluteOrigin.y - iconSize / 2,
					   ev.x + absoluteOrigin.x , ev.y + absoluteOrigin.y,
					   "Object Type String", draggedItem);
	}
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    // CommonListView interface
    //
    // (DragDestination interface implementation)
    //
    // May be overridden by subclasses to perform additional processing and/or
    // provide a superset of capabilities
    
    public DragDestination acceptsDrag( DragSession drag, int x, int y)
    {
	// Every drag over this view is accepted here; whether a drop counts is decided per item in
	// dragMoved and dragDropped.
	return this;
    }
    
    public void dragExited( DragSession drag)
    {
	// Only turns off the highlight; the field keeps its reference until the next move or drop.
	if (highlightedAcceptingItem != null)
	{
	    highlightedAcceptingItem.setHighlighted( false);
	    addDirtyRect( rectForItem( highlightedAcceptingItem));
	}
    }
    
    public boolean dragMoved( DragSession drag)
    {
	ComboListItem draggedItem = (ComboListItem)drag.data();
	Rect rcDrag = drag.destinationBounds();
	// The probe point is the left edge at the vertical middle of the drag bounds; e.g. bounds at y
	// 40 with height 16 probe y 48.
	ComboListItem targetItem = (ComboListItem)itemForPoint( rcDrag.x, rcDrag.y+rcDrag.height/2);
	Rect rcTarget = rectForItem( targetItem);
	if (rcTarget != null && rcTarget.contains( rcDrag.x, rcDrag.y+rcDrag.height/2))
	{
	    // Unhighlights the previous target, or on the first move with none repaints the whole
	    // view.
	    if (highlightedAcceptingItem != null)
	    {
		highlightedAcceptingItem.setHighlighted( false);
		addDirtyRect( rectForItem( highlightedAcceptingItem));
	    }
	    else
		addDirtyRect( bounds);

	    // Only a directory other than the dragged item gets highlighted and returns true; over a
	    // file or the dragged item itself the old highlight is already off and false is returned.
	    if (targetItem.isDir())
	    {
		if (targetItem != draggedItem)
		{
		    targetItem.setHighlighted( true);
		    highlightedAcceptingItem = targetItem;
		    addDirtyRect( rectForItem( targetItem));
		    return true;
		}
	    }
	}
	return false;
    }
    
    public boolean dragDropped( DragSession drag)
    {
	Rect rcDrag = drag.destinationBounds();
 	ComboListItem draggedItem = (ComboListItem)drag.data();
	// Uses the same probe point as dragMoved, so the drop lands on the item last highlighted.
	ComboListItem targetItem = (ComboListItem)itemForPoint( rcDrag.x, rcDrag.y+rcDrag.height/2);
	Rect rcTarget = rectForItem( targetItem);
	if (rcTarget != null && rcTarget.contains( rcDrag.x, rcDrag.y+rcDrag.height/2))
	{
	    // The highlight is cleared before the directory checks, so a drop on a file also clears
	    // it.
	    targetItem.setHighlighted( false);
	    addDirtyRect( rectForItem( targetItem));
	    highlightedAcceptingItem = null;
	    if (targetItem.isDir())
	    {
		if (targetItem != draggedItem)
		{
		    boolean copyMode;
		    TwoEditDlg dlg;

		    // Holding Control at drop time copies; otherwise the item is moved.
		    copyMode = drag.isControlKeyDown();

		    if (copyMode)
			dlg = new CopyDlg();
		    else
			dlg = new MoveDlg();
		    
		    String sourceItemURL = draggedItem.getURL().toString();
		    String destItemURL = targetItem.getURL().toString();
		    
		    String filename = new String();
		    if (sourceItemURL.indexOf( "/") != -1)
			filename = sourceItemURL.substring( sourceItemURL.lastIndexOf("/"));

		    destItemURL = destItemURL.concat( filename);

		    // Moves pass the destination through DialogWindow.dirString.
		    if (!copyMode)
			destItemURL = DialogWindow.dirString(destItemURL);

		    // Directories get a trailing slash on both URLs, which CopyDlg.performCopy uses to
		    // treat the source as a folder.
		    if (draggedItem.isDir())
		    {
			if (!sourceItemURL.endsWith( "/"))
			    sourceItemURL = sourceItemURL.concat( "/");
			if (!destItemURL.endsWith( "/"))
			    destItemURL = destItemURL.concat( "/");
		    }

		    if (destItemURL.endsWith( "//"))
			destItemURL = destItemURL.substring( 0, destItemURL.length() - 1);

		    // init fills both fields with the base URL, so the dragged URLs must be set after it.
		    dlg.setBaseURL( super.mainView.baseURL());
		    if (copyMode)
			((CopyDlg)dlg).init( super.mainView, super.mainView.baseURL());
		    else
			((MoveDlg)dlg).init( super.mainView, super.mainView.baseURL());

		    dlg.setStringValue1( sourceItemURL);
		    dlg.setStringValue2( destItemURL);
		    // An empty destination field is replaced by a single slash.
		    if (dlg.editField2.fieldStringValue().length() == 0)
			dlg.editField2.setFieldStringValue( "/");

		    // init linked the fields for URL updates; they are unlinked while the dialog is shown
		    // or onOK runs, then both relinked to the first edit field.
		    dlg.setUpdatedURLField( null);
		    dlg.setUpdatedURLField2( null);

		    // With drag confirmation on, the user sees the dialog; otherwise onOK runs at once
		    // with a null sender.
		    if (super.mainView.userPrefs.confirmDragAndDrop())
			dlg.becomeVisible();
		    else if (copyMode)
			((CopyDlg)dlg).onOK( null);
		    else
			((MoveDlg)dlg).onOK( null);

		    dlg.setUpdatedURLField( dlg.editField1);
		    dlg.setUpdatedURLField2( dlg.editField1);

		    // Returns true for any drop that reached a dialog, whether or not the copy or move
		    // then succeeds.
		    return true;
		}
	    }
	}
	return false;
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    // setSortColumn()
    //
    // Set sort column in Main View representation

    public void setSortColumn( int column)
    {
	// Sorting is delegated to the main view.
	super.mainView.setSortColumn( column);
    }

    ////////////////////////////////////////////////////////////
    //
    // openDirsVector()
    //    
    // return list of open directories (for reload)

    public Vector openDirsVector()
    {
	Vector v = new Vector();
	ComboListItem listItem;
	boolean found = false;
	
	// Scans the whole list once per level and stops at the first level with no expanded item, so
	// paths come out shallowest first; expanded items at levels 0 and 2 but none at 1 yield only
	// the level-0 paths.
	for (int ii = 0, level = 0; ; level++)
	{
	    found = false;
	    for (ii = 0; ii < count(); ii++)
	    {
		listItem = (ComboListItem)itemAt( ii);
		if (listItem.level() == level && listItem.expanded())
		{
		    v.addElement( listItem.getFullPath());
		    found = true;
		}
	    }
	    if (!found)
		break;
	}
	return v;
    }
     
}
