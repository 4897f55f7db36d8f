/*
 * Shows a row of command buttons whose clicks go to the view's CmdHandler, in the same way menu
 * items send theirs. The constructor lays the buttons out left to right, each one gap after the
 * last, and records them by command. The enable methods use that record to switch buttons for the
 * current selection. The version-control button is kept in its own field because its command
 * changes between start and stop. It is created only when fasttrack is false, so every use of it
 * checks for null. Upload and download are never switched by the enable methods.
 */
package netscape.webpublisher;

import netscape.application.Button;
import netscape.application.Font;
import netscape.application.View;
import netscape.i18n.application.i18nApplication;
import netscape.util.Hashtable;

/**
 * Row of buttons under the menu bar for the most used commands; the buttons
 * send their commands to the CmdHandler like the menu items do.
 */
public class ToolBar extends View {

  /**
   * toolbarHeight adds one gap above and below this, 22 + 2*4 = 30, so in a bar of that height
   * each button sits at y = (30-22)/2 = 4.
   */
  private static final int buttonHeight = 22;
  private static final int gap = 4;
  private static final Font buttonFont = new Font("Helvetica", Font.PLAIN, 10);

  // FastTrack servers have no version control, so no such button there
  private static final String fileCommands[] = { "fileEditPage", "filePublishVer", "fileUpload", "fileDownload",
                                                 "editLock", "editUnlock" };

  /**
   * Holds only the six file command buttons. The version button is not in it, so enable() cannot
   * reach that button.
   */
  private Hashtable buttonsByCommand = new Hashtable();

  private Button versionButton;

  ToolBar(int x, int y, int width, int height, WebPubView mainView, boolean fasttrack) {
    super(x, y, width, height);
    setHorizResizeInstruction(2);	// width can change

    int nextX = gap;
    for (int i = 0; i < fileCommands.length; i++) {
      Button button = addButton(nextX, height, WebPubWindowMenu.titleForCommand(fileCommands[i]), fileCommands[i], mainView);
      buttonsByCommand.put(fileCommands[i], button);
      // The next button starts after this one's width plus one gap. The version button, when made,
      // follows the last file button.
      nextX += button.width() + gap;
    }
    if ( ! fasttrack ) {
      versionButton = addButton(nextX, height, i18nApplication.getUIString("startVersionCtlErrDlgTitle"),
                                "editVersionControlStart", mainView);
    }
  }

  private Button addButton(int x, int height, String title, String command, WebPubView mainView) {
    Button button = new Button(x, (height-buttonHeight)/2, 0, buttonHeight);
    button.setFont(buttonFont);
    button.setTitle(title);
    // Buttons are first shrunk to fit their title, then widened by one gap of padding, so each
    // one's width follows its localized title.
    button.sizeToMinSize();
    button.sizeTo(button.width() + gap, buttonHeight);
    button.setCommand(command);
    button.setTarget(mainView.getCmdHandler());
    addSubview(button);
    return button;
  }

  public static int toolbarHeight() {
    return buttonHeight + 2*gap;
  }

  private void enable(String command, boolean enabled) {
    Button button = (Button)buttonsByCommand.get(command);
    // A command without a button here is ignored.
    if ( button != null ) button.setEnabled(enabled);
  }

  public void enableButtonsForDirSelected(boolean expanded, boolean isRoot) {
    enable("fileEditPage", false);
    enable("filePublishVer", false);
    enable("editLock", false);
    enable("editUnlock", false);
    if ( versionButton != null ) versionButton.setEnabled(false);
  }

  public void enableButtonsForFileSelected(boolean hasVersions, boolean checkedOut, boolean locked, String ownerName) {
    boolean lockedByOther = WebPubWindowMenu.lockedByOther(locked, ownerName);
    enable("fileEditPage", ! lockedByOther);
    enable("filePublishVer", checkedOut);
    enable("editLock", ! locked);
    // Unlock needs a lock that is not held by another user and a file that is not checked out. A
    // lock with an empty owner name counts as not held by another user.
    enable("editUnlock", locked && ! lockedByOther && ! checkedOut);
    if ( versionButton != null ) {
      // one button starts or stops version control, as the file is
      versionButton.setCommand(hasVersions ? "editVersionControlStop" : "editVersionControlStart");
      versionButton.setEnabled(! checkedOut && ! lockedByOther);
    }
  }

}
