/*
 * Holds two JSPTree references, left and right, both set by the constructor.
 */
package com.belrovio.server.http.jsp.jsp092;

public class TreePair {
    JSPTree left;
    JSPTree right;

    TreePair(JSPTree l, JSPTree r) {
	left  = l;
	right = r;
    }
}
