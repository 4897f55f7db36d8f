/*
 * Splits a path string into its non-empty components, treating both '/' and the platform separator
 * as delimiters, then rebuilds sub-paths from a leading or trailing run of them. Both constructors
 * store the path and call breakup once, so the component array and absolute flag are fixed from
 * then on.
 */
package com.belrovio.server.http.util;

import java.io.File;
import java.util.Vector;

public class PathComp
{
    private String _path;
    private String []_comp;
    /**
     * Set when the path starts with one or more separators; getBegPath uses it to restore a
     * leading '/'.
     */
    private boolean _wasAbsPath = false;

    public PathComp(File path)
    {
        _path = path.getPath();

        breakup();
    }

    public PathComp(String path)
    {
        _path = path;

        breakup();
    }

    private void breakup()
    {
        int i;
        int start = 0;
        Vector pathParts = new Vector();

        // check for absolute path:
        for( i = 0; 
            (i < _path.length()) && 
            ((_path.charAt(i) == '/') || (_path.charAt(i) == File.separatorChar));
            i++ )
        {
            _wasAbsPath = true;
        }

        start = i;

        for( ; i < _path.length(); i++ )
        {
            if( (_path.charAt(i) == '/') || (_path.charAt(i) == File.separatorChar) )
            {
                pathParts.addElement(_path.substring(start, i));
                // Skips runs of separators, so "a//b" gives "a","b" with no empty component.
                for( ;
                    (i < _path.length()) && 
                    ((_path.charAt(i) == '/') || (_path.charAt(i) == File.separatorChar));
                    i++ )
                {
                }

                start = i;
            }
        }


        // Adds the last component unless the path ended in separators.
        if( (i == _path.length()) && (start < i) )
        {
            pathParts.addElement(_path.substring(start, i));
        }


        _comp = new String[pathParts.size()];

        for( i = 0; i < pathParts.size(); i++ )
        {
            _comp[i] = (String)pathParts.elementAt(i);
        }
    }

    public String getBegPath(int end)
    {
        StringBuffer sb = new StringBuffer();

        for( int i = 0; (i < _comp.length) && 
            (i <= end); i++ )
        {
            // Rebuilt paths always use '/': "/usr/local/bin" with end 1 gives "/usr/local".
            if( (i > 0) || _wasAbsPath )
                sb.append('/');
            sb.append(_comp[i]);
        }

        return (sb.length() > 0) ? sb.toString() : null;
    }

    public String[] getComponents()
    {
        return _comp;
    }

    public String getEndPath(int start)
    {
        StringBuffer sb = new StringBuffer();

        for( int i = start; i < _comp.length; i++ )
        {
            if( i > start )
                sb.append('/');
            sb.append(_comp[i]);
        }

        // Null when start is at or past the component count; "/usr/local/bin" with start 1 gives
        // "local/bin".
        return (sb.length() > 0) ? sb.toString() : null;
    }
}
