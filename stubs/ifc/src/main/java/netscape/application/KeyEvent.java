// Stand-in for Netscape IFC (Internet Foundation Classes) KeyEvent, built from a
// java.awt.event.KeyEvent. Special keys use the JDK 1.0 codes IFC used.
package netscape.application;

public class KeyEvent {
    public static final int SHIFT_MASK = 1;
    public static final int CTRL_MASK = 2;
    public static final int META_MASK = 4;
    public static final int ALT_MASK = 8;

    public static final int BACKSPACE_KEY = 8;
    public static final int TAB_KEY = 9;
    public static final int RETURN_KEY = 10;
    public static final int ESCAPE_KEY = 27;
    public static final int DELETE_KEY = 127;
    public static final int HOME_KEY = 1000;
    public static final int END_KEY = 1001;
    public static final int UP_ARROW_KEY = 1004;
    public static final int DOWN_ARROW_KEY = 1005;
    public static final int LEFT_ARROW_KEY = 1006;
    public static final int RIGHT_ARROW_KEY = 1007;

    public int key;
    public int modifiers;
    public long timeStamp;

    public KeyEvent(long timeStamp, int key, int modifiers) {
        this.timeStamp = timeStamp;
        this.key = key;
        this.modifiers = modifiers;
    }

    /** The IFC event for an AWT key press or typed character, or null when it is none of ours. */
    static KeyEvent fromAWT(java.awt.event.KeyEvent e) {
        int key = -1;
        if (e.getID() == java.awt.event.KeyEvent.KEY_TYPED) {
            char c = e.getKeyChar();
            if (c >= 32 && c != DELETE_KEY && c != java.awt.event.KeyEvent.CHAR_UNDEFINED
                && (e.getModifiersEx() & (java.awt.event.InputEvent.CTRL_DOWN_MASK
                                          | java.awt.event.InputEvent.META_DOWN_MASK)) == 0)
                key = c;
        } else if (e.getID() == java.awt.event.KeyEvent.KEY_PRESSED) {
            switch (e.getKeyCode()) {
            case java.awt.event.KeyEvent.VK_BACK_SPACE: key = BACKSPACE_KEY; break;
            case java.awt.event.KeyEvent.VK_TAB: key = TAB_KEY; break;
            case java.awt.event.KeyEvent.VK_ENTER: key = RETURN_KEY; break;
            case java.awt.event.KeyEvent.VK_ESCAPE: key = ESCAPE_KEY; break;
            case java.awt.event.KeyEvent.VK_DELETE: key = DELETE_KEY; break;
            case java.awt.event.KeyEvent.VK_HOME: key = HOME_KEY; break;
            case java.awt.event.KeyEvent.VK_END: key = END_KEY; break;
            case java.awt.event.KeyEvent.VK_UP: key = UP_ARROW_KEY; break;
            case java.awt.event.KeyEvent.VK_DOWN: key = DOWN_ARROW_KEY; break;
            case java.awt.event.KeyEvent.VK_LEFT: key = LEFT_ARROW_KEY; break;
            case java.awt.event.KeyEvent.VK_RIGHT: key = RIGHT_ARROW_KEY; break;
            }
        }
        return key == -1 ? null : new KeyEvent(e.getWhen(), key, modifiers(e));
    }

    static int modifiers(java.awt.event.InputEvent e) {
        int m = e.getModifiersEx(), result = 0;
        if ((m & java.awt.event.InputEvent.SHIFT_DOWN_MASK) != 0) result |= SHIFT_MASK;
        if ((m & java.awt.event.InputEvent.CTRL_DOWN_MASK) != 0) result |= CTRL_MASK;
        if ((m & java.awt.event.InputEvent.META_DOWN_MASK) != 0) result |= META_MASK;
        if ((m & java.awt.event.InputEvent.ALT_DOWN_MASK) != 0) result |= ALT_MASK;
        return result;
    }

    public boolean isShiftKeyDown() { return (modifiers & SHIFT_MASK) != 0; }
    public boolean isControlKeyDown() { return (modifiers & CTRL_MASK) != 0; }

    public boolean isReturnKey() { return key == RETURN_KEY || key == 13; }
    public boolean isBackspaceKey() { return key == BACKSPACE_KEY; }
    public boolean isDeleteKey() { return key == DELETE_KEY; }
    public boolean isEscapeKey() { return key == ESCAPE_KEY; }
    public boolean isTabKey() { return key == TAB_KEY && !isShiftKeyDown(); }
    public boolean isBackTabKey() { return key == TAB_KEY && isShiftKeyDown(); }
    public boolean isUpArrowKey() { return key == UP_ARROW_KEY; }
    public boolean isDownArrowKey() { return key == DOWN_ARROW_KEY; }
    public boolean isLeftArrowKey() { return key == LEFT_ARROW_KEY; }
    public boolean isRightArrowKey() { return key == RIGHT_ARROW_KEY; }
    public boolean isHomeKey() { return key == HOME_KEY; }
    public boolean isEndKey() { return key == END_KEY; }

    public boolean isPrintableKey() {
        return key >= 32 && key != DELETE_KEY && key < HOME_KEY;
    }

    public String toString() {
        return "KeyEvent(" + key + ", " + modifiers + ")";
    }
}
