package com.belrovio.server.http.jsp.jsp092;

/**
 *  Helper class - contains a pointer pair to a character buffer.  This pair
 *  represents a section of JSP code and contains methods to search and compare
 *  the code.
 */
public class BufPointerPair implements JSPLineInfo {
    /**
     * Window over b is beg inclusive to end exclusive; next links pairs into a chain.
     */
    int beg;
    int end;
    int line;
    char[] b;
    BufPointerPair next;

    BufPointerPair(int beg, int end, char[] b, int line) {
	this.beg  = beg;
	this.end  = end;
	this.b    = b;
	this.next = null;
   
	this.line= line;
    }
    
    /**
     * Returns the index of the first '\n' at or after pos, or end if none comes before end.
     */
    int endOfLine(int pos) {
	for (int i = pos; i < end; i++) {
	    if (b[i] == '\n') return i;
	}

	return end;
    }

    /**
     * Start positions are tried from left up to right, but a match may run past right up to the
     * array length. Returns the start index, or 0 when nothing matches.
     */
    int findString(String search, int left, int right) {
	int i;
	for (i=left; i<right; i++) {
	    int j, k;
	    for (j=i, k=0; k < search.length() && j < b.length && b[j] == search.charAt(k); j++, k++);
	    if (k == search.length()) return i;
	}
	return 0;
    }

    public int getLine() {
	return line;
    }

    /**
     * Counts ch in [left, min(right, end)).
     */
    int numberOf(int ch, int left, int right) {
	int max = right < end ? right : end;
	int c   = 0;
	
	for (int i=left; i < max; i++)
	    if (b[i] == ch) c++;

	return c;
    }

    int stopsAt(String cmp, int left, int right) {
        return stopsAt(cmp, 0, cmp.length(), left, right, false);
    }

    /**
     *  Handle stars in the comparison string.
     */
    int stopsAt(String cmp, int clow, int chigh, int sLow, int sHigh, boolean caseInsensitive) {
        int i, j;
        int max = sHigh < end ? sHigh : end;
        for (i=clow, j=sLow; i < chigh && j<max; i++,j++) {
            char comparedChar = cmp.charAt(i);
            if (!caseInsensitive && (comparedChar != b[j]) || caseInsensitive && (Character.toUpperCase(comparedChar) != Character.toUpperCase(b[j]))) {
                if (comparedChar == '*') {
                    // Try ending the star's run here, then try letting it absorb one more buffer
                    // character.
                    int tmp = stopsAt(cmp, i+1, chigh, j, sHigh, caseInsensitive);    // Stop at this *
                    if (tmp != ( -1))
                        return tmp;
                    tmp = stopsAt(cmp, i, chigh, j+1, sHigh, caseInsensitive);   // Skip this *
                    if (tmp != ( -1))
                        return tmp;
                }
                // After a mismatch, comparison restarts from cmp index 0 at the next buffer
                // position.
                i = -1;
            }
        }

        // The buffer ran out before all of cmp was matched.
        if (i < chigh)
            return -1;
        return j;
    }
    
    int stopsAtNoCase(String searchIn, int left, int right) {
        return stopsAt(searchIn, 0, searchIn.length(), left, right, true);
    }

    /**
     * Narrows [beg, end) by dropping whitespace and any character in other from both ends. With
     * ";" as other, "  ab ;" becomes "ab". A non-empty window keeps at least one character, and an
     * empty one stays empty.
     */
    void trim(String other) {
	int L = beg;
	int R = end;
	
	R--;
	// Find first non-ws character in window
	while ((L<R) && (b[L] == '\n' || 
			 b[L] == '\r' ||
			 b[L] == '\t' ||
			 b[L] == ' ' ||
			 other.indexOf (b[L]) != -1)) L++;

	// Now look for last non-ws character (R could equal L)
	while ((L<R) && (b[R] == '\n' || 
			 b[R] == '\r' ||
			 b[R] == '\t' ||
			 b[R] == ' '  ||
			 other.indexOf (b[R]) != -1)) R--;

	beg = L;
	end = R+1;
    }
}
