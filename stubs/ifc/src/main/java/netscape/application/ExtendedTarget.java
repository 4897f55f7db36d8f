// Stand-in for Netscape IFC (Internet Foundation Classes) ExtendedTarget: a Target
// that is asked first whether it can perform a command sent along a target chain.
package netscape.application;

public interface ExtendedTarget extends Target {
    boolean canPerformCommand(String command);
}
