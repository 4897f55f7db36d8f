/*
 * Builds the menu bar from the numbered menuItemInfo resources and switches items on and off for
 * the selected item. The constructor reads menuItemInfo0, menuItemInfo1 and so on until a
 * LAST_ITEM entry. A TITLE_ITEM starts a new top-level menu, and a SUBMENU_TITLE opens a submenu
 * inside it. NORMAL_ITEM and SUBMENU_ITEM entries are added to the current menu or submenu. Items
 * are recorded by command so the enable methods can find them. titleForCommand and lockedByOther
 * are shared with the toolbar.
 */
package netscape.webpublisher;

import netscape.application.Menu;
import netscape.application.MenuItem;
import netscape.i18n.application.i18nApplication;
import netscape.util.Hashtable;

/**
 * The menu bar of the Web Publisher window, built from the menuItemInfo
 * entries of the resource bundle; items are enabled for the selected item.
 */
public class WebPubWindowMenu extends Menu {

  // menu items by command string
  private Hashtable itemsByCommand = new Hashtable();

  /**
   * This is the item's own title, kept because enableMenusForDirSelected replaces it with the
   * close-folder title for an expanded folder and must be able to put it back.
   */
  private String openFolderTitle;

  WebPubWindowMenu(CmdHandler cmdHandler, boolean isTopLevel) {
    super(isTopLevel);

    Menu currentMenu = this;
    Menu currentSubmenu = null;
    MenuItem item;

    // The entry order matters. SUBMENU_ITEM entries attach to the latest SUBMENU_TITLE, and other
    // entries to the latest TITLE_ITEM.
    for (int i = 0; ; i++) {
      MenuItemInfo info = (MenuItemInfo)i18nApplication.getUIObject("menuItemInfo" + i);

      if ( info.code() == MenuItemInfo.LAST_ITEM ) break;
      // An entry's separator is added before the entry itself.
      if ( info.seperator() ) {
        if ( info.code() == MenuItemInfo.SUBMENU_ITEM ) currentSubmenu.addSeparator();
        else currentMenu.addSeparator();
      }

      switch ( info.code() ) {
        case MenuItemInfo.TITLE_ITEM:
          currentMenu = addItemWithSubmenu(info.title()).submenu();
          break;
        case MenuItemInfo.SUBMENU_TITLE:
          currentSubmenu = currentMenu.addItemWithSubmenu(info.title()).submenu();
          break;
        case MenuItemInfo.NORMAL_ITEM:
          item = currentMenu.addItem(info.title(), info.command(), cmdHandler);
          // If two entries share a command, the later item replaces the earlier one here, and only
          // that item is switched by enable.
          itemsByCommand.put(info.command(), item);
          break;
        case MenuItemInfo.SUBMENU_ITEM:
          item = currentSubmenu.addItem(info.title(), info.command(), cmdHandler);
          itemsByCommand.put(info.command(), item);
          break;
      }
    }
    openFolderTitle = titleForCommand("fileOpenFolder");
  }

  // title of the menu entry for a command (also used by the toolbar)
  static String titleForCommand(String command) {
    for (int i = 0; ; i++) {
      MenuItemInfo info = (MenuItemInfo)i18nApplication.getUIObject("menuItemInfo" + i);
      // A command with no menu entry gets its own command string as the title.
      if ( info.code() == MenuItemInfo.LAST_ITEM ) return command;
      if ( command.equals(info.command()) ) return info.title();
    }
  }

  private void enable(String command, boolean enabled) {
    MenuItem item = (MenuItem)itemsByCommand.get(command);
    if ( item != null ) item.setEnabled(enabled);
  }

  private void enableToolbarItems(boolean showToolbar) {
    // Only the action that changes the toolbar's present state is offered. With the toolbar shown,
    // "add" is off and "hide" is on.
    enable("viewAddToolbar", ! showToolbar);
    enable("viewHideToolbar", showToolbar);
  }

  public void enableMenusForDirSelected(boolean expanded, boolean isRoot, boolean showToolbar) {
    MenuItem openItem = (MenuItem)itemsByCommand.get("fileOpenFolder");
    if ( openItem != null ) {
      openItem.setTitle(expanded ? i18nApplication.getUIString("menuItemAltTitleCloseFolder") : openFolderTitle);
    }
    enable("fileOpenFolder", true);
    enable("fileNewFolder", true);
    enable("fileOpenFile", false);
    enable("fileEditPage", false);
    enable("fileAbandonEdit", false);
    enable("filePublishVer", false);
    enable("editLock", false);
    enable("editUnlock", false);
    // The root folder cannot be copied, moved, renamed or unpublished.
    enable("editCopy", ! isRoot);
    enable("editMove", ! isRoot);
    enable("editRename", ! isRoot);
    enable("editUnpublish", ! isRoot);
    enableToolbarItems(showToolbar);
  }

  public void enableMenusForFileSelected(boolean hasVersions, boolean checkedOut, boolean locked,
                                         String ownerName, boolean showToolbar) {
    boolean lockedByOther = lockedByOther(locked, ownerName);
    enable("fileOpenFolder", false);
    enable("fileNewFolder", true);
    enable("fileOpenFile", true);
    enable("fileEditPage", ! lockedByOther);
    enable("fileAbandonEdit", checkedOut);
    enable("filePublishVer", checkedOut);
    enable("editLock", ! locked);
    enable("editUnlock", locked && ! lockedByOther && ! checkedOut);
    enable("editCopy", true);
    // Moving, renaming and unpublishing need the file to be neither checked out nor locked by
    // another user.
    enable("editMove", ! checkedOut && ! lockedByOther);
    enable("editRename", ! checkedOut && ! lockedByOther);
    enable("editUnpublish", ! checkedOut && ! lockedByOther);
    enableToolbarItems(showToolbar);
  }

  public void enablePublishAll(boolean haveChanges) {
    enable("filePublishAll", haveChanges);
  }

  // a lock held by a user other than the current one
  static boolean lockedByOther(boolean locked, String ownerName) {
    // A lock with no owner name, or one owned by the current user name, is not "by other". For
    // example, locked with owner "" gives false.
    return locked && ownerName != null && ownerName.length() != 0 && ! ownerName.equals(WebPubView.userName());
  }

}
