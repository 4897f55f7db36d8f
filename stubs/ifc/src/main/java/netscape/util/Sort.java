// Stand-in for Netscape IFC (Internet Foundation Classes) netscape.util.Sort:
// sorts an array of Strings or Comparables, moving a companion array along.
package netscape.util;

public class Sort {
    private Sort() {
    }

    /** Sorts array[start .. start+count-1] (stable); every move is repeated in
      * companion when it is not null. Strings compare by String.compareTo,
      * other elements must be Comparable. */
    public static void sort(Object array[], Object companion[], int start, int count, boolean ascending) {
        for (int i = start + 1; i < start + count; i++) {
            Object key = array[i];
            Object other = companion == null ? null : companion[i];
            int j = i - 1;
            while (j >= start && compare(array[j], key, ascending) > 0) {
                array[j + 1] = array[j];
                if (companion != null)
                    companion[j + 1] = companion[j];
                j--;
            }
            array[j + 1] = key;
            if (companion != null)
                companion[j + 1] = other;
        }
    }

    private static int compare(Object a, Object b, boolean ascending) {
        int result;
        if (a instanceof String && b instanceof String)
            result = ((String)a).compareTo((String)b);
        else
            result = ((Comparable)a).compareTo(b);
        return ascending ? result : -result;
    }
}
