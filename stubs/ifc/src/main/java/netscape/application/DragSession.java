// Stand-in for Netscape IFC (Internet Foundation Classes) DragSession: made by a
// view while the mouse is down, it takes over the RootView's mouse events, moves
// its image with the mouse, asks the views under it for a DragDestination
// (View.acceptsDrag()) and on mouse up drops the data there or reports the rejection.
package netscape.application;

public class DragSession {
    private DragSource source;
    private Image image;
    private String dataType;
    private Object data;
    private RootView root;
    private Rect imageRect;                 // root coordinates
    private int offsetX, offsetY;           // image origin minus mouse position
    private int modifiers;
    private DragDestination destination;
    private View destinationView;
    private boolean accepted;

    /** Starts dragging image, shown at (x, y) of the source's view, with the mouse at (mouseDownX, mouseDownY). */
    public DragSession(DragSource source, Image image, int x, int y, int mouseDownX, int mouseDownY,
                       String dataType, Object data) {
        this.source = source;
        this.image = image;
        this.dataType = dataType;
        this.data = data;
        View view = source.sourceView(this);
        root = view == null ? null : view.rootView();
        if (root == null)
            return;
        Rect origin = view.rootBounds();
        imageRect = new Rect(origin.x + x, origin.y + y, image == null ? 0 : image.width(), image == null ? 0 : image.height());
        offsetX = x - mouseDownX;
        offsetY = y - mouseDownY;
        root.dragSession = this;
        root.markDirty(imageRect);
    }

    public Object data() { return data; }

    public boolean isControlKeyDown() { return (modifiers & KeyEvent.CTRL_MASK) != 0; }

    /** The image's bounds in the coordinates of the view that gave the destination. */
    public Rect destinationBounds() {
        Rect r = new Rect(imageRect);
        if (destinationView != null) {
            Rect v = destinationView.rootBounds();
            r.moveBy(-v.x, -v.y);
        }
        return r;
    }

    void drawImage(Graphics g) {
        if (image != null)
            image.drawAt(g, imageRect.x, imageRect.y);
    }

    void mouseDragged(int x, int y, int modifiers) {
        this.modifiers = modifiers;
        root.markDirty(imageRect);
        imageRect.moveTo(x + offsetX, y + offsetY);
        root.markDirty(imageRect);
        DragDestination found = null;
        View foundView = null;
        for (View v = root.viewAt(x, y); v != null && found == null; v = v.superview) {
            Rect r = v.rootBounds();
            found = v.acceptsDrag(this, x - r.x, y - r.y);
            foundView = v;
        }
        if (found != destination) {
            if (destination != null)
                destination.dragExited(this);
            destination = found;
            destinationView = found instanceof View ? (View)found : foundView;
            accepted = destination != null && destination.dragEntered(this);
        }
        if (destination != null && accepted)
            destination.dragMoved(this);
    }

    void mouseUp(int x, int y, int modifiers) {
        mouseDragged(x, y, modifiers);
        root.dragSession = null;
        root.markDirty(imageRect);
        if (destination != null && accepted && destination.dragDropped(this))
            source.dragWasAccepted(this);
        else {
            if (destination != null)
                destination.dragExited(this);
            source.dragWasRejected(this);
        }
    }
}
