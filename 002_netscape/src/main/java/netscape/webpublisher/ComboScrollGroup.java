/*
 * Scroll group around the combo file list, drawn in the application background color with no
 * border and no vertical scroll bar.
 */
package netscape.webpublisher;

import netscape.application.ScrollGroup;

/////////////////////////////////////////////////////////////////////////////
//
// view that encloses file view ComboListView

public class ComboScrollGroup 
    extends ScrollGroup
{
    ComboScrollGroup( int x, int y, int width, int height)
    {
	super( x, y, width, height);

	setBackgroundColor( WebPubView.backgroundColor());
	setBorder( null);
	setHasVertScrollBar( false);
    }
}
