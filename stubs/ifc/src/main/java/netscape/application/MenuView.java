// Stand-in for Netscape IFC (Internet Foundation Classes) MenuView: draws a Menu as
// a horizontal bar of titles (or a vertical list); clicking a title opens its
// submenu as a vertical MenuView above the other views, clicking an item there
// sends the item's command.
package netscape.application;

public class MenuView extends View {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Menu menu;
    private int type = VERTICAL;
    private Font font = Font.defaultFont();
    private MenuView owner, child;
    private int open = -1;

    public MenuView(Menu menu) {
        this(0, 0, 0, 0, menu);
    }

    public MenuView(int x, int y, int width, int height, Menu menu) {
        super(x, y, width, height);
        this.menu = menu;
        if (menu != null && menu.isTopLevel())
            type = HORIZONTAL;
        backgroundColor = Color.lightGray;
    }

    public void setType(int type) {
        this.type = type;
        addDirtyRect(null);
    }

    boolean isWindowLayer() {
        return owner != null;
    }

    private int rowHeight() {
        return font.fontMetrics().height() + 6;
    }

    private int itemWidth(MenuItem item) {
        FontMetrics fm = font.fontMetrics();
        int w = fm.stringWidth(item.title()) + 16;
        if (type == VERTICAL)
            w += 24;
        return w;
    }

    private Rect itemRect(int index) {
        if (type == HORIZONTAL) {
            int x = 4;
            for (int i = 0; i < index; i++)
                x += itemWidth(menu.itemAt(i));
            return new Rect(x, 0, itemWidth(menu.itemAt(index)), bounds.height);
        }
        MenuItem item = menu.itemAt(index);
        int y = 2;
        for (int i = 0; i < index; i++)
            y += menu.itemAt(i).isSeparator() ? 6 : rowHeight();
        return new Rect(2, y, bounds.width - 4, item.isSeparator() ? 6 : rowHeight());
    }

    public Size minSize() {
        int count = menu == null ? 0 : menu.count();
        if (type == HORIZONTAL) {
            int w = 8;
            for (int i = 0; i < count; i++)
                w += itemWidth(menu.itemAt(i));
            return new Size(w, rowHeight());
        }
        int w = 60, h = 4;
        for (int i = 0; i < count; i++) {
            w = Math.max(w, itemWidth(menu.itemAt(i)) + 4);
            h += menu.itemAt(i).isSeparator() ? 6 : rowHeight();
        }
        return new Size(w, h);
    }

    public void drawView(Graphics g) {
        if (type == VERTICAL)
            g.drawBezel(0, 0, bounds.width, bounds.height, false, Color.lightGray);
        else
            super.drawView(g);
        int count = menu == null ? 0 : menu.count();
        g.setFont(font);
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.itemAt(i);
            Rect r = itemRect(i);
            if (item.isSeparator()) {
                g.setColor(Color.gray);
                g.drawLine(r.x + 2, r.y + 2, r.x + r.width - 3, r.y + 2);
                g.setColor(Color.white);
                g.drawLine(r.x + 2, r.y + 3, r.x + r.width - 3, r.y + 3);
                continue;
            }
            if (i == open) {
                g.setColor(InternalWindow.titleColor);
                g.fillRect(r);
            }
            g.setColor(!item.isEnabled() ? Color.gray : i == open ? Color.white : Color.black);
            int tx = r.x + (type == VERTICAL ? 18 : 8);
            g.drawStringInRect(item.title(), tx, r.y, r.x + r.width - tx, r.height, Graphics.LEFT_JUSTIFIED);
            if (type == VERTICAL && item.hasSubmenu())
                g.drawStringInRect(">", r.x, r.y, r.width - 6, r.height, Graphics.RIGHT_JUSTIFIED);
        }
    }

    private int indexAt(int x, int y) {
        int count = menu == null ? 0 : menu.count();
        for (int i = 0; i < count; i++)
            if (itemRect(i).contains(x, y))
                return i;
        return -1;
    }

    public boolean mouseDown(MouseEvent event) {
        int i = indexAt(event.x, event.y);
        closeChild();
        if (i == -1 || !menu.itemAt(i).isEnabled() || menu.itemAt(i).isSeparator()) {
            if (owner == null)
                closeMenus();
            return false;
        }
        MenuItem item = menu.itemAt(i);
        if (item.hasSubmenu()) {
            open = i;
            openSubmenu(item, itemRect(i));
        } else {
            closeMenus();
            item.sendCommand();
        }
        addDirtyRect(null);
        return false;
    }

    private void openSubmenu(MenuItem item, Rect r) {
        RootView root = rootView();
        if (root == null)
            return;
        child = new MenuView(item.submenu());
        child.owner = this;
        child.setType(VERTICAL);
        child.font = font;
        Size s = child.minSize();
        Point p = convertToView(null, type == HORIZONTAL ? r.x : r.x + r.width, type == HORIZONTAL ? r.y + r.height : r.y);
        child.setBounds(Math.max(0, Math.min(p.x, root.width() - s.width)), p.y, s.width, s.height);
        root.addSubview(child);
        root.openMenu = topView();
    }

    private MenuView topView() {
        MenuView v = this;
        while (v.owner != null)
            v = v.owner;
        return v;
    }

    private void closeChild() {
        if (child != null) {
            child.closeChild();
            child.removeFromSuperview();
            child = null;
        }
        if (open != -1) {
            open = -1;
            addDirtyRect(null);
        }
    }

    /** Closes every open submenu of this menu's bar. */
    void closeMenus() {
        MenuView top = topView();
        RootView root = top.rootView();
        top.closeChild();
        if (root != null && root.openMenu == top)
            root.openMenu = null;
    }
}
