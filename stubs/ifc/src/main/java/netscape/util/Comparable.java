// Stand-in for Netscape IFC (Internet Foundation Classes) netscape.util.Comparable:
// objects that Sort can order.
package netscape.util;

public interface Comparable {
    int compareTo(Object other);
}
