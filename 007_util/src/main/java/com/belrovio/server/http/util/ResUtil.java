package com.belrovio.server.http.util;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////////
// ResUtil
//
// This class accesses resources in the messages.properties file.  If the
// message being retrieved is embedded, for example "hello %1", the accessor
// methods take an object that will be strung in place of %1 in the message.
//
public class ResUtil
{
    /**
     * These three fields stay null for a ResUtil built from a bundle name. getMessage then skips
     * the field fallback, and keys are looked up without a class prefix.
     */
    Class  cls;
    Object obj;
    String cls_name;

    private ResourceBundle resources;

    /**
     * Prefix of the package name, used for removing common chars from
     * the class name.
     */
    public static String prefix_pkg = "com.belrovio.server.http.";

    /**
     * The default resources, which is associated with all
     * the messages.properties.
     */
    private static ResUtil defaultResUtil = null;
    static {
        try {
            // This runs after prefix_pkg is assigned, because it is declared earlier in the file.
            // A missing bundle only logs a warning and leaves defaultResUtil null.
            defaultResUtil =
                new ResUtil(prefix_pkg+"messages");
        } catch (MissingResourceException e) {
            LogUtil.logWarning("messages.properties resource bundle not "+
                               "found - using default: "+e);
        }
    }

    /**
     * Keys are prefixed with the class name minus prefix_pkg. For example,
     * com.belrovio.server.http.core.Foo$Bar looks up "core.Foo.Bar.<key>". The bundle is shared
     * with the default ResUtil; if there is none, resources stays null and only the public-field
     * fallback answers.
     */
    public ResUtil(Object o) {
        obj       = o;
        cls       = o.getClass();
        cls_name  = cls.getName().replace('$','.'); 
        if (cls_name.startsWith(prefix_pkg))
            cls_name = cls_name.substring(prefix_pkg.length(), cls_name.length());
        cls_name  = cls_name + ".";
        if (defaultResUtil != null)
            resources = defaultResUtil.resources;
    }

    public ResUtil(String bundleName) {
        resources = ResourceBundle.getBundle(bundleName);
        cls_name = "";
    }

    public static ResUtil getDefaultResUtil() {
        return defaultResUtil;
    }

    /**
     * A missing key gives 0. A value that is not a decimal int throws NumberFormatException.
     */
    public int getIntProp( String key) {
        String val = getMessage(key);
        int res = 0;
        if (val != null) {
            res = (Integer.valueOf(val)).intValue();
        }
        return res;
    }

    /**
     * A missing key gives '\0'. Only the first character of the value is used, and an empty value
     * throws StringIndexOutOfBoundsException.
     */
    public char getCharProp(String key) {
        String val = getMessage(key);
        char res = 0;
        if (val != null) {
            res = val.charAt(0);
        }
        return res;
    }

    /**
     * If the key is missing, the key itself is returned unformatted. For example, "hello %1" with
     * o1 "Bob" gives "hello Bob", and a null argument drops its token. "%%" gives "%", "\n" gives
     * a newline and "\t" gives a tab.
     */
    public String getProp(String key, Object o1, Object o2, Object o3,
                          Object o4) {
        String fmt = getMessage(key);
        if (fmt == null) {
            return key;
        }
        // replace the special strings (%1, %2, %3, %4) by the given args
        StringBuffer buf = new StringBuffer();
        boolean bBeginToken = false;
        boolean bEscape = false;
        for (int i=0; i<fmt.length(); i++) {
            char c = fmt.charAt(i);
            switch(c) {
                case '%':
                    if (bBeginToken == false) {
                        bBeginToken = true;
                        // continue skips the flag reset at the end of the loop, so the marker
                        // carries over to the next character only.
                        continue;
                    } else {
                        bBeginToken = false;
                        buf.append(c);
                    }
                    break;
                case '1':
                    if (bBeginToken) {
                        if (o1 != null)
                            buf.append(o1.toString());
                    } else
                        buf.append(c);
                    break;
                case '2':
                    if (bBeginToken) {
                        if (o2 != null)
                            buf.append(o2.toString());
                    } else
                        buf.append(c);
                    break;
                case '3':
                    if (bBeginToken) {
                        if (o3 != null)
                            buf.append(o3.toString());
                    } else
                        buf.append(c);
                    break;
                case '4':
                    if (bBeginToken) {
                        if (o4 != null)
                            buf.append(o4.toString());
                    } else
                        buf.append(c);
                    break;
                case '\\':
                    if (bEscape)
                        buf.append(c);
                    else {
                        bEscape = true;
                        continue;
                    }
                    break;
                case 'n':
                    buf.append(bEscape?'\n':c);
                    break;
                case 't':
                    buf.append(bEscape?'\t':c);
                    break;
                default:
                    buf.append(c);
            }
            // Any character other than an opening '%' or '\' ends a pending token or escape.
            bEscape = false;
            bBeginToken = false;
        }
        return buf.toString();
    }

