// Stand-in for Netscape IFC (Internet Foundation Classes) MenuItem: one entry of a
// Menu; sends its command to its target when chosen, or opens its submenu.
package netscape.application;

public class MenuItem {
    private String title;
    private String command;
    private Target target;
    private Menu submenu;
    private boolean enabled = true, separator;
    java.awt.MenuItem awtItem;

    public MenuItem(String title, String command, Target target) {
        this.title = title;
        this.command = command;
        this.target = target;
    }

    static MenuItem separator() {
        MenuItem item = new MenuItem("-", null, null);
        item.separator = true;
        item.enabled = false;
        return item;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setTitle(String title) {
        this.title = title;
        if (awtItem != null)
            awtItem.setLabel(title);
    }

    public String title() {
        return title;
    }

    public String command() {
        return command;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (awtItem != null)
            awtItem.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setSubmenu(Menu submenu) {
        this.submenu = submenu;
    }

    public Menu submenu() {
        return submenu;
    }

    public boolean hasSubmenu() {
        return submenu != null;
    }

    public void sendCommand() {
        if (enabled && target != null && command != null)
            target.performCommand(command, this);
    }

    public String toString() {
        return "MenuItem(" + title + ")";
    }
}
