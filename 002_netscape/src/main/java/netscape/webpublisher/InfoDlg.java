/*
 * Shows a titled dialog with three message lines drawn in black on the window's grey background,
 * with an OK button and no Cancel button; the three field strings go to the ThreeTextDlg init and
 * nameParam becomes the title.
 */
package netscape.webpublisher;

import netscape.application.Color;

public class InfoDlg extends ThreeTextDlg {

	InfoDlg() {
		super();

	}
	public void init(WebPubView parentView, String nameParam, String fieldOneParam,
			String fieldTwoParam, String fieldThreeParam) {

    	// Call super's init
	    super.init(parentView, fieldOneParam, fieldTwoParam, fieldThreeParam);

	    setHasCancel(false);

    	setTitle(nameParam);

    	contentView().setBackgroundColor(WebPubView.generalGrey);

	    messageField1.setBackgroundColor(WebPubView.generalGrey);
		messageField2.setBackgroundColor(WebPubView.generalGrey);
		messageField3.setBackgroundColor(WebPubView.generalGrey);

	    messageField1.setTextColor(Color.black);
	    messageField2.setTextColor(Color.black);
	    messageField3.setTextColor(Color.black);

    	// Focus goes to hiddenEditField, so none of the three message lines takes the focus when
    	// the dialog opens.
    	setFocusField(hiddenEditField);

  }

  protected void onOK(Object target) {
  }
}
