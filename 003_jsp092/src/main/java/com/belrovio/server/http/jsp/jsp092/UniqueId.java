package com.belrovio.server.http.jsp.jsp092;

/* A place to get unique string ids from a running counter.
 */ 

public class UniqueId {
    private int counter = 0;

    /**
     *  Return the next id of this generator
     */
    public String get() {
	// Yields "_NES__0", "_NES__1", and so on. Ids are unique per instance only until resetCounter.
	return new String("_NES__" + (counter++));
    }

    /**
     *  Reset counter to zero
     */
    public void resetCounter() {
	counter = 0;
    }
}
