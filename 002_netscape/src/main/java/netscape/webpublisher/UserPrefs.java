/*
 * Keeps the user's on/off preferences and the editor command for each file extension, with getters
 * and setters for each. toString writes the six flags as one comma-separated line in a fixed order
 * that the reader depends on. The editor list is not part of that line.
 */
package netscape.webpublisher;

import java.util.Properties;

/**
 * Holds the user's preferences; written as the second line of the user-preferences file.
 */
public class UserPrefs {

  private WebPubView mainView;

  /**
   * A new user starts with no saved default name, and the other flags start on.
   */
  private boolean defaultUserNameExists = false;
  private boolean confirmDelete = true;
  private boolean confirmDragAndDrop = true;
  private boolean confirmLock = true;
  private boolean showToolbar = true;
  private boolean showLockOwners = true;

  // editor command for each file extension
  private Properties editorList = new Properties();

  UserPrefs(WebPubView parentView) {
    mainView = parentView;
  }

  public boolean defaultUserNameExists()		{ return defaultUserNameExists; }
  public boolean confirmDelete()				{ return confirmDelete; }
  public boolean confirmDragAndDrop()			{ return confirmDragAndDrop; }
  public boolean confirmLock()					{ return confirmLock; }
  public boolean showToolbar()					{ return showToolbar; }
  /**
   * The returned object is the prefs' own list, so changes the caller makes to it change these
   * prefs.
   */
  public Properties editors()					{ return editorList; }

  public void setDefaultUserNameExists(boolean exists)	{ defaultUserNameExists = exists; }
  public void setConfirmDelete(boolean confirm)			{ confirmDelete = confirm; }
  public void setConfirmDragAndDrop(boolean confirm)	{ confirmDragAndDrop = confirm; }
  public void setConfirmLock(boolean confirm)			{ confirmLock = confirm; }
  public void setShowToolbar(boolean show)				{ showToolbar = show; }
  public void setShowLockOwners(boolean show)			{ showLockOwners = show; }

  // same order as WebPubView.setUserPrefs() reads them back
  public String toString() {
    String separator = ",";
    // With the starting values this gives "false,true,true,true,true,true".
    return defaultUserNameExists + separator + confirmDelete + separator + confirmDragAndDrop
      + separator + confirmLock + separator + showToolbar + separator + showLockOwners;
  }

}
