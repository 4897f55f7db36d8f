/*
 * Paints a folder or file icon followed by a text label as an Image. The constructor fixes width
 * and height once, from the chosen bitmap and the label's width in the plain font. drawAt paints
 * the bitmap and then the label in dark grey, and drawScaled ignores the requested size.
 */
package netscape.webpublisher;

import netscape.application.FontMetrics;
import netscape.application.Graphics;
import netscape.application.Image;

public class DragFileImage extends Image {
    private boolean	 isDir;
    private String	 label;
    private int	 width;
    private int	 height;
    private int 	labelXOffset;

    DragFileImage (boolean isDir, String label) {
        this.isDir = isDir;
        this.label = label;

        FontMetrics f = WebPubView.plainFont().fontMetrics();
        // The label offset always uses the folder bitmap's width plus a one-pixel gap, for files
        // as well.
        labelXOffset = WebPubView.closedFolderBitmap().width()+1;
        if (this.isDir) {
            height = WebPubView.closedFolderBitmap().height();
            width  = WebPubView.closedFolderBitmap().width() + f.stringWidth(this.label);
        } else {
            height = WebPubView.regularFileBitmap().height();
            width  = WebPubView.regularFileBitmap().width() + f.stringWidth(this.label);
        }
    }
    public int  height () { return this.height; }
    /**
     * Reports 16 pixels more than the measured width, so a 16-pixel icon and an 80-pixel label
     * give 112.
     */
    public int  width () { return (this.width + 16); }
    public void drawAt (Graphics g, int x, int y) {
        if (this.isDir == true) {
            g.drawBitmapAt(WebPubView.closedFolderBitmap(), x ,y);
            if (this.label.length() > 0) {
                g.setColor(WebPubView.darkGrey);
                // The label baseline is 12 pixels below the image top; an empty label draws only
                // the icon.
                g.drawString(this.label, x + labelXOffset, y+12);
            }
        } else {
            g.drawBitmapAt(WebPubView.regularFileBitmap(), x ,y);
            if (this.label.length() > 0) {
                g.setColor(WebPubView.darkGrey);
                g.drawString(this.label, x + labelXOffset, y+12);
            }
        }
    }
    public void drawScaled (Graphics g, int x, int y, int scaleWidth, int scaleHeight) {
        drawAt(g, x, y);
    }
}
