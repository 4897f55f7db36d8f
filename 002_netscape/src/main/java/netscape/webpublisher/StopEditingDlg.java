/*
 * Yes/no confirmation that, on OK, asks the server to cancel the editing state of the item
 * selected in the main list. The request goes through a WebPubComponent after the UniversalConnect
 * privilege is enabled. A 401 reply triggers a single authentication prompt and one retry. On
 * success, the item's checked-out and locked flags are cleared, its row is redrawn, it is removed
 * from both edited-file lists and settings are saved. A redirect opens the new URL, and any other
 * code shows an error dialog.
 */
package netscape.webpublisher;

import java.net.URL;

import netscape.i18n.application.i18nApplication;
import netscape.net.WPStatus;
import netscape.net.WPVersionInfo;
import netscape.net.WebPubComponent;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class StopEditingDlg extends ThreeTextDlg {
	
	StopEditingDlg(WebPubView MainView) {
		super();
		
		init( MainView, i18nApplication.getUIString("stopEditDlgLine1"), 
						i18nApplication.getUIString("stopEditDlgLine2"), 
						i18nApplication.getUIString("stopEditDlgLine3") );
		
		//-- Set our button titles and (InternalWindow) title
		okButton.setTitle(i18nApplication.getUIString("yesnodlgOkButtonTitle"));
		cancelButton.setTitle(i18nApplication.getUIString("yesnodlgCancelButtonTitle"));
		setTitle(i18nApplication.getUIString("stopEditDlgTitle"));
		
	}
	
	/**
	 * The dialog is hidden before the request, so the request and any error dialog it raises run
	 * with this dialog closed. The wait cursor covers the whole request.
	 */
	protected void onOK(Object source) {
		mainView().startWaitCursor();
		this.hide();
		performStopEditing((ComboListItem)mainAppView.comboListView.selectedItem());
		mainView().stopWaitCursor();
	}
	
	private void performStopEditing(ComboListItem selectedItem) {
		boolean error_occurred = false;
		boolean head_param = false;
		int rc = -1;
		WebPubComponent myAgent = null;
		
		URL target = selectedItem.getURL();
		mainView().showStatus(i18nApplication.getUIString("stopEditStartingStatusLineHead") + target.toString() );
		WebPubView.debugPrint(1, "Going to cancel editing status of " + target.toString());
		// The "head" version info is used only for items that have versions.
		WPVersionInfo Vinfo = new WPVersionInfo("head",null,null,"");
		
		//-- Ask for the network privilege needed to contact the server
		try {
		    // If the privilege cannot be enabled, the method returns with console messages only,
		    // and no status or error dialog is shown.
		    PrivilegeManager.enablePrivilege("UniversalConnect");
		}  catch (AppletSecurityException AppletE) {
		    System.out.println("Caught AppletSecurityException!");
		    System.out.println("Unable to enable UniversalConnect privilege!");
			return;
		}  catch (ForbiddenTargetException ForbiddenE) {
		    System.out.println("Caught ForbiddenTargetException!");
		    System.out.println("Unable to enable UniversalConnect privilege!");
			return;		    
		}

			
		//-- Items with versions use the version-aware constructor
		if (mainAppView.comboListView != null) {
			if (selectedItem.hasVersions()) { //is a versions data type--use the constructor which suports versions
				// head_param records which constructor was used, so the retry after authentication
				// rebuilds the same kind of component.
				head_param = true;
				myAgent = new WebPubComponent(target, mainView().authCode(), Vinfo);
			} else {
				myAgent = new WebPubComponent(target, mainView().authCode());
			}
				
		}
		WPStatus WPS = myAgent.unedit();
		rc = WPS.getStatusCode();
		// A 401 reply gets exactly one authentication prompt. If the retry also returns 401, that
		// code reaches the error branch below.
		if (rc == 401) {
			if ( askForUserAuth() == false) {
			    // When the prompt is cancelled, a blank user name posts a dedicated status
			    // message. Otherwise the status line is cleared.
			    if (mainView().userName() == null || mainView().userName().length() == 0) {
			        //-- Post a status message indicating that user canceled query dialog
			        mainView().showStatus( i18nApplication.getUIString("userNameWasBlankStatus") );
					return;  // User canceled
			    } 
				mainView().showStatus("");
				return; // User canceled
			}
			//--  Re-prepare WebPubComponent for authorization retry
			if (head_param == true) {
				// The component is rebuilt so the retry uses the authCode obtained by the prompt.
				myAgent = new WebPubComponent(target, mainView().authCode(),Vinfo);
			} else {
				myAgent = new WebPubComponent(target, mainView().authCode());
			}
			//--
			WebPubView.debugPrint(1, "Cancelling editing status (retry) for:"+ target.toString());
			if (mainView().authCode() == null) {
				WebPubView.debugPrint(2, " authcode: none");
			} else {
				WebPubView.debugPrint(2, " authcode: present");
			}
			WPS = myAgent.unedit();
			rc = WPS.getStatusCode();
		}

		//-- Check result status code, initiate next action
		if (rc == 200 || rc == 201 || rc == 202) {
			//-- Modify UI strings, setFlags for this item, and write changed state to disk
			selectedItem.setNotCheckedOut();
			selectedItem.setUnlocked();
			// Only the row at this item's index is redrawn.
			mainView().comboListView.drawItemAt( mainView().comboListView.indexOfItem(selectedItem) );
			mainView().enableItemsForFileSelected(selectedItem);
			
			//-- Look through array for this file, and remove it from list
			String tmpStr = selectedItem.getURL().toString();
			int k;
			//-- Look in general comprehensive list (filesBeingEdited)
			for (k=0; k < mainView().filesBeingEdited.count(); k++) {
				// Each list loses only its first entry whose path equals the item's URL string.
				// The break stops the scan right after the removal.
				if (tmpStr.compareTo(((EditedFileInfo)mainView().filesBeingEdited.elementAt(k)).path()) == 0) {
					mainView().filesBeingEdited.removeElementAt(k);
					break;
				}
			}
			//-- Look in this-server-only list (filesBeingEditedThisServer)
			for (k=0; k < mainView().filesBeingEditedThisServer.count(); k++) {
				if (tmpStr.compareTo(((EditedFileInfo)mainView().filesBeingEditedThisServer.elementAt(k)).path()) == 0) {
					mainView().filesBeingEditedThisServer.removeElementAt(k);
					break;
				}
			}
			
			// The cleared edit state is persisted only on this success path.
			mainView().saveUserSettings();
			
			mainView().showStatus( i18nApplication.getUIString("stopEditCompleteStatusLine") );
	
		} else if (rc >= 301 && rc <= 303) { //--redirect followup
			// For codes 301 to 303, the new URL opens in the "user" window, and the item's flags
			// and lists stay unchanged.
			mainView().showDocument( WPS.getNewURL(), "user");
		} else {
			WebPubView.debugPrint(1, "Error "+rc+" attempting to stop editing '"+target.toString()+"'");
			error_occurred = true;
		}	
		
		// The error dialog shows the target URL and the text that stringFromReturnCode gives for
		// rc, including -1.
		if (error_occurred) {
			ErrorDlg ErrD  = new ErrorDlg(mainView(), 
		    							  i18nApplication.getUIString("stopEditDlgTitle"),
		    							  i18nApplication.getUIString("stopEditErrDlgLine1"),
		    							  target.toString(),
		    							  ErrorDlg.stringFromReturnCode(rc) );
			ErrD.becomeVisible();
			
		}
	}
}
