/*
 * Builds a directory listing as parallel arrays of name, type, directory flag, size, date, state
 * code, lock owner and file owner, indexed 0 to numObjs()-1. One constructor copies the listing
 * from a vector of ComboListItems. Another fetches a server index over HTTP, and on a 401 it may
 * prompt for credentials and retry once. Callers then call undoNameCharEncoding() and sort().
 * sort() reorders every array by one shared permutation, so each index still describes a single
 * item.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import netscape.i18n.application.i18nApplication;
import netscape.net.HTTPResponse;
import netscape.net.WPIndexResource;
import netscape.net.WebPubContainer;
import netscape.security.AppletSecurityException;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;
import netscape.util.Sort;
import netscape.util.Vector;

public class ParsedIndexResponse
{
  /**
   * HTTP-style status of the fetch: 200 on success, the redirect or error status otherwise.
   */
  int retCode = 200;
  String names[];
  String types[];
  Boolean isDir[];
  String sizes[];
  String dates[];
  Integer states[];

  String owners[];
  String file_owners[];

  /**
   * numDirs + numFiles is the item count that sizes every array and bounds every loop.
   */
  int numDirs;
  int numFiles;

  /**
   * Criteria for sort(); they are compared against the values the caller passes in.
   */
  static final int SORT_BY_NAME = 0;
  static final int SORT_BY_SIZE = 1;
  static final int SORT_BY_DATE = 2;
  static final int SORT_BY_OWNER = 3;


  /**
   * Leaves the counts at zero and the arrays null, so the fields must be filled in before any
   * accessor or sort is used.
   */
  ParsedIndexResponse()
  {
  }


  // This constructor builds a response from a list of ComboListItems
  // instead of a server index.
  ParsedIndexResponse(Vector namesList)
  {
      ComboListItem theFile;
      int i;
      retCode = 200;

      numDirs = 0;
      numFiles = 0;
      names = new String[namesList.count()];
      isDir = new Boolean[namesList.count()];
      types = new String[namesList.count()];
      sizes = new String[namesList.count()];
      dates = new String[namesList.count()];
      states = new Integer[namesList.count()];

      owners = new String[namesList.count()];
      file_owners = new String[namesList.count()];

      for (i = 0; i < namesList.count(); i++)
      {
          theFile = (ComboListItem) namesList.elementAt(i);

          // The last path element can keep a trailing "/" for directories; it is stripped so that
          // names match the server-index form.
          names[i] = DialogWindow.fileOrLastDirString(theFile.getFullPath());
          if (names[i].endsWith("/") == true)
              names[i] = names[i].substring(0, names[i].length() - 1);

          isDir[i] = new Boolean(theFile.isDir());

          if (theFile.isDir() == true)
          {
              numDirs++;
              types[i] = "directory";
          }
          else
          {
              numFiles++;
              types[i] = "file";
          }

          sizes[i] = theFile.getSizeString();
          dates[i] = theFile.getDateString();

          owners[i] = theFile.getOwnerName();
          file_owners[i] = theFile.getFileOwnerName();

          // Build the state code from the item's flags
          int stateVal = 0;
          if (theFile.hasVersions())
              stateVal += ListItemImage.VERSIONED_FILE_BIT;
          // A checked-out item gets both the checked-out bit and the edited bit.
          if (theFile.checkedOut())
              stateVal += ListItemImage.CHECKEDOUT_FILE_BIT + ListItemImage.EDITED_FILE_BIT;
          if (theFile.locked())
              stateVal += ListItemImage.LOCKED_FILE_BIT;

          states[i] = new Integer(stateVal);
      }
  }


  // This constructor reads and parses the index of dirURL coming
  // from an httpd server.
  ParsedIndexResponse(URL dirURL, WebPubView mainPane, boolean displayErrors)
  {
   //  if we happen to be missing a "/" at the end of the
   // dirnames this will add it

    URL site = dirURL;
    // Appends a "/" so the index is requested for the directory itself. If the new URL is
    // malformed, the original URL is used unchanged.
    if (dirURL.toString().endsWith("/") == false)
    {
        try {
            site = new URL(dirURL.toString() + "/");
        } catch (MalformedURLException e) {
            WebPubView.debugPrint(1, "java.net.MalformedURLException adding \"/\" to " + dirURL + "");
        }
    }

    WPIndexResource wpfile = new WPIndexResource();

    // Enable the privilege needed to connect to the server
    try {
        // A failure here returns before any request is made, leaving retCode at 200 and both
        // counts at zero.
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } catch(AppletSecurityException e) {
        System.out.println("Caught AppletSecurityException!");
        System.out.println("Unable to enable UniversalConnect privilege!");
        return;
    } catch(ForbiddenTargetException e) {
        System.out.println("Caught ForbiddenTargetException!");
        System.out.println("Unable to enable UniversalConnect privilege!");
        return;
    }

    HTTPResponse response = (HTTPResponse) (new WebPubContainer(site, WebPubView.authCode())).index(wpfile);
    // Credentials are asked for only when errors are to be shown. The retry is made once, and its
    // status decides which branch below runs.
    if (response.getStatusCode() == 401 && displayErrors == true)
    {
        if (askForUserAuth(mainPane))
        {
            // Retry with the auth info just entered
            response = (HTTPResponse) (new WebPubContainer(site, WebPubView.authCode())).index(wpfile);
        }
        else if (WebPubView.userName() == null || WebPubView.userName().length() == 0)
        {
            // The user declined or could not be asked, and no user name is known, so a status hint
            // is shown instead of an error dialog.
            mainPane.showStatus(i18nApplication.getUIString("userNameWasBlankStatus"));
        }
    }

    if (response.getStatusCode() == 200)
    {
        Vector namesList = new Vector(20);
        Vector isDirList = new Vector(20);
        Vector typesList = new Vector(20);
        Vector sizesList = new Vector(20);
        Vector dateList = new Vector(20);
        Vector stateList = new Vector(20);
        Vector ownerList = new Vector(20);
        Vector fileOwnerList = new Vector(20);
        String currentFile;
        String currentFileContentType;
        String currentFileSize;
        String currentDateString;
        String currentFileState;
        String currentFileLockOwner;
        String currentFileOwner;
        Enumeration fileNames = wpfile.getAllFileNames();

        retCode = 200;
        while (fileNames.hasMoreElements())
        {
          currentFile = (String) fileNames.nextElement();
          currentFileContentType = wpfile.getFieldValueForFile(currentFile,
                                                              "content-type");
            currentFileSize = wpfile.getFieldValueForFile(currentFile,
                                                          "size");

            currentDateString = wpfile.getFieldValueForFile(currentFile, "last-modification");
            currentFileState = wpfile.getFieldValueForFile(currentFile, "state-code");
            currentFileLockOwner = wpfile.getFieldValueForFile(currentFile, "lock-owner");
            currentFileOwner = wpfile.getFieldValueForFile(currentFile, "file-owner");

            // A missing lock-owner field becomes "" so the compareTo calls below never see null.
            if (currentFileLockOwner == null)
                currentFileLockOwner = "";
            // With no file-owner field, the only owner value is taken as the file owner and the
            // lock owner is cleared. For example, lock-owner "amy" with no file-owner gives owner
            // "" and file owner "amy".
            if (currentFileOwner == null)
            {
                // Without a "file-owner" record, the lock owner is taken
                // as the file owner.
                currentFileOwner = currentFileLockOwner;
                currentFileLockOwner = "";
            }

            // The server may send the literal text "null"; it is treated the same as an empty
            // value.
            if (currentFileLockOwner.compareTo("null") == 0)
                currentFileLockOwner = "";
            if (currentFileOwner.compareTo("null") == 0)
                currentFileOwner = "";

          // Records with an empty name are dropped, so the counts include only the records kept
          // and stay equal to the vector sizes.
          if (currentFile.length() > 0) {
            namesList.addElement(currentFile);

            typesList.addElement(currentFileContentType);
            sizesList.addElement(currentFileSize);

            ownerList.addElement(currentFileLockOwner);
            fileOwnerList.addElement(currentFileOwner);

            // Format the modification time (seconds) as a date string
            try {
                // last-modification is in seconds. For example, "60" gives 60000 ms and is
                // formatted as a long date with a medium time in the default locale. A non-numeric
                // value skips the formatting and is stored as received.
                long ms = Long.parseLong(currentDateString) * 1000;

                Date theDate = new Date(ms);
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
                currentDateString = dateFormat.format(theDate);

            } catch(NumberFormatException e) {

            }

            dateList.addElement(currentDateString);

            if (currentFileContentType.compareTo("directory") == 0) {
              isDirList.addElement(new Boolean(true));
              numDirs++;
            }
            else {
              isDirList.addElement(new Boolean(false));
              numFiles++;
            }

            try
            {
                // A state code that is not numeric is logged and stored as 0, so the parallel
                // lists stay the same length.
                stateList.addElement(new Integer(Integer.parseInt(currentFileState)));
            }
            catch(NumberFormatException e)
            {
                WebPubView.debugPrint(1, "Error:  NumberFormatException parsing file state code.");
                WebPubView.debugPrint(1, "current_filename = " + currentFile);
                WebPubView.debugPrint(1, "current_state_str = " + currentFileState);
                stateList.addElement(new Integer(0));
            }
          }
          else
          {
            System.err.println("Error: Got index response record with no filename!");
          }
        }
        names = new String[namesList.count()];
        // Every array has numDirs + numFiles slots, which equals the number of elements in each
        // vector, so each copyInto fills its array exactly.
        isDir = new Boolean[numDirs + numFiles];
        types = new String[numDirs + numFiles];
        sizes = new String[numDirs + numFiles];
        dates = new String[numDirs + numFiles];
        states = new Integer[numDirs + numFiles];

        owners = new String[numDirs + numFiles];
        file_owners = new String[numDirs + numFiles];

        namesList.copyInto(names);
        isDirList.copyInto(isDir);
        typesList.copyInto(types);
        sizesList.copyInto(sizes);
        stateList.copyInto(states);
        dateList.copyInto(dates);

        ownerList.copyInto(owners);
        fileOwnerList.copyInto(file_owners);
    }
    else if ((response.getStatusCode() >= 301 && response.getStatusCode() <= 303) == true)
    {
        // The browser is sent to the redirect target. No listing is built, and retCode keeps the
        // redirect status for the caller.
        mainPane.showDocument(response.getNewURL(), "user");
        retCode = response.getStatusCode();
        numFiles = numDirs = 0;
    }
    else
    {
        WebPubView.debugPrint(1, "Error " + response.getStatusCode() + " indexing " + site);

        if (displayErrors == true)
        {
            if (mainPane != null)
            {
                ErrorDlg errDlg = new ErrorDlg(mainPane, "Index", "Cannot get Index of URL:", site.toString(), ErrorDlg.stringFromReturnCode(response.getStatusCode()));
                // While the view is still initializing, no dialog is shown. The failure is
                // recorded by site and status through WebPubView.setCachedIndexErrorExists
                // instead.
                if (! mainPane.isInitializing) {errDlg.becomeVisible();}
                else
                {
                    WebPubView.debugPrint(1, "No main window for error dialog! (initializing)");
                    WebPubView.setCachedIndexErrorExists(site.toString(), response.getStatusCode());
                }
            }
            else
            {
                WebPubView.debugPrint(1, "No main window for error dialog!");
            }
        }

        numFiles = numDirs = 0;
        retCode = response.getStatusCode();
    }
  }


  public int numFiles()
  {
      return numFiles;
  }
  public int returnCode()
  {
      return retCode;
  }
  public int numDirs()
  {
      return numDirs;
  }
  public int numObjs()
  {
      return numFiles + numDirs;
  }
  /**
   * Index i runs from 0 to numObjs()-1, in the order left by the last sort().
   */
  public String getName(int i)
  {
    return names[i];
  }
  public boolean isDir(int i)
  {
    return isDir[i].booleanValue();
  }
  public String getType(int i)
  {
    return types[i];
  }
  public String getSize(int i)
  {
    return sizes[i];
  }

  public String getDate(int i)
  {
    return dates[i];
  }


  public int getState(int i)
  {
      return states[i].intValue();
  }


  public String getOwner(int index)
  {
      return owners[index];
  }

  public String getFileOwner(int index)
  {
      return file_owners[index];
  }


  public void sort(int criterion, boolean sortInverted)
  {
      // direction is the negation of sortInverted and is passed to each key sort below.
      boolean direction = !sortInverted;
      int i,j;
      int n = numDirs + numFiles;

      Index index[] = new Index[n];
      Index dateindices[] = new Index[n];
      Index sizeindices[] = new Index[n];
      for (i = 0; i < n; i++)
      {
        index[i] = new Index(i);
      }
      if( criterion == SORT_BY_NAME ) {  // the default (by name)
        // Sorts names directly and carries the index array along. index[k] then holds the original
        // position of the item now at k. For example, names [c,a,b] become [a,b,c] and index
        // becomes [1,2,0].
        Sort.sort( names, index, 0, n, direction );
      }

        // Sort by date
      else if( criterion == SORT_BY_DATE )
      {
        for (i = 0; i < n; i++) {
          try {
            // Dates are parsed back from their formatted text. Text that cannot be parsed sorts as
            // time 0.
            dateindices[i] = new Index(Date.parse(dates[i]));
          } catch (IllegalArgumentException e) {
            dateindices[i] = new Index(0L);
          }
        }
        Sort.sort( dateindices, index, 0, n, direction );  // sort by date
      }

        // Sort by size
      else if (criterion == SORT_BY_SIZE)
        {
            String sizeStr;
            Long sizeLong;

      for( i = 0 ; i < n ; i++ ) {
                    sizeStr = sizes[i];
                    // An empty size sorts as 0.
                    if( sizeStr.length() == 0 ) { sizeStr = "0"; }
                    sizeLong = new Long( sizeStr );
          sizeindices[i] = new Index( sizeLong );
      }
      Sort.sort( sizeindices, index, 0, n, direction );  // sort by size
      }

      // Sort by owner name - note: this only looks at the owner
      else if (criterion == SORT_BY_OWNER)
      {
          Sort.sort(owners, index, 0, n, direction);
      }

      // Compute the permutation to apply to the remaining arrays
      Index indices2nd[] = new Index[n];
      Index index2nd[] = new Index[n];
      for (j = 0; j < n; j++)
      {
          index2nd[j] = new Index(j);
      }
      // Sorting the permutation carries index2nd along and inverts it: index2nd[j] becomes the new
      // position of original item j. With index [1,2,0], index2nd becomes [2,0,1], so item 0 (c)
      // moves to 2, item 1 (a) to 0, and item 2 (b) to 1.
      Sort.sort(index, index2nd, 0, n, true);

      // Make the isDir array like the rest of the arrays,
      // sort it with same priority as the others
      for (j = 0; j < n; j++)
      {
          // Each sort below reorders its key array, so a fresh copy of index2nd is made before
          // each one. Sorting that copy carries the target array along and moves element j to
          // position index2nd[j].
          indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, isDir, 0, n, true);

      // Make the states array like the rest of the arrays,
      // sort it with same priority as the others
      for (j = 0; j < n; j++)
      {
          indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, states, 0, n, true);

      // Make the file_owners array like the rest of the arrays,
      // sort it with same priority as the others
      for (j = 0; j < n; j++)
      {
         indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, file_owners, 0, n, true);

      // Make the owners array like the rest of the arrays,
      // sort it with same priority as the others
      for (j = 0; j < n; j++)
      {
          indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, owners, 0, n, true);

      // Now set order of types
      for (j = 0; j < n; j++)
      {
          indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, types, 0, n, true);

      // When sorting by name, names was already reordered by the first sort, so moving it again
      // would scramble it.
      if (criterion != SORT_BY_NAME)
      {
          // Now set order of names
          for (j = 0; j < n; j++)
          {
              indices2nd[j] = index2nd[j];
          }
          Sort.sort(indices2nd, names, 0, n, true);
      }

      // Now set order of sizes
      for (j = 0; j < n; j++)
      {
          indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, sizes, 0, n, true);


      // Now set order of dates
      for (j = 0; j < n; j++)
      {
          indices2nd[j] = index2nd[j];
      }
      Sort.sort(indices2nd, dates, 0, n, true);
  }



  // Undo encoding for any characters in index item names
  public void undoNameCharEncoding()
  {
      // Only the first numDirs + numFiles names are examined, and names without a "%" are left
      // unchanged.
      int namesSize = numDirs + numFiles;
      int i;
      String currentName, decodedName;

      // Go through and replace encoded chars in the file names
      for (i = 0; i < namesSize; i++)
      {
          currentName = names[i];

          // Make sure this name has encoded chars
          if (currentName.indexOf("%") == -1)
              continue;

          decodedName = replaceEncodedChars(currentName);

          names[i] = decodedName;
      }
  }



  // Replace encoded char strings (%xx)  with the actual ascii char for it
  private String replaceEncodedChars(String inStr)
  {
      String newStr = inStr;
      int position = newStr.indexOf("%");
      String encodedCharStr;
      char theChar;

      // Handle special case - we're done at this point
      if (position == -1)
          return inStr;

      WebPubView.debugPrint(3, "replaceEncodedChars() decoding string: '" + newStr + "'");

      // Takes the two hex digits after "%". For example, "a%41b" gives "41", which is 65 and so
      // the character 'A'.
      encodedCharStr = newStr.substring(position + 1, position + 3);

      WebPubView.debugPrint(3, "replaceEncodedChars() got encoded encoded_chars: '" + encodedCharStr + "'");

      theChar = (char) ((Integer.valueOf(encodedCharStr, 16)).intValue());

      String subset1 = newStr.substring(0, position);

      newStr = subset1 + theChar;

      // Only the text after the decoded triple is decoded further, so a decoded '%' is not decoded
      // again. For example, "%2541" gives "%41", not "A".
      if (inStr.length() > position + 3)
      {
          String subset2 = inStr.substring(position + 3);

          // Only decode the rest, not the char just decoded
          newStr += replaceEncodedChars(subset2);
      }

      return newStr;
  }


    /**
     * Returns true only when the dialog was initialized and OK was pressed. In that case the
     * password and the basic auth string are stored through WebPubView before the caller builds a
     * new request with WebPubView.authCode().
     */
    public boolean askForUserAuth(WebPubView mainPane)
    {
        if (mainPane != null)
        {
            UserIDDlg dlg;

            dlg = new UserIDDlg();
            if (dlg.initAndGetUserNameIfNeeded(mainPane) == true)
            {
                dlg.becomeVisible();
                if (dlg.okWasPressed())
                {
                    WebPubView.setPasswordString(dlg.password());

                    String authStr = dlg.basicAuthString();
                    WebPubView.setAuthString(authStr);

                    WebPubView.debugPrint(2, "Set auth string");

                    return true;  // Done - user auth info set
                }
            }
        }
        else
        {
            WebPubView.debugPrint(1, "No main window for error dialog! (initializing)");
        }

        return false;  // Couldn't get new auth info
    }

}
