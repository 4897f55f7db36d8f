package netscape.webpublisher;

import netscape.application.DragDestination;
import netscape.application.DragSession;
import netscape.application.ListView;
import netscape.application.Rect;

///////////////////////////////////////////////////////////////////////////////////
//
// Base for two types of list view (Simple List View and Combo List View)
// Each derived type must implement abstract functions
// Adds drag and drop capability to caller
//
/////////////////////////

public abstract class CommonListView extends ListView implements DragDestination
{   
    WebPubView mainView;
    ColumnResizeView columnResizeView; // for resizing line invert
    Rect fullSize;
    Rect normalSize;

    CommonListView( int top, int left, int height, int width, WebPubView mView)
    {
	super( top, left, width, height);
        mainView = mView;
	// The resize line is 1 pixel wide and starts 20 pixels below the top. It is only added by
	// showColumnResizeView.
	columnResizeView = new ColumnResizeView( top + 20, left, 1, width);
	// fullSize changes only through setFullSize, which should be called before
	// showColumnResizeView sizes the view to it.
	fullSize = new Rect();
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    // override cursorForPoint() to prevent flickering when pointer over resize line
    
    public int cursorForPoint( int x, int y) 
    {
	return 0;
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    // setSortColumn()
    //
    // to be implemented by deriving class

    public abstract void setSortColumn( int column);
    
    public void showColumnResizeView()
    {
	// normalSize is set only here, so hideColumnResizeView must follow a show call to have a size
	// to restore.
	normalSize = localBounds();
	sizeTo( fullSize.width, fullSize.height);
	columnResizeView.sizeTo( 1, fullSize.height);
	addSubview( columnResizeView);
    }
    
    public void hideColumnResizeView()
    {
	sizeTo( normalSize.width, normalSize.height);
	columnResizeView.removeFromSuperview();
    }
    
    public void setFullSize(int w, int h) {
	fullSize.sizeTo( w, h);	
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    // DragDestination interface
    //
    // to be implemented by deriving class

    public boolean dragEntered( netscape.application.DragSession drag)
    {
	// Entry is always accepted; highlighting is left to dragMoved in subclasses.
	return true;
    }
    
    public WebPubView mainView() { return mainView;}
    
    public abstract void dragExited( netscape.application.DragSession drag);    
    public abstract boolean dragMoved( netscape.application.DragSession drag);
    public abstract boolean dragDropped( netscape.application.DragSession drag);
    
}
