// Stand-in for Netscape IFC (Internet Foundation Classes) DragSource: the object
// that started a DragSession and is told how it ended.
package netscape.application;

public interface DragSource {
    View sourceView(DragSession session);
    void dragWasAccepted(DragSession session);
    /** Returns whether the image should go back to where the drag began. */
    boolean dragWasRejected(DragSession session);
}
