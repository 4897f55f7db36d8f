/*
 * Builds the rows of the publisher's file tree as list items. Each item keeps its own path, joined
 * from its parent's path, and a parent link, but most of its state lives in a ComboListItemImage
 * that it creates and installs as both its normal and its selected image. Almost every accessor
 * and setter casts that image and forwards to it, so the image must be set before those calls.
 * getURL and getParentPath derive server addresses and parent paths from the stored base URL and
 * full path.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.Graphics;
import netscape.application.ListItem;
import netscape.application.Rect;

public class ComboListItem
    extends ListItem {

    /**
     * Null for the root item built by the three-argument constructor. Otherwise it is the
     * directory item passed to the other constructors.
     */
    private ComboListItem parentItem;
    private String    fullPath; //For all subpaths, contains complete path (with slashes so client can display properly)
    private URL       baseURL;
    private boolean   isOpen;
    private String    date;
    private String    titleString;

  /**
   * Builds the level-0 root row. It uses the bold font, a directory image with no ended-level
   * array, and the raw path as both the title and the full path.
   */
  ComboListItem(URL baseURL, String path, WebPubView mainView) {
    this.baseURL = baseURL;
    this.parentItem = null;
    this.fullPath = path;

    // setTitle runs before setImage, so its image branch is skipped here. The image gets its title
    // from the constructor argument instead.
    setFont(WebPubView.boldFont());
    setTitle(path);
    isOpen = false;

    ComboListItemImage image = new ComboListItemImage(0, isOpen, false, null, false, path, "", "", "",mainView);
    this.setImage(image);
    this.setSelectedImage(image);
  }

    /**
     * Builds a file row one level below parentDirItem. It passes the version, edit and lock flags
     * to the file form of the image, so isDir() is false for this item.
     */
    ComboListItem(URL baseURL, String name, String path, String size, String dateStr, boolean hasVersions, boolean beingEdited, boolean isLocked, String fileOwner,
                  String ownerName, ComboListItem parentDirItem, boolean isBottomItem, WebPubView mainView) {
        this.baseURL = baseURL;
        this.parentItem = parentDirItem;
        this.fullPath = path;
        // A slash is inserted only between a non-empty path and the name. "/docs" plus "a.html"
        // gives "/docs/a.html", "/" plus "a.html" gives "/a.html", and "" plus "a.html" gives
        // "a.html".
        if (this.fullPath.length() > 0 && this.fullPath.charAt(this.fullPath.length()-1) != '/')
            this.fullPath = this.fullPath + "/";
        this.fullPath = this.fullPath + name;

        setFont(WebPubView.plainFont());
        setTitle(name);
        isOpen = false;

        // The parent's endedLevels and isBottom values tell the new image which ancestor columns
        // still need vertical connector lines.
        ComboListItemImage image = new ComboListItemImage(parentDirItem.level()+1, false, isBottomItem,
                                                          parentDirItem.endedLevels(), parentDirItem.isBottom(),
                                                          name, size, dateStr, hasVersions, beingEdited, isLocked, fileOwner, ownerName, mainView);
        this.setImage(image);
        this.setSelectedImage(image);
  }

    /**
     * Builds a directory row under parentDirItem with the same path joining. It uses the directory
     * form of the image, which has no version, edit or lock state.
     */
    ComboListItem(URL baseURL, String name, String path, String size, String dateStr,ComboListItem parentDirItem,
        boolean isBottomItem,String fileOwner, WebPubView mainView)
    {
    this.baseURL = baseURL;
    this.parentItem = parentDirItem;
    this.fullPath = path;
    if (this.fullPath.length() > 0 && this.fullPath.charAt(this.fullPath.length()-1) != '/')
        this.fullPath = this.fullPath + "/";
    this.fullPath = this.fullPath + name;

    setFont(WebPubView.plainFont());
    setTitle(name);
    isOpen = false;

    ComboListItemImage image = new ComboListItemImage(parentDirItem.level()+1, false, isBottomItem, parentDirItem.endedLevels(),
                                                      parentDirItem.isBottom(), name, size, dateStr,fileOwner,mainView);
    this.setImage(image);
    this.setSelectedImage(image);
    }

  public URL getURL() {
    String combo = baseURL.toString() + fullPath;
    if(baseURL.toString().endsWith("/") && fullPath.startsWith("/")){
        if(fullPath.compareTo("/") != 0)
            combo = baseURL.toString() + fullPath.substring(1);
        else
            combo = baseURL.toString();
    }
    URL url = null;
    try {
      url = new URL(combo);
    }
    catch (MalformedURLException e) {
      // On a malformed result the error is logged and null is returned, so callers must handle a
      // null URL.
      WebPubView.debugPrint(1, "caught MalformedURLException from '" + combo + "'");
    }

    return url;
  }

    public boolean isDir() {
        return ((ComboListItemImage)image()).isDir();
    }

    public ComboListItem parentDirItem() {
        return parentItem;
    }

    public String getParentPath() {
        String path = fullPath;
        // The search starts one character before the end, so a trailing slash on a directory is
        // skipped. "/docs/sub/" gives "/docs", "/a.html" gives "" and then "/", and a path with no
        // slash is returned unchanged.
        int indexOfLastSlash = fullPath.lastIndexOf("/", fullPath.length() - 2);
        if (indexOfLastSlash != -1)
            path = fullPath.substring(0, indexOfLastSlash);
        if (path.length() == 0)
            path = "/";
        return path;
    }

    /**
     * Directories always come back with a trailing slash, for example "/docs" becomes "/docs/".
     * The stored path itself is not changed.
     */
    public String getFullPath() {
        String fullPath2 = fullPath;
        if (isDir() == true) {
            if (fullPath.endsWith("/") == false)
                fullPath2 = fullPath2 + "/";
        }
        return fullPath2;
    }

    /**
     * Stores the new path and, for a directory, adds the trailing slash that getFullPath also
     * guarantees.
     */
    public void setFullPath(String fullPath2) {
        fullPath = fullPath2;
        if (isDir() == true) {
            if (fullPath.endsWith("/") == false)
                fullPath = fullPath + "/";
        }
    }

    public int level() {
        return ((ComboListItemImage)image()).level();
    }

  public boolean isRoot() { return (level() == 0) ? true : false; }

  /**
   * Updates both the image's drawing flag and the ListItem's own selection state, so the two stay
   * in step.
   */
  public void setSelected(boolean flag) {
    ((ComboListItemImage)image()).setSelected(flag);
    super.setSelected(flag);
  }

  public void setExpanded(boolean flag) {
    ((ComboListItemImage)image()).setExpanded(flag);
  }

  public void setHighlighted(boolean flag) {
    ((ComboListItemImage)image()).setHighlighted(flag);
  }

  public void setBottom(boolean flag) {
    ((ComboListItemImage)image()).setBottom(flag);
  }

  /**
   * These status setters do nothing when no image is installed, whereas the plain forwarding
   * accessors cast image() without such a check.
   */
  public void setCheckedOut() {
    if (image() != null) {
      ((ComboListItemImage)image()).setCheckedOut();
    }
  }

  public void setNotCheckedOut() {
    if (image() != null) {
      ((ComboListItemImage)image()).setNotCheckedOut();
    }
  }

  public void setPlain() {
    if (image() != null) {
      ((ComboListItemImage)image()).setPlain();
    }
  }

  public void setHasVersions() {
    if (image() != null) {
      ((ComboListItemImage)image()).setHasVersions();
    }
  }

  public void setNoVersions() {
    if (image() != null) {
      ((ComboListItemImage)image()).setNoVersions();
    }
  }

  public void setLocked() {
    if (image() != null) {
      ((ComboListItemImage)image()).setLocked();
    }
  }

  public void setUnlocked() {
    if (image() != null) {
      ((ComboListItemImage)image()).setUnlocked();
    }
  }

  public void setOwnerName(String name) {
    if (image() != null) {
      ((ComboListItemImage)image()).setOwnerName(name);
    }
  }

    public void setFileOwnerName(String fileOwner) {
    if (image() != null) {
      ((ComboListItemImage)image()).setFileOwnerName(fileOwner);
    }
  }

  public void setActive(boolean flag) {
    if (image() != null) {
      ((ComboListItemImage)image()).setActive(flag);
    }
  }

  public boolean expanded() { return ((ComboListItemImage)image()).expanded(); }

  public int hotSpotStartX() { return ((ComboListItemImage)image()).hotSpotStartX(); }

  public boolean isBottom() { return ((ComboListItemImage)image()).isBottom(); }

  public boolean[] endedLevels() { return ((ComboListItemImage)image()).endedLevels(); }

  public boolean checkedOut() { return ((ComboListItemImage)image()).checkedOut(); }

  public boolean locked() { return ((ComboListItemImage)image()).locked(); }

  public boolean hasVersions() { return ((ComboListItemImage)image()).hasVersions(); }

    public String getSizeString() {
    return ((ComboListItemImage)image()).getSizeString();
    }

    public String getDateString() {
    return ((ComboListItemImage)image()).getDateString();
    }

    public String getOwnerName() {
    return ((ComboListItemImage)image()).getOwnerName();
    }

    public String getFileOwnerName(){
        return ((ComboListItemImage)image()).getFileOwnerName();
    }

  public boolean isTransparent() { return true; }

  /**
   * Keeps a copy of the text and pushes it to the image, which is what drawAt actually paints.
   */
  public void setTitle(String str) {
    titleString = str;
    if (image() != null) {
      ((ComboListItemImage)image()).setTitle(str);
    }
  }

  /**
   * Paints the selection colour only for selected rows. Unselected rows get no background fill
   * here.
   */
  protected void drawBackground(Graphics g, Rect r) {
    if (isSelected()) {
      Rect bg = new Rect(r);
      g.setColor(WebPubView.selectionColor());
      g.fillRect(bg);
    }
  }

}
