// Stand-in for Netscape IFC (Internet Foundation Classes) Border: a frame drawn
// around a view's edge, with the margins it takes.
package netscape.application;

public abstract class Border {
    public Border() {
    }

    public abstract int leftMargin();

    public abstract int rightMargin();

    public abstract int topMargin();

    public abstract int bottomMargin();

    public abstract void drawInRect(Graphics g, int x, int y, int width, int height);

    public int widthMargin() {
        return leftMargin() + rightMargin();
    }

    public int heightMargin() {
        return topMargin() + bottomMargin();
    }
}
