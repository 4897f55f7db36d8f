package netscape.webpublisher;

import netscape.application.Button;
import netscape.application.FontMetrics;
import netscape.i18n.application.i18nApplication;

/**
 * Three checkboxes that mirror the confirm-delete, confirm-drag-and-drop and confirm-lock settings
 * in mainAppView.userPrefs. The settings are written back only when OK is pressed.
 */
public class PreferencesDlg extends DialogWindow
{
    // Preferences that can be set in this dialog
    Button confirmDeleteToggle;
    Button confirmMouseOpsToggle;
    Button confirmLockOpsToggle;
    
	DlgEditURLField hiddenEditField;	// invisible field that takes the focus
	boolean okHit;
		
    final int defaultWidth = 200;
    final int maximumWidth = 800;
	
    PreferencesDlg(WebPubView mainView) 
    { 
        super.init(mainView);

        FontMetrics dialogFontMetrics = plainFont().fontMetrics();

        setTitle(i18nApplication.getUIString( "prefsDlgTitle" ));
		
		final String confirmDeleteString = 
			i18nApplication.getUIString( "prefsConfirmDeleteStr" );
		final String confirmDragString = 
			i18nApplication.getUIString( "prefsConfirmDragStr" );
		final String confirmLockString = 
			i18nApplication.getUIString( "prefsConfirmLockStr" );
					
		// We need to figure out how wide to make the window.  We figure 
		//   that out based on the longest string that needs to fit in 
		//   there + some extra fluff on the ends for margins and for
		//   the actual checkbox.
		final int confirmDeleteWidth = 
			dialogFontMetrics.stringWidth( confirmDeleteString );
		final int confirmDragWidth = 
			dialogFontMetrics.stringWidth( confirmDragString );
		final int confirmLockWidth = 
			dialogFontMetrics.stringWidth( confirmLockString );
		
		// Find the longest string
		int maxTextStringWidth;
		maxTextStringWidth = Math.max( confirmDeleteWidth, confirmDragWidth );
		maxTextStringWidth = Math.max( maxTextStringWidth, confirmLockWidth );

		final int marginWidth = 13;		// margin
		final int buttonOffset = 22;	// text offset from checkbox square
		
		final int spaceAroundText = 52;	// margins plus the checkbox
		// For example, if the widest label is 180 px the window needs 232. A 120 px label needs
		// 172, which the next step raises to defaultWidth 200. A 900 px label needs 952, which is
		// capped at maximumWidth 800.
		final int totalWidthNeeded = maxTextStringWidth + spaceAroundText; 
			
		// Look at defaults to see if that's big enough to hold this.
		final int minimumWidth = Math.max( defaultWidth, totalWidthNeeded );
		
		// We don't want the window to be *incredibly* wide no matter what.  So
		//   we set a maximum width to use.
		final int actualWidth = Math.min( minimumWidth, maximumWidth );
		
 		// The height of the dialog is the edit fields times 3
 		//   plus a margin and some padding
 		final int padding = 20;
 			
 		// We only have the three rows of preference checkboxes		
		final int actualContentHeight = 
		    ( editFieldHeight * 3 ) + marginWidth + padding;		
		// The height comes from editFieldHeight alone. The rows are placed by topOfFirstRow 18 and
		// rowDifference 23, so the third row's top is at 64. Keep the two in step when adding
		// rows.
		prepareForContentSize( actualWidth, actualContentHeight );
			
		setResizable(false);		
		
		final int topOfFirstRow = 18;
        final int rowDifference = 23;
        
		// Each checkbox is only as wide as its own label plus buttonOffset, not the shared
		// maximum. So a label wider than 800 - 52 extends past the capped content width.
		confirmDeleteToggle = Button.createCheckButton( marginWidth, topOfFirstRow, confirmDeleteWidth + buttonOffset, editFieldHeight );
		confirmDeleteToggle.setTitle(confirmDeleteString);
		confirmDeleteToggle.setState(mainAppView.userPrefs.confirmDelete());
		contentView().addSubview(confirmDeleteToggle);
        
		confirmMouseOpsToggle = Button.createCheckButton( marginWidth, topOfFirstRow + rowDifference, confirmDragWidth + buttonOffset, editFieldHeight );
		confirmMouseOpsToggle.setTitle(confirmDragString);
		confirmMouseOpsToggle.setState(mainAppView.userPrefs.confirmDragAndDrop());
		contentView().addSubview(confirmMouseOpsToggle);

		confirmLockOpsToggle = Button.createCheckButton( marginWidth, topOfFirstRow + ( 2 * rowDifference ), confirmLockWidth + buttonOffset, editFieldHeight );
		confirmLockOpsToggle.setTitle(confirmLockString);
		confirmLockOpsToggle.setState(mainAppView.userPrefs.confirmLock());
		contentView().addSubview(confirmLockOpsToggle);
        
 		// A zero-size field gives setFocusField a target without showing anything.
 		hiddenEditField = new DlgEditURLField(0, 0, 0, 0);
		contentView().addSubview(hiddenEditField);
		setFocusField(hiddenEditField);
		okHit = false;
    }
	
	/**
	 * Null and empty names both give the "(none)" form.
	 */
	public String displayUserStr (String userName)
	{
		if ((userName == null) || (userName.length() == 0))
			return "User name: (none)";
		else
			return "User name: " + userName;
	}
    
    /**
     * The boxes are reloaded from the stored prefs on every showing. Toggles left from an earlier
     * showing that was closed without OK are discarded.
     */
    public void becomeVisible()
    {
        confirmDeleteToggle.setState(mainAppView.userPrefs.confirmDelete());
        confirmMouseOpsToggle.setState(mainAppView.userPrefs.confirmDragAndDrop());
        confirmLockOpsToggle.setState(mainAppView.userPrefs.confirmLock());
        super.becomeVisible();
    }
    
    /**
     * All three values are set before a single saveUserSettings call persists them.
     */
    protected void onOK(Object target)
	{
		// Now save the settings
		mainAppView.userPrefs.setConfirmDelete(confirmDeleteToggle.state());
		mainAppView.userPrefs.setConfirmDragAndDrop(confirmMouseOpsToggle.state());
		mainAppView.userPrefs.setConfirmLock(confirmLockOpsToggle.state());
		mainAppView.saveUserSettings();
	}

}
