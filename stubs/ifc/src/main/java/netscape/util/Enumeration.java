// Stand-in for Netscape IFC (Internet Foundation Classes) netscape.util.Enumeration.
package netscape.util;

public interface Enumeration {
    boolean hasMoreElements();
    Object nextElement();
}