    //////////////////////////////////////////////////////////////////////////
    public String getProp(String key) {
        String res = getMessage(key);
        return (res == null ? key : res);
    }

    public String getProp(String key, Object o1) {
        return getProp(key, o1, null, null, null);
    }

    public String getProp(String key, Object o1, Object o2) {
        return getProp(key, o1, o2, null, null);
    }

    public String getProp(String key, Object o1, Object o2, Object o3) {
        return getProp(key, o1, o2, o3, null);
    }

    public String getProp(String key, int i1) {
        return getProp(key, new Integer(i1), null, null, null);
    }

    public String getProp(String key, int i1, Object o2) {
        return getProp(key, new Integer(i1), o2, null, null);
    }

    public String getProp(String key, int i1, Object o2, Object o3) {
        // i1 stays an int here, so this resolves to the five-argument int overload below.
        return getProp(key, i1, o2, o3, null);
    }

    public String getProp(String key, int i1, Object o2, Object o3, Object o4) {
        return getProp(key, new Integer(i1), o2, o3, o4);
    }

    /**
     * Looks the key up for the current class: first in the resources,
     * then, for a ResUtil made for an object, in the public static field
     * of that name (the msg_* constants of the caller's class).
     *
     * @return the message, or null if there is none.
     */
    String getMessage(String key) {
        String val = getProperty(cls_name + key);
        if (val == null && cls != null) {
            try {
                // getField sees only public fields, including inherited ones. Static and instance
                // fields both work because obj is passed. Any lookup or access failure leaves val
                // null.
                Object v = cls.getField(key).get(obj);
                if (v != null)
                    val = v.toString();
            } catch (Exception e) {
                // no such field: leave it null
            }
        }
        return val;
    }

    /**
     * Retrieves a the given proterty from the resources associated with
     * the current class.
     *
     * @param key The key property to access.
     * @return Returns the value associated with the given key, returns
     *         null if no resources available or the key is missing.
     */
    public String getProperty(String key) {
        String val = null;

        if (resources != null) {
            try {
                val = resources.getString(key);
            } catch (MissingResourceException e) {
            }
        }

        return val;
    }

    /**
     * Parse a list of properties as in name=value,name=value.
     * @param list The properties to parse
     * @return The parsed properties.
     */
    public static Properties parsePropertyList(String list) {
        Properties result = new Properties();
        // For example, "a=1, b = 2,c,x=y=z" gives {a=1, b=2, x=y}. An entry with no value is
        // dropped, and tokens after a second '=' are ignored. An empty list gives empty
        // Properties.
        StringTokenizer tokenList = new StringTokenizer(list, ",");

        while (tokenList.hasMoreTokens()) {
            StringTokenizer properties =
                new StringTokenizer(tokenList.nextToken(), "=");
            String name = null;
            String value = null;

            if (properties.hasMoreTokens()) {
                name = properties.nextToken().trim();
            }
            if (properties.hasMoreTokens()) {
                value = properties.nextToken().trim();
            }
            if (name != null && value != null) {
                result.put(name, value);
            }
        }
        return result;
    }

}
