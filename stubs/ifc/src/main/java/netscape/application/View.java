// Stand-in for Netscape IFC (Internet Foundation Classes) View: a rectangle in a
// tree of views, placed by its bounds in its superview's coordinates, drawn through
// drawView(Graphics) into its RootView's java.awt host, and given the mouse and key
// events the RootView routes to it.
package netscape.application;

import netscape.util.Vector;

public class View {
    // horizontal resize instructions
    public static final int RIGHT_MARGIN_CAN_CHANGE = 0;
    public static final int LEFT_MARGIN_CAN_CHANGE = 1;
    public static final int WIDTH_CAN_CHANGE = 2;
    public static final int CENTER_HORIZ = 32;
    // vertical resize instructions
    public static final int BOTTOM_MARGIN_CAN_CHANGE = 4;
    public static final int TOP_MARGIN_CAN_CHANGE = 8;
    public static final int HEIGHT_CAN_CHANGE = 16;
    public static final int CENTER_VERT = 64;
    // cursors (same numbers as java.awt.Cursor)
    public static final int ARROW_CURSOR = 0;
    public static final int CROSSHAIR_CURSOR = 1;
    public static final int TEXT_CURSOR = 2;
    public static final int WAIT_CURSOR = 3;
    public static final int W_RESIZE_CURSOR = 10;
    public static final int E_RESIZE_CURSOR = 11;
    public static final int HAND_CURSOR = 12;
    public static final int MOVE_CURSOR = 13;

    public Rect bounds = new Rect();
    View superview;
    Vector subviews;
    int horizResizeInstruction = RIGHT_MARGIN_CAN_CHANGE;
    int vertResizeInstruction = BOTTOM_MARGIN_CAN_CHANGE;
    int drawingDisabled;
    Color backgroundColor;

    public View() {
    }

    public View(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public View(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }

    // ---------------------------------------------------------------- hierarchy

    public void addSubview(View view) {
        if (view == null || view.superview == this)
            return;
        view.removeFromSuperview();
        subviews().addElement(view);
        view.superview = this;
        view.addDirtyRect(null);
    }

    public void removeFromSuperview() {
        if (superview == null)
            return;
        RootView root = rootView();
        addDirtyRect(null);
        if (root != null)
            root.viewWillLeave(this);
        superview.subviews.removeElement(this);
        superview = null;
    }

    public View superview() {
        return superview;
    }

    public Vector subviews() {
        if (subviews == null)
            subviews = new Vector();
        return subviews;
    }

    public boolean descendsFrom(View view) {
        for (View v = this; v != null; v = v.superview)
            if (v == view)
                return true;
        return false;
    }

    public RootView rootView() {
        View v = this;
        while (v.superview != null)
            v = v.superview;
        return v instanceof RootView ? (RootView)v : null;
    }

    /** The InternalWindow this view lies in, or null. */
    public InternalWindow window() {
        for (View v = superview; v != null; v = v.superview)
            if (v instanceof InternalWindow)
                return (InternalWindow)v;
        return null;
    }

    // ---------------------------------------------------------------- geometry

    public Rect bounds() {
        return new Rect(bounds);
    }

    public Rect localBounds() {
        return new Rect(0, 0, bounds.width, bounds.height);
    }

    public int x() { return bounds.x; }
    public int y() { return bounds.y; }
    public int width() { return bounds.width; }
    public int height() { return bounds.height; }

    public void moveTo(int x, int y) {
        setBounds(x, y, bounds.width, bounds.height);
    }

    public void moveBy(int dx, int dy) {
        moveTo(bounds.x + dx, bounds.y + dy);
    }

    public void sizeTo(int width, int height) {
        setBounds(bounds.x, bounds.y, width, height);
    }

    public void sizeBy(int dw, int dh) {
        sizeTo(bounds.width + dw, bounds.height + dh);
    }

    /** Places the view; a change of size is passed on through didSizeBy(). */
    public void setBounds(int x, int y, int width, int height) {
        int dw = width - bounds.width, dh = height - bounds.height;
        if (x == bounds.x && y == bounds.y && dw == 0 && dh == 0)
            return;
        addDirtyRect(null);
        bounds.setBounds(x, y, width, height);
        addDirtyRect(null);
        if (dw != 0 || dh != 0)
            didSizeBy(dw, dh);
    }

    /** Called after the view's size changed: resizes the subviews by their instructions. */
    public void didSizeBy(int dw, int dh) {
        if (subviews == null)
            return;
        for (int i = 0; i < subviews.count(); i++)
            ((View)subviews.elementAt(i)).superviewSizeChanged(dw, dh);
    }

    void superviewSizeChanged(int dw, int dh) {
        Rect r = new Rect(bounds);
        if (horizResizeInstruction == LEFT_MARGIN_CAN_CHANGE) r.x += dw;
        else if (horizResizeInstruction == WIDTH_CAN_CHANGE) r.width += dw;
        else if (horizResizeInstruction == CENTER_HORIZ) r.x += dw / 2;
        if (vertResizeInstruction == TOP_MARGIN_CAN_CHANGE) r.y += dh;
        else if (vertResizeInstruction == HEIGHT_CAN_CHANGE) r.height += dh;
        else if (vertResizeInstruction == CENTER_VERT) r.y += dh / 2;
        setBounds(r.x, r.y, Math.max(r.width, 0), Math.max(r.height, 0));
    }

    public void setHorizResizeInstruction(int instruction) {
        horizResizeInstruction = instruction;
    }

    public void setVertResizeInstruction(int instruction) {
        vertResizeInstruction = instruction;
    }

    public Size minSize() {
        return new Size(bounds.width, bounds.height);
    }

    public void sizeToMinSize() {
        Size size = minSize();
        sizeTo(size.width, size.height);
    }

    /** This view's bounds in the coordinates of its RootView. */
    Rect rootBounds() {
        Rect r = localBounds();
        for (View v = this; v.superview != null; v = v.superview)
            r.moveBy(v.bounds.x, v.bounds.y);
        return r;
    }

    /** Point (x, y) of this view in the coordinates of view (or of the root when view is null). */
    public Point convertToView(View view, int x, int y) {
        Rect mine = rootBounds();
        Rect other = view == null ? new Rect() : view.rootBounds();
        return new Point(x + mine.x - other.x, y + mine.y - other.y);
    }

    // ---------------------------------------------------------------- drawing

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
        addDirtyRect(null);
    }

