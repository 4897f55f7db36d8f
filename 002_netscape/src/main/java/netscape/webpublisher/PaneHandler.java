package netscape.webpublisher;

import java.net.URL;

import netscape.application.ListView;
import netscape.application.Target;

// This class is the main handler for whatever panes are submitting
// commands to the model.

public class PaneHandler implements Target
{
  WebPubView mainView;  // The view this instance of PaneHandler operates on
  URL baseURL;

  public static final int borderWid = 8;
  public static final int gap = 2;
  public static final int serverWid = 180;
  public static final int fieldHt = 24;
  public static final int statusHt = 18;
  public static final int buttonWid = 64;
  public static final int menuHeight = 26;

  // sortColumn is as follows:
  // 1 - Name column
  // 2 - Size column
  // 3 - Date column
  // 4 - Owner column
  //
  // Also note that negative stored preference values mean invert the sort.
  int sortColumn;
  boolean sortInverted;

  private boolean useFakeIndex;
  private OnePaneHandler onePaneHandler;  // handle operations for one pane

  PaneHandler(WebPubView mainView, URL baseURL, URL startingURL)
  {
      this.mainView = mainView;
      this.baseURL = baseURL;
      // The stored preference packs column and direction into one signed int. For example, 3 means
      // column 3 in normal order and -3 means column 3 inverted. A stored 0 falls into the else
      // branch and gives column 0 with sortInverted true.
      if (mainView.sortColumnFromStoredPrefs > 0)
      {
          this.sortColumn = mainView.sortColumnFromStoredPrefs;
          this.sortInverted = false;
      }
      else
      {
          this.sortColumn = -mainView.sortColumnFromStoredPrefs;
          this.sortInverted = true;
      }

      // Fake index mode is read once per handler. The same flag goes to OnePaneHandler and is
      // tested in getDirOf, so both always use the same index source.
      useFakeIndex = WebPubView.parseBooleanParam("FakeIndexMode", false);

      onePaneHandler = new OnePaneHandler(mainView, baseURL, startingURL, useFakeIndex, this);

      return;
  }


    public void performCommand(String command, Object data)
    {
        // The selection can be null when nothing is selected. Only the two combo-view commands
        // test for null before use; the other commands pass the item on as it is.
        ComboListItem selectedItem =
            (ComboListItem) (mainView.comboListView.selectedItem());

        if (command.equals("clickedDir"))
        {
            onePaneHandler.clickedDir(selectedItem);
        }
        else if (command.equals("clickedFile"))
        {
            onePaneHandler.clickedFile(selectedItem);
        }
        else if (command.equals("clickedComboView"))
        {
            if (selectedItem != null)
            {
                if (selectedItem.isDir())
                    onePaneHandler.clickedDir(selectedItem);
                else
                    onePaneHandler.clickedFile(selectedItem);
            }
        }
        else if (command.equals("doubleClickedComboView"))
        {
            if (selectedItem != null)
            {
                if (selectedItem.isDir())
                    onePaneHandler.doubleClickedDir(selectedItem);
                else
                    onePaneHandler.doubleClickedFile(selectedItem);
            }
        }
        else
        {
            // An unknown command is only logged; the user sees nothing.
            WebPubView.debugPrint(1, "PaneHandler.performCommand() got unhandled command " + command);
        }
    }


  // Get contents of the index URL at: selectedURL
  public ParsedIndexResponse getDirOf(URL selectedURL, String folderPath)
  {
      // This reports errors, so a 401 can bring up the login dialog and other failures can show an
      // error dialog.
      return getDirOf(selectedURL, folderPath, true);
  }


  // Get contents of the index URL at: selectedURL
  public ParsedIndexResponse getOptionalDirOf(URL selectedURL, String folderPath)
  {
      // This passes reportError false, so there is no auth prompt and no dialog. The caller has to
      // check returnCode() itself.
      return getDirOf(selectedURL, folderPath, false);
  }


