package netscape.webpublisher;

import netscape.application.Color;
import netscape.application.FontMetrics;
import netscape.application.Graphics;
import netscape.application.Image;

////////////////////////////////////////////////////////////////////////////
//NOTES: This is a totally abstract base class of the Image classes that are
//		used to draw the rows of diffrent types for the ComboListViews used
//		in the main window and other places.
/////////////////////////////////////////////////////////////


public abstract class ListItemImage extends Image {

	/**
	 * These are bit flags that can be OR-combined. A file that is both locked and edited is 16 |
	 * 32 = 48.
	 */
	public static final int VERSIONED_FILE_BIT 	= 1;
	public static final int CHECKEDOUT_FILE_BIT	= 2;
	public static final int LOCKED_FILE_BIT 	= 16;
	public static final int EDITED_FILE_BIT 	= 32;


	// Constants
	static final int	file_height			= 20;
	static final int	file_width			= 15;

	static final int 	folder_height		= 15;
	static final int 	folder_width		= 20;

	static final int 	folder_tab_width		= 10;
	static final int 	folder_tab_height		= 3;

	//for drawing lines between symbols (non-file ones)
	static final int 	horizGap			= 20;

	static final Color	file_color		= Color.green;	
	static final Color 	dir_color		= Color.blue;	
	static final Color 	line_color		= Color.black;
	static final Color 	open_dir_color	= Color.red;
	static final Color 	sel_bkg_color	= Color.yellow;

	// Instance vars
	private boolean	isDir;				// false for file, true for folder
	// extra cell space ("note fields") for size and date
	private String sizeFieldStr;
	private String dateFieldStr;

	private FontMetrics fontMetrics;		// this is the font used to paint these

	/**
	 * This constructor leaves isDir false and both note strings null, while the other constructors
	 * set the strings to "".
	 */
	ListItemImage() {
		super();
    
    	fontMetrics = WebPubView.plainFont().fontMetrics();

	}

	ListItemImage(boolean isOpenDir) {
		super();

		isDir = isOpenDir;
		sizeFieldStr = "";
		dateFieldStr = "";

    	fontMetrics = WebPubView.plainFont().fontMetrics();

	}
 
	ListItemImage(boolean isOpenDir, String sizeFieldString, String dateFieldString) {
		super();

		isDir = isOpenDir;
		sizeFieldStr = sizeFieldString;
		dateFieldStr = dateFieldString;

    	fontMetrics = WebPubView.plainFont().fontMetrics();

	}
  
	/**
	 * The width is two gaps, 40 pixels. The height is fixed at 24 whatever the font.
	 */
	public int width() {
		return horizGap * 2;
	}

	public int height() {
		return 24;
	}

	/**
	 * The scaled form only draws an X from corner to corner.
	 */
	public void drawScaled(Graphics g, int x, int y, int width, int height) {
		//simply draw a big X!
		g.setColor(Color.black);

		g.drawLine(x, y, x + width, y+height);
		g.drawLine(x, y+height, x + width, y);
	}

	public boolean isDir() {
    	return isDir;
	}
 
	public String getSizeString() {
    	return sizeFieldStr;
	}

	public String getDateString() {
		return dateFieldStr;
	}

	public FontMetrics fontMetrics() {
		return fontMetrics;
	}

}
