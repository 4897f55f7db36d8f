package netscape.webpublisher;

import netscape.application.ExtendedTarget;
import netscape.application.Target;

/**
 * Applies the font from mainView().fontChooser to the list view. As an ExtendedTarget it learns
 * through canPerformCommand whether "setFont" was ever queried.
 */
public class SetFontDlg extends DialogWindow implements Target, ExtendedTarget {
	
    /**
     * Becomes true once "setFont" has been queried and is never reset, so after that the fallback
     * in "hide" no longer runs.
     */
    private boolean setFontCommandResponseChecked; 
    
    SetFontDlg(WebPubView MainView) {
		super.init(MainView);
		setFontCommandResponseChecked = false;
	}
	
	protected void onOK(Object source ) {
	    mainView().saveUserSettings();
	}
	
	public void performCommand(String command, Object argument) {
	    int tmpExtraLeading;
	    int rowHeight;
	    System.out.println("setFontDlg.performCommand() entered...");
	    if (command.compareTo("setFont") == 0) {
	        //-- Someone hit "set" in font dialog, change fonts and update all relevant areas
	        //-- Set font for main list items
	        WebPubView.debugPrint(1, "SetFontDlg got SET_FONT command.  Setting to: " + mainView().fontChooser.font());
	        mainView().setPlainFont( mainView().fontChooser.font() );
	        //-- Set row height for WebPubListView according to new font
            rowHeight = mainView().prototypeBitmap().height()+3;
          tmpExtraLeading = mainView().settableFont().fontMetrics().height()+1;
          System.out.println("SetFontDlg sees WebPubView.settableFont().fontMetrics().height() = " + mainView().settableFont().fontMetrics().height());
          tmpExtraLeading = Math.max(tmpExtraLeading, rowHeight);
            mainView().comboListView.setRowHeight(tmpExtraLeading);
            mainView().paneHandler.adjustListSize();
	        mainView().refresh();
	        this.draw();
	        
    	} else if (command.compareTo("hide") == 0) {
    	    WebPubView.debugPrint(1, "  setFontDlg going to hide...");
    	    //-- The font chooser may send "hide" to this dialog without the "setFont" command
    	    //   ever having been checked for, so in that case the font is re-applied here.
    	    if (!setFontCommandResponseChecked) {
    	        WebPubView.debugPrint(0, "WARNING: Detected wierd mode of FontChooser where \"Set\" sent no command!");
    	        WebPubView.debugPrint(0, " going to go ahead and re-set font parameters just in case...");
    	        //-- Go ahead and perform the setFont stuffs
                mainView().setPlainFont( mainView().fontChooser.font() ); 
                //-- Set row height for WebPubListView according to new font
                rowHeight = mainView().prototypeBitmap().height()+3;
                tmpExtraLeading = mainView().settableFont().fontMetrics().height()+1;
                System.out.println("SetFontDlg sees WebPubView.settableFont().fontMetrics().height() = " + mainView().settableFont().fontMetrics().height());
                tmpExtraLeading = Math.max(tmpExtraLeading, rowHeight);
                mainView().comboListView.setRowHeight(tmpExtraLeading);
                mainView().paneHandler.adjustListSize();
    	    }
    	    
    	    //-- Do hide stuffs which would normally be taken care of if the hide was triggered by
    	    //   the standard button
    	    this.hide();
    	    // Refresh runs after hide, whether or not the font was re-applied.
    	    mainView().refresh();
    	} else {
		    super.performCommand(command, argument);	// the dialog's own OK / Cancel
		}	    
	}
	
   /**
    * Only "setFont" is accepted. Any other command, including null, returns false.
    */
   public boolean canPerformCommand(String command) {
        WebPubView.debugPrint(1, "setFontDlg.canPerformCommand( " + command + " ) called...");
        if(command == null) {
            return false;
        }
        if (command.compareTo("setFont") == 0) {
            setFontCommandResponseChecked = true;
            return true;
        } 
        return false;
    }
    
}
