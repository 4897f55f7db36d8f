/*
 * An error dialog built on ThreeTextDlg. Its first line is a localized prefix followed by the
 * error message, its title is the operation name plus a localized ending, and it has no Cancel
 * button. The second constructor can also add an abort button. stringFromReturnCode maps a numeric
 * response code to localized text.
 */
package netscape.webpublisher;

import java.util.MissingResourceException;

import netscape.i18n.application.i18nApplication;

public class ErrorDlg extends ThreeTextDlg {

    public static final int MalformedURLCode = 9000;

    public ErrorDlg(WebPubView main, String operation,
                    String errorMessage, String line2, String line3) {
        super.init(main, i18nApplication.getUIString("errorDlgLine1Head") + errorMessage,
                    line2, line3);
        setHasCancel(false);
        this.setTitle(operation + i18nApplication.getUIString("errorDlgTitleEnding"));
        // Focus goes to the hidden field
        this.setFocusField(hiddenEditField);
    }

    public ErrorDlg(WebPubView main, String operation,
                    String errorMessage, String line2, String line3, boolean allowAbort) {
        super.init(main, i18nApplication.getUIString("errorDlgLine1Head") + errorMessage,
                    line2, line3);
        setHasCancel(false);
        if (allowAbort)
            this.setHasAbort();
        this.setTitle(operation + i18nApplication.getUIString("errorDlgTitleEnding"));
        // Focus goes to the hidden field
        this.setFocusField(hiddenEditField);
    }

    protected void onOK(Object sender) { }

    public void becomeVisible() {
        // Stops the main view's wait cursor before showing the dialog, so the busy cursor does not
        // stay up while the error is on screen.
        mainView().stopWaitCursor();
        super.becomeVisible();
    }

    /**
     * Looks up "errorHTTPResponseString" followed by the code; for 404 the key is
     * "errorHTTPResponseString404". If that key is missing, the generic "Other" text is used with
     * " ( 404 )" added to it.
     */
    public static String stringFromReturnCode(int hitCode) {
        String stringKey_base = "errorHTTPResponseString";
        String result = "???";

        String stringKey;
        stringKey = stringKey_base + String.valueOf(hitCode);

        try {
            result = i18nApplication.getUIString(stringKey);
        } catch (MissingResourceException e) {
            result = i18nApplication.getUIString("errorHTTPResponseStringOther");
            result += " ( ";
            result += String.valueOf(hitCode);
            result += " )";
        }

        return result;
    }

}
