// Stand-in for Netscape IFC (Internet Foundation Classes) Rect: a rectangle
// (x, y, width, height) in a view's coordinate system.
package netscape.application;

public class Rect {
    public int x, y, width, height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public Rect(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void sizeTo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void sizeBy(int dw, int dh) {
        width += dw;
        height += dh;
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public boolean intersects(Rect r) {
        return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
    }

    /** Grows this rect to also cover r. */
    public void unionWith(Rect r) {
        if (r.isEmpty())
            return;
        if (isEmpty()) {
            setBounds(r.x, r.y, r.width, r.height);
            return;
        }
        int x2 = Math.max(x + width, r.x + r.width), y2 = Math.max(y + height, r.y + r.height);
        x = Math.min(x, r.x);
        y = Math.min(y, r.y);
        width = x2 - x;
        height = y2 - y;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Rect))
            return false;
        Rect r = (Rect)o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    public int hashCode() {
        return x ^ (y << 8) ^ (width << 16) ^ (height << 24);
    }

    public String toString() {
        return "Rect(" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}
