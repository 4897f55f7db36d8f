// Stand-in for Netscape IFC (Internet Foundation Classes) Menu: a list of MenuItems.
// A top-level menu's items carry the submenus shown in a MenuView's bar or, via
// ExternalWindow.setMenu(), in a java.awt.MenuBar.
package netscape.application;

import netscape.util.Vector;

public class Menu {
    private Vector items = new Vector();
    private boolean topLevel;
    private java.awt.MenuBar menuBar;

    public Menu(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    public MenuItem addItem(String title, String command, Target target) {
        return addItem(new MenuItem(title, command, target));
    }

    /** Adds an item that opens a new submenu (item.submenu()). */
    public MenuItem addItemWithSubmenu(String title) {
        MenuItem item = new MenuItem(title, null, null);
        item.setSubmenu(new Menu(false));
        return addItem(item);
    }

    public MenuItem addSeparator() {
        return addItem(MenuItem.separator());
    }

    private MenuItem addItem(MenuItem item) {
        items.addElement(item);
        return item;
    }

    public int count() {
        return items.count();
    }

    public MenuItem itemAt(int index) {
        return (MenuItem)items.elementAt(index);
    }

    /** The menu as a java.awt.MenuBar, made once; its choices come back through the event loop. */
    java.awt.MenuBar awtMenuBar() {
        if (menuBar == null) {
            menuBar = new java.awt.MenuBar();
            for (int i = 0; i < items.count(); i++) {
                MenuItem item = itemAt(i);
                java.awt.Menu m = new java.awt.Menu(item.title());
                if (item.submenu() != null)
                    item.submenu().fillAWTMenu(m);
                item.awtItem = m;
                m.setEnabled(item.isEnabled());
                menuBar.add(m);
            }
        }
        return menuBar;
    }

    private void fillAWTMenu(java.awt.Menu menu) {
        for (int i = 0; i < items.count(); i++) {
            final MenuItem item = itemAt(i);
            if (item.isSeparator()) {
                menu.addSeparator();
                continue;
            }
            java.awt.MenuItem a;
            if (item.submenu() != null) {
                a = new java.awt.Menu(item.title());
                item.submenu().fillAWTMenu((java.awt.Menu)a);
            } else {
                a = new java.awt.MenuItem(item.title());
                a.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) { AWTBridge.post(item, e); }
                });
            }
            item.awtItem = a;
            a.setEnabled(item.isEnabled());
            menu.add(a);
        }
    }
}
