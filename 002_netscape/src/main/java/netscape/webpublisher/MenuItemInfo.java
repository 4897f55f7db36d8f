package netscape.webpublisher;

/**
 * Holds info to be used to construct a menu item.
 * Used for initialization of menus only (i.e., doesn't change or add new entries)
 */

public class MenuItemInfo {

  private String itemTitle;
  private String itemCommand;
  private boolean seperatorAbove;
  private char itemKey;
  private int typeCode;

  /**
   * Without a key argument, itemKey stays the char 0.
   */
  public MenuItemInfo(String cmdString, boolean seperate, int code, String title) {
	itemTitle = title;
    itemCommand = cmdString;
    seperatorAbove = seperate;
    typeCode = code;
    itemKey = 0;
  }

  public MenuItemInfo(String cmdString, boolean seperate, int code, String title, char key) {
	itemTitle = title;
    itemCommand = cmdString;
    seperatorAbove = seperate;
    typeCode = code;
    itemKey = key;
  }

  // the different menu item types
  public final static int TITLE_ITEM 		= 0;
  public final static int NORMAL_ITEM 		= 1;
  public final static int SUBMENU_TITLE 	= 2;
  public final static int SUBMENU_ITEM		= 3;
  public final static int LAST_ITEM			= 4;

  // accessor function for instance varibles

  public String title() 			{ return itemTitle; }
  public String command() 			{ return itemCommand; }
  /**
   * True means a separator goes above this item.
   */
  public boolean seperator()		{ return seperatorAbove; }
  public char key()					{ return itemKey; }
  public int code() 				{ return typeCode; }


}
