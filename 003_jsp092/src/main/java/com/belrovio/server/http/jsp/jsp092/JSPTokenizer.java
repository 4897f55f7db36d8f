package com.belrovio.server.http.jsp.jsp092;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

/**
 * Splits the buffer into WORD, WSPACE, O_DELIM, C_DELIM and EOF tokens. delim holds the specific
 * delimiter kind, beg is the start of the last token and pos is the next read position.
 */
public class JSPTokenizer implements JSPLineInfo {
    static final int EOF			= 0;
    static final int WORD		        = 1;
    static final int O_DELIM		        = 2;
    static final int O_AT                       = 21;
    static final int O_SCR	                = 22;
    static final int O_SCRX	                = 23;
    static final int O_SSI		        = 24;
    static final int O_DECL		        = 25;
    static final int C_DELIM		        = 3;
    static final int C_SCR	                = 31;
    static final int C_SSI		        = 32;
    static final int DEFAULT		        = 4;
    static final int WSPACE		        = 5;

    static final int COMPLETE		        = 0;
    static final int INCOMPLETE		        = 1;

    static final int NORMAL		        = 0;
    static final int BLINDCOPY		        = 1;

    public char[]  b;
    int            pos;
    int            beg;
    int            delim;
    int            state;
    int            mode;

    int            line = 0;
    int            oline = 0;

    private ResUtil _res = new ResUtil (this);
    public static final String msg_unexpectedEOF = "JSP parse error - unexpected end of file";

    JSPTokenizer(char[] initialBuf) {
	b     = initialBuf;
	pos   = 0;
	beg   = 0;
	mode  = NORMAL;

	// Line numbers start at 1.
	line = 1;		// Count lines, start at 1
    }

    void blind() {
	mode = BLINDCOPY;
    }

    /**
     * Compares the last token's text [beg, pos) with other.
     */
    boolean equals(String other) {
	int l1 = pos-beg;
	int l2 = other.length();

	int len = l2 < l1 ? l2 : l1;

	if (l1 != l2) return false;

	for (int i=0; i<len; i++) if (b[beg+i] != other.charAt(i)) return false;

	return true;
    }

    /**
     * extendArrayBuffer method
     *
     * Inserts the given characters into the buffer at the current position.
     *
     * @param array - new array to be added the buffer
     */
    public void extendArrayBuffer( char [] array ) {
	if (LogUtil.enableTrace) {
	    LogUtil.TRACE(6, new StringBuffer().append("JSPTokenizer: extendArrayBuffer (): adding length=").append(array.length).toString() );
	}
	char [] oldBuf = b;
        b = new char[oldBuf.length+array.length];

	// copy from old to new
	System.arraycopy( oldBuf, 0, b, 0, pos);
	System.arraycopy( oldBuf, pos, b, pos + array.length, oldBuf.length-pos );
	// copy from new source to destination
	System.arraycopy( array, 0, b, pos, array.length );
    }

    public int getLine() {
	return line;
    }

