// Stand-in for Netscape IFC (Internet Foundation Classes) FontChooser: a list of
// font names, Bold and Italic boxes, a size field and a sample, shown in an
// InternalWindow. "Set" sends the command "setFont" with the chosen Font to the
// window when it is an ExtendedTarget that can perform it, else to the focused view.
package netscape.application;

public class FontChooser implements Target {
    static final int WIDTH = 280, HEIGHT = 150;

    private InternalWindow window;
    private View panel = new View(0, 0, WIDTH, HEIGHT);
    private ListView names;
    private ScrollGroup namesGroup;
    private Button bold, italic, setButton;
    private TextField sizeField, sample;
    private Font font = Font.defaultFont();

    public FontChooser() {
        names = new ListView(0, 0, 140, 10);
        names.setCommand("chooseName");
        names.setTarget(this);
        names.setAllowsEmptySelection(false);
        String all[] = {"Helvetica", "TimesRoman", "Courier", "Dialog", "DialogInput"};
        for (int i = 0; i < all.length; i++) {
            ListItem item = names.addItem();
            item.setTitle(all[i]);
        }
        names.sizeTo(140, names.minSize().height);
        namesGroup = new ScrollGroup(8, 8, 160, 100);
        namesGroup.setContentView(names);
        namesGroup.setHasVertScrollBar(names.height() > 96);
        panel.addSubview(namesGroup);
        bold = Button.createCheckButton(180, 8, 90, 20);
        bold.setTitle("Bold");
        italic = Button.createCheckButton(180, 32, 90, 20);
        italic.setTitle("Italic");
        TextField label = TextField.createLabel("Size:");
        label.moveTo(180, 60);
        sizeField = new TextField(220, 58, 50, 22);
        sizeField.setCommand("chooseSize");
        sample = new TextField(8, 116, 180, 26);
        sample.setEditable(false);
        sample.setSelectable(false);
        sample.setStringValue("AaBbYyZz");
        setButton = new Button(200, 118, 70, 22);
        setButton.setTitle("Set");
        Button controls[] = {bold, italic, setButton};
        for (int i = 0; i < controls.length; i++) {
            controls[i].setCommand(i == 2 ? "set" : "chooseStyle");
            controls[i].setTarget(this);
            panel.addSubview(controls[i]);
        }
        sizeField.setTarget(this);
        panel.addSubview(label);
        panel.addSubview(sizeField);
        panel.addSubview(sample);
        setFont(font);
    }

    /** Uses window to show the chooser: its contents are placed above what the window already shows. */
    public void setWindow(InternalWindow window) {
        if (this.window == window)
            return;
        panel.removeFromSuperview();
        this.window = window;
        if (window == null)
            return;
        View content = window.contentView();
        int count = content.subviews().count(), top = Integer.MAX_VALUE, bottom = 0;
        for (int i = 0; i < count; i++) {
            View v = (View)content.subviews().elementAt(i);
            top = Math.min(top, v.bounds.y);
            bottom = Math.max(bottom, v.bounds.y + v.bounds.height);
        }
        int shift = count == 0 ? 0 : HEIGHT + 4 - top;
        for (int i = 0; i < count; i++)
            ((View)content.subviews().elementAt(i)).moveBy(0, shift);
        Size size = window.windowSizeForContentSize(Math.max(WIDTH, content.width()),
                                                    count == 0 ? HEIGHT : bottom + shift + 6);
        window.sizeTo(size.width, size.height);
        content.addSubview(panel);
    }

    public void show() {
        if (window == null) {
            InternalWindow w = new InternalWindow();
            w.setTitle("Fonts");
            setWindow(w);
        }
        window.show();
    }

    public void setFont(Font font) {
        if (font == null)
            return;
        this.font = font;
        for (int i = 0; i < names.count(); i++)
            if (names.itemAt(i).title().equalsIgnoreCase(font.name()))
                names.selectOnly(names.itemAt(i));
        if (names.selectedIndex() == -1) {
            ListItem item = names.addItem();
            item.setTitle(font.name());
            names.sizeTo(names.width(), names.minSize().height);
            names.selectOnly(item);
        }
        bold.setState(font.isBold());
        italic.setState(font.isItalic());
        sizeField.setIntValue(font.size());
        sample.setFont(font);
    }

    public Font font() {
        return font;
    }

    /** Re-reads the controls after one of them changed. */
    private void chooseFromControls() {
        ListItem item = names.selectedItem();
        int size = sizeField.intValue();
        if (size <= 0 || size > 200)
            size = font.size();
        int style = (bold.state() ? Font.BOLD : 0) | (italic.state() ? Font.ITALIC : 0);
        font = Font.fontNamed(item == null ? font.name() : item.title(), style, size);
        sizeField.setIntValue(size);
        sample.setFont(font);
    }

    public void performCommand(String command, Object data) {
        if ("chooseName".equals(command) || "chooseStyle".equals(command) || "chooseSize".equals(command))
            chooseFromControls();
        else if ("set".equals(command)) {
            chooseFromControls();
            if (window instanceof ExtendedTarget && ((ExtendedTarget)window).canPerformCommand("setFont"))
                ((Target)window).performCommand("setFont", font);
            else if (Application.application() != null)
                Application.application().performCommand("setFont", font);
        }
    }
}
