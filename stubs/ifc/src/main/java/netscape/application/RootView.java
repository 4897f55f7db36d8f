// Stand-in for Netscape IFC (Internet Foundation Classes) RootView: the top of a
// view tree, shown in a java.awt component (the applet, or an ExternalWindow's
// canvas). Draws the tree into an off-screen image that the component paints,
// and routes the component's mouse and key events to the views.
package netscape.application;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.image.BufferedImage;
import netscape.util.Vector;

public class RootView extends View {
    static Vector allRoots = new Vector();

    Component host;
    ExternalWindow externalWindow;
    private BufferedImage buffer;
    private Rect dirty = new Rect();
    private View focusedView, mouseView;
    private int mouseX, mouseY;
    private int overrideCursor = -1, shownCursor = -1;
    private boolean cursorLater;
    private Color color = Color.lightGray;
    private FontChooser fontChooser;
    DragSession dragSession;
    MenuView openMenu;

    RootView(Component host, ExternalWindow externalWindow) {
        super(0, 0, Math.max(host.getWidth(), 1), Math.max(host.getHeight(), 1));
        this.host = host;
        this.externalWindow = externalWindow;
        host.setFocusable(true);
        host.setFocusTraversalKeysEnabled(false);
        new AWTBridge(this).listenTo(host);
        synchronized (allRoots) {
            allRoots.addElement(this);
        }
    }

    /** The ExternalWindow this root fills, or null for the applet's root. */
    public ExternalWindow externalWindow() {
        return externalWindow;
    }

    public void setColor(Color color) {
        this.color = color;
        addDirtyRect(null);
    }

    public void drawView(Graphics g) {
        g.setColor(backgroundColor != null ? backgroundColor : color);
        g.fillRect(0, 0, bounds.width, bounds.height);
    }

    /** Windows (and open menus) stay above the ordinary subviews. */
    public void addSubview(View view) {
        super.addSubview(view);
        if (!view.isWindowLayer()) {
            subviews.removeElement(view);
            int i = 0;
            while (i < subviews.count() && !((View)subviews.elementAt(i)).isWindowLayer())
                i++;
            subviews.insertElementAt(view, i);
        }
    }

    void bringToFront(View window) {
        if (subviews.lastElement() != window) {
            subviews.removeElement(window);
            subviews.addElement(window);
            window.addDirtyRect(null);
        }
    }

    /** Shows a FontChooser in a window of this root. */
    public void showFontChooser() {
        if (fontChooser == null) {
            fontChooser = new FontChooser();
            InternalWindow window = new InternalWindow();
            window.setRootView(this);
            window.setTitle("Fonts");
            fontChooser.setWindow(window);
        }
        fontChooser.show();
    }

    // ---------------------------------------------------------------- focus and cursor

    View focusedView() {
        return focusedView;
    }

    void setFocusedView(View view) {
        if (view == focusedView)
            return;
        View old = focusedView;
        focusedView = view;
        if (old != null)
            old.stopFocus();
        if (view != null)
            view.startFocus();
    }

    void viewWillLeave(View view) {
        if (focusedView != null && focusedView.descendsFrom(view))
            setFocusedView(null);
        if (mouseView != null && mouseView.descendsFrom(view))
            mouseView = null;
    }

    public void setOverrideCursor(int cursor) {
        overrideCursor = cursor;
    }

    public void removeOverrideCursor() {
        overrideCursor = -1;
    }

    /** Sets the host's cursor now: the override cursor, else the one the view under the mouse asks for. */
    public void updateCursor() {
        int cursor = overrideCursor;
        if (cursor < 0) {
            View v = viewAt(mouseX, mouseY);
            Rect r = v.rootBounds();
            cursor = v.cursorForPoint(mouseX - r.x, mouseY - r.y);
        }
        if (cursor != shownCursor) {
            shownCursor = cursor;
            host.setCursor(cursor >= 0 && cursor <= 13 ? Cursor.getPredefinedCursor(cursor) : Cursor.getDefaultCursor());
        }
        cursorLater = false;
    }

