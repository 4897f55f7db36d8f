// Stand-in for Netscape IFC (Internet Foundation Classes) ListItem: one row of a
// ListView, with a title, font, image (and image when selected), colours and an
// optional command of its own.
package netscape.application;

public class ListItem implements Cloneable {
    private ListView listView;
    private String title;
    private Font font;
    private Image image, selectedImage;
    private Color selectedColor;
    private String command;
    private Object data;
    private boolean selected;

    public ListItem() {
    }

    public Object clone() {
        try {
            ListItem copy = (ListItem)super.clone();
            copy.listView = null;
            copy.selected = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font font() {
        return font != null ? font : Font.defaultFont();
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image image() {
        return image;
    }

    public void setSelectedImage(Image image) {
        selectedImage = image;
    }

    public void setSelectedColor(Color color) {
        selectedColor = color;
    }

    /** The colour behind the selected item (by default the list's selection colour). */
    public Color selectedColor() {
        if (selectedColor != null)
            return selectedColor;
        return listView != null ? listView.selectedColor() : Color.lightGray;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String command() {
        return command;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Transparent items leave the ListView's background under them. */
    public boolean isTransparent() {
        return !selected;
    }

    protected void drawBackground(Graphics g, Rect rect) {
        if (selected) {
            g.setColor(selectedColor());
            g.fillRect(rect);
        }
    }

    /** Draws background, image and title into rect. */
    public void drawInRect(Graphics g, Rect rect) {
        drawBackground(g, rect);
        int x = rect.x + 2;
        Image img = selected && selectedImage != null ? selectedImage : image;
        if (img != null) {
            img.drawAt(g, x, rect.y + (rect.height - img.height()) / 2);
            x += img.width() + 2;
        }
        if (title != null) {
            g.setFont(font());
            g.setColor(Color.black);
            g.drawStringInRect(title, x, rect.y, rect.x + rect.width - x, rect.height, Graphics.LEFT_JUSTIFIED);
        }
    }

    public String toString() {
        return "ListItem(" + title + ")";
    }
}
