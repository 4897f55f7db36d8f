/*
 * Opens the program in its own top-level window. The constructor sets the owner and title. init
 * places and sizes the window, fills its content area with the main WebPubView and runs that
 * view's init. addMenu must come after init because it hangs the menu bar on that view. The enable
 * methods forward to the menu bar and do nothing while it is missing.
 */
package netscape.webpublisher;

import java.net.URL;

import netscape.application.ExternalWindow;
import netscape.application.Size;
import netscape.i18n.application.i18nApplication;
import unnamed.WebPubFrame;

/**
 * The Web Publisher's own top-level window (popup mode): holds the main
 * WebPubView and the menu bar.
 */
public class WebPubWindow extends ExternalWindow {

  private WebPubView mainView;

  private final int defaultWidth = 760;
  private final int defaultHeight = 480;

  public WebPubWindow(WebPubFrame owner) {
    super();
    setOwner(owner);
    setTitle(i18nApplication.getUIString("appletMainTitle"));
  }

  public boolean init(URL baseURL, URL startURL, boolean pluginLoaded, boolean editorExists) {
    moveTo(100, 100);
    sizeTo(defaultWidth, defaultHeight);
    Size windowContentSize = contentSize();
    // The view uses the content size, not the 760x480 window size, so it fits inside the window's
    // frame.
    mainView = new WebPubView(0, 0, windowContentSize.width, windowContentSize.height, this);
    addSubview(mainView);
    // The window's init result is the view's init result. The final false is passed on as given.
    return mainView.init(baseURL, startURL, pluginLoaded, editorExists, false);
  }

  public void addMenu() {
    mainView.mainMenu = new WebPubWindowMenu(mainView.getCmdHandler(), true);
    setMenu(mainView.mainMenu);
  }

  public WebPubView mainView() {
    return mainView;
  }

  public void enableMenusForDirSelected(boolean expanded, boolean isRoot) {
    // Before addMenu runs there is no menu, and the call is skipped.
    if ( mainView.mainMenu != null ) {
      mainView.mainMenu.enableMenusForDirSelected(expanded, isRoot, mainView.userPrefs.showToolbar());
    }
  }

  public void enableMenusForFileSelected(boolean hasVersions, boolean checkedOut, boolean locked, String ownerName) {
    if ( mainView.mainMenu != null ) {
      mainView.mainMenu.enableMenusForFileSelected(hasVersions, checkedOut, locked, ownerName, mainView.userPrefs.showToolbar());
    }
  }

  public void enablePublishAll(boolean haveChanges) {
    if ( mainView.mainMenu != null ) mainView.mainMenu.enablePublishAll(haveChanges);
  }

}
