// Stand-in for Netscape IFC (Internet Foundation Classes) Window: what internal
// (InternalWindow) and external (ExternalWindow) windows share.
package netscape.application;

public interface Window {
    void show();
    void showModally();
    void hide();
    boolean isVisible();
    void setTitle(String title);
    void setOwner(WindowOwner owner);
    WindowOwner owner();
    Size contentSize();
}
