package netscape.webpublisher;

import netscape.application.MenuView;

/**
 * Handles the MenuView for the main window 
 */

class MainMenuView extends MenuView {

  private WebPubWindowMenu mainMenu;
  private WebPubView mainView;


  MainMenuView(WebPubView parentView, WebPubWindowMenu topMenuObj) {
    super (topMenuObj);
    setType (0);
    mainMenu = topMenuObj;
    mainView = parentView;
  }


  public void enableMenusForDirSelected(boolean isLocked, boolean isNative) {
      if ( mainMenu != null ) {
		  mainMenu.enableMenusForDirSelected(isLocked, isNative, mainView.userPrefs.showToolbar());
      }
  }
  public void enableMenusForFileSelected(boolean locked, boolean editable, boolean versioned,
	  String ownerName) {
      if ( mainMenu != null ) {
		  mainMenu.enableMenusForFileSelected(locked, editable, versioned, ownerName, mainView.userPrefs.showToolbar());
      }
  }
  public void enablePublishAll(boolean haveChanges) {
      if ( mainMenu != null ) {
		  mainMenu.enablePublishAll(haveChanges);
      }
  }
}
