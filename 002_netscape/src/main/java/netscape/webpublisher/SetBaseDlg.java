/*
 * Dialog that lets the user edit the path part of the view's base URL, while the protocol, the
 * host and any non-default port stay fixed in a label. onOK rebuilds the full URL and passes it to
 * the main view. optionalBaseActive and optionalBaseString then report whether, and to what, the
 * base was changed.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.FontMetrics;
import netscape.i18n.application.i18nApplication;

public class SetBaseDlg extends DialogWindow{

    DlgTextField messageField;
    DlgEditField editField;
    DlgTextField urlHeadLabel;
    URL htmlBaseParam;
    URL thisSetting;

    final int content_width = 370;
    /**
     * Two rows of edit-field height with 5 between them, plus 13 for the top margin.
     */
    final int content_height = (editFieldHeight + 5) * 2 + 13;

    SetBaseDlg(WebPubView v) {
        super.init(v);

        prepareForContentSize(content_width,content_height);

        setResizable(false);

	String onePara = i18nApplication.getUIString( "setBasePrefLocalLabel" );
	FontMetrics fm2 = plainFont().fontMetrics();
	int para1Width = fm2.stringWidth(onePara);
	messageField = new DlgTextField(13, 13, para1Width);
	messageField.setStringValue(onePara);
	contentView().addSubview(messageField);
	
	// Ports 80 and -1 (no port in the URL) are left out of the label; any other port is shown
	// after a colon.
	htmlBaseParam =  v.baseURL();
	String baseText = htmlBaseParam.getProtocol() + "://" + htmlBaseParam.getHost();
	if ( htmlBaseParam.getPort() == 80 || htmlBaseParam.getPort() == -1 ) {
	    // default, nothing
	} else {
	    baseText += ":";
	    baseText += htmlBaseParam.getPort();
	}
	baseText += "/";
	String baseParam =  htmlBaseParam.getFile();
	// The label already ends in a slash, so a leading slash is removed from the editable path.
	if (baseParam != null && baseParam.startsWith("/")) { // strip off the leading "/"
	    baseParam = baseParam.substring(1);
	}

	int urlHeadWidth = fm2.stringWidth(baseText);
	urlHeadLabel = new DlgTextField(13, 13 + editFieldHeight + 5, para1Width );
	urlHeadLabel.setStringValue( baseText );
	contentView().addSubview(urlHeadLabel);

	// Starts 5 past the label and is 339 minus the label width wide, so its right edge is always
	// at 357; for example, a label 120 wide gives x 138 and width 219.
	editField = new DlgEditField(13 + urlHeadWidth + 5, 13 + editFieldHeight + 5, 
		339 - urlHeadWidth ); 
	contentView().addSubview(editField);
	setFocusField(editField);

	setTitle( i18nApplication.getUIString( "setBasePrefDlgTitle" ) );
	okButton.setTitle( i18nApplication.getUIString( "setBasePrefOkButtonTitle" ) );
	editField.setStringValue( baseParam );
    }

    /**
     * Joins the label text and the edited path and ensures a trailing slash. If the URL cannot be
     * parsed, an error dialog shows the rejected text and the base stays unchanged.
     */
    protected void onOK(Object source) {
	String s = urlHeadLabel.stringValue() + editField.stringValue();
	if (!s.endsWith("/")) s += "/";	// add a trailing "/" if necessary
	try {
	    // encode spaces in URL
	    thisSetting = new URL( DialogWindow.encodeSpaces(s) );
	    mainView().setBaseURL( thisSetting );
	} catch ( MalformedURLException e ) {
	    new ErrorDlg(mainView(), 
		    i18nApplication.getUIString("setBasePrefDlgTitle"),
		    i18nApplication.getUIString("setBasePrefBadURLErrLine1"),
		    s,
		    i18nApplication.getUIString("setBasePrefBadURLErrLine3")).becomeVisible();
	}
    }

    /**
     * True only after a successful OK whose URL text differs from the original base.
     */
    public boolean optionalBaseActive() {
	return (thisSetting != null && htmlBaseParam!= null && 
		htmlBaseParam.toString().compareTo(thisSetting.toString()) != 0);
	
    }
    public String optionalBaseString() {
	if (thisSetting != null) return thisSetting.toString();
	else return "";
    }
}
