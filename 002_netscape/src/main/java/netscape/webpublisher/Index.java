/*
 * Wraps a long so that it can be ordered through netscape.util.Comparable. compareTo returns −1, 0
 * or 1 by numeric value, and the cast throws ClassCastException when the other object is not an
 * Index.
 */
package netscape.webpublisher;

class Index implements netscape.util.Comparable {
    long value;

    Index (long theValue) {
	super();
	value = theValue;
    }

    public int compareTo(Object other) {
	Index index = (Index)other;
	if (value < index.value) {
	    return -1;
	}
	else if (value == index.value) {
	    return 0;
	}
	else
	{
	    return 1;
	}
    }
}
