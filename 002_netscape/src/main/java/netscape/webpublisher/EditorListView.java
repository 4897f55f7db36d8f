package netscape.webpublisher;

import netscape.application.ListView;
import netscape.application.MouseEvent;

/**
 * The EditorListView adds some custom behavior (mouseDown) to its parent class,
 * ListView.
 */
public class EditorListView extends ListView {

    EditorPrefsDlg owningDlg;

    public EditorListView (EditorPrefsDlg in_owningDlg, int x, int y, int width, int height)
    {
        super(x, y, width, height);

        this.owningDlg = in_owningDlg;
    }

    /**
     * After the normal list handling, enables the 'Edit' and 'Delete' buttons
     * of the owning dialog when an item is selected.
     */
    public boolean mouseDown(MouseEvent me)
    {
        // The superclass runs first, so the selection already reflects this click.
        boolean superReturnValue = super.mouseDown(me);

        // The buttons are only enabled here. Nothing in this class disables them when the
        // selection is cleared.
        if (this.selectedItem() != null)
            this.owningDlg.enableEditAndDeleteButtons(true);

        return superReturnValue;
    }
}
