/*
 * An edit field that shows a URL relative to a base path and rebuilds the full URL from the edited
 * text. Call setBaseString first, because setStringValue ignores input while the base is null.
 */
package netscape.webpublisher;

import netscape.application.TextField;

public class DlgEditURLField extends DlgEditField {
  
    protected String baseString;

    DlgEditURLField(int x, int y, int width, int height) {

	super(x, y, width, height);

    }

    DlgEditURLField(int x, int y, int width) {

	super(x, y, width);

    }

    public void setBaseString(String _base) {

	baseString = _base;

	// An empty base stays empty. A non-empty base gets a trailing slash, so "docs" becomes "docs/"
	// and the field text can be appended directly.
	if (baseString.length() == 0) return;

	if (!baseString.endsWith("/")) {

	    baseString += "/";

	}

    }

    // Shows the value relative to the base string, without a leading slash.
    public void setStringValue(String string) {

	String _rest = string;

	if (baseString == null) return;

	if (string.startsWith(baseString))

	    _rest = string.substring(baseString.length());

	if (_rest.startsWith("/")) 

	    _rest = _rest.substring(1);

	super.setStringValue(_rest);

    }

    public void setFieldStringValue(String string) {

	super.setStringValue(string);

    }

    // Builds the full URL by prefixing the field text with the base string.
    public String urlStringValue() {
	
	// A lone slash maps to the base itself, and any other leading slash is dropped. With base
	// "docs/", "/a.html" gives "docs/a.html".
	if ((super.stringValue().startsWith("/")) && (super.stringValue().length() == 1))

	    return baseString;

	else if ((super.stringValue().startsWith("/")) && (super.stringValue().length() > 1))

	    return baseString + super.stringValue().substring(1);

	else 

	    return baseString + super.stringValue();

    }
	
    public String fieldStringValue() {
	
	return super.stringValue();

    }

    public void startFocus() {
	
	setInsertionPoint(super.stringValue().length());
	super.startFocus();

    }

}
