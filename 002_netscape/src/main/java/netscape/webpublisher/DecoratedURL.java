/*
 * Holds a URL plus an ordered list of query pairs, form-encoding each key and value in add, and
 * renders them in toString as url?k1=v1&k2=v2.
 */
package netscape.webpublisher;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import netscape.util.Vector;

/////////////////////////////////////////////////////////////////////////////
//
// decorated URL object
//

public class DecoratedURL
{
    URL url;
    /**
     * Parallel lists: entry i of keys pairs with entry i of vals.
     */
    Vector keys;
    Vector vals;
    
    public DecoratedURL( String protocol, String host, int port, String file) 
	throws MalformedURLException
    {
	url = new URL( protocol, host, port, file);
	keys = new Vector( );
	vals = new Vector( );    
    }

    public DecoratedURL( String protocol, String host, String file) 
	throws MalformedURLException
    {
	url = new URL( protocol, host, file);
	keys = new Vector( );
	vals = new Vector( );    
    }

    public void add( String key, String val)
    {
	String internalKey = URLEncoder.encode(key);
	String internalVal = URLEncoder.encode(val);	
	keys.addElement( internalKey);
	vals.addElement( internalVal);
    }
 
    public String toString( )
    {
	String result = url.toString();
	String tail = new String();
	int i;
	for (i = 0; i < keys.count(); i++)
	{
	    if (i != 0) tail = tail.concat("&");
	    tail = tail.concat( 
		new StringBuffer((String)keys.elementAt(i)).append("=").append((String)vals.elementAt(i)).toString());
	}
	return result.concat(new StringBuffer("?").append(tail).toString());
    }

}
