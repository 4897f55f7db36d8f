package netscape.webpublisher;

import netscape.application.View;

/**
 * Area for a row of radio buttons under the search window's check boxes
 * (SearchWindow puts none in it yet).
 */
public class RowRadio extends View {

  /**
   * This sets only the position and size; no buttons are added here.
   */
  RowRadio(int x, int y, int width, int height) {
    super(x, y, width, height);
    setHorizResizeInstruction(2);	// width can change
  }

}
