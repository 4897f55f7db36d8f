package netscape.webpublisher;

import netscape.application.ScrollGroup;

/////////////////////////////////////////////////////////////////////////////
//
// view that encloses file view ComboListView

public class ComboScrollGroup 
    extends ScrollGroup
{
    ComboScrollGroup( int top, int left, int width, int height)
    {
	super( top, left, width, height);

	setBackgroundColor( WebPubView.backgroundColor());
	setBorder( null);
	setHasVertScrollBar( false);
    }
}
