/*
 * Draws the normal button background, then a dark grey rectangle inset 2 pixels left and right and
 * 1 pixel top and bottom within the update area.
 */
package netscape.webpublisher;

import netscape.application.Graphics;
import netscape.application.Rect;

public class DefaultButton extends TitleFitButton
{
    DefaultButton( int x, int y, int w, int h) 
    {
	super( x, y, w, h);
    }

    public void drawViewBackground( Graphics g, Rect rUpdate, boolean printing) 
    {
	super.drawViewBackground( g, rUpdate, printing);

	Rect rAltBounds = new Rect( rUpdate);
	rAltBounds.moveBy( 2, 1);
	rAltBounds.sizeBy( -4, -2);
	g.setColor( WebPubView.darkGrey);
	g.drawRect( rAltBounds);
    }    

}
