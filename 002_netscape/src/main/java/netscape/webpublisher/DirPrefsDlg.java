package netscape.webpublisher;

import netscape.application.InternalWindow;
import netscape.i18n.application.i18nApplication;

public class DirPrefsDlg extends TwoEditDlg {

  //******************** INITIALIZATION METHODS
  DirPrefsDlg(WebPubView mainViewToUse) {

    // Adjusted before super.init, so init sees the wider content.
    this.contentWidth += 100;

    this.setBaseURL(mainViewToUse.baseURL());
    // use init method of superclass
    super.init(mainViewToUse, i18nApplication.getUIString("dirPrefsLocalLabel"), i18nApplication.getUIString("dirPrefsSandboxLabel"));

    // set title of dialog
    this.setTitle(i18nApplication.getUIString("dirPrefsDlgTitle"));

    // set edit field values
    if ( this.mainView().defaultLocalDir != null ) setStringValue1(this.mainView().defaultLocalDir);
    else setStringValue1("");
    // The sandbox field starts from the current saved sandbox path.
    setStringValue2(WebPubView.sandboxPath(null));

    okButton.setTitle(i18nApplication.getUIString("dirPrefsOkButtonTitle"));
    // set focus to 1st text edit field
    this.setFocusField(editField1);

  }


  //******************** METHOD FOR TAKING CONTENTS OF EDITFIELDS
  protected void onOK(Object cmdSender) {

    //  get local directory from text field and save as default directory for future use
    String localDirectoryToUse = editField1.fieldStringValue();

    //  get shared sandbox directory from text field
    String sandboxDirectoryToUse = editField2.fieldStringValue();


    // save default directory
    this.mainView().defaultLocalDir = localDirectoryToUse;

    // save new sandbox path, unless it changed while files are being edited
    if ( ! (WebPubView.sandboxPath(null).equals(sandboxDirectoryToUse)) &&
             (this.mainView().filesBeingEdited.count() != 0) ) {

      // The sandbox path cannot change while any file is still open for editing. The old path is
      // kept, but the local directory is still saved.
      ErrorDlg noFileErrorDlg = new ErrorDlg(this.mainView(), i18nApplication.getUIString("dirPrefsDlgTitle"), i18nApplication.getUIString("dirPrefsCantChangeSandbox1"),
                                            i18nApplication.getUIString("dirPrefsCantChangeSandbox2"), i18nApplication.getUIString("dirPrefsCantChangeSandbox3"));
      noFileErrorDlg.becomeVisible();
    } else {
      WebPubView.savedSandboxPath = sandboxDirectoryToUse;
    }

    // write out user settings whether changed or not
    this.mainAppView.saveUserSettings();

  }

}