  // Get contents of the index URL at: selectedURL
  private ParsedIndexResponse getDirOf(URL selectedURL, String folderPath, boolean reportError)
  {
      ParsedIndexResponse parsed;

      // selectedURL is used only by the real server path and folderPath only by the fake index.
      // Both paths yield a ParsedIndexResponse, so the decoding and sorting below apply to either
      // one.
      if (useFakeIndex == false)
      {  // We're using a real HTTP server to get the directory index information
          parsed = new ParsedIndexResponse(selectedURL, mainView, reportError);
      }
      else
      {  // We're using FakeHTTPDirResponse to return index data for a fake http server
          parsed = new FakeHTTPDirResponse(folderPath);
      }

      // Names are decoded before the sort, so name order follows the decoded text. For example,
      // "a%20b" sorts as "a b".
      parsed.undoNameCharEncoding();

      // Sort parsed appropriately
      if (sortColumn == FileListHeadingsView.NAME_COLUMN)      parsed.sort(ParsedIndexResponse.SORT_BY_NAME, sortInverted);
      else if (sortColumn == FileListHeadingsView.SIZE_COLUMN) parsed.sort(ParsedIndexResponse.SORT_BY_SIZE, sortInverted);
      else if (sortColumn == FileListHeadingsView.DATE_COLUMN) parsed.sort(ParsedIndexResponse.SORT_BY_DATE, sortInverted);
      else if (sortColumn == FileListHeadingsView.OWNER_COLUMN) parsed.sort(ParsedIndexResponse.SORT_BY_OWNER, sortInverted);

      return parsed;
  }


  public String selectedFilePath()
  {
      String filePath = "??";
      ComboListItem selectedFile = (ComboListItem) (mainView.comboListView.selectedItem());

      // Return the path without a leading "/".
      filePath = selectedFile.getFullPath();
      // Only one leading slash is removed, so "/docs/a.html" becomes "docs/a.html".
      if (filePath.startsWith("/") == true)
      {
          filePath = filePath.substring(1);
      }

      return filePath;
  }


    public void doubleClickedFile()
    {
        ComboListItem selectedItem =
            (ComboListItem) (mainView.comboListView.selectedItem());

        if (selectedItem.isDir())
            onePaneHandler.doubleClickedDir(selectedItem);
        else
            onePaneHandler.doubleClickedFile(selectedItem);
    }


    // Open the item selected in the combo list view
    public void doubleClickedDir(boolean fromEnclosingScrollView)
    {
        // The selected item's own type decides whether a folder or a file is opened, whatever the
        // method name. The flag does not affect what happens here.
        ComboListItem selectedItem =
            (ComboListItem) (mainView.comboListView.selectedItem());

        if (selectedItem.isDir())
            onePaneHandler.doubleClickedDir(selectedItem);
        else
            onePaneHandler.doubleClickedFile(selectedItem);
    }


    public void refresh()
    {
        onePaneHandler.refresh();
    }


    public ComboListItem findItemNamed(String itemName)
    {
        return onePaneHandler.findItemNamed(itemName);
    }


   // Adjust height of pane to make sure it's long enough to show available
   // objects but short enough to show all of them
   public void adjustListSize()
   {
       onePaneHandler.adjustListSize();
   }



    public void reload()
    {
        // The wait cursor is shown for the whole reload.
        mainView.startWaitCursor();
        onePaneHandler.reload();
        mainView.stopWaitCursor();
    }



    public boolean usingFakeIndex()
    {
        return useFakeIndex;
    }


    /**
     * This method does not change the sortColumn or sortInverted fields itself. getDirOf sorts by
     * those fields.
     */
    public void setSortColumn(int newSortColumn)
    {
        onePaneHandler.setSortColumn(newSortColumn);
    }


    public int sortColumn()
    {
        return sortColumn;
    }


    public boolean sortInverted()
    {
        return sortInverted;
    }


  public void deleteDirItem(String itemName)
  {
      onePaneHandler.deleteDirItem(itemName);
  }


  public void addDirItem(String newDirName, int index)
  {
      onePaneHandler.addDirItem(newDirName, "", "");
  }


  public void addFileItem(URL fileURL, String size, String date, boolean selected, boolean checkedOut, boolean locked, String owner, String lockedBy)
  {
      onePaneHandler.addNewDocument(fileURL, size, date, selected, checkedOut, locked, owner, lockedBy);
  }


  // Look for a file in the current dir by name and delete it
  public void deleteFileItem(String itemName)
  {
      onePaneHandler.deleteFileItem(itemName);
  }


  public void renameFileOrDirItem(String oldName, String newName)
  {
      onePaneHandler.renameFileOrDirItem(oldName, newName);
  }


  public void didSizeBy(int dw, int dh)
  {
      onePaneHandler.onePaneDidSizeBy(dw, dh);
  }



  public void reloadCurrentComboListView()
  {
      onePaneHandler.reloadCurrentComboListView();
  }

  public void openDirItem(String newFolderName, ParsedIndexResponse parsed)
  {
      onePaneHandler.openDir(newFolderName, parsed);
  }

  public void openPreviouslyOpenFolders()
  {
      onePaneHandler.openPreviouslyOpenFolders();
  }

}
