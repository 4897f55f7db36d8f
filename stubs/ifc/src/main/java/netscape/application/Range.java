// Stand-in for Netscape IFC (Internet Foundation Classes) Range: a run of
// positions, from index, length long.
package netscape.application;

public class Range {
    public int index, length;

    public Range(int index, int length) {
        this.index = index;
        this.length = length;
    }
}
