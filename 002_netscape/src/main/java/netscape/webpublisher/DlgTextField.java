/*
 * A read-only, unselectable, borderless label on the dialog background that shows placeholder text
 * until its value is set; the short constructor uses the standard edit-field height.
 */
package netscape.webpublisher;

import netscape.application.TextField;

public class DlgTextField extends TextField {

  
    DlgTextField(int x, int y, int width, int height) {

	super(x, y, width, height);
	setStringValue("Fixed Text");
	setBackgroundColor(DialogWindow.backgroundColor());
	setBorder(null);
	setFont(DialogWindow.plainFont());
	setJustification(0);
	setEditable(false);
	setSelectable(false);

    }

    DlgTextField(int x, int y, int width) {

	this(x, y, width, DialogWindow.editFieldHeight);

    }
    
}
