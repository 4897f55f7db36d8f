/*
 * Bean for the test page: owner and count take SETONCREATE and SETFROMREQUEST, getItems feeds
 * LOOP, and processRequest is called by generated code.
 */
package demo;

import javax.servlet.http.HttpServletRequest;

/** The bean the JSP 0.92 test page uses. */
public class Cart {
    private String owner;
    private int count;

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String[] getItems() { return new String[] { "apple", "pear" }; }
    public void processRequest(HttpServletRequest req) {}
}
