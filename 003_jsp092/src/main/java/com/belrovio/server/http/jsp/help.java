package com.belrovio.server.http.jsp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting for the SSI commands of JSP 0.92 pages: the servlets
 * generated for echo DATE_LOCAL, DATE_GMT, LAST_MODIFIED and flastmod
 * call help.getTimeForZone (date, timefmt, zone).
 */
public class help {

    /**
     * Formats a date with the strftime-style format of the SSI config
     * timefmt (by default "%c"), in the named time zone or, if zone is
     * null, in the local one.
     */
    public static String getTimeForZone(Date date, String fmt, String zone) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < fmt.length(); i++) {
	    char c = fmt.charAt(i);
	    // A '%' as the last character is copied as it is.
	    if (c != '%' || i + 1 == fmt.length()) {
		sb.append(c);
		continue;
	    }
	    String pattern = null;
	    // The character after '%' is consumed here, so "%%" gives one '%'.
	    switch (c = fmt.charAt(++i)) {
	    case 'a': pattern = "EEE"; break;
	    case 'A': pattern = "EEEE"; break;
	    case 'b': case 'h': pattern = "MMM"; break;
	    case 'B': pattern = "MMMM"; break;
	    case 'c': pattern = "EEE MMM dd HH:mm:ss yyyy"; break;
	    case 'd': pattern = "dd"; break;
	    case 'e': pattern = "d"; break;
	    case 'H': pattern = "HH"; break;
	    case 'I': pattern = "hh"; break;
	    case 'j': pattern = "DDD"; break;
	    case 'm': pattern = "MM"; break;
	    case 'M': pattern = "mm"; break;
	    case 'p': pattern = "a"; break;
	    case 'S': pattern = "ss"; break;
	    case 'y': pattern = "yy"; break;
	    case 'Y': pattern = "yyyy"; break;
	    case 'Z': pattern = "z"; break;
	    case 'D': case 'x': pattern = "MM/dd/yy"; break;
	    case 'T': case 'X': pattern = "HH:mm:ss"; break;
	    case 'r': pattern = "hh:mm:ss a"; break;
	    case 'n': sb.append('\n'); break;
	    case 't': sb.append('\t'); break;
	    case '%': sb.append('%'); break;
	    // An unknown conversion is kept as written, e.g. "%q" stays "%q".
	    default: sb.append('%').append(c);
	    }
	    if (pattern != null) {
		// Locale.US keeps day and month names and AM/PM in English on any server.
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
		// Without a zone the JVM's default time zone is used; an unknown zone id gives GMT.
		if (zone != null)
		    df.setTimeZone(TimeZone.getTimeZone(zone));
		sb.append(df.format(date));
	    }
	}
	return sb.toString();
    }
}
