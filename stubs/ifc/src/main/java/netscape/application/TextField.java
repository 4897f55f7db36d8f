// Stand-in for Netscape IFC (Internet Foundation Classes) TextField: one line of
// text, editable or not, with a border, justification, insertion point and
// selection, a TextFilter that sees each key first, tab/backtab fields, and a
// command sent to its target on Return.
package netscape.application;

import netscape.util.Vector;

public class TextField extends View implements ExtendedTarget {
    public static final int JUSTIFY_LEFT = Graphics.LEFT_JUSTIFIED;
    public static final int JUSTIFY_CENTER = Graphics.CENTERED;
    public static final int JUSTIFY_RIGHT = Graphics.RIGHT_JUSTIFIED;

    private StringBuffer text = new StringBuffer();
    private Font font = Font.defaultFont();
    private Color textColor = Color.black, selectionColor = Color.lightGray;
    private Border border = BezelBorder.loweredBezel();
    private int justification = JUSTIFY_LEFT;
    private boolean editable = true, selectable = true;
    private int selStart, selEnd;           // selEnd is the insertion point
    private int scroll;                     // pixels scrolled left
    private TextFilter filter;
    private TextField tabField, backtabField;
    private String command;
    private Target target;

    public TextField() {
        this(0, 0, 100, 20);
    }

