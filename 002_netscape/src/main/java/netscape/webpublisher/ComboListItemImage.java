/*
 * Draws one row of the file tree and holds that row's display state: its depth, expansion,
 * selection, highlight and bottom-of-branch flags, and its version, edit and lock status. A
 * constructor picks a directory or file form, chooses the icon and builds the per-level line flags
 * from the parent's. drawAt then lays out dashed connector lines, the expand box, the icons, the
 * title and the size, date and owner columns, aligned to the main view's heading columns. Status
 * setters re-pick the status badge through setAuxBitmap, and fitStringToWidth shortens every piece
 * of text that is drawn.
 */
package netscape.webpublisher;

import netscape.application.Bitmap;
import netscape.application.Color;
import netscape.application.FontMetrics;
import netscape.application.Graphics;
import netscape.application.ListView;
import netscape.application.Rect;

public class ComboListItemImage
    extends ListItemImage {

    /**
     * The main icon is chosen once in a constructor. auxBitmap is the optional status badge that
     * setAuxBitmap chooses and that may be null.
     */
    private Bitmap          iconBitmap;
    private Bitmap          auxBitmap;
    private boolean []      levelEnded;                     //Tells whether the parent at each level has no more children; e.g. if two levels with a rightmost child at first level:  [ T F ]
    private int             levelNum;
    private boolean         isExpanded;
    private boolean         isActive;
    private boolean         isSelected;
    private boolean         isHighlighted;
    private boolean         isBottom;

    /**
     * Version, edit and lock status, set only for files by the file constructor and later by the
     * status setters.
     */
    private boolean         hasVersionsFlag;
    private boolean         beingEditedFlag;
    private boolean         isLockedFlag;

    private WebPubView    mainView;

    /**
     * Horizontal indent in pixels per tree level, used for the connector columns, the hot spot and
     * the icon position.
     */
    static final int        horizGap = 20;
    private String          title;
    private String          owner;
    private String          fileOwner;


    // Level numbers are 0-based,
    // level = 0 for a URL
    // level = 1 for the base level directory that is contained in the base URL
    ComboListItemImage(int levelNum, boolean isExpanded, boolean isBottom, boolean [] levelEnded, boolean direntEnded,
                       String titleString, String sizeStr, String dateStr,String fileOwner, WebPubView mainView) {
        super(true, sizeStr, dateStr);  //isDir == true

        this.levelNum = levelNum;
        this.isExpanded = isExpanded;
        this.isBottom = isBottom;
        this.mainView = mainView;
        this.fileOwner = fileOwner;

        // The folder icon reflects isExpanded only at construction. setExpanded later changes just
        // the flag, not this bitmap.
        if(this.levelNum == 0)
            iconBitmap = WebPubView.serverBitmap();
        else if(!expanded())
            iconBitmap = WebPubView.closedFolderBitmap();
        else
            iconBitmap = WebPubView.openFolderBitmap();


        // The array has one entry per level. Entries 0 to levelNum-2 come from the parent's array,
        // and the last entry stays false.
        this.levelEnded = new boolean[levelNum];

        for (int i=0; i<(levelNum-1); ++i) {
            this.levelEnded[i] = levelEnded[i];
        }

        // The parent's own column is marked ended when the parent is the bottom child. For a
        // level-3 item under a bottom level-2 parent this gives [g, true, false], where g is
        // copied from the grandparent.
        if(levelNum > 1)
            this.levelEnded[levelNum-2] = direntEnded;

        title = titleString;
    }

    ComboListItemImage(int levelNum, boolean isExpanded, boolean isBottom, boolean [] levelEnded, boolean direntEnded,
                       String titleString, String sizeStr, String dateStr, boolean hasVersions, boolean beingEdited, boolean isLocked,
                       String fileOwner,String ownerName, WebPubView mainView) {
        super(false, sizeStr, dateStr);  //isDir == false

        this.levelNum = levelNum;
        this.isExpanded = isExpanded;
        this.isBottom = isBottom;
        this.mainView = mainView;
        this.fileOwner = fileOwner;

        owner = ownerName;
        hasVersionsFlag = hasVersions;
        beingEditedFlag = beingEdited;
        isLockedFlag = isLocked;

        iconBitmap = WebPubView.regularFileBitmap();
        // Only all-lowercase or all-uppercase extensions match. "Index.Html" keeps the regular
        // file icon.
        if(titleString.endsWith(".htm")|| titleString.endsWith(".HTM") || titleString.endsWith(".html") || titleString.endsWith(".HTML"))
            iconBitmap = WebPubView.htmlFileBitmap();
        else if(titleString.endsWith(".doc")|| titleString.endsWith(".DOC"))
            iconBitmap = WebPubView.wordFileBitmap();
        else if(titleString.endsWith(".xls")|| titleString.endsWith(".XLS"))
            iconBitmap = WebPubView.excelFileBitmap();


        // Only the file form sets a badge at construction. A directory starts with no badge.
        setAuxBitmap();

        this.levelEnded = new boolean[levelNum];
        for (int i=0; i<(levelNum-1); ++i) {
            this.levelEnded[i] = levelEnded[i];
        }

        if(levelNum > 1)
            this.levelEnded[levelNum-2] = direntEnded;

        title = titleString;
    }

    public int level() { return levelNum; }

    /**
     * This is the left edge of the expand box's column. Level 2 gives 24 and level 1 gives 4; the
     * value never goes below 0.
     */
    public int hotSpotStartX() { return Math.max((levelNum - 1) * horizGap + 4, 0); }

    public int width() { return 40 + (levelNum * horizGap); }

    public int height() { return mainView.comboListView.rowHeight(); }

    public void setTitle(String t) { title = t; }

    public void setPlain() {
      hasVersionsFlag = false;
      setAuxBitmap();
    }

    public void setHasVersions() { hasVersionsFlag = true; setAuxBitmap(); }

    public void setNoVersions() { hasVersionsFlag = false; setAuxBitmap(); }

    public void setCheckedOut() { beingEditedFlag = true; setAuxBitmap(); }

    public void setNotCheckedOut() { beingEditedFlag = false; setAuxBitmap(); }

    public void setLocked() { isLockedFlag = true; setAuxBitmap(); }

    public void setUnlocked() { isLockedFlag = false; setAuxBitmap(); }

    public void setOwnerName(String name) { owner = name; setAuxBitmap(); }

    public void setFileOwnerName(String fileOwner){
        this.fileOwner = fileOwner;
        setAuxBitmap();
    }


    public void setActive(boolean flag) { isActive = flag; }

    public void setExpanded(boolean flag) { isExpanded = flag; }

    public void setSelected(boolean flag) { isSelected = flag; }

    public void setHighlighted(boolean flag) { isHighlighted = flag; }

    public void setBottom(boolean flag) { isBottom = flag; }

    public boolean plain() {
      if ((hasVersionsFlag == false) &&
	  (beingEditedFlag == false) &&
	  (isLockedFlag == false)) {
	return true;
      }
      return false;
    }

    /**
     * Returns true only when the edit flag is set and the owner equals a non-null, non-empty
     * current user name.
     */
    public boolean checkedOut() {
      if ((getOwnerName() != null) && (WebPubView.userName() != null) &&
	  (WebPubView.userName().length() != 0) &&
	  (getOwnerName().compareTo(WebPubView.userName()) == 0)) {
	return beingEditedFlag;
      }
      return false;
    }

    public boolean hasVersions() { return hasVersionsFlag; }

    public boolean locked() { return isLockedFlag; }

    public String getOwnerName() { return owner; }

    public String getFileOwnerName(){
        return fileOwner;
    }

    public boolean expanded() { return isExpanded; }

    public boolean selected() { return isSelected; }

    public boolean isBottom() { return isBottom; }

    public boolean[] endedLevels() { return levelEnded; }

    /**
     * Picks at most one badge, with editing first, then locking, then versions. Editing only
     * counts when the current user owns the file.
     */
    private void setAuxBitmap() {
      boolean owned = false;
      // Unlike checkedOut, there is no check that the user name is non-empty here.
      if ((getOwnerName() != null) && (WebPubView.userName() != null) &&
	  (getOwnerName().compareTo(WebPubView.userName()) == 0)) {
	owned = true;
      }

      auxBitmap = null;
      if (owned) {
	if (hasVersionsFlag) {
	  if (beingEditedFlag) {
	    auxBitmap = WebPubView.checkedOutVersionedBitmap();
	    return;
	  }
	  if (isLockedFlag) {
	    auxBitmap = WebPubView.yourLockedVersionedBitmap();
	    return;
	  }
	  auxBitmap = WebPubView.hasVersionsBitmap();
	  return;
	}
	if (beingEditedFlag) {
	  auxBitmap = WebPubView.checkedOutBitmap();
	  return;
	}
	if (isLockedFlag) {
	  auxBitmap = WebPubView.yourLockedBitmap();
	  return;
	}
      } else {
	// For files owned by someone else the edit flag is ignored. Locked and versioned gives the
	// combined badge, otherwise the single badge, otherwise none.
	if (hasVersionsFlag) {
	  if (isLockedFlag) {
	    auxBitmap = WebPubView.lockedVersionedBitmap();
	    return;
	  }
	  auxBitmap = WebPubView.hasVersionsBitmap();
	  return;
	}
	if (isLockedFlag) {
	  auxBitmap = WebPubView.lockedBitmap();
	  return;
	}
      }
    }

    public void drawAt(Graphics g, int x, int y) {
      g.setFont(WebPubView.settableFont());

      if(levelNum == 0)
        WebPubView.serverBitmap();
      else if(isDir()){
          if(!expanded())
            WebPubView.closedFolderBitmap();
          else
            WebPubView.openFolderBitmap();
      }
      else
            WebPubView.regularFileBitmap();

      int auxImageX = -1;
      int iconX;
      if(!isDir()){
          // For a file at level 1 with x at 0, the icon slot starts at 40 and the badge slot at
          // 24. The two are swapped further down, so the title is placed after both of them.
          iconX = x + ((levelNum) * horizGap) + 16 + 4;
          auxImageX = iconX - 16;
      }
      else {
          if(levelNum > 0)
            iconX = x + ((levelNum)  * horizGap) + 16 - 13;
          else
            iconX = 3;
      }
      // Centres the icon vertically within the row height.
      int iconY = y + (height() - iconBitmap.height()) / 2;
      int titleX = iconX + iconBitmap.width() + 5;

      // The title may use the space up to the start of the size column, after being shortened to
      // fit.
      int titleWidth = mainView.fileListHeadingsView.columnX(FileListHeadingsView.SIZE_COLUMN) - titleX;
      String titleStr = fitStringToWidth(title, titleWidth);

    // The root row shows the main view's host and file path. The port is shown only when it is set
    // and not 80, for example "host:8080/dir", and this text is not shortened.
    if(levelNum == 0){
            if(mainView.baseURL().getPort() > 0 && mainView.baseURL().getPort() != 80)
                titleStr  = mainView.baseURL().getHost() + ":" + mainView.baseURL().getPort() +  mainView.baseURL().getFile();
            else
                titleStr = mainView.baseURL().getHost() + mainView.baseURL().getFile();
       }

      if(isDir())
        titleX += 14;

      FontMetrics fm = WebPubView.settableFont().fontMetrics();
      //If it is highlighted, draw a rectangle around the title
      if (isHighlighted) {
        // The frame surrounds the measured title text with 4 pixels of padding on each side and a
        // 2-pixel inset from the row's top and bottom.
        g.setColor(WebPubView.actionItemColor());
        int rectX = (level()) * horizGap + WebPubView.prototypeBitmap().width();

        int rectWidth = fm.stringWidth(titleStr);
        g.drawRect(new Rect(titleX-4, y+2, rectWidth + 8, height() - 4));
      }

      // Connector columns start at x 10 and step by horizGap. startY is the row's vertical middle.
      int startX = 10, startY = y + height()/2;
      g.setColor(ListItemImage.line_color);

      // A full-height dotted line is drawn in every ancestor column whose level has not ended.
      // startX is then stepped back to this item's own column, which for level 2 is 30.
      if (isBottom == false) {
        for (int i=0; i<levelNum; ++i) {
          if (levelEnded[i] == false) {
            drawDashedLine(g, startX, y, startX, y+height() );
          }
          startX += horizGap;
        }
        startX -= horizGap;
      }
      else {  //If it is a bottom item...
        // A bottom item draws its own column only from the top down to the middle, closing the
        // branch with an L shape.
        for (int i=0; i<levelNum-1; ++i) {
          if (levelEnded[i] == false) {
            drawDashedLine(g, startX, y, startX, y+height() );
          }
          startX += horizGap;
        }
        drawDashedLine(g, startX, y, startX, startY );
      }

      // A horizontal stub joins the column to the row. It is longer for directories, so it reaches
      // the expand box.
      if (levelNum > 0) {
        if (isDir()) {
          drawDashedLine(g, startX, startY, startX+10+2, startY);  //+2 from the hotspot X
        } else {
          drawDashedLine(g, startX, startY, startX+5+2, startY);  // +2 from the hotspot X
        }

        if (isDir()) {
          // The 9x9 box is centred on the item's column. At level 2 the hot spot is 24, so the box
          // spans 26 to 34 around column 30.
          Rect outlineRect = new Rect(hotSpotStartX()+2, startY-4, 9, 9);
          if (!isActive) {
              g.setColor(Color.white);
              g.fillRect(outlineRect);
              g.setColor(WebPubView.darkGrey);
              g.drawRect(outlineRect);
              g.setColor(Color.black);
              g.drawLine(hotSpotStartX()+4, startY, hotSpotStartX()+8, startY);
              if (isExpanded == false) g.drawLine(hotSpotStartX()+6, startY - 2, hotSpotStartX()+6, startY+2);
          }
          else {
            // An active box is drawn inverted: a blue fill, white marks, and the vertical stroke
            // shown when expanded rather than when collapsed.
            g.setColor(Color.blue);
            g.fillRect(outlineRect);
            g.setColor(Color.white);
            g.drawLine(hotSpotStartX()+4, startY, hotSpotStartX()+8, startY);
            if (isExpanded == true) g.drawLine(hotSpotStartX()+6, startY - 2, hotSpotStartX()+6, startY+2);
          }
        }
      }

        // Files swap their slots, so the file icon sits at the left slot and the badge to its
        // right. Directories shift their icon left by 1 pixel.
        if(!isDir()){
            int temp = iconX;
            iconX = auxImageX;
            auxImageX = temp;
        }
        else
            iconX--;

      if (auxBitmap != null) {
        g.drawBitmapAt(auxBitmap, auxImageX, iconY);
      }
      g.drawBitmapAt(iconBitmap, iconX, iconY);

      g.setColor(Color.black);
      // Only the root title is drawn in the bold font.
      if (levelNum != 0) {
        g.drawStringInRect(titleStr, titleX, y, width(), height(), 0);
      } else {
        g.setFont(WebPubView.settableBoldFont());
        g.drawStringInRect(titleStr, titleX, y, width(), height(), 0);
      }

      // Below the root, the size, date and owner columns are drawn at the heading columns' x
      // positions, each cut to its column width. The owner is skipped when it is null.
      if (levelNum != 0) {
          g.setColor(Color.black);
          g.drawStringInRect(fitStringToWidth(getSizeString(), this.mainView.fileListHeadingsView.columnWidth(FileListHeadingsView.SIZE_COLUMN)),
                             this.mainView.fileListHeadingsView.columnX(FileListHeadingsView.SIZE_COLUMN),
                             y, width(), height(), 0);
        g.drawStringInRect(fitStringToWidth(getDateString(), this.mainView.fileListHeadingsView.columnWidth(FileListHeadingsView.DATE_COLUMN)),
                           this.mainView.fileListHeadingsView.columnX(FileListHeadingsView.DATE_COLUMN),
                           y, width(), height(), 0);

        if(fileOwner != null){
            g.drawStringInRect(fitStringToWidth(fileOwner, this.mainView.fileListHeadingsView.columnWidth(FileListHeadingsView.OWNER_COLUMN)),
                                                  this.mainView.fileListHeadingsView.columnX(FileListHeadingsView.OWNER_COLUMN),
                                                  y, width(), height(), 0);
        }


      }

    }

    /**
     * Handles only vertical lines (equal x values) and horizontal lines, with an exclusive end. A
     * point is drawn where x plus y is even, so the dots stay in a consistent checker pattern from
     * row to row.
     */
    private void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2) {
      if (x1 == x2) {
        for (int i=y1; i<y2; ++i) {
          if ((x1+i) % 2 == 0) g.drawPoint(x1, i);
        }
      }
      else {
        for (int i=x1; i<x2; ++i) {
          if ((i+y1) % 2 == 0) g.drawPoint(i, y1);
        }
      }
    }

    /**
     * str must be non-null. Text whose width exceeds w-8 is cut and given a "..." suffix, and text
     * that fits is returned unchanged.
     */
    public String fitStringToWidth(String str, int w) {
      String shortStr = new String(str);

      FontMetrics fm = WebPubView.settableFont().fontMetrics();

        //Determine if str is longer than w
      if (fm.stringWidth(str) > w - 8) {
        //It won't fit, so find the longest substring that will fit,
        //and then concatenate "..." to the end of it
        shortStr = new String(str);
        int maxStrWidth = w - 8 - fm.stringWidth("...");
        // Tries prefixes from longest to shortest and stops at the first one narrower than the
        // remaining space. If none fits, the two-character prefix is kept. A string of two
        // characters or fewer skips the loop and is returned whole with "..." added.
        for (int i = str.length()-1; i>1; --i) {
          try {
            shortStr = str.substring(0, i);

            if (fm.stringWidth(shortStr) < maxStrWidth) {
              break;
            }
          }
            //To catch any unusual case arising from the invalid parameter value
          catch (StringIndexOutOfBoundsException e) {
            WebPubView.debugPrint(1,
                                  "Caught StringIndex...Exception in fitStringToWidth ( " + str + "," + w + ")");
          }
        }
        return shortStr + "...";
      }
      return shortStr;

    }


}
