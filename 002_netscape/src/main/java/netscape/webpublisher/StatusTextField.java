/*
 * Read-only status line with a lowered bezel, 12-point Courier text and the view's foreground
 * colour as background, starting with placeholder text and resizing by instruction codes 2 and 8.
 */
package netscape.webpublisher;

import netscape.application.BezelBorder;
import netscape.application.Font;
import netscape.application.TextField;

public class StatusTextField extends TextField {
	
	StatusTextField(int iX, int iY, int iWidth, int iHeight) {
		super(iX, iY, iWidth, iHeight);
		this.setStringValue("Status Text");
		this.setBackgroundColor(netscape.webpublisher.WebPubView.foregroundColor());
		this.setBorder(BezelBorder.loweredBezel());
		this.setEditable(false);
		this.setFont(Font.fontNamed("Courier",0,12));
		this.setHorizResizeInstruction(2);
		this.setVertResizeInstruction(8);
	}
}
