// Stand-in for Netscape IFC (Internet Foundation Classes) FontMetrics, measured
// with java.awt.FontMetrics on an off-screen image.
package netscape.application;

import java.awt.image.BufferedImage;

public class FontMetrics {
    private static java.awt.Graphics scratch;
    private Font font;
    final java.awt.FontMetrics awt;

    public FontMetrics(Font font) {
        this.font = font;
        synchronized (FontMetrics.class) {
            if (scratch == null)
                scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
            awt = scratch.getFontMetrics(font.awt);
        }
    }

    public int stringWidth(String string) {
        return string == null ? 0 : awt.stringWidth(string);
    }

    public int charWidth(char c) {
        return awt.charWidth(c);
    }

    /** Line height: ascent, descent and leading. */
    public int height() {
        return awt.getHeight();
    }

    /** Height of the characters without leading. */
    public int charHeight() {
        return awt.getAscent() + awt.getDescent();
    }

    public int ascent() {
        return awt.getAscent();
    }

}
