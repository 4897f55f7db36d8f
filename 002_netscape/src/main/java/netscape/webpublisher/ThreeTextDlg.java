/*
 * Abstract base for dialogs that show three message lines. init sizes the dialog to the widest
 * line and stacks the lines vertically with 5 px gaps.
 */
package netscape.webpublisher;

import netscape.application.FontMetrics;
import netscape.application.TextField;

public abstract class ThreeTextDlg extends DialogWindow {

	TextField messageField1, messageField2, messageField3;
	DlgEditURLField  hiddenEditField;  
	
	final int defaultWidth = 300;
	final int maximumWidth = 800;
	public int content_width;
	
	ThreeTextDlg() {
	}
		
	public void init(WebPubView MainView, String line1, String line2, String line3) {
		super.init(MainView);
		
		content_width = defaultWidth;
		FontMetrics DeFM = DialogWindow.plainFont().fontMetrics();
		// The width is the widest line plus 26 px (13 px margins), at least 300 and at most 800.
		// For example, lines of 150, 420 and 90 px give 446.
		content_width = Math.max (DeFM.stringWidth (line1) + 26, defaultWidth);
		content_width = Math.max (DeFM.stringWidth (line2) + 26, content_width);
		content_width = Math.max (DeFM.stringWidth (line3) + 26, content_width);
		content_width = Math.min (content_width, maximumWidth);
		// The height fits three field rows plus 26 px of margins and 10 px of gaps.
		prepareForContentSize (content_width, (3 * editFieldHeight) + 26 + 10);
		setResizable(false);
	
		messageField1 = new DlgTextField( 13, 13, content_width-26);
		messageField1.setStringValue(line1);
		contentView().addSubview(messageField1);
		
		messageField2 = new DlgTextField( 13, 13+editFieldHeight+5, content_width-26);
		messageField2.setStringValue(line2);
		contentView().addSubview(messageField2);
		
		messageField3 = new DlgTextField( 13, messageField2.bounds.y + editFieldHeight + 5, content_width-26);
		messageField3.setStringValue(line3);
		contentView().addSubview(messageField3);

		//-- Finally an extra zero-size edit field
		hiddenEditField = new DlgEditURLField(0, 0, 0, 0);
		contentView().addSubview(hiddenEditField);

	}
}
