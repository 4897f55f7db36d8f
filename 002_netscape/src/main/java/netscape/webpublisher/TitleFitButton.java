/*
 * Button whose setTitle widens it when the title text plus 10 px is wider than the button. It
 * grows leftward, so the right edge stays fixed.
 */
package netscape.webpublisher;

import netscape.application.Button;
import netscape.application.FontMetrics;

public class TitleFitButton extends Button {
	
	TitleFitButton(int x, int y, int w, int h) {
		super(x, y, w, h);
	}
	
	public void setTitle(String s) {
		int desiredWidth, dX;
		dX = 0;
		desiredWidth = new FontMetrics( this.font() ).stringWidth(s);
        desiredWidth += 10;
		if (desiredWidth > this.width()) {
			dX = desiredWidth - this.width();
			this.sizeBy( dX, 0 );
			this.moveBy( -dX, 0 );
		}		
		super.setTitle(s);
	}
}
