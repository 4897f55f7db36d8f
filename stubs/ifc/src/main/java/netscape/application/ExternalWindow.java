// Stand-in for Netscape IFC (Internet Foundation Classes) ExternalWindow: a
// java.awt.Frame whose inside is a RootView. Bounds are those of the whole frame;
// the close box hides the window; showModally() returns once it is hidden.
package netscape.application;

public class ExternalWindow implements Window {
    private java.awt.Frame frame;
    private RootCanvas canvas;
    private RootView rootView;
    private WindowOwner owner;
    private Menu menu;
    private boolean visible;

    public ExternalWindow() {
        frame = new java.awt.Frame();
        canvas = new RootCanvas();
        frame.add(canvas, java.awt.BorderLayout.CENTER);
        frame.addNotify();      // makes the frame's insets known
        rootView = new RootView(canvas, this);
        canvas.rootView = rootView;
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) { AWTBridge.post(ExternalWindow.this, e); }
            public void windowActivated(java.awt.event.WindowEvent e) { AWTBridge.post(ExternalWindow.this, e); }
            public void windowDeactivated(java.awt.event.WindowEvent e) { AWTBridge.post(ExternalWindow.this, e); }
        });
        sizeTo(300, 200);
    }

    void processWindowEvent(java.awt.event.WindowEvent e) {
        if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING)
            hide();
        else if (owner != null && visible && e.getID() == java.awt.event.WindowEvent.WINDOW_ACTIVATED)
            owner.windowDidBecomeMain(this);
        else if (owner != null && visible && e.getID() == java.awt.event.WindowEvent.WINDOW_DEACTIVATED)
            owner.windowDidResignMain(this);
    }

    public RootView rootView() {
        return rootView;
    }

    public void addSubview(View view) {
        rootView.addSubview(view);
    }

    public Rect bounds() {
        java.awt.Rectangle r = frame.getBounds();
        return new Rect(r.x, r.y, r.width, r.height);
    }

    public void moveTo(int x, int y) {
        frame.setLocation(x, y);
    }

    /** Sizes the frame; the root view follows at once. */
    public void sizeTo(int width, int height) {
        java.awt.Rectangle old = frame.getBounds();
        if (owner != null && visible)
            owner.windowWillSizeBy(this, new Size(width - old.width, height - old.height));
        frame.setSize(width, height);
        frame.validate();
        Size content = contentSize();
        rootView.sizeTo(content.width, content.height);
    }

    public Size contentSize() {
        java.awt.Insets in = frame.getInsets();
        return new Size(Math.max(frame.getWidth() - in.left - in.right, 1),
                        Math.max(frame.getHeight() - in.top - in.bottom, 1));
    }

    public void setTitle(String title) {
        frame.setTitle(title);
    }

    public void setOwner(WindowOwner owner) {
        this.owner = owner;
    }

    public WindowOwner owner() {
        return owner;
    }

    /** Puts menu (a top-level Menu) in the frame's menu bar. */
    public void setMenu(Menu menu) {
        this.menu = menu;
        frame.setMenuBar(menu == null ? null : menu.awtMenuBar());
        frame.validate();
        Size content = contentSize();
        rootView.sizeTo(content.width, content.height);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        if (visible) {
            frame.toFront();
            return;
        }
        if (owner != null && !owner.windowWillShow(this))
            return;
        visible = true;
        frame.setVisible(true);
        frame.validate();
        rootView.redraw(rootView.localBounds());
        if (owner != null)
            owner.windowDidShow(this);
    }

    /** Shows the window and returns when it is hidden; meanwhile only it gets events. */
    public void showModally() {
        show();
        if (visible && Application.application() != null)
            Application.application().runModal(this);
    }

    public void hide() {
        if (!visible)
            return;
        if (owner != null && !owner.windowWillHide(this))
            return;
        visible = false;
        frame.setVisible(false);
        if (owner != null)
            owner.windowDidHide(this);
        if (Application.application() != null)
            Application.application().wakeUp();
    }

    public void dispose() {
        visible = false;
        frame.dispose();
        rootView.dispose();
        if (Application.application() != null)
            Application.application().wakeUp();
    }

    java.awt.Frame awtFrame() {
        return frame;
    }
}
