// Stand-in for Netscape IFC (Internet Foundation Classes) DragDestination: a place
// a DragSession can be dropped on (returned by View.acceptsDrag()).
package netscape.application;

public interface DragDestination {
    boolean dragEntered(DragSession session);
    boolean dragMoved(DragSession session);
    void dragExited(DragSession session);
    boolean dragDropped(DragSession session);
}
