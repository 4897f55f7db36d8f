/*
 * Draws the column headings above the file list and handles mouse input on them. A click inside a
 * heading makes that column the sort column and reloads the list. A drag that starts near a
 * column's left edge resizes the column to its left. The headings are HeadingRect sizes kept in
 * order in headingRects; each column's x position is the sum of the widths before it, and the last
 * column takes whatever width is left. During a resize the list's columnResizeView serves as a
 * moving marker: mouseDown shows it, mouseDragged moves it, and mouseUp hides it and applies the
 * new widths.
 */
package netscape.webpublisher;

import netscape.application.Graphics;
import netscape.application.MouseEvent;
import netscape.application.Rect;
import netscape.application.Size;
import netscape.application.View;
import netscape.util.Vector;

public class FileListHeadingsView extends View {
    ComboListView listView;
    /**
     * Index of the column being resized, set in mouseDown and used in mouseUp.
     */
    int resizingColumn;

    Vector headingRects;
    final int minColWidth = 24; // pixels

    /**
     * These indices count from 1, so position 0 in headingRects is a leading column ahead of Name.
     */
    public static final int NAME_COLUMN = 1;
    public static final int SIZE_COLUMN = 2;
    public static final int DATE_COLUMN = 3;
    public static final int OWNER_COLUMN = 4;

    FileListHeadingsView(int x, int y, int w, int h, ComboListView main) {
	super(x, y, w, h);
	headingRects = new Vector();
	listView = main;
    }

    public void addItem(String title, int width) {
	headingRects.addElement(new HeadingRect(title, width, bounds.height));
    }

    public void setColumnWidth(int col, int width) {
	HeadingRect hr = (HeadingRect)headingRects.elementAt(col);
	hr.sizeTo(width, hr.height);
    }

    public int columnWidth(int col) {
	return ((HeadingRect)headingRects.elementAt(col)).width;
    }

    /**
     * Sums the widths of the columns before col. For example, with widths 20, 150 and 60,
     * columnX(2) is 170.
     */
    public int columnX(int col) {
	int result = 0;
	for (int i=0; i<col; i++)
	    result += ((HeadingRect)headingRects.elementAt(i)).width;
	return result;
    }

    public int lastColumnX() {
	return columnX(headingRects.count() - 1);
    }

    public void drawView(Graphics g) {
	int xNext = 0;
	int yPos = 0;
	for (int i=0; i<headingRects.count(); i++) {
	    HeadingRect hr = (HeadingRect)headingRects.elementAt(i);
	    hr.drawAt(g, xNext, yPos,
                (listView.mainView.paneHandler.sortColumn == i),
                listView.mainView.paneHandler.sortInverted);
	    xNext += hr.width;
	}
    }

    /**
     * Gives every heading the new height and stretches the last column so the headings fill the
     * width, keeping one pixel spare. There must be at least one heading.
     */
    public void sizeTo(int w, int h) {
	super.sizeTo(w, h);
	for (int i=0; i<headingRects.count(); i++) {
	    HeadingRect hr = (HeadingRect)headingRects.elementAt(i);
	    hr.height = h;
	}
	((HeadingRect)headingRects.elementAt(headingRects.count()-1)).width = w - lastColumnX() - 1;
    }

    /**
     * Checks only the left edges of column 2 and later, so the edges at x = 0 and before Name are
     * not drag handles.
     */
    public int cursorForPoint(int x, int y) {
	// Resize cursor over dragable delimiters
	for (int i=2; i<headingRects.count(); i++) {
	    int absX = columnX(i);
	    if (Math.abs(x - absX) < 6) {
		return 10;
	    }
	}
	return 0;
    }

    public boolean mouseDown(MouseEvent evt) {
	for (int i=2; i<headingRects.count(); i++) {
	    int xPos;
	    xPos = columnX(i);
	    if (Math.abs(evt.x - xPos) < 6) {
		// In column resize zone...
		resizingColumn = i - 1;
		listView.showColumnResizeView();
		return true; // signal mouseDragged: and mouseUp: to be sent
	    }
	}

	// Check for mouse down over any column heading, but exclude
	// remaining space at right. Set sort property according to clicked column.
	for (int i=1; i<headingRects.count(); i++) {
	    int xPos;
	    int nextColEdge;
	    xPos = columnX(i);
	    // This works out to xPos + columnWidth(i). Together with the test below, it skips the
	    // first 10 pixels of each heading, which cover the 6-pixel resize zone.
	    nextColEdge = xPos + 10 + columnWidth(i) - 10;
	    if (evt.x > xPos+10 && evt.x < nextColEdge) {
		if (i==OWNER_COLUMN) {
		    // Owner column is not sortable.
		} else {
		    listView.setSortColumn(i);
		    draw();
		    listView.mainView.paneHandler.reloadCurrentComboListView();
		}
		// Returning false means no drag or mouse-up events follow a sort click.
		return false;
	    }
	}
	return false;
    }

    /**
     * Marks the marker's old bounds dirty before moving it, so that its previous image is
     * repainted.
     */
    public void mouseDragged(MouseEvent evt) {
	View drawView = listView.columnResizeView;
	Rect curBounds;
	curBounds = drawView.bounds();
	listView.addDirtyRect(curBounds);
	drawView.moveTo(evt.x, curBounds.y);
	drawView.draw();
    }

    /**
     * For example, resizing column 1 where columnX(1) = 20 and its width is 150, with the mouse
     * released at x = 200: newPos = 180 and leftDelta = 30, so column 1 becomes 180 wide and the
     * last column loses 30. newPos is raised to minColWidth when the drop falls below it.
     */
    public void mouseUp(MouseEvent evt) {
	Rect dirtyRect  = listView.columnResizeView.bounds();
	listView.hideColumnResizeView();
	listView.addDirtyRect(dirtyRect);

	//    newPos = evt.x - columnX
	int newPos = evt.x - columnX(resizingColumn);

	//    leftDelta = newPos - oldW
	int leftDelta = newPos - columnWidth(resizingColumn);

	//    last -= leftDelta
	int lastCol = headingRects.count() - 1;
	int lastColWidth = columnWidth(lastCol);
	if (newPos < minColWidth) {
	    int fix = minColWidth - newPos;
	    newPos += fix;
	    leftDelta -= fix;
	}

	setColumnWidth(resizingColumn, newPos);
	setColumnWidth(lastCol, lastColWidth - leftDelta);
	draw();
	listView.draw();
    }
}
