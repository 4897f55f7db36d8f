// Stand-in for Netscape IFC (Internet Foundation Classes) netscape.util.Hashtable.
package netscape.util;

public class Hashtable {
    private java.util.Hashtable table = new java.util.Hashtable();

    public Hashtable() {
    }

    public Object get(Object key) {
        return table.get(key);
    }

    public Object put(Object key, Object value) {
        return table.put(key, value);
    }

    public Enumeration keys() {
        final java.util.Enumeration keys = table.keys();
        return new Enumeration() {
            public boolean hasMoreElements() { return keys.hasMoreElements(); }
            public Object nextElement() { return keys.nextElement(); }
        };
    }
}
