// Stand-in for Netscape IFC (Internet Foundation Classes) MouseEvent: x and y are
// in the coordinates of the view that gets the event.
package netscape.application;

public class MouseEvent {
    public static final int MOUSE_DOWN = -1;
    public static final int MOUSE_DRAGGED = -2;
    public static final int MOUSE_UP = -3;
    public static final int MOUSE_MOVED = -7;

    public int type;
    public int x, y;
    public int modifiers;
    public long timeStamp;
    private int clickCount;

    public MouseEvent(long timeStamp, int type, int x, int y, int modifiers) {
        this.timeStamp = timeStamp;
        this.type = type;
        this.x = x;
        this.y = y;
        this.modifiers = modifiers;
        this.clickCount = 1;
    }

    MouseEvent(int type, int x, int y, java.awt.event.MouseEvent e) {
        this(e.getWhen(), type, x, y, KeyEvent.modifiers(e));
        clickCount = Math.max(1, e.getClickCount());
    }

    public int clickCount() {
        return clickCount;
    }

    public boolean isControlKeyDown() { return (modifiers & KeyEvent.CTRL_MASK) != 0; }

    public String toString() {
        return "MouseEvent(" + type + ", " + x + ", " + y + ")";
    }
}
