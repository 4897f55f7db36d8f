package netscape.webpub;

import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel with fixed insets, used to lay out the confirm dialog.
 */

class WebPubConfirmDialogPanel extends Panel {

    Insets insets;

    WebPubConfirmDialogPanel(Insets i) {
	insets = i;
    }

    /**
     * AWT layout asks insets() for the margins, so the fixed ones given are used.
     */
    public Insets insets() {
	return insets;
    }
}
