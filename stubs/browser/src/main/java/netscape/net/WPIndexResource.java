// Stand-in for Communicator's netscape.net.WPIndexResource (web publishing
// client): the listing of a folder that an INDEX request brings back.
// The body is a line of field names, then one line per entry, its values in
// the same order, all separated by tabs; the first field is the entry's name.
package netscape.net;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class WPIndexResource
{
	protected Vector	names = new Vector();
	protected Hashtable	entries = new Hashtable();

	public WPIndexResource()
	{
	}

	/** Reads the body of an INDEX answer, replacing what was read before. */
	void parse(String body)
	{
		names.removeAllElements();
		entries.clear();
		StringTokenizer lines = new StringTokenizer(body, "\r\n");
		if (!lines.hasMoreTokens())
			return;
		String fields[] = split(lines.nextToken());
		while (lines.hasMoreTokens()) {
			String values[] = split(lines.nextToken());
			Hashtable entry = new Hashtable();
			for (int i = 1; i < fields.length && i < values.length; i++)
				entry.put(fields[i], values[i]);
			if (!entries.containsKey(values[0]))
				names.addElement(values[0]);
			entries.put(values[0], entry);
		}
	}

	private static String[] split(String line)
	{
		Vector v = new Vector();
		int from = 0;
		for (int tab; (tab = line.indexOf('\t', from)) != -1; from = tab + 1)
			v.addElement(line.substring(from, tab));
		v.addElement(line.substring(from));
		String a[] = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	public Enumeration getAllFileNames()
	{
		return names.elements();
	}

	/** The value of a field for an entry, or null if the server did not send it. */
	public String getFieldValueForFile(String name, String field)
	{
		Hashtable entry = (Hashtable) entries.get(name);
		return entry == null ? null : (String) entry.get(field);
	}
}
