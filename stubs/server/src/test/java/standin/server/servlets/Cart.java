package standin.server.servlets;

/** The bean of the JSP 0.92 test page (Jsp092Test). */
public class Cart
{
    private String owner;
    private int count;

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String[] getItems() { return new String[] { "apple", "pear" }; }
}
