/*
 * Holds one parsed configuration file as a tree: each node has a name, an optional text value, the
 * file and line it came from, and an ordered list of children in which attributes sit beside
 * nested elements, marked only by a flag. Lookups go through findConfig, which walks a
 * slash-separated path one child name at a time, and the typed getters build on it by returning
 * the caller's default when the node or its value is absent or unparsable. clone and append make
 * deep copies so that one tree can be merged into a copy of another without touching either
 * source, and save writes a tree back out as XML.
 */
package com.belrovio.server.http.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *  One element (or attribute) of a configuration file read by XmlConfig.
 *  Attributes are kept as child nodes, so "web-app/uri" finds the uri
 *  attribute of the web-app element just like a nested element would.
 *  Paths are "/"-separated child names, optionally indexed ("servlet[1]");
 *  a leading "/" starts at the top of the tree.
 */
public class XmlNode implements Cloneable {

    public  String    value      = null;
    public  XmlNode   parentNode = null;

    private String    name;
    private String    xmlFile;
    private int       lineNo;
    private boolean   isAttribute = false;
    /**
     * Elements and attributes share this list in the order they were added; only getFirstChild and
     * save look at isAttribute, while findChildNode, findConfig and both iterate methods treat the
     * two kinds alike.
     */
    private ArrayList children    = new ArrayList();

  /**
   * creates the (unnamed) root node of a configuration tree.
   */
    public XmlNode()
    {
    }

    /**
     * The new node is not put into the parent's children list here; only addChild does that, so a
     * node made with this constructor alone cannot be found by lookups on the parent.
     */
    public XmlNode(XmlNode parent, String name, String value,
                   String xmlFile, int lineNo)
    {
        this.parentNode = parent;
        this.name       = name;
        this.value      = value;
        this.xmlFile    = xmlFile;
        this.lineNo     = lineNo;
    }

    public XmlNode addChild(String name, String value, String xmlFile, int lineNo)
    {
        return addChild(new XmlNode(this, name, value, xmlFile, lineNo));
    }

    public XmlNode addChild(String name, String value, String xmlFile,
                            int lineNo, boolean isAttribute)
    {
        XmlNode n = addChild(name, value, xmlFile, lineNo);
        n.isAttribute = isAttribute;
        return n;
    }

    /**
     * Duplicate names are kept side by side, and the index in a path such as "servlet[1]" chooses
     * among them; setting parentNode is what lets an absolute path from the child climb to this
     * tree's root.
     */
    public XmlNode addChild(XmlNode child)
    {
        child.parentNode = this;
        children.add(child);
        return child;
    }

  /**
   * returns the first child element (attributes are skipped), or null.
   */
    public XmlNode getFirstChild()
    {
        for (int i = 0; i < children.size(); i++) {
            XmlNode n = (XmlNode) children.get(i);
            if (!n.isAttribute)
                return n;
        }
        return null;
    }

    public String getName()    { return name; }
    public String getXmlFile() { return xmlFile; }
    public int    getLineNo()  { return lineNo; }
    public String getValue()   { return value; }
    public String getString()  { return value; }

    /**
     * With no default, a missing or non-numeric value gives 0.
     */
    public int getInt()
    {
        return toInt(value, 0);
    }

  /**
   * returns the child with the given name, or null.
   */
    public XmlNode findChildNode(String name)
    {
        return findChildNode(name, 0);
    }

    private XmlNode findChildNode(String name, int index)
    {
        for (int i = 0; i < children.size(); i++) {
            XmlNode n = (XmlNode) children.get(i);
            // The decrement runs only when the name matches, because && stops early, so index
            // counts matching children only; with index 1 the first match turns it from 1 to 0 and
            // the second match returns, while a negative index never matches.
            if (name.equals(n.name) && index-- == 0)
                return n;
        }
        return null;
    }