    /** Draws the view itself (not its subviews) in local coordinates. */
    public void drawView(Graphics g) {
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, bounds.width, bounds.height);
        }
    }

    /** Draws the view and its subviews now. */
    public void draw() {
        RootView root = rootView();
        if (root != null && isDrawingEnabled())
            root.redraw(rootBounds());
    }

    /** Marks rect (local coordinates; the whole view when null) to be drawn after the current event. */
    public void addDirtyRect(Rect rect) {
        RootView root = rootView();
        if (root == null)
            return;
        Rect r = rootBounds();
        if (rect != null)
            r = new Rect(r.x + rect.x, r.y + rect.y, rect.width, rect.height);
        root.markDirty(r);
    }

    public void disableDrawing() {
        drawingDisabled++;
    }

    public void reenableDrawing() {
        if (drawingDisabled > 0)
            drawingDisabled--;
    }

    public boolean isDrawingEnabled() {
        for (View v = this; v != null; v = v.superview)
            if (v.drawingDisabled > 0)
                return false;
        return true;
    }

    /** Draws this view and its subviews, clipped to it, into parent (translated to the superview). */
    void drawTree(java.awt.Graphics parent) {
        java.awt.Graphics g = parent.create(bounds.x, bounds.y, bounds.width, bounds.height);
        try {
            java.awt.Rectangle clip = g.getClipBounds();
            if (clip != null && (clip.width <= 0 || clip.height <= 0))
                return;
            drawView(new Graphics(g));
            if (subviews != null)
                for (int i = 0; i < subviews.count(); i++)
                    ((View)subviews.elementAt(i)).drawTree(g);
        } finally {
            g.dispose();
        }
    }

    /** The deepest view under (x, y) (this view's coordinates), topmost first. */
    View viewAt(int x, int y) {
        if (subviews != null)
            for (int i = subviews.count() - 1; i >= 0; i--) {
                View v = (View)subviews.elementAt(i);
                if (v.bounds.contains(x, y))
                    return v.viewAt(x - v.bounds.x, y - v.bounds.y);
            }
        return this;
    }

    /** Whether the view sits in the layer of windows and menus above ordinary views. */
    boolean isWindowLayer() {
        return false;
    }

    // ---------------------------------------------------------------- events

    /** Returns true to get the mouseDragged() and mouseUp() that follow. */
    public boolean mouseDown(MouseEvent event) {
        return false;
    }

    public void mouseDragged(MouseEvent event) {
        // views that track the mouse override this
    }

    public void mouseUp(MouseEvent event) {
        // views that track the mouse override this
    }

    /** Called with the keys typed while the view has the focus. */
    public void keyDown(KeyEvent event) {
        // views that take keys override this
    }

    public int cursorForPoint(int x, int y) {
        return ARROW_CURSOR;
    }

    public DragDestination acceptsDrag(DragSession session, int x, int y) {
        return this instanceof DragDestination ? (DragDestination)this : null;
    }

    public void setFocusedView() {
        RootView root = rootView();
        if (root != null)
            root.setFocusedView(this);
    }

    public boolean isFocused() {
        RootView root = rootView();
        return root != null && root.focusedView() == this;
    }

    /** Called when the view gets the keyboard focus. */
    public void startFocus() {
        addDirtyRect(null);
    }

    /** Called when the view loses the keyboard focus. */
    public void stopFocus() {
        addDirtyRect(null);
    }

    public String toString() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1) + bounds;
    }
}
