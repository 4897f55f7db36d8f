/*
 * Shows and edits the user's mapping from file extensions to editor programs, which is held in the
 * Properties returned by getUserPrefs().editors(). Each time the dialog becomes visible it
 * rebuilds its list view from that Properties. Add, replace and delete each change the list rows
 * and the Properties together, so the preferences are updated at once and not on OK. The Add and
 * Edit buttons, and a double click on a row, open one shared SetEditorPrefDlg in the matching
 * mode. Each row is one title string in which the extension is padded to col1_width characters and
 * followed by the editor path, and the two values are parsed back out of that title.
 */
package netscape.webpublisher;

import java.util.Enumeration;
import java.util.Properties;

import netscape.application.Color;
import netscape.application.FontMetrics;
import netscape.application.ListItem;
import netscape.application.ScrollGroup;
import netscape.application.Target;
import netscape.application.TextField;
import netscape.i18n.application.i18nApplication;

/**
 * Acts as the target of its own buttons and list, so every command arrives at performCommand.
 */
public class EditorPrefsDlg extends DialogWindow implements Target {

    /**
     * Holds the list view; its vertical scroll bar is turned on or off by adjustListHeight.
     */
    ScrollGroup scrollGroup;
    /**
     * Set from the constructor's local variable of the same name once that list is configured.
     */
    EditorListView listView;
    /**
     * Zero-sized edit field that takes keyboard focus so that no visible control keeps it.
     */
    DlgEditURLField hiddenEditField;
    TitleFitButton addNewButton;
    TitleFitButton editButton;
    TitleFitButton deleteButton;

    final int listWidth = 400;
    final int listHeight = 100;
    final int contentWidth = listWidth + 26;
    /**
     * Room for the label row, the 100-pixel list and the buttons below it: 100 + editFieldHeight +
     * 28.
     */
    final int contentHeight = listHeight + DialogWindow.editFieldHeight
                                        + 15 + 13;

    EditorPrefsDlg (WebPubView main) {
        super.init(main);
        prepareForContentSize(contentWidth, contentHeight);
        this.setTitle(i18nApplication.getUIString("editorPrefsDlgTitle"));
        okButton.setTitle(i18nApplication.getUIString("editorPrefsOkButtonTitle"));
        this.setResizable(false);
        // With no Cancel button, OK is left as the dialog's button. onOK is empty because every
        // change has already been written to the preferences.
        this.setHasCancel(false);

        FontMetrics metrics = DialogWindow.plainFont().fontMetrics();

        // Label by itself on its line
        TextField label1 = new DlgTextField(13, 5, listWidth);
        label1.setStringValue(i18nApplication.getUIString("editorPrefsTitle"));
        contentView().addSubview(label1);

        // ScrollGroup w/Editor list
        scrollGroup = new ScrollGroup(13, 10 + DialogWindow.editFieldHeight, listWidth, listHeight);
        EditorListView listView = new EditorListView(this, 0, 0, listWidth, listHeight);
        // Each row is the plain font's height plus 3 pixels, and adjustListHeight multiplies this
        // by the row count.
        listView.setRowHeight(metrics.height() + 3); // + line gap
        listView.setAllowsEmptySelection(true);
        listView.setBackgroundColor(WebPubView.lightGrey);

        // A double click does the same as the Edit button.
        listView.setDoubleCommand("editEditor");
        // A single click sends "_IGNORE", which performCommand passes on to the superclass.
        listView.setCommand("_IGNORE");
        listView.setTarget(this);

        this.listView = listView;
        scrollGroup.setContentView(listView);
        contentView().addSubview(scrollGroup);

        scrollGroup.setBackgroundColor(WebPubView.lightGrey);

        // Row of buttons along bottom, bottom left
        addNewButton = new TitleFitButton(13, 115 + DialogWindow.editFieldHeight, 50, okButton.height());
        addNewButton.setTitle(i18nApplication.getUIString("editorPrefsAddNewButton"));
        addNewButton.setCommand("addNewEditor");
        addNewButton.setTarget(this);
        contentView().addSubview(addNewButton);

        editButton = new TitleFitButton(13, 115 + DialogWindow.editFieldHeight, 50, okButton.height());
        editButton.setTitle(i18nApplication.getUIString("editorPrefsEditButton"));
        editButton.setCommand("editEditor");
        editButton.setTarget(this);
        contentView().addSubview(editButton);

        deleteButton = new TitleFitButton(13, 115 + DialogWindow.editFieldHeight, 50, okButton.height());
        deleteButton.setTitle(i18nApplication.getUIString("editorPrefsDeleteButton"));
        deleteButton.setCommand("deleteEditor");
        deleteButton.setTarget(this);
        contentView().addSubview(deleteButton);

        // Lay out Add..., Edit..., Delete... side by side
        int nudge;
        addNewButton.moveTo(13, addNewButton.bounds().y);
        // Each button starts 13 pixels past the right edge of the one before it. For example, if
        // Add is 60 wide, Edit starts at 13 + 60 + 13 = 86.
        nudge = addNewButton.bounds().x + addNewButton.width() + 13;
        editButton.moveTo(nudge, addNewButton.bounds().y);
        nudge = editButton.bounds().x + editButton.width() + 13;
        deleteButton.moveTo(nudge, addNewButton.bounds().y);

        // Invisible field that holds the focus.
        hiddenEditField = new DlgEditURLField(0, 0, 0, 0);
        contentView().addSubview(hiddenEditField);
        setFocusField(hiddenEditField);
    }