    /**
     * In BLINDCOPY mode, whitespace, '<' and '>' do not end tokens. Only "%>", "-->" or
     * "</script>" return to NORMAL. Once word text is seen (COMPLETE), any delimiter first returns
     * WORD with pos left on the delimiter, so the delimiter is read on the next call.
     */
    int nextToken() throws Exception {
	int len = b.length;
	int i   = pos;

	beg   = i;
	state = WORD;

	// Saved so pushBack can restore the line count.
	oline = line;		// Backup

	for ( ; i<len ; i++) {

	    switch (b[i]) {
	    // After counting the line, '\n' falls through and is treated like other whitespace.
	    case '\n':
		line++;		// Count lines
	    case '\r':
            case '\t':
	    case ' ':
		// While in blind mode, whitespace is copied as is
		if (mode == BLINDCOPY) break;

		if (state == COMPLETE) {
		    pos = i;
		    return WORD;
		} else {
		    i++;

		    // Scan past white space
		    while (i < len && (b[i] == '\n' ||
				       b[i] == '\r' ||
                                       b[i] == '\t' ||
				       b[i] == ' ')) {
			if (b[i] == '\n') line++;	// Count lines
			i++;
		    }
		    pos = i;

		    return WSPACE;
		}

	    case '<':
		// A case-insensitive "</script>" is checked before the blind-mode test, so it closes even
		// while blind.
		if (b[i+1] == '/' &&
		    ((b[i+2] == 's') || (b[i+2] == 'S')) &&
		    ((b[i+3] == 'c') || (b[i+3] == 'C')) &&
		    ((b[i+4] == 'r') || (b[i+4] == 'R')) &&
		    ((b[i+5] == 'i') || (b[i+5] == 'I')) &&
		    ((b[i+6] == 'p') || (b[i+6] == 'P')) &&
		    ((b[i+7] == 't') || (b[i+7] == 'T'))&&
		    b[i+8] == '>') {
		    mode = NORMAL;
		    if (state == COMPLETE) {
			pos = i;
			return WORD;
		    }
		    delim = C_SCR;
		    pos   = i+9;
		    return C_DELIM;
		}

		if (mode == BLINDCOPY) break; // No new tokens while blind

		if (state == COMPLETE) {
		    pos = i;
		    return WORD;
		} else {
		    // "<%=", "<%@" and "<%!" consume three characters; a plain "<%" consumes two.
		    if (b[i+1] == '%') {
			mode = BLINDCOPY;
                                // check for @, =, and ! syntaxes first
                        if (b[i+2] == '=') {
			    delim = O_SCRX;
			    pos   = i + 3;
			} else if (b[i+2] == '@') {
			    delim = O_AT;
			    pos   = i + 3;
			} else if (b[i+2] == '!') {
			    delim = O_DECL;
			    pos   = i + 3;
                        } else { // If no expression, must be a script.
			    delim = O_SCR;
			    pos   = i + 2;
			}

			return O_DELIM;
		    }
		    else if (b[i+1] == '!') {
			if (b[i+2] == '-' &&
			    b[i+3] == '-' &&
			    b[i+4] == '#') {
			    mode = BLINDCOPY;
			    delim = O_SSI;
			    pos   = i + 5;

			    return O_DELIM;
			}
		    }
		    else {
			// Found a plain open delimiter
			delim = DEFAULT;
			pos   = i + 1;

			return O_DELIM;
		    }
		}
		break;

	    case '>':
		if (mode == BLINDCOPY) break; // No new tokens while blind

		if (state == COMPLETE) { pos=i;  return WORD; }

		delim = DEFAULT;
		pos   = i+1;

		return C_DELIM;

	    case '%':
                // "%>" closes in either mode.
                if (i+1 < len && b[i+1] == '>') {
		    mode = NORMAL;
		    if (state == COMPLETE) {
			pos = i;
			return WORD;
		    }
		    delim = C_SCR;
		    pos = i+2;
		    return C_DELIM;
		}
                else if (mode != BLINDCOPY) {
                    if (state == COMPLETE) {
	                pos = i;
                        return WORD;
                    }
                }

		break;

	    case '-':
		if (i+2 < len && b[i+1] == '-' &&
		    b[i+2] == '>') {
		    mode = NORMAL;
		    if (state == COMPLETE) {
			pos = i;
			return WORD;
		    }
		    delim = C_SSI;
		    pos   = i + 3;
		    return C_DELIM;
		}
		break;

	    // Backslash-escaped quotes do not end the string. An unclosed quote in blind mode throws.
	    case '"':
		/* outside blind mode a quote is plain text; in blind mode
		   skip the quoted string so delimiters inside it are ignored
		*/
		if (mode == NORMAL) break;

		i++;

		while (i < len && (b[i] != '"' || b[i-1] == '\\')) i++;

		if (i >= len) {
		    if (mode == BLINDCOPY) {
			// Unmatched quotes in SSI or <% %>
			throw new Exception (_res.getProp("msg_unexpectedEOF"));
		    } else {
			pos = i;

			return EOF;
		    }
		}
		break;

	    default:
		// Found *something* in the window, a word has started
		state = COMPLETE;
	    }
	}

	// Reaching the end while blind means an open delimiter was never closed.
	if (mode == BLINDCOPY) {
	    // Unmatched open delimiter found at end of buffer field
	    throw new Exception (_res.getProp("msg_unexpectedEOF"));
	} else {
	    // If in plain html at end of input, return what we got
	    return EOF;
	}
    }

    /**
     * Rewinds to the start of the last token so it is read again.
     */
    void pushBack() {
	pos  = beg;
	line = oline;		// Reset to line of last token
    }

    /**
     * The line is still reset to the start of the last token, whatever pos is given.
     */
    void pushBack(int pos) {
	this.pos = pos;
	line = oline;		// Reset to line of last token
    }
}
