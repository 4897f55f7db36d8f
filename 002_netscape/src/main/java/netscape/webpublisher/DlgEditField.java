/*
 * A dialog text field, editable and selectable and styled from DialogWindow settings, that turns
 * Return and Escape into clicks on two optional buttons; every other key gets normal text editing.
 */
package netscape.webpublisher;

import netscape.application.Button;
import netscape.application.KeyEvent;
import netscape.application.Rect;
import netscape.application.TextField;

public class DlgEditField extends TextField {

    protected Button buttonToClick;
    protected Button buttonForEsc;

    DlgEditField(int x, int y, int width, int height) {

	super(x, y, width, height);
	setBackgroundColor(DialogWindow.editFieldColor());
	setFont(DialogWindow.plainFont());
	setEditable(true);
	setSelectable(true);
	setSelectionColor(DialogWindow.selectionColor());
	setJustification(0);

    }

    DlgEditField(int x, int y, int width) {

	this(x, y, width, DialogWindow.editFieldHeight);

    }
    
    DlgEditField(Rect rect) {

	this(rect.x, rect.y, rect.width, rect.height);

    }
  
    public void setButtonToClick(Button button) {
	buttonToClick = button;
    }

    public void setButtonForEsc(Button button) {
	buttonForEsc = button;
    }

    /**
     * Return and Escape are consumed even when their button is null, so they never reach the text
     * field.
     */
    public void keyDown(KeyEvent event) {
	
	if (event.isReturnKey()) {

	    if (buttonToClick != null)
		buttonToClick.click();

	} else if (event.isEscapeKey()) {

	    if (buttonForEsc != null)
		buttonForEsc.click();

	} else 

	    super.keyDown(event);

    }

}
