/*
 * A view that paints its entire area opaque black every time it draws, with no state of its own.
 */
package netscape.webpublisher;

import netscape.application.Color;
import netscape.application.Graphics;
import netscape.application.Rect;
import netscape.application.View;

public class ColumnResizeView extends View {

	ColumnResizeView(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void drawView(Graphics g) {
		g.setColor(Color.black);	// make opaque black
		Rect fillBounds = new Rect(bounds);
		// bounds is in the superview's coordinates; moving the copy back by its origin fills from
		// 0,0 in the view's own coordinates.
		fillBounds.moveBy(-bounds.x, -bounds.y);
		g.fillRect(fillBounds);
	}
	
}
