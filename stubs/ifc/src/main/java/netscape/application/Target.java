// Stand-in for Netscape IFC (Internet Foundation Classes) Target: receives the
// commands that buttons, lists, menus and text fields send.
package netscape.application;

public interface Target {
    void performCommand(String command, Object data);
}