    /**
     * Clears and refills the list from the preferences every time the dialog is shown, so edits
     * made elsewhere appear. The rows follow the key order of the Properties, which is not sorted.
     */
    public void becomeVisible() {
        listView.removeAllItems();

        Properties editorList = mainView().getUserPrefs().editors();
        for ( Enumeration edt = editorList.keys(); edt.hasMoreElements(); ) {
            String nextExt = (String)edt.nextElement();
            String editorPath = editorList.getProperty(nextExt);
            ListItem item = listView.addItem();
            // Selected rows are highlighted in yellow, as are rows added later.
            item.setSelectedColor(new Color(255,255,0));
            item.setTitle(listItemTitle(nextExt, editorPath));
        }

        adjustListHeight();
        // After the rebuild no row is selected, so Edit and Delete begin disabled.
        enableEditAndDeleteButtons(false);

        super.becomeVisible();
    }

    /**
     * Sizes the list to exactly count × rowHeight and shows a scroll bar only when that exceeds
     * the scroll group. For example, with 16-pixel rows, 8 rows give 128 > 100, so the bar
     * appears. With no items the list height is 0.
     */
    private void adjustListHeight() {
        int totalRowHeight = listView.rowHeight() * listView.count();
        int scrollGroupHeight = scrollGroup.bounds().height;

        // Resize to number of rows, regardless of the ScrollGroup size:
        listView.sizeTo(listView.width(), totalRowHeight);
        if (totalRowHeight > scrollGroupHeight)
            scrollGroup.setHasVertScrollBar(true);
        else
            scrollGroup.setHasVertScrollBar(false);
    }

    public void enableEditAndDeleteButtons(boolean onOrOff) {
        editButton.setEnabled(onOrOff);
        deleteButton.setEnabled(onOrOff);
    }

    protected void onOK(Object sender) {
        return;
    }

    /**
     * Add and Edit create the shared SetEditorPrefDlg, stored in WebPubView, the first time it is
     * needed and reuse it after that. Only its mode differs between the two commands. Focus then
     * goes back to the hidden field. Commands that are not handled here, "_IGNORE" among them, go
     * to the superclass.
     */
    public void performCommand(String command, Object parg) {
        if (command.compareTo("addNewEditor")==0) {
            if (WebPubView.setEditorPrefDlg == null)
                WebPubView.setEditorPrefDlg = new SetEditorPrefDlg(mainView());
            WebPubView.setEditorPrefDlg.setMode(SetEditorPrefDlg.ADD_MODE);
            WebPubView.setEditorPrefDlg.becomeVisible();
            hiddenEditField.startFocus();
            return;
        } else if (command.compareTo("editEditor")==0) {
            if (WebPubView.setEditorPrefDlg == null)
                WebPubView.setEditorPrefDlg = new SetEditorPrefDlg(mainView());
            WebPubView.setEditorPrefDlg.setMode(SetEditorPrefDlg.EDIT_MODE);
            WebPubView.setEditorPrefDlg.becomeVisible();
            hiddenEditField.startFocus();
            return;
        } else if (command.compareTo("deleteEditor")==0) {
            deleteSelectedEditorItem();
            return;
        }

        super.performCommand(command, parg);
    }

    // ADDON EDIT LIST UI

    public void addEditorItem(EditorItemInfo info) {
        // If fileExt is already in the list, confirm overwrite
        Properties editors = mainView().getUserPrefs().editors();
        // An extension that is already a key needs confirmation before it is replaced.
        if (editors.containsKey(info.fileExt())) {
            YesNoDlg confirmOverwriteDlg = new YesNoDlg(mainView(),
                            i18nApplication.getUIString("setEditorPrefReplaceDlgTitle"),
                            i18nApplication.getUIString("setEditorPrefReplaceDlgLine1"),
                            i18nApplication.getUIString("setEditorPrefReplaceDlgLine2")
                                                       );
            confirmOverwriteDlg.setNoAsDefault();
            confirmOverwriteDlg.becomeVisible();
            // When wasOK() is true the method returns and neither the preferences nor the list are
            // changed.
            if (confirmOverwriteDlg.wasOK())    {
                return;
            }
            // Remove from Properties editors list and list view - and fall through to add again
            mainView().getUserPrefs().editors().remove(info.fileExt());
            // Walks the rows backwards so that removing one does not shift the indices still to be
            // checked. Every row with this extension is removed, not just the first.
            for (int i = listView.count() - 1; i >= 0; i--) {
                if (info.fileExt().equals(fileExtFrom(listView.itemAt(i))))
                    listView.removeItem(listView.itemAt(i));
            }
        }

        // Add new item:
        // Add to UserPrefs Properties editors list and to list view items
        mainView().getUserPrefs().editors().put(info.fileExt(), info.editorPath());

        // Add new item to List display
        ListItem item = listView.addItem();
        // New rows go to the end of the list, and the list height is recomputed to fit them.
        item.setSelectedColor(new Color(255, 255, 0));
        item.setTitle(listItemTitle(info.fileExt(), info.editorPath()));

        adjustListHeight();
    }

