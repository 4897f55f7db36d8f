package com.belrovio.server.http.jsp.jsp092;

class DummyLineInfo implements JSPLineInfo {
    @Override
    public int getLine() { return 0; }
}
