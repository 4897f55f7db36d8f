// Stand-in for Netscape IFC (Internet Foundation Classes) ListView: a column of
// ListItems of one row height. A click selects the item under the mouse and sends
// the item's command (else the list's) to the target; a double click sends the
// double command. New items are copies of the prototype item.
package netscape.application;

import netscape.util.Vector;

public class ListView extends View implements Target {
    private Vector items = new Vector();
    private ListItem prototypeItem;
    private int rowHeight = 17;
    private boolean allowsEmptySelection = true;
    private String command, doubleCommand;
    private Target target;
    private Color selectedColor = Color.lightGray;
    private Font font = Font.defaultFont();

    public ListView() {
        this(0, 0, 100, 100);
    }

    public ListView(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public ListView(int x, int y, int width, int height) {
        super(x, y, width, height);
        backgroundColor = Color.white;
    }

    // ---------------------------------------------------------------- items

    public void setPrototypeItem(ListItem item) {
        prototypeItem = item;
    }

    public ListItem prototypeItem() {
        if (prototypeItem == null) {
            prototypeItem = new ListItem();
            prototypeItem.setFont(font);
        }
        return prototypeItem;
    }

    /** Adds a copy of the prototype item at the end. */
    public ListItem addItem() {
        return insertItemAt(items.count());
    }

    public ListItem addItem(ListItem item) {
        return insertItemAt(item, items.count());
    }

    /** Inserts a copy of the prototype item at index. */
    public ListItem insertItemAt(int index) {
        return insertItemAt((ListItem)prototypeItem().clone(), index);
    }

    public ListItem insertItemAt(ListItem item, int index) {
        item.setListView(this);
        items.insertElementAt(item, index);
        keepSelection();
        addDirtyRect(null);
        return item;
    }

    /** Without empty selection allowed, the first item is selected when no other is. */
    private void keepSelection() {
        if (!allowsEmptySelection && items.count() > 0 && selectedIndex() == -1)
            ((ListItem)items.elementAt(0)).setSelected(true);
    }

    public ListItem removeItem(ListItem item) {
        int i = items.indexOfIdentical(item);
        return i == -1 ? null : removeItemAt(i);
    }

    public ListItem removeItemAt(int index) {
        ListItem item = (ListItem)items.removeElementAt(index);
        item.setListView(null);
        keepSelection();
        addDirtyRect(null);
        return item;
    }

    public void removeAllItems() {
        for (int i = 0; i < items.count(); i++)
            ((ListItem)items.elementAt(i)).setListView(null);
        items.removeAllElements();
        addDirtyRect(null);
    }

    public int count() {
        return items.count();
    }

    public ListItem itemAt(int index) {
        return index >= 0 && index < items.count() ? (ListItem)items.elementAt(index) : null;
    }

    public int indexOfItem(ListItem item) {
        return items.indexOfIdentical(item);
    }

    public ListItem itemForPoint(int x, int y) {
        if (x < 0 || x >= bounds.width || y < 0 || rowHeight <= 0)
            return null;
        return itemAt(y / rowHeight);
    }

    public Rect rectForItem(ListItem item) {
        int i = indexOfItem(item);
        return i == -1 ? null : rectForItemAt(i);
    }

    public Rect rectForItemAt(int index) {
        return new Rect(0, index * rowHeight, bounds.width, rowHeight);
    }

    // ---------------------------------------------------------------- selection

    public void selectItem(ListItem item) {
        if (item == null || item.isSelected())
            return;
        deselectAllExcept(item);
        item.setSelected(true);
        drawItem(item);
    }

    public void selectItemAt(int index) {
        selectItem(itemAt(index));
    }

    public void selectOnly(ListItem item) {
        selectItem(item);
    }

    private void deselectAllExcept(ListItem item) {
        for (int i = 0; i < items.count(); i++) {
            ListItem other = (ListItem)items.elementAt(i);
            if (other != item && other.isSelected()) {
                other.setSelected(false);
                drawItem(other);
            }
        }
    }

    public void deselectItem(ListItem item) {
        if (item != null && item.isSelected() && (allowsEmptySelection || selectedCount() > 1)) {
            item.setSelected(false);
            drawItem(item);
        }
    }

    public void deselectAll() {
        for (int i = 0; i < items.count(); i++)
            deselectItem((ListItem)items.elementAt(i));
    }

    private int selectedCount() {
        int n = 0;
        for (int i = 0; i < items.count(); i++)
            if (((ListItem)items.elementAt(i)).isSelected())
                n++;
        return n;
    }

    public ListItem selectedItem() {
        return itemAt(selectedIndex());
    }

    public int selectedIndex() {
        for (int i = 0; i < items.count(); i++)
            if (((ListItem)items.elementAt(i)).isSelected())
                return i;
        return -1;
    }

    public void setAllowsEmptySelection(boolean flag) {
        allowsEmptySelection = flag;
        keepSelection();
    }

    public Color selectedColor() {
        return selectedColor;
    }

    // ---------------------------------------------------------------- look and size

    public void setRowHeight(int height) {
        rowHeight = height;
        addDirtyRect(null);
    }

    public int rowHeight() {
        return rowHeight;
    }

    /** As wide as the list, as high as its rows. */
    public Size minSize() {
        return new Size(bounds.width, rowHeight * items.count());
    }

    public void drawItemAt(int index) {
        if (index < 0 || index >= items.count())
            return;
        RootView root = rootView();
        if (root != null && isDrawingEnabled()) {
            Rect r = rootBounds(), item = rectForItemAt(index);
            root.redraw(new Rect(r.x + item.x, r.y + item.y, item.width, item.height));
        }
    }

    void drawItem(ListItem item) {
        Rect r = rectForItem(item);
        if (r != null)
            addDirtyRect(r);
    }

    public void drawView(Graphics g) {
        super.drawView(g);
        Rect clip = g.clipRect();
        int first = 0, last = items.count() - 1;
        if (clip != null && rowHeight > 0) {
            first = Math.max(clip.y / rowHeight, 0);
            last = Math.min((clip.y + clip.height) / rowHeight, last);
        }
        for (int i = first; i <= last; i++)
            ((ListItem)items.elementAt(i)).drawInRect(g, rectForItemAt(i));
    }

    public void scrollItemToVisible(ListItem item) {
        Rect r = rectForItem(item);
        if (r != null && superview != null && superview.superview instanceof ScrollGroup)
            ((ScrollGroup)superview.superview).scrollRectToVisible(r);
    }

    // ---------------------------------------------------------------- commands

    public void setCommand(String command) {
        this.command = command;
    }

    public void setDoubleCommand(String command) {
        doubleCommand = command;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /** Sends the selected item's command, or the list's own. */
    public void sendCommand() {
        ListItem item = selectedItem();
        String c = item != null && item.command() != null ? item.command() : command;
        if (target != null && c != null)
            target.performCommand(c, this);
    }

    public void sendDoubleCommand() {
        if (target != null && doubleCommand != null)
            target.performCommand(doubleCommand, this);
    }

    /** Command "deselectAll". */
    public void performCommand(String command, Object data) {
        if ("deselectAll".equals(command) && allowsEmptySelection)
            deselectAll();
    }

    public boolean mouseDown(MouseEvent event) {
        ListItem item = itemForPoint(event.x, event.y);
        if (item == null) {
            if (allowsEmptySelection)
                deselectAll();
            return false;
        }
        selectOnly(item);
        if (event.clickCount() > 1)
            sendDoubleCommand();
        else
            sendCommand();
        return true;
    }
}