    /** Updates the cursor once the current event is done. */
    public void updateCursorLater() {
        cursorLater = true;
    }

    // ---------------------------------------------------------------- drawing

    void markDirty(Rect r) {
        synchronized (dirty) {
            dirty.unionWith(r);
        }
    }

    /** Draws what was marked dirty during the last event. */
    void flush() {
        Rect r;
        synchronized (dirty) {
            r = new Rect(dirty);
            dirty.setBounds(0, 0, 0, 0);
        }
        if (!r.isEmpty())
            redraw(r);
        if (cursorLater)
            updateCursor();
    }

    /** Draws the part r (root coordinates) of the tree into the buffer and shows it. */
    void redraw(Rect r) {
        synchronized (this) {
            if (buffer == null || buffer.getWidth() != bounds.width || buffer.getHeight() != bounds.height) {
                buffer = new BufferedImage(Math.max(bounds.width, 1), Math.max(bounds.height, 1), BufferedImage.TYPE_INT_RGB);
                r = localBounds();
            }
            java.awt.Graphics2D g = buffer.createGraphics();
            try {
                g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
                                   java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.clipRect(r.x, r.y, r.width, r.height);
                drawTree(g);
                if (dragSession != null)
                    dragSession.drawImage(new Graphics(g));
            } finally {
                g.dispose();
            }
        }
        host.repaint(r.x, r.y, r.width, r.height);
    }

    /** Paints the host from the buffer (AWT thread). */
    void paintHost(java.awt.Graphics g) {
        synchronized (this) {
            if (buffer != null)
                g.drawImage(buffer, 0, 0, null);
        }
        if (buffer == null || buffer.getWidth() != host.getWidth() || buffer.getHeight() != host.getHeight())
            AWTBridge.post(this, new java.awt.event.ComponentEvent(host, java.awt.event.ComponentEvent.COMPONENT_RESIZED));
    }

    // ---------------------------------------------------------------- events

    /** Handles one event from the host (on the application's thread). */
    void processAWTEvent(AWTEvent e) {
        int id = e.getID();
        if (id == java.awt.event.ComponentEvent.COMPONENT_RESIZED || id == java.awt.event.ComponentEvent.COMPONENT_SHOWN) {
            if (host.getWidth() > 0 && host.getHeight() > 0) {
                sizeTo(host.getWidth(), host.getHeight());
                redraw(localBounds());
            }
        } else if (e instanceof java.awt.event.MouseWheelEvent) {
            java.awt.event.MouseWheelEvent w = (java.awt.event.MouseWheelEvent)e;
            // Wheel scrolling exists only in this stub: IFC was written before AWT had mouse-wheel
            // events and has no such handling. Each notch scrolls the nearest enclosing
            // ScrollGroup by three of its lines.
            for (View v = viewAt(w.getX(), w.getY()); v != null; v = v.superview)
                if (v instanceof ScrollGroup && acceptsEventsFor(v)) {
                    ((ScrollGroup)v).scrollBy(w.getWheelRotation() * 3 * ((ScrollGroup)v).lineHeight());
                    break;
                }
        } else if (e instanceof java.awt.event.MouseEvent) {
            mouseEvent((java.awt.event.MouseEvent)e);
        } else if (e instanceof java.awt.event.KeyEvent) {
            KeyEvent key = KeyEvent.fromAWT((java.awt.event.KeyEvent)e);
            View target = focusedView;
            if (key != null && target != null && target.rootView() == this && acceptsEventsFor(target))
                target.keyDown(key);
        }
    }

    /** False while a modal window other than view's own is up. */
    boolean acceptsEventsFor(View view) {
        Window modal = Application.modalWindow();
        if (modal == null)
            return true;
        if (modal instanceof ExternalWindow)
            return ((ExternalWindow)modal).rootView() == this;
        return view.descendsFrom((InternalWindow)modal);
    }

