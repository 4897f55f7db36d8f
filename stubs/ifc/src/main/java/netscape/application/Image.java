// Stand-in for Netscape IFC (Internet Foundation Classes) Image: something with a
// size that can draw itself into a Graphics.
package netscape.application;

public abstract class Image {
    public Image() {
    }

    public abstract int width();

    public abstract int height();

    public abstract void drawAt(Graphics g, int x, int y);

    public abstract void drawScaled(Graphics g, int x, int y, int width, int height);

}