  /**
   * finds the node at the given path, ex: "/vs/class-loader",
   * "tempdir/dir" or "Main/UserDatabase[0]/Data".
   * @return the node, or null if there is none.
   */
    public XmlNode findConfig(String path)
    {
        XmlNode node = this;
        // The root is the unnamed node, so "/vs/class-loader" first looks for a child named "vs"
        // under it.
        if (path.startsWith("/")) {
            while (node.parentNode != null)
                node = node.parentNode;
        }
        int start = 0, len = path.length();
        // The loop ends with null as soon as a step finds nothing; an empty path returns this
        // node, and "/" alone returns the root.
        while (node != null && start < len) {
            int end = path.indexOf('/', start);
            if (end == -1)
                end = len;
            // Empty segments from "//" or a trailing "/" are skipped, so "tempdir//dir/" finds the
            // same node as "tempdir/dir".
            if (end > start) {
                String part = path.substring(start, end);
                int index = 0;
                int b = part.indexOf('[');
                // "servlet[1]" becomes name "servlet" with index 1; a bracket that is not closed
                // stays in the name, and an index that does not parse makes the whole lookup null
                // rather than falling back to index 0.
                if (b != -1 && part.endsWith("]")) {
                    try {
                        index = Integer.parseInt(part.substring(b+1, part.length()-1).trim());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    part = part.substring(0, b);
                }
                node = node.findChildNode(part, index);
            }
            start = end + 1;
        }
        return node;
    }

    public String getString(String path, String defValue)
    {
        XmlNode n = findConfig(path);
        // A node that exists but has no text counts as missing.
        return (n == null || n.value == null) ? defValue : n.value;
    }

    public int getInt(String path, int defValue)
    {
        XmlNode n = findConfig(path);
        // A found node whose value is null or not a number also gives defValue.
        return (n == null) ? defValue : toInt(n.value, defValue);
    }

    public boolean getBoolean(String path, boolean defValue)
    {
        XmlNode n = findConfig(path);
        if (n == null || n.value == null)
            return defValue;
        // The words are matched case-insensitively after trimming; any other text, such as
        // "maybe", gives the default rather than false.
        String v = n.value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") ||
            v.equalsIgnoreCase("on") || v.equals("1"))
            return true;
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") ||
            v.equalsIgnoreCase("off") || v.equals("0"))
            return false;
        return defValue;
    }

  /**
   * gets a time interval in seconds; the value may end in s, m, h or d.
   */
    public int getInterval(String path, int defValue)
    {
        XmlNode n = findConfig(path);
        if (n == null || n.value == null)
            return defValue;
        String v = n.value.trim();
        int mult = 1;
        if (v.length() > 0) {
            // Traces: "2 h" gives mult 3600 and v "2", so 7200; "90" ends in '0', which takes the
            // default branch, so mult is reset to 1 and v is kept whole, giving 90; an empty value
            // skips the switch and fails to parse, giving defValue.
            switch (Character.toLowerCase(v.charAt(v.length()-1))) {
            case 's': mult = 1;     break;
            case 'm': mult = 60;    break;
            case 'h': mult = 3600;  break;
            case 'd': mult = 86400; break;
            default:  mult = 0;
            }
            if (mult != 0)
                v = v.substring(0, v.length()-1).trim();
            else
                mult = 1;
        }
        try {
            return Integer.parseInt(v) * mult;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static int toInt(String v, int defValue)
    {
        if (v == null)
            return defValue;
        try {
            // The value is trimmed first, so " 60 " reads as 60.
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

  /**
   * iterates over all children, attributes included.
   */
    public Iterator iterate()
    {
        // This iterator runs over the live list, and like any ArrayList iterator it fails fast if
        // children are added while it is in use.
        return children.iterator();
    }

  /**
   * iterates over the children with the given name.
   */
    public Iterator iterate(String name)
    {
        // The matches are copied into a new list, so children added after this call do not show up
        // in the returned iterator.
        ArrayList l = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            XmlNode n = (XmlNode) children.get(i);
            if (name.equals(n.name))
                l.add(n);
        }
        return l.iterator();
    }

  /**
   * adds copies of the children of the given node to this node.
   */
    public void append(XmlNode other)
    {
        // Only the other node's children are copied, not its own name or value; each one is
        // cloned, so nothing in the other tree is shared.
        if (other == null)
            return;
        for (int i = 0; i < other.children.size(); i++)
            addChild((XmlNode) ((XmlNode) other.children.get(i)).clone());
    }

  /**
   * a deep copy: changes to the copy's tree leave this one alone.
   */
    public Object clone()
    {
        XmlNode n;
        try {
            // super.clone copies every field, parentNode included, so the copy keeps the
            // original's parent even though that parent's list does not hold the copy, and an
            // absolute path from the copy still reaches the original root.
            n = (XmlNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        // Without a fresh list the copy would share the original's children; re-adding each cloned
        // child through addChild points its parentNode at the copy.
        n.children = new ArrayList(children.size());
        for (int i = 0; i < children.size(); i++)
            n.addChild((XmlNode) ((XmlNode) children.get(i)).clone());
        return n;
    }

  /**
   * writes this node and its children as XML.
   */
    public void save(PrintWriter out) throws IOException
    {
        save(out, "");
        // PrintWriter never throws on a write, so checkError, which also flushes, is the only way
        // a failed write is seen.
        if (out.checkError())
            throw new IOException("error writing " + name);
    }

    private void save(PrintWriter out, String indent)
    {
        out.print(indent + "<" + name);
        boolean hasElements = false;
        for (int i = 0; i < children.size(); i++) {
            XmlNode n = (XmlNode) children.get(i);
            // Attributes are written on the start tag before any child element, with their values
            // escaped.
            if (n.isAttribute)
                out.print(" " + n.name + "=\"" + escape(n.value) + "\"");
            else
                hasElements = true;
        }
        // A node with child elements writes only those and leaves out its own value; a node with
        // none writes its value between the tags, or closes itself with "/>" when it also has no
        // value.
        if (hasElements) {
            out.println(">");
            for (int i = 0; i < children.size(); i++) {
                XmlNode n = (XmlNode) children.get(i);
                if (!n.isAttribute)
                    n.save(out, indent + "  ");
            }
            out.println(indent + "</" + name + ">");
        } else if (value != null)
            out.println(">" + escape(value) + "</" + name + ">");
        else
            out.println("/>");
    }

    private static String escape(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            // Quotes become &quot; because attribute values are written inside double quotes;
            // other characters pass through unchanged.
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '&':  sb.append("&amp;");  break;
            case '"':  sb.append("&quot;"); break;
            default:   sb.append(c);
            }
        }
        return sb.toString();
    }
}