    private void mouseEvent(java.awt.event.MouseEvent e) {
        mouseX = e.getX();
        mouseY = e.getY();
        int id = e.getID();
        if (dragSession != null) {
            if (id == java.awt.event.MouseEvent.MOUSE_DRAGGED)
                dragSession.mouseDragged(mouseX, mouseY, KeyEvent.modifiers(e));
            else if (id == java.awt.event.MouseEvent.MOUSE_RELEASED) {
                mouseView = null;
                dragSession.mouseUp(mouseX, mouseY, KeyEvent.modifiers(e));
            }
            return;
        }
        if (id == java.awt.event.MouseEvent.MOUSE_PRESSED) {
            View v = viewAt(mouseX, mouseY);
            mouseView = null;
            if (openMenu != null && !v.descendsFrom(openMenu) && !(v instanceof MenuView)) {
                openMenu.closeMenus();
                return;
            }
            if (!acceptsEventsFor(v)) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return;
            }
            InternalWindow w = v instanceof InternalWindow ? (InternalWindow)v : v.window();
            if (w != null && w.superview == this)
                bringToFront(w);
            if (v.mouseDown(localEvent(MouseEvent.MOUSE_DOWN, v, e)))
                mouseView = v;
        } else if (id == java.awt.event.MouseEvent.MOUSE_DRAGGED) {
            if (mouseView != null)
                mouseView.mouseDragged(localEvent(MouseEvent.MOUSE_DRAGGED, mouseView, e));
        } else if (id == java.awt.event.MouseEvent.MOUSE_RELEASED) {
            View v = mouseView;
            mouseView = null;
            if (v != null)
                v.mouseUp(localEvent(MouseEvent.MOUSE_UP, v, e));
        }
        updateCursor();
    }

    private MouseEvent localEvent(int type, View v, java.awt.event.MouseEvent e) {
        Rect r = v.rootBounds();
        return new MouseEvent(type, e.getX() - r.x, e.getY() - r.y, e);
    }

    void dispose() {
        synchronized (allRoots) {
            allRoots.removeElement(this);
        }
    }
}

/** Passes a host component's AWT events to the application's event queue. */
class AWTBridge implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener,
        java.awt.event.MouseWheelListener, java.awt.event.KeyListener, java.awt.event.ComponentListener {
    private RootView root;

    AWTBridge(RootView root) {
        this.root = root;
    }

    void listenTo(Component c) {
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
        c.addMouseWheelListener(this);
        c.addKeyListener(this);
        c.addComponentListener(this);
    }

    static void post(Object target, Object event) {
        Application app = Application.application();
        if (app != null)
            app.postEvent(target, event);
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
        root.host.requestFocusInWindow();
        post(root, e);
    }
    public void mouseReleased(java.awt.event.MouseEvent e) { post(root, e); }
    public void mouseDragged(java.awt.event.MouseEvent e) { post(root, e); }
    public void mouseMoved(java.awt.event.MouseEvent e) { post(root, e); }
    public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) { post(root, e); }
    public void mouseClicked(java.awt.event.MouseEvent e) { }
    public void mouseEntered(java.awt.event.MouseEvent e) { }
    public void mouseExited(java.awt.event.MouseEvent e) { }
    public void keyPressed(java.awt.event.KeyEvent e) { post(root, e); }
    public void keyTyped(java.awt.event.KeyEvent e) { post(root, e); }
    public void keyReleased(java.awt.event.KeyEvent e) { }
    public void componentResized(java.awt.event.ComponentEvent e) { post(root, e); }
    public void componentShown(java.awt.event.ComponentEvent e) { post(root, e); }
    public void componentMoved(java.awt.event.ComponentEvent e) { }
    public void componentHidden(java.awt.event.ComponentEvent e) { }
}

/** The component an ExternalWindow's RootView is shown in. */
class RootCanvas extends java.awt.Canvas {
    RootView rootView;

    public void paint(java.awt.Graphics g) {
        if (rootView != null)
            rootView.paintHost(g);
    }

    public void update(java.awt.Graphics g) {
        paint(g);
    }
}
