/*
 * Resolves message text, numbers and characters for an owning object. It looks first in a shared
 * resource bundle under the object's shortened class name plus a property name, then in a public
 * field of that name on the object. getProp expands backslash escapes and %1 to %4 placeholders in
 * the text it finds. loadRes and loadResProp read classpath resources into byte arrays, and two
 * static helpers split comma-separated lists. The bundle is loaded once when the class loads and
 * is shared by all instances.
 */
package com.belrovio.server.http.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class ResUtil {

    /**
     * initialize resources
     */
    static private ResourceBundle resources;

    static {
        // Uses the default locale; a missing bundle is logged instead of thrown, so the class
        // still loads.
        try {
            resources = ResourceBundle.getBundle("res.sjava", 
                Locale.getDefault());
        } catch (MissingResourceException e) {
            LogUtil.log(0,
                "sjava resource bundle not found - using default: "+e);
        }
    }

    /**
     * Public and mutable, but only read in the constructor, so a change affects only instances
     * created afterwards.
     */
    public static String prefix_pkg= "com.belrovio.server.http.";
    Class cls;
    Object obj;
    String cls_name;

    public ResUtil(Object obj) {
        this.obj= obj;
        cls= obj.getClass();

        // strip off prefix package name and replace inner class separator
        cls_name= cls.getName().replace('$', '.');
        if(cls_name.startsWith(prefix_pkg))
            cls_name= cls_name.substring(prefix_pkg.length(),cls_name.length());
    }
    
    /**
     * Returns the first character of the bundle value, otherwise the public char field of that
     * name, otherwise '\0' when neither can be read.
     */
    public char getCharProp(String property) {
        char value='\0';
        String propval= getProperty(cls_name+"."+property);

        if (propval == null) {
            try {
                Field f= cls.getField(property);
                value= f.getChar(obj);
            } catch (Exception e) {
                // ignore. leave value as default
            }
        } else
            value= propval.charAt(0);
        return value;
    }

    /**
     * Same lookup order as getCharProp: the bundle string is parsed as a decimal int, otherwise a
     * public field is read, otherwise 0 is returned.
     */
    public int getIntProp(String property) {
        int value=0;
        String propval= getProperty(cls_name+"."+property);

        if (propval == null) {
            try {
                Field f= cls.getField(property);
                value= f.getInt(obj);
            } catch (Exception e) {
                // ignore. leave value as default
            }
        } else
            value= Integer.valueOf(propval).intValue();
        return value;
    }

    /**
     * Returns null both when the bundle is absent and when the key is missing, so callers cannot
     * tell those cases apart.
     */
    public static String getProperty(String name) {
        String propval= null;
        if (resources != null) {
            try {
                propval= resources.getString(name);
            } catch (MissingResourceException e) {
                propval= null;
            }
        }
        return propval;
    }

    /**
     * These overloads only box an int first argument and pad the missing arguments with null; a
     * null argument makes its placeholder expand to nothing.
     */
    public String getProp(String property) {
        return getProp(property, null, null, null);
    }
    
    public String getProp(String property, int n1) {
        return getProp(property, new Integer(n1), null, null, null);
    }
    
    public String getProp(String property, int n1, Object s1) {
        return getProp(property, new Integer(n1), s1, null, null);
    }
    
    /**
     * Passing n1 as an int selects the int five-argument overload below, which boxes it.
     */
    public String getProp(String property, int n1, Object s1, Object s2) {
        return getProp(property, n1, s1, s2, null);
    }
    
    public String getProp(String property, int n1, Object s1, Object s2, Object s3) {
        return getProp(property, new Integer(n1), s1, s2, s3);
    }
    
    public String getProp(String property, Object n1) {
        return getProp(property, n1, null, null, null);
    }
    
    public String getProp(String property, Object n1, Object s1) {
        return getProp(property, n1, s1, null, null);
    }
    
    public String getProp(String property, Object n1, Object s1, Object s2) {
        return getProp(property, n1, s1, s2, null);
    }
    
    public String getProp(String property, Object n1, Object s1, Object s2, Object s3) {
        String propval=null, rv;
        // The bundle value takes precedence over the field; a missing, inaccessible or non-String
        // field returns an "Unknown message" text instead of throwing.
        propval= getProperty(cls_name+"."+property);
        if (propval == null) {
            try {
                Field f= cls.getField(property);
                propval= (String)f.get(obj);
            } catch (Exception e) {
                return "Unknown message: "+property+" ("+e+")";
            }
        }
        // Backslash followed by n, t or backslash gives a newline, tab or backslash; %1 to %4
        // insert n1, s1, s2 and s3; %% gives a literal percent. Example: "Got %1 of %2\n" with 3
        // and "5" yields "Got 3 of 5" followed by a newline.
        StringBuffer res=new StringBuffer();
        boolean escape=false;
        boolean prop=false;

        int i;

        for (i=0; i<propval.length(); i++) {
            char c= propval.charAt(i);
            switch (c) {
                case '\\':
                    if (escape) {
                        res.append(c);
                        escape= false;
                        prop= false;
                    } else
                        escape= true;
                    // A backslash before any other character is dropped, because the default
                    // branch appends only that character and clears the flag.
                    continue;
                case 'n':
                    if (escape) {
                        res.append('\n');
                        escape=false;
                        prop= false;
                    } else  {
                        res.append(c);
                        escape=false;
                        prop= false;
                    }
                    break;
                case 't':
                    if (escape) {
                        res.append('\t');
                        escape=false;
                        prop= false;
                    } else  {
                        res.append(c);
                        escape=false;
                        prop= false;
                    }
                    break;
                case '%':
                    // The first percent only sets the placeholder flag and is not emitted; a
                    // percent before anything other than 1 to 4 or % disappears the same way, as
                    // does a lone percent or backslash at the end.
                    if (!prop) {
                        prop= true;
                        continue;
                    }
                    res.append(c);
                    escape= false;
                    prop= false;
                    break;
                case '1':
                    if (prop) {
                        escape= false;
                        prop= false;
                        if (n1 != null)
                            res.append(n1.toString());
                        break;
                    }
                    res.append(c);
                    escape= false;
                    prop= false;
                    break;
                case '2':
                    if (prop) {
                        escape= false;
                        prop= false;
                        if (s1 != null)
                            res.append(s1.toString());
                        break;
                    }
                    res.append(c);
                    escape= false;
                    prop= false;
                    break;
                case '3':
                    if (prop) {
                        escape= false;
                        prop= false;
                        if (s2 != null)
                            res.append(s2.toString());
                        break;
                    }
                    res.append(c);
                    escape= false;
                    prop= false;
                    break;
                case '4':
                    if (prop) {
                        escape= false;
                        prop= false;
                        if (s3 != null)
                            res.append(s3.toString());
                        break;
                    }
                // Without a preceding percent, '4' falls through to here and is appended like any
                // other character.
                default:
                    res.append(c);
                    escape= false;
                    prop= false;
                    break;
            }
        }
        rv= res.toString();
        return rv;
    }
    
    /**
     * The name is resolved through the owning object's class: a relative name is found beside that
     * class's package, and a leading slash makes it absolute. Returns null after printing to
     * stderr when the resource is not found.
     */
    public byte[] loadRes(String resname) {
        InputStream in= cls.getResourceAsStream(resname);
        byte[] b= null;
        if (in != null) {
            in= new BufferedInputStream(in);

            ByteArrayOutputStream bo= new ByteArrayOutputStream(1024);
            b= new byte[1024];
            int i;
            try {
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is appended to the growing output buffer.
                while((i= in.read(b)) > 0)
                    bo.write(b, 0, i);
                in.close();
                bo.flush();
                b= bo.toByteArray();
                bo.close();
            } catch (IOException e) {}
        } else
            System.err.println("FAILURE: Unable to load resource " +
                    cls.getName()+"/"+resname);
        return b;
    }
    
    /**
     * The resource name is the expanded getProp text, so an unresolved property hands its "Unknown
     * message" text to loadRes as the name.
     */
    public byte[] loadResProp(String property) {
        return loadRes(getProp(property));
    }
    
    /**
     * StringTokenizer skips empty entries and does not trim: "a,,b" gives [a, b], and "a, b" gives
     * [a, " b"].
     */
    public static Vector parseList(String list) {
        StringTokenizer tok= new StringTokenizer(list,",");
        Vector v= new Vector();
        while (tok.hasMoreTokens())
            v.addElement(tok.nextElement());
        return v;
    }
    
    /**
     * Example: "a=1,b,c=2=3" gives a=1 and c=2. b has no value and is skipped, text after a second
     * = is ignored, and a repeated name keeps its last value.
     */
    public static Properties parsePropertyList(String list) {
        Properties p= new Properties();

        String attr;
        StringTokenizer tok1= new StringTokenizer(list, ",");
        String name, value;
        while (tok1.hasMoreTokens()) {
            name= null;
            value= null;
            attr= tok1.nextToken();
            StringTokenizer tok2= new StringTokenizer(attr, "=");
            if (tok2.hasMoreTokens())
                name= tok2.nextToken();
            if (tok2.hasMoreTokens())
                value= tok2.nextToken();
            if (name != null && value != null)
                p.put(name, value);
        }
        return p;
    }

}
