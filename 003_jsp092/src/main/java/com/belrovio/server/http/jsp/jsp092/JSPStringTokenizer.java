/*
 * Splits a string into tokens on any separator character, where text inside single or double
 * quotes keeps its separators and loses the quotes. hasMoreElements skips leading separators, and
 * nextElement then scans from the shared _index to the next unquoted separator, so each call
 * resumes where the last one stopped.
 */
package com.belrovio.server.http.jsp.jsp092;

import java.util.Enumeration;

/**
 *  Same as java.util.StringTokenizer except that if a token is within quotes (single or double)
 *  it is considered one token, and the quotes are dropped.
 */
public class JSPStringTokenizer implements Enumeration {
    private int _index = 0;
    private String _string;
    private String _sep;
    private String _qts = "\"\'";

    public JSPStringTokenizer(String s, String sep) {
        _string = s;
        _sep = sep;
    }

    @Override
    public boolean hasMoreElements() {
        skipSpaces();
        return _index < _string.length();
    }

    private boolean isQuote(char c) {
        for (int i = 0; i < _qts.length(); i++)
            if (c == _qts.charAt(i))
                return true;
        return false;
    }

    private boolean isSep(char c) {
        for (int i = 0; i < _sep.length(); i++)
            if (c == _sep.charAt(i))
                return true;
        return false;
    }

    @Override
    public Object nextElement() {
        // Returns null rather than throwing once the input is used up.
        if (!hasMoreElements())
            return null;
        StringBuffer buf = new StringBuffer();
        // state is 0 outside quotes, otherwise the opening quote character; the other kind of
        // quote inside is kept, so "it's" in double quotes yields it's.
        char state = 0;
        char c;
        for (; _index < _string.length(); _index++) {
            c = _string.charAt(_index);
            if (isQuote(c)) {
                if (state == c)
                    state = 0;
                else
                if (state == 0)
                    state = c;
                else
                    buf.append(c);
            }
            else if (state != 0)
                buf.append(c);
            else if (isSep(c)) {
                // _index is left on the separator; the next hasMoreElements call skips past it.
                break;
            }
            else
                buf.append(c);
        }
        return buf.toString();
    }

    public String nextToken() {
        return (String) nextElement();
    }

    private void skipSpaces() {
        while ((_index < _string.length()) && isSep(_string.charAt(_index)))
            _index++;
    }
}