    /**
     * Replaces the selected row with the new values. The new row is appended at the end and
     * selected. If nothing is selected, the new entry is simply added, with no check for a
     * duplicate extension.
     */
    public void replaceSelectedEditorItem(EditorItemInfo info) {
        ListItem item = listView.selectedItem();
        if (item != null) {
            // Remove It.
            String fileExt = selectedFileExt();

            listView.removeItem(item);

            if (mainView().getUserPrefs().editors().containsKey(fileExt)) {
                mainView().getUserPrefs().editors().remove(fileExt);
            } else {
                // A row whose extension is missing from the Properties only prints a message. The
                // new entry is still stored.
                System.out.println("Unexpected failure to find item for file extension \"" +
                fileExt + "\" in Properties list");
            }
        }

        mainView().getUserPrefs().editors().put(info.fileExt(), info.editorPath());

        ListItem newItem = listView.addItem();
        // Keeping the new row selected lets Edit and Delete go on acting on it.
        listView.selectItem(newItem);
        newItem.setTitle(listItemTitle(info.fileExt(), info.editorPath()));
        newItem.setSelectedColor(new Color(255,255,0));
        adjustListHeight();
    }

    /**
     * Does nothing to the data when no row is selected, but still disables the buttons and resizes
     * the list.
     */
    public void deleteSelectedEditorItem() {
        ListItem item = listView.selectedItem();
        if (item != null) {
            // Remove It.
            String fileExt = selectedFileExt();
            listView.removeItem(item);
            if (mainView().getUserPrefs().editors().containsKey(fileExt)) {
                mainView().getUserPrefs().editors().remove(fileExt);
            } else {
                System.out.println("Unexpected failure to find item for file extension \"" +
                fileExt + "\" in Properties list");
            }
        }

        // The deleted row was the selection, so Edit and Delete are turned off.
        enableEditAndDeleteButtons(false);
        adjustListHeight();
    }

    // ***** Methods which may be overridden to work with different implementations
    // ***** of the editor list.

    // Current implementation is a simple original listview
    // w/fileExtension and editorPath appended as:
    // listItem.title() = fileExt + spaces + editorPath.
    private final int col1_width = 16; // No. spaces.

    /**
     * Pads the extension with spaces up to col1_width (16). For example, "html" gets 12 spaces and
     * the path starts at character 16. An extension that is already 16 or more characters still
     * gets one space.
     */
    public String listItemTitle(String fileExt, String editorPath) {
        String iTitle = fileExt;
        // Always appends at least one space.
        do {
            iTitle += " ";
        } while (iTitle.length() < col1_width);
        iTitle += editorPath;
        return iTitle;
    }

    /**
     * Expects the extension to be shorter than col1_width, so that the first 16 characters hold
     * only the extension and its padding. This is what allows the path to contain spaces.
     */
    public String fileExtFrom (ListItem listItem) {
        // Note, first col1_width characters are fileExt, so that
        // editor path could contain spaces.
        String extension = listItem.title().substring(0, col1_width);
        // Strip the padding spaces.
        extension.trim();
        // trim returns a new string, so only this returned value has the padding removed.
        return extension.trim();
    }

    public String editorPathFrom (ListItem listItem) {
        // Everything from character 16 onward is the path. Trimming also drops any spaces at the
        // start or end of the path.
        String editorPath = listItem.title().substring(col1_width);
        return editorPath.trim();
    }

    public String selectedFileExt() {
        // Overridable method for deriving file extension for listview's
        // selected item.  Null when nothing is selected.
        String selectedFileExtension;
        selectedFileExtension = null;
        if (listView.selectedItem() != null) {
            selectedFileExtension = fileExtFrom(listView.selectedItem());
        }
        return selectedFileExtension;
    }

    public String selectedEditorPath() {
        // Overridable method for deriving editor path for listview's
        // selected item.  Null when nothing is selected.
        String selectedPath;
        selectedPath = null;
        if (listView.selectedItem() != null) {
            selectedPath = editorPathFrom(listView.selectedItem());
        }
        return selectedPath;
    }
}
