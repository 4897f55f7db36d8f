// Stand-in for Netscape IFC (Internet Foundation Classes) InternalWindow: a window
// drawn inside a RootView, above its ordinary views, with a title bar to drag it by,
// a close box (it sends the command "hide" to the window) and, when resizable, a
// resize corner. Its subviews go into its content view.
package netscape.application;

public class InternalWindow extends View implements Window, Target {
    public static final String SHOW = "show";
    public static final String HIDE = "hide";
    public static final int BLANK_TYPE = 0;
    public static final int TITLE_TYPE = 1;
    static final int BORDER = 2, TITLE_HEIGHT = 18, CORNER = 12;
    static final Color titleColor = new Color(0, 0, 128);

    private View contentView;
    private RootView rootView;
    private WindowOwner owner;
    private String title = "";
    private int type = TITLE_TYPE;
    private boolean resizable = true, closeable = true;
    private int dragMode, lastX, lastY;     // 1 move, 2 resize, 3 close box

    public InternalWindow() {
        this(0, 0, 200, 150);
    }

    public InternalWindow(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public InternalWindow(int x, int y, int width, int height) {
        this(TITLE_TYPE, x, y, width, height);
    }

    public InternalWindow(int type, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.type = type;
        contentView = new View();
        contentView.setHorizResizeInstruction(WIDTH_CAN_CHANGE);
        contentView.setVertResizeInstruction(HEIGHT_CAN_CHANGE);
        contentView.setBackgroundColor(Color.lightGray);
        super.addSubview(contentView);
        layoutContentView();
    }

    private int titleHeight() {
        return type == TITLE_TYPE ? TITLE_HEIGHT : 0;
    }

    private void layoutContentView() {
        contentView.setBounds(BORDER, BORDER + titleHeight(),
                              Math.max(bounds.width - 2 * BORDER, 0),
                              Math.max(bounds.height - 2 * BORDER - titleHeight(), 0));
    }

    boolean isWindowLayer() {
        return true;
    }

    public View contentView() {
        return contentView;
    }

    /** Views added to the window go into its content view. */
    public void addSubview(View view) {
        contentView.addSubview(view);
    }

    public Size contentSize() {
        return new Size(contentView.width(), contentView.height());
    }

    public Size windowSizeForContentSize(int width, int height) {
        return new Size(width + 2 * BORDER, height + 2 * BORDER + titleHeight());
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        addDirtyRect(new Rect(0, 0, bounds.width, BORDER + titleHeight()));
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
        addDirtyRect(null);
    }

    public void setOwner(WindowOwner owner) {
        this.owner = owner;
    }

    public WindowOwner owner() {
        return owner;
    }

    /** The RootView the window shows in (by default the application's main root view). */
    public void setRootView(RootView rootView) {
        this.rootView = rootView;
    }

    private RootView targetRoot() {
        if (rootView != null)
            return rootView;
        Application app = Application.application();
        return app == null ? null : app.mainRootView();
    }

    public boolean isVisible() {
        return superview != null;
    }

    public void center() {
        RootView root = targetRoot();
        if (root != null)
            moveTo(Math.max((root.width() - width()) / 2, 0), Math.max((root.height() - height()) / 2, 0));
    }

    public void show() {
        RootView root = targetRoot();
        if (root == null)
            return;
        if (isVisible()) {
            root.bringToFront(this);
            return;
        }
        if (owner != null && !owner.windowWillShow(this))
            return;
        root.addSubview(this);
        if (owner != null) {
            owner.windowDidShow(this);
            owner.windowDidBecomeMain(this);
        }
    }

    /** Shows the window and returns when it is hidden again; meanwhile only it gets events. */
    public void showModally() {
        show();
        if (isVisible() && Application.application() != null) {
            draw();
            Application.application().runModal(this);
        }
    }

    public void hide() {
        if (!isVisible())
            return;
        if (owner != null && !owner.windowWillHide(this))
            return;
        removeFromSuperview();
        if (owner != null) {
            owner.windowDidResignMain(this);
            owner.windowDidHide(this);
        }
        if (Application.application() != null)
            Application.application().wakeUp();
    }

    /** Commands SHOW and HIDE. */
    public void performCommand(String command, Object data) {
        if (SHOW.equals(command))
            show();
        else if (HIDE.equals(command))
            hide();
    }

    public void didSizeBy(int dw, int dh) {
        if (owner != null)
            owner.windowWillSizeBy(this, new Size(dw, dh));
        super.didSizeBy(dw, dh);
    }

    public void drawView(Graphics g) {
        int w = bounds.width, h = bounds.height;
        g.drawBezel(0, 0, w, h, false, Color.lightGray);
        if (type == TITLE_TYPE) {
            g.setColor(titleColor);
            g.fillRect(BORDER, BORDER, w - 2 * BORDER, TITLE_HEIGHT);
            g.setColor(Color.white);
            g.setFont(Font.fontNamed("Helvetica", Font.BOLD, 12));
            g.drawStringInRect(title, BORDER + 20, BORDER, w - 2 * BORDER - 40, TITLE_HEIGHT, Graphics.CENTERED);
            if (closeable) {
                g.drawBezel(BORDER + 3, BORDER + 3, 12, 12, dragMode == 3, Color.lightGray);
                g.setColor(Color.black);
                g.drawLine(BORDER + 6, BORDER + 6, BORDER + 11, BORDER + 11);
                g.drawLine(BORDER + 6, BORDER + 11, BORDER + 11, BORDER + 6);
            }
        }
    }

    /** The resize corner, drawn over the content view. */
    void drawTree(java.awt.Graphics parent) {
        super.drawTree(parent);
        if (resizable) {
            java.awt.Graphics g = parent.create(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(java.awt.Color.darkGray);
            for (int i = 3; i < CORNER; i += 4)
                g.drawLine(bounds.width - BORDER - i, bounds.height - BORDER - 1,
                           bounds.width - BORDER - 1, bounds.height - BORDER - i);
            g.dispose();
        }
    }

    View viewAt(int x, int y) {
        if (resizable && x >= bounds.width - CORNER && y >= bounds.height - CORNER)
            return this;
        return super.viewAt(x, y);
    }

    public int cursorForPoint(int x, int y) {
        if (resizable && x >= bounds.width - CORNER && y >= bounds.height - CORNER)
            return 5;       // SE resize
        return ARROW_CURSOR;
    }

    public boolean mouseDown(MouseEvent event) {
        RootView root = rootView();
        lastX = event.x + bounds.x;
        lastY = event.y + bounds.y;
        if (resizable && event.x >= bounds.width - CORNER && event.y >= bounds.height - CORNER)
            dragMode = 2;
        else if (type == TITLE_TYPE && closeable && event.x >= BORDER + 3 && event.x < BORDER + 15
                 && event.y >= BORDER + 3 && event.y < BORDER + 15)
            dragMode = 3;
        else if (type == TITLE_TYPE && event.y < BORDER + TITLE_HEIGHT)
            dragMode = 1;
        else
            return false;
        addDirtyRect(null);
        return root != null;
    }

    public void mouseDragged(MouseEvent event) {
        int x = event.x + bounds.x, y = event.y + bounds.y;
        if (dragMode == 1)
            moveBy(x - lastX, y - lastY);
        else if (dragMode == 2)
            sizeTo(Math.max(bounds.width + x - lastX, 60), Math.max(bounds.height + y - lastY, 40));
        lastX = x;
        lastY = y;
    }

    public void mouseUp(MouseEvent event) {
        int mode = dragMode;
        dragMode = 0;
        addDirtyRect(null);
        if (mode == 3 && event.x >= BORDER + 3 && event.x < BORDER + 15 && event.y >= BORDER + 3 && event.y < BORDER + 15)
            performCommand(HIDE, this);
    }

    public String toString() {
        return "InternalWindow(" + title + ")" + bounds;
    }
}
