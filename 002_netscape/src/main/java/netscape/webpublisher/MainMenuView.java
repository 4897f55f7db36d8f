/*
 * Menu view for the main window that forwards enable requests to its WebPubWindowMenu, adding the
 * user's current showToolbar preference where that menu takes it.
 */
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


  public void enableMenusForDirSelected(boolean expanded, boolean isRoot) {
      // Each forwarder does nothing when no menu object was given, so callers need not check for
      // one.
      if ( mainMenu != null ) {
		  mainMenu.enableMenusForDirSelected(expanded, isRoot, mainView.userPrefs.showToolbar());
      }
  }
  public void enableMenusForFileSelected(boolean hasVersions, boolean checkedOut, boolean locked,
	  String ownerName) {
      if ( mainMenu != null ) {
		  mainMenu.enableMenusForFileSelected(hasVersions, checkedOut, locked, ownerName, mainView.userPrefs.showToolbar());
      }
  }
  public void enablePublishAll(boolean haveChanges) {
      if ( mainMenu != null ) {
		  mainMenu.enablePublishAll(haveChanges);
      }
  }
}
