// Stand-in for Netscape IFC (Internet Foundation Classes) Button: a push button,
// check box (toggle) or radio button that sends its command to its target when
// clicked. Radio buttons in one superview deselect each other.
package netscape.application;

public class Button extends View implements Target {
    public static final int PUSH_TYPE = 0;
    public static final int TOGGLE_TYPE = 1;
    public static final int RADIO_TYPE = 2;

    private int type = PUSH_TYPE;
    private String title = "";
    private Font font = Font.fontNamed("Helvetica", Font.BOLD, 12);
    private Color titleColor = Color.black, disabledTitleColor = Color.gray;
    private String command;
    private Target target;
    private boolean state, enabled = true, highlighted, tracking;

    public Button() {
        this(0, 0, 60, 20);
    }

    public Button(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public Button(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public static Button createCheckButton(int x, int y, int width, int height) {
        Button b = new Button(x, y, width, height);
        b.setType(TOGGLE_TYPE);
        b.font = Font.fontNamed("Helvetica", Font.PLAIN, 12);
        return b;
    }

    public static Button createRadioButton(int x, int y, int width, int height) {
        Button b = createCheckButton(x, y, width, height);
        b.setType(RADIO_TYPE);
        return b;
    }

    public void setType(int type) {
        this.type = type;
        addDirtyRect(null);
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        addDirtyRect(null);
    }

    public String title() {
        return title;
    }

    public void setFont(Font font) {
        this.font = font;
        addDirtyRect(null);
    }

    public Font font() {
        return font;
    }

    public void setState(boolean state) {
        if (this.state == state)
            return;
        this.state = state;
        if (state && type == RADIO_TYPE && superview != null)
            for (int i = 0; i < superview.subviews.count(); i++) {
                Object v = superview.subviews.elementAt(i);
                if (v != this && v instanceof Button && ((Button)v).type == RADIO_TYPE)
                    ((Button)v).setState(false);
            }
        addDirtyRect(null);
    }

    public boolean state() {
        return state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        addDirtyRect(null);
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void sendCommand() {
        if (target != null)
            target.performCommand(command, this);
    }

    /** Acts as if the user had clicked the button. */
    public void click() {
        if (!enabled)
            return;
        highlighted = true;
        draw();
        highlighted = false;
        action();
    }

    private void action() {
        if (type == TOGGLE_TYPE)
            setState(!state);
        else if (type == RADIO_TYPE)
            setState(true);
        addDirtyRect(null);
        sendCommand();
    }

    /** Commands "click", "setState" (data a Boolean) and "setTitle" (data a String). */
    public void performCommand(String command, Object data) {
        if ("click".equals(command))
            click();
        else if ("setState".equals(command) && data instanceof Boolean)
            setState(((Boolean)data).booleanValue());
        else if ("setTitle".equals(command) && data instanceof String)
            setTitle((String)data);
    }

    public Size minSize() {
        FontMetrics fm = font.fontMetrics();
        int w = fm.stringWidth(title) + (type == PUSH_TYPE ? 16 : 22);
        return new Size(w, Math.max(fm.height() + 6, type == PUSH_TYPE ? 20 : 16));
    }

    public boolean mouseDown(MouseEvent event) {
        if (!enabled)
            return false;
        tracking = highlighted = true;
        addDirtyRect(null);
        return true;
    }

    public void mouseDragged(MouseEvent event) {
        boolean inside = localBounds().contains(event.x, event.y);
        if (tracking && inside != highlighted) {
            highlighted = inside;
            addDirtyRect(null);
        }
    }

    public void mouseUp(MouseEvent event) {
        boolean fire = tracking && localBounds().contains(event.x, event.y);
        tracking = highlighted = false;
        addDirtyRect(null);
        if (fire)
            action();
    }

    /** Draws a push button's bevel into rect; check and radio buttons have no background. */
    public void drawViewBackground(Graphics g, Rect rect, boolean printing) {
        if (type == PUSH_TYPE)
            g.drawBezel(rect.x, rect.y, rect.width, rect.height, highlighted || (state && type != PUSH_TYPE), Color.lightGray);
    }

    public void drawView(Graphics g) {
        drawViewBackground(g, localBounds(), false);
        g.setFont(font);
        g.setColor(enabled ? titleColor : disabledTitleColor);
        int h = bounds.height;
        if (type == PUSH_TYPE) {
            int shift = highlighted ? 1 : 0;
            g.drawStringInRect(title, shift, shift, bounds.width, h, Graphics.CENTERED);
            return;
        }
        int box = 12, by = (h - box) / 2;
        java.awt.Graphics a = g.awt;
        a.setColor(highlighted ? java.awt.Color.lightGray : java.awt.Color.white);
        if (type == RADIO_TYPE) {
            a.fillOval(1, by, box, box);
            a.setColor(java.awt.Color.darkGray);
            a.drawOval(1, by, box, box);
            if (state)
                a.fillOval(4, by + 3, box - 5, box - 5);
        } else {
            a.fillRect(1, by, box, box);
            a.setColor(java.awt.Color.darkGray);
            a.drawRect(1, by, box - 1, box - 1);
            if (state) {
                a.setColor(java.awt.Color.black);
                a.drawLine(3, by + 6, 5, by + 9);
                a.drawLine(5, by + 9, 10, by + 3);
                a.drawLine(3, by + 5, 5, by + 8);
                a.drawLine(5, by + 8, 10, by + 2);
            }
        }
        g.setColor(enabled ? titleColor : disabledTitleColor);
        g.drawStringInRect(title, box + 6, 0, bounds.width - box - 6, h, Graphics.LEFT_JUSTIFIED);
    }

    public String toString() {
        return "Button(" + title + ")" + bounds;
    }
}
