/*
 * A frame that asks the user to approve one local file action and hands the answer to a waiting
 * caller. The constructor builds, shows and raises the window with the prompt, a read-only file
 * name, and Cancel and OK buttons. confirm() then blocks on the dialog's monitor until handleEvent
 * sees a button action, an Enter key release or the window closing; each of these notifies the
 * waiter and disposes the frame. Because confirmed starts false, closing the window reports a
 * denial.
 */
package netscape.webpub;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class WebPubConfirmDialog extends Frame {
    
    /**
     * Set only by an action or Enter release, and true only when its target is confirmButton.
     */
    protected boolean confirmed = false;

    protected Label promptField;

    protected TextField nameField;

    protected Panel buttonPanel;
    
    protected Panel promptPanel;

    protected Button denyButton;

    protected Button confirmButton;

    static final int MIN_WIDTH   = 300;
    static final int STD_INSET     = 13;
    static final int PANEL_SEP     = 3;

    private static final String CONFIRM_TITLE     = "OK";
    private static final String DENY_TITLE        = "Cancel";

    static final String DIALOG_TITLE     = "Local File Access";
    static final String CONFIRM_READ     = "OK to read local file?";
    static final String CONFIRM_READ_DIR = "OK to read local directory?";
    static final String CONFIRM_WRITE    = "OK to write local file?";
    static final String CONFIRM_EXECUTE  = "OK to start local editor program?";

    static final String CONFIRM_DELETE   = "OK to delete local file?";
    static final String CONFIRM_RENAME   = "OK to rename local file?";
    static final String CONFIRM_MKDIR    = "OK to make local directory?";
    static final String CONFIRM_EDIT     = "OK to edit local file?";

    
    static final String DENIED = "Denied by user";
    
    public WebPubConfirmDialog(int x,
			       int y,
			       String t, 
			       String promptText, 
			       String fileName) {
	// A null title falls back to DIALOG_TITLE.
	super(t == null ? DIALOG_TITLE : t);

	setResizable(false);
	
	// Note everything MUST be on a panel.  Otherwise you get the
	// default awt dark gray background.

	promptPanel = new WebPubConfirmDialogPanel(
	    new Insets(STD_INSET, STD_INSET, PANEL_SEP, STD_INSET));
	promptPanel.setFont(new Font("Helvetica", Font.PLAIN, 12));
	promptPanel.setLayout(new BorderLayout());
	add("North", promptPanel);
	
	promptField = new Label(promptText);
	promptPanel.add("North", promptField);
	
	// The file name is shown in a text field that cannot be edited, so it can be read but not
	// changed.
	nameField = new TextField(fileName);
	nameField.setEditable(false);
	promptPanel.add("South", nameField);

	buttonPanel = new WebPubConfirmDialogPanel(
	    new Insets(PANEL_SEP, STD_INSET, STD_INSET, STD_INSET));
	buttonPanel.setFont(new Font("Helvetica", Font.BOLD, 12));
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	add("South", buttonPanel);
	
	denyButton = new Button(DENY_TITLE);
	buttonPanel.add(denyButton);

	confirmButton = new Button(CONFIRM_TITLE);
	buttonPanel.add(confirmButton);
	
	// pack() sizes the frame from preferredSize(), so the dialog is never narrower than MIN_WIDTH.
	pack();
	move(x, y);
	show();
	toFront();

	// OK holds the focus first, but the GOT_FOCUS branch in handleEvent moves focus to Cancel
	// whenever a non-button gets it.
	confirmButton.requestFocus();
    }

    // Blocks until the dialog is answered or closed, then reports
    // whether the user confirmed.
    public synchronized boolean confirm() {
	// wait() releases the monitor so the synchronized handleEvent can enter and call notify(). An
	// interrupt also ends the wait, and the current confirmed value is returned.
	try {
		//
		// Wait for handleEvent to notify us.
		//
	    wait();
	} catch (InterruptedException e) {
	}

	return confirmed;
    }


    public Dimension preferredSize() {
	// Only enforce minimum width
	Dimension d = super.preferredSize();
	// Example: a packed size of 250 by 120 becomes 300 by 120; a wider size is left unchanged.
	if (d.width < MIN_WIDTH) {
	    d.width = MIN_WIDTH;
	}
	return d;
    }

    public synchronized boolean handleEvent(Event event) {

	//
	// Window closed: leave the answer unconfirmed.
	//
	if (event.id == Event.WINDOW_DESTROY) {
	    notify();
	    dispose();
	    return true;
	}

	if (event.id == Event.ACTION_EVENT) {
	    // Either button produces an action event, so Cancel or any other action target yields
	    // false.
	    confirmed = (event.target == confirmButton);
	    notify();
	    dispose();
	    return true;
	}

	//
	// Always default to cancel for no-motion <CR>.
	//
	if (event.id == Event.GOT_FOCUS && !(event.target instanceof Button)) {
	    denyButton.requestFocus();
	    return true;
	}

	//
	// This is hack: I am assuming no one else will ever use key release
	// where the target is the dialog.
	//
	if (event.id == Event.KEY_RELEASE && event.key == '\n') {
	    // The answer follows the target of the key release: OK confirms and anything else denies.
	    confirmed = (event.target == confirmButton);
	    notify();
	    dispose();
	    return true;
	}
    
	// Events not handled above get the Frame's default handling.
	return super.handleEvent(event);
    }
}
