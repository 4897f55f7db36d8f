// Stand-in for Netscape IFC (Internet Foundation Classes) WindowOwner: told about
// a window's showing, hiding, becoming main and resizing.
package netscape.application;

public interface WindowOwner {
    boolean windowWillShow(Window window);
    void windowDidShow(Window window);
    boolean windowWillHide(Window window);
    void windowDidHide(Window window);
    void windowDidBecomeMain(Window window);
    void windowDidResignMain(Window window);
    void windowWillSizeBy(Window window, Size deltaSize);
}
