/*
 * Draws one file-list column heading. HeadingRect is a Size whose width and height are the cell's
 * size, plus a title. drawAt paints a beveled cell at the given origin with its title. When the
 * column is the sort column, it also paints a small triangle after the title, pointing up for
 * normal order and down when the order is inverted.
 */
package netscape.webpublisher;

import netscape.application.Color;
import netscape.application.FontMetrics;
import netscape.application.Graphics;
import netscape.application.Polygon;
import netscape.application.Rect;
import netscape.application.Size;

class HeadingRect extends Size {
    String  title;

    HeadingRect(String theTitle, int newColWidth, int newColHeight) {
	super.width = newColWidth;
	title  = theTitle;
	super.height       = newColHeight;
    }

    void drawAt(Graphics g, int xPos, int yPos, boolean sorting, boolean inverted) {
	int left = xPos;
	int right = left + super.width;
	int top = yPos;
	// The bottom edge is height − 1 below the top, so the frame stays inside the cell's height.
	int bottom = top + super.height - 1;

	// Base gray fill
	g.setColor(WebPubView.generalGrey);
	g.fillRect(new Rect(left, top, right, bottom));

	// Black outer frame:
	g.setColor(Color.black);
	g.drawLine(left,  top, right, top);     // Top outer
	g.drawLine(left,  top, left,  bottom);  // Left outer

	// Inner light bevel at top-left.
	g.setColor(Color.white);
	g.drawLine(left+1,  top+1,    right-1, top+1);      // top beveled
	g.drawLine(left+1,  top+1,    left+1,  bottom-1);   // left beveled
	g.drawLine(left+2,  top+2,    left+2,  bottom-2);   // 2nd inner left beveled
	g.setColor(WebPubView.lightGrey);
	g.drawLine(left+2,  top+2,    right-2, top+2);      // 2nd inner top beveled

	// Outer bevel frame (dark outer): 1px darkest right/bottom.
	g.setColor(Color.black);
	g.drawLine(left,    bottom,   right,   bottom);     // Bottom outer
	g.drawLine(right,   top,      right,   bottom);     // Right outer
	g.setColor(WebPubView.darkGrey);
	g.drawLine(left+1,  bottom-1, right-1, bottom-1);   // bottom beveled
	g.drawLine(right-1, top+1,    right-1, bottom-1);   // right beveled

	g.setFont(WebPubView.plainFont());
	FontMetrics fm = WebPubView.plainFont().fontMetrics();
	int pixelsFromSides = 5;
	// Centers the text vertically, with at least 3 pixels of margin. For example, height 20 and
	// charHeight 12 give 4, which puts the baseline at yPos + 20 − 4 − 2 = 14.
	int pixelsFromTopBot = (height - fm.charHeight()) / 2;
	if (pixelsFromTopBot < 3)
	    pixelsFromTopBot = 3;
	g.setColor(Color.black);
	g.drawString(title,
	             xPos + pixelsFromSides,
	             yPos + height - pixelsFromTopBot - 2);

	if (sorting) {
	    // The indicator starts 5 pixels after the end of the title text.
	    drawIndicator(g, xPos + pixelsFromSides + fm.stringWidth(title) + 5, yPos, inverted);
	}
    }

    /**
     * Normally the base is at yPos + 12 and the tip 6 pixels higher, so it points up. When
     * inverted, the base is at yPos + 6 and the tip 6 pixels lower. The first point is repeated to
     * close the outline.
     */
    private void drawIndicator(Graphics g, int xPos, int yPos, boolean inverted) {
	Polygon indicator = new Polygon();
	int lastY, midY, firstY;
	int lastX, midX, firstX;
	lastX = xPos;
	midX = xPos + 2;
	firstX = xPos + 4;
	lastY    = yPos + 12;
	midY = lastY - 6;
	firstY = lastY;
	if (inverted) {
	    lastX = xPos;
	    firstX = xPos + 4;
	    midX = xPos + 2;
	    lastY    = yPos + 6;
	    firstY = lastY;
	    midY = lastY + 6;
	}

	indicator.addPoint(lastX, lastY);
	indicator.addPoint(firstX, firstY);
	indicator.addPoint(midX, midY);
	indicator.addPoint(lastX, lastY);

	g.setColor(WebPubView.darkGrey);
	g.fillPolygon(indicator);
	g.setColor(Color.black);
	g.drawPolygon(indicator);
    }
}
