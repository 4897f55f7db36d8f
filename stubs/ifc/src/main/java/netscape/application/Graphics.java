// Stand-in for Netscape IFC (Internet Foundation Classes) Graphics: drawing into
// a view, translated to the view's origin and clipped to its bounds, on a java.awt.Graphics.
package netscape.application;

public class Graphics {
    public static final int LEFT_JUSTIFIED = 0;
    public static final int CENTERED = 1;
    public static final int RIGHT_JUSTIFIED = 2;

    final java.awt.Graphics awt;
    private Color color = Color.black;
    private Font font = Font.defaultFont();

    Graphics(java.awt.Graphics awt) {
        this.awt = awt;
        awt.setColor(color.awt);
        awt.setFont(font.awt);
    }

    public void setColor(Color color) {
        if (color != null) {
            this.color = color;
            awt.setColor(color.awt);
        }
    }

    public Color color() {
        return color;
    }

    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
            awt.setFont(font.awt);
        }
    }

    public Font font() {
        return font;
    }

    public Rect clipRect() {
        java.awt.Rectangle r = awt.getClipBounds();
        return r == null ? null : new Rect(r.x, r.y, r.width, r.height);
    }

    public void drawPoint(int x, int y) {
        awt.fillRect(x, y, 1, 1);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        awt.drawLine(x1, y1, x2, y2);
    }

    /** Outlines the pixels inside rect. */
    public void drawRect(Rect rect) {
        drawRect(rect.x, rect.y, rect.width, rect.height);
    }

    public void drawRect(int x, int y, int width, int height) {
        if (width > 0 && height > 0)
            awt.drawRect(x, y, width - 1, height - 1);
    }

    public void fillRect(Rect rect) {
        fillRect(rect.x, rect.y, rect.width, rect.height);
    }

    public void fillRect(int x, int y, int width, int height) {
        awt.fillRect(x, y, width, height);
    }

    public void drawPolygon(Polygon polygon) {
        awt.drawPolygon(polygon.xPoints, polygon.yPoints, polygon.numPoints);
    }

    public void fillPolygon(Polygon polygon) {
        awt.fillPolygon(polygon.xPoints, polygon.yPoints, polygon.numPoints);
    }

    /** Draws string with its baseline at y. */
    public void drawString(String string, int x, int y) {
        if (string != null)
            awt.drawString(string, x, y);
    }

    /** Draws string vertically centred in the rect, justified LEFT_JUSTIFIED,
      * CENTERED or RIGHT_JUSTIFIED, clipped to the rect. */
    public void drawStringInRect(String string, int x, int y, int width, int height, int justification) {
        if (string == null || string.length() == 0)
            return;
        FontMetrics fm = font.fontMetrics();
        int w = fm.stringWidth(string);
        int sx = x;
        if (justification == CENTERED)
            sx = x + (width - w) / 2;
        else if (justification == RIGHT_JUSTIFIED)
            sx = x + width - w;
        int baseline = y + (height - fm.charHeight()) / 2 + fm.ascent();
        awt.drawString(string, sx, baseline);   // placed in the rect, not clipped to it
    }

    public void drawBitmapAt(Bitmap bitmap, int x, int y) {
        if (bitmap != null)
            bitmap.drawAt(this, x, y);
    }

    /** A raised (or, when down, lowered) grey bevel filling the rect. */
    void drawBezel(int x, int y, int w, int h, boolean down, Color face) {
        awt.setColor(face.awt);
        awt.fillRect(x, y, w, h);
        awt.setColor(down ? java.awt.Color.darkGray : java.awt.Color.white);
        awt.drawLine(x, y, x + w - 2, y);
        awt.drawLine(x, y, x, y + h - 2);
        awt.setColor(down ? java.awt.Color.white : java.awt.Color.darkGray);
        awt.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        awt.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        awt.setColor(color.awt);
    }
}
