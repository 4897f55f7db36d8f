/*
 * Single-method contract for any object that can report a line number.
 */
package com.belrovio.server.http.jsp.jsp092;

public interface JSPLineInfo {
    public int getLine();
}