    public TextField(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public TextField(int x, int y, int width, int height) {
        super(x, y, width, height);
        backgroundColor = Color.white;
    }

    /** A non-editable, borderless, transparent field showing string, sized to fit. */
    public static TextField createLabel(String string) {
        TextField label = new TextField();
        label.setStringValue(string);
        label.setEditable(false);
        label.setSelectable(false);
        label.setBorder(null);
        label.setBackgroundColor(null);
        label.sizeToMinSize();
        return label;
    }

    // ---------------------------------------------------------------- value

    public void setStringValue(String string) {
        text.setLength(0);
        if (string != null)
            text.append(string);
        selStart = selEnd = text.length();
        scroll = 0;
        addDirtyRect(null);
    }

    public String stringValue() {
        return text.toString();
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public void setIntValue(int value) {
        setStringValue(Integer.toString(value));
    }

    public int intValue() {
        try {
            return Integer.parseInt(stringValue().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- look

    public void setFont(Font font) {
        this.font = font;
        addDirtyRect(null);
    }

    public Font font() {
        return font;
    }

    public void setTextColor(Color color) {
        textColor = color;
        addDirtyRect(null);
    }

    public void setSelectionColor(Color color) {
        selectionColor = color;
        addDirtyRect(null);
    }

    public void setBorder(Border border) {
        this.border = border;
        addDirtyRect(null);
    }

    public void setJustification(int justification) {
        this.justification = justification;
        addDirtyRect(null);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable)
            selectable = true;
        addDirtyRect(null);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable)
            editable = false;
        addDirtyRect(null);
    }

    public Size minSize() {
        FontMetrics fm = font.fontMetrics();
        int mw = border == null ? 0 : border.widthMargin(), mh = border == null ? 0 : border.heightMargin();
        return new Size(fm.stringWidth(stringValue()) + mw + 4, fm.height() + mh + 2);
    }

    // ---------------------------------------------------------------- selection

    public void setInsertionPoint(int position) {
        selStart = selEnd = Math.max(0, Math.min(position, text.length()));
        addDirtyRect(null);
    }

    public void selectRange(int start, int length) {
        selStart = Math.max(0, Math.min(start, text.length()));
        selEnd = Math.max(0, Math.min(start + length, text.length()));
        addDirtyRect(null);
    }

    public void selectText() {
        selectRange(0, text.length());
    }

    public Range selectedRange() {
        return new Range(Math.min(selStart, selEnd), Math.abs(selEnd - selStart));
    }

    private void replaceSelection(String s) {
        int a = Math.min(selStart, selEnd), b = Math.max(selStart, selEnd);
        text.replace(a, b, s);
        selStart = selEnd = a + s.length();
    }

    // ---------------------------------------------------------------- targets

    public void setFilter(TextFilter filter) {
        this.filter = filter;
    }

    public void setTabField(TextField field) {
        tabField = field;
    }

    public void setBacktabField(TextField field) {
        backtabField = field;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /** Commands "selectAll" and "setFont" (data a Font). */
    public boolean canPerformCommand(String command) {
        return "selectAll".equals(command) ? selectable : "setFont".equals(command) && editable;
    }

    public void performCommand(String command, Object data) {
        if ("selectAll".equals(command))
            selectText();
        else if ("setFont".equals(command) && data instanceof Font)
            setFont((Font)data);
    }

    // ---------------------------------------------------------------- events

    public void stopFocus() {
        selStart = selEnd;
        super.stopFocus();
    }

    public int cursorForPoint(int x, int y) {
        return selectable ? TEXT_CURSOR : ARROW_CURSOR;
    }

    public boolean mouseDown(MouseEvent event) {
        if (!selectable)
            return false;
        setFocusedView();
        if (event.clickCount() > 1)
            selectText();
        else
            setInsertionPoint(positionAt(event.x));
        return true;
    }

    public void mouseDragged(MouseEvent event) {
        selEnd = positionAt(event.x);
        addDirtyRect(null);
    }

    public void mouseUp(MouseEvent event) {
        mouseDragged(event);
    }

    public void keyDown(KeyEvent event) {
        if (event.isTabKey() || event.isBackTabKey()) {
            TextField next = event.isTabKey() ? tabField : backtabField;
            if (next != null) {
                next.setFocusedView();
                next.selectText();
            }
            return;
        }
        if (event.isReturnKey()) {
            if (target != null)
                target.performCommand(command, this);
            return;
        }
        if (filter != null) {
            Vector events = new Vector();
            events.addElement(event);
            if (!filter.acceptsEvent(this, event, events))
                return;
        }
        int len = text.length();
        boolean hasSelection = selStart != selEnd;
        if (event.isLeftArrowKey())
            selStart = selEnd = hasSelection ? Math.min(selStart, selEnd) : Math.max(selEnd - 1, 0);
        else if (event.isRightArrowKey())
            selStart = selEnd = hasSelection ? Math.max(selStart, selEnd) : Math.min(selEnd + 1, len);
        else if (event.isHomeKey())
            selStart = selEnd = 0;
        else if (event.isEndKey())
            selStart = selEnd = len;
        else if (!editable)
            return;
        else if (event.isBackspaceKey()) {
            if (!hasSelection && selEnd > 0)
                selStart = selEnd - 1;
            replaceSelection("");
        } else if (event.isDeleteKey()) {
            if (!hasSelection && selEnd < len)
                selStart = selEnd + 1;
            replaceSelection("");
        } else if (event.isPrintableKey())
            replaceSelection(String.valueOf((char)event.key));
        addDirtyRect(null);
    }

    // ---------------------------------------------------------------- drawing

    private int textX() {
        int left = border == null ? 2 : border.leftMargin() + 2;
        int room = bounds.width - left - (border == null ? 2 : border.rightMargin() + 2);
        int w = font.fontMetrics().stringWidth(stringValue());
        if (justification == JUSTIFY_CENTER && w < room)
            return left + (room - w) / 2;
        if (justification == JUSTIFY_RIGHT && w < room)
            return left + room - w;
        return left - scroll;
    }

    private int positionAt(int x) {
        FontMetrics fm = font.fontMetrics();
        int start = textX();
        for (int i = 0; i < text.length(); i++) {
            int mid = start + fm.stringWidth(text.substring(0, i)) + fm.charWidth(text.charAt(i)) / 2;
            if (x < mid)
                return i;
        }
        return text.length();
    }

    /** Keeps the insertion point inside the field. */
    private void scrollToInsertionPoint() {
        FontMetrics fm = font.fontMetrics();
        int left = border == null ? 2 : border.leftMargin() + 2;
        int room = bounds.width - 2 * left;
        int caret = fm.stringWidth(text.substring(0, Math.min(selEnd, text.length())));
        if (caret - scroll > room)
            scroll = caret - room;
        else if (caret < scroll)
            scroll = caret;
    }

    public void drawView(Graphics g) {
        int w = bounds.width, h = bounds.height;
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, w, h);
        }
        if (border != null)
            border.drawInRect(g, 0, 0, w, h);
        int mt = border == null ? 0 : border.topMargin(), mh = border == null ? 0 : border.heightMargin();
        FontMetrics fm = font.fontMetrics();
        if (isFocused())
            scrollToInsertionPoint();
        int x = textX();
        String s = stringValue();
        java.awt.Graphics a = g.awt.create(1, mt, Math.max(w - 2, 0), Math.max(h - mh, 0));
        Graphics inner = new Graphics(a);
        inner.setFont(font);
        int a0 = Math.min(selStart, selEnd), a1 = Math.max(selStart, selEnd);
        if (a0 != a1 && isFocused()) {
            inner.setColor(selectionColor);
            inner.fillRect(x - 1 + fm.stringWidth(s.substring(0, a0)), 0, fm.stringWidth(s.substring(a0, a1)), h - mh);
        }
        inner.setColor(textColor);
        inner.drawStringInRect(s, x - 1, 0, Math.max(fm.stringWidth(s) + 2, w), h - mh, Graphics.LEFT_JUSTIFIED);
        if (editable && isFocused() && a0 == a1) {
            int cx = x - 1 + fm.stringWidth(s.substring(0, selEnd));
            int top = (h - mh - fm.charHeight()) / 2;
            inner.fillRect(cx, top, 1, fm.charHeight());
        }
        a.dispose();
    }

    public String toString() {
        return "TextField(\"" + text + "\")" + bounds;
    }
}
