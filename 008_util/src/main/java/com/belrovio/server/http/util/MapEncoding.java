package com.belrovio.server.http.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class maps MIME charset names to and from Java encoding names
 * and Java encoding names to and from MIME charset names.
 */
public class MapEncoding
{
    /**
     * Static-only utility; the private constructor blocks instances.
     */
    private MapEncoding()
    {
    }

    /**
     * Return the Java encoding corresponding to the default locale
     */
    public static String getDefaultJavaEncoding()
    {
	// Goes from locale to MIME charset to Java name. For example, de_DE falls back to "de", then
	// to "ISO-8859-1", then to "ISO8859_1". Returns null when the locale is not listed or its
	// charset has no entry in javaEncodings.
	return getJavaEncoding(getMimeCharset(Locale.getDefault()));
    }

    /**
     * Maps a MIME charset name to a corresponding Java encoding name
     * @param charset is the MIME charset name
     * @return the Java encoding name, or null if not supported
     */
    public static String getJavaEncoding(String charset)
    {
	if (charset == null)
	    return null;
	// Alias keys are stored in upper case, so this makes the lookup case-insensitive. parseCharset
	// hands back lower-case names and relies on it.
	charset = charset.toUpperCase();
	// Two steps: alias to canonical MIME name, then canonical name to Java name. For example,
	// "latin1" becomes "LATIN1", then "ISO-8859-1", then "ISO8859_1".
	String encoding = (String) mimeCharsets.get(charset);
	if (encoding != null)
	    encoding = (String) javaEncodings.get(encoding);
	return encoding;
    }

    /**
     * Maps a Java encoding name to the corresponding MIME charset name
     * @param encoding is the Java encoding name
     * @return the MIME charset name, or null if not defined
     */
    public static String getMimeCharset(String encoding)
    {
	if (encoding == null)
	    return null;
	// Java names such as "ISO8859_1", "UTF8" and "Cp1252" (as "CP1252") are listed as aliases.
	// This lets the alias table serve here instead of an inverse of javaEncodings.
	encoding = encoding.toUpperCase();
	return (String) mimeCharsets.get(encoding);
    }

    /**
     * Maps a Java Locale object to the default MIME charset name
     * @param loc is the Java Locale object
     * @return the MIME charset name, or null if not defined
     */
    public static String getMimeCharset(Locale loc)
    {
	if (loc == null)
	    return null;
	// The full locale string, such as "zh_TW", is tried first so that a country entry wins.
	// "zh_CN" has no entry and falls back to the language "zh".
	String result = (String) localeNames.get(loc.toString());
	if (result == null)
	    result = (String) localeNames.get(loc.getLanguage());
	return result;
    }

    /**
     * Parse a MIME type and extract the charset value, or return null
     * @param mimetype is the MIME type string to parse
     * @return the extracted MIME charset name, or null if not found
     */
    public static String parseCharset(String mimetype)
    {
	if (mimetype == null)
	    return null;
	// Lower-casing lets "Charset=" and "CHARSET=" pass the prefix test below. The returned name is
	// lower case too.
	String s = mimetype.toLowerCase();
	// Each pass drops everything up to and including the next ';' and examines one parameter. The
	// loop returns null once no ';' is left.
	while (true)
	{
	    int i = s.indexOf(';');
	    if (i < 0 || i >= s.length())
		return null;
	    i++;
	    while (i < s.length() && (s.charAt(i) == ' ' ||
	      s.charAt(i) == '\t'))
	    {
		i++;
	    }
	    if (i >= s.length())
		return null;
	    s = s.substring(i);
	    i = s.indexOf('=');
	    if (i >= 0)
	    {
		// This is some other parameter, so loop again. Since s now starts after the previous ';',
		// the next indexOf finds the following one. For "text/html; q=1; charset=ISO-8859-1" the
		// first pass skips "q=1" and the second returns "iso-8859-1".
		if (!s.startsWith("charset"))
		    continue;
	    
		// Found charset name, advance past equals sign
		i++;
		while (i < s.length() && (s.charAt(i) == ' ' ||
		  s.charAt(i) == '\t'))
		{
		    i++;
		}
		// Spaces and tabs after '=' are dropped, so "charset= utf-8" and "charset =utf-8" both
		// yield "utf-8".
		s = s.substring(i);
	    }
	    // Chop end of charset value before any next parameter
	    for (i = 0; i < s.length() && s.charAt(i) != ';' &&
		s.charAt(i) != ' '; i++)
	    {
	    }
	    // The value ends at the next ';' or space, so "text/html; charset=UTF-8; x=1" yields
	    // "utf-8". An empty string comes back when nothing follows the '='.
	    return s.substring(0, i);
	}
    }

    // Maps for MIME to Java character set translation
    static HashMap javaEncodings = new HashMap();
    /**
     * mimeCharsets maps upper-case aliases to a canonical MIME name. javaEncodings is keyed by
     * that canonical name with its exact case. Each alias key must be upper case or no lookup can
     * reach it. Each canonical value needs a javaEncodings entry under the identical key, or
     * getJavaEncoding returns null for it.
     */
    static HashMap mimeCharsets = new HashMap();
    static HashMap localeNames = new HashMap();
    /**
     * Static initializers run once, in textual order, at class load. The three maps are declared
     * above so they exist before this block fills them.
     */
    static
    {
	// This map is used for unaccented characters - US mapping
	mimeCharsets.put("ANSI_X3.4-1968",		"US-ASCII");
	mimeCharsets.put("ISO-IR-6",			"US-ASCII");
	mimeCharsets.put("ISO_646.IRV:1991",		"US-ASCII");
	mimeCharsets.put("ASCII",			"US-ASCII");
	mimeCharsets.put("ISO646-US",			"US-ASCII");
	mimeCharsets.put("US-ASCII",			"US-ASCII");
	mimeCharsets.put("us",				"US-ASCII");
	mimeCharsets.put("IBM367",			"US-ASCII");
	mimeCharsets.put("CP367",			"US-ASCII");
	mimeCharsets.put("CSASCII",			"US-ASCII");
	mimeCharsets.put("US_ASCII",			"US-ASCII");
	// US-ASCII is decoded with the Latin-1 Java encoding. ASCII bytes 0 to 127 read the same in
	// ISO-8859-1.
	javaEncodings.put("US-ASCII",			"ISO8859_1");
	mimeCharsets.put("ISO-2022-KR",			"ISO-2022-KR");
	mimeCharsets.put("CSISO2022KR",			"ISO-2022-KR");
	mimeCharsets.put("ISO2022_KR",			"ISO-2022-KR");
	javaEncodings.put("ISO-2022-KR",		"ISO2022_KR");
	mimeCharsets.put("EUC-KR",			"EUC-KR");
	mimeCharsets.put("CSEUCKR",			"EUC-KR");
	mimeCharsets.put("EUC_KR",			"EUC-KR");
	javaEncodings.put("EUC-KR",			"EUC_KR");
	mimeCharsets.put("ISO-2022-JP",			"ISO-2022-JP");
	mimeCharsets.put("CSISO2022JP",			"ISO-2022-JP");
	mimeCharsets.put("ISO2022_JP",			"ISO-2022-JP");
	javaEncodings.put("ISO-2022-JP",		"ISO2022JP");
	mimeCharsets.put("ISO-2022-JP-2",		"ISO-2022-JP-2");
	mimeCharsets.put("CSISO2022JP2",		"ISO-2022-JP-2");
	mimeCharsets.put("ISO2022_JP2",			"ISO-2022-JP-2");
	javaEncodings.put("ISO-2022-JP-2",		"ISO2022_JP2");
	// This map is used for Latin-1 - body of typical text
	mimeCharsets.put("ISO_8859-1:1987",		"ISO-8859-1");
	mimeCharsets.put("ISO-IR-100",			"ISO-8859-1");
	mimeCharsets.put("ISO_8859-1",			"ISO-8859-1");
	mimeCharsets.put("ISO-8859-1",			"ISO-8859-1");
	mimeCharsets.put("LATIN1",			"ISO-8859-1");
	mimeCharsets.put("LATIN-1",			"ISO-8859-1");
	mimeCharsets.put("L1",				"ISO-8859-1");
	mimeCharsets.put("IBM819",			"ISO-8859-1");
	mimeCharsets.put("CP819",			"ISO-8859-1");
	mimeCharsets.put("CSISOLATIN1",			"ISO-8859-1");
	mimeCharsets.put("ISO8859_1",			"ISO-8859-1");
	mimeCharsets.put("ISO8859-1",			"ISO-8859-1");
	javaEncodings.put("ISO-8859-1",			"ISO8859_1");
	// This map is used for Latin-2 - Latin-1 + Eastern Europe
	mimeCharsets.put("ISO_8859-2:1987",		"ISO-8859-2");
	mimeCharsets.put("ISO-IR-101",			"ISO-8859-2");
	mimeCharsets.put("ISO_8859-2",			"ISO-8859-2");
	mimeCharsets.put("ISO-8859-2",			"ISO-8859-2");
	mimeCharsets.put("LATIN2",			"ISO-8859-2");
	mimeCharsets.put("LATIN-2",			"ISO-8859-2");
	mimeCharsets.put("L2",				"ISO-8859-2");
	mimeCharsets.put("CSISOLATIN2",			"ISO-8859-2");
	mimeCharsets.put("ISO8859_2",			"ISO-8859-2");
	javaEncodings.put("ISO-8859-2",			"ISO8859_2");
	// This map is used for Latin-3 - Esperanto, Malta, Turkish
	mimeCharsets.put("ISO_8859-3:1988",		"ISO-8859-3");
	mimeCharsets.put("ISO-IR-109",			"ISO-8859-3");
	mimeCharsets.put("ISO_8859-3",			"ISO-8859-3");
	mimeCharsets.put("ISO-8859-3",			"ISO-8859-3");
	mimeCharsets.put("LATIN3",			"ISO-8859-3");
	mimeCharsets.put("LATIN-3",			"ISO-8859-3");
	mimeCharsets.put("L3",				"ISO-8859-3");
	mimeCharsets.put("CSISOLATIN3",			"ISO-8859-3");
	mimeCharsets.put("ISO8859_3",			"ISO-8859-3");
	javaEncodings.put("ISO-8859-3",			"ISO8859_3");
	// This map is used for Latin-4 - Estonian, Latvian, Lithuanian
	mimeCharsets.put("ISO_8859-4:1988",		"ISO-8859-4");
	mimeCharsets.put("ISO-IR-110",			"ISO-8859-4");
	mimeCharsets.put("ISO_8859-4",			"ISO-8859-4");
	mimeCharsets.put("ISO-8859-4",			"ISO-8859-4");
	mimeCharsets.put("LATIN4",			"ISO-8859-4");
	mimeCharsets.put("LATIN-4",			"ISO-8859-4");
	mimeCharsets.put("L4",				"ISO-8859-4");
	mimeCharsets.put("CSISOLATIN4",			"ISO-8859-4");
	mimeCharsets.put("ISO8859_4",			"ISO-8859-4");
	javaEncodings.put("ISO-8859-4",			"ISO8859_4");
	// This map is used for Latin/Cyrillic - Cyrillic
	mimeCharsets.put("ISO_8859-5:1988",		"ISO-8859-5");
	mimeCharsets.put("ISO-IR-144",			"ISO-8859-5");
	mimeCharsets.put("ISO_8859-5",			"ISO-8859-5");
	mimeCharsets.put("ISO-8859-5",			"ISO-8859-5");
	mimeCharsets.put("CYRILLIC",			"ISO-8859-5");
	mimeCharsets.put("CSISOLATINCYRILLIC",		"ISO-8859-5");
	mimeCharsets.put("ISO8859_5",			"ISO-8859-5");
	javaEncodings.put("ISO-8859-5",			"ISO8859_5");
	// This map is used for Latin/Arabic - Arabic
	mimeCharsets.put("ISO_8859-6:1987",		"ISO-8859-6");
	mimeCharsets.put("ISO-IR-127",			"ISO-8859-6");
	mimeCharsets.put("ISO_8859-6",			"ISO-8859-6");
	mimeCharsets.put("ISO-8859-6",			"ISO-8859-6");
	mimeCharsets.put("ECMA-114",			"ISO-8859-6");
	mimeCharsets.put("ASMO-708",			"ISO-8859-6");
	mimeCharsets.put("ARABIC",			"ISO-8859-6");
	mimeCharsets.put("CSISOLATINARABIC",		"ISO-8859-6");
	mimeCharsets.put("ISO8859_6",			"ISO-8859-6");
	javaEncodings.put("ISO-8859-6",			"ISO8859_6");
	// This map is used for Latin/Greek - Modern Greek
	mimeCharsets.put("ISO_8859-7:1987",		"ISO-8859-7");
	mimeCharsets.put("ISO-IR-126",			"ISO-8859-7");
	mimeCharsets.put("ISO_8859-7",			"ISO-8859-7");
	mimeCharsets.put("ISO-8859-7",			"ISO-8859-7");
	mimeCharsets.put("ELOT_928",			"ISO-8859-7");
	mimeCharsets.put("ECMA-118",			"ISO-8859-7");
	mimeCharsets.put("GREEK",			"ISO-8859-7");
	mimeCharsets.put("GREEK8",			"ISO-8859-7");
	mimeCharsets.put("CSISOLATINGREEN",		"ISO-8859-7");
	mimeCharsets.put("ISO8859_7",			"ISO-8859-7");
	javaEncodings.put("ISO-8859-7",			"ISO8859_7");
	// This map is used for Latin/Hebrew - Hebrew
	mimeCharsets.put("ISO_8859-8:1988",		"ISO-8859-8");
	mimeCharsets.put("ISO-IR-138",			"ISO-8859-8");
	mimeCharsets.put("ISO_8859-8",			"ISO-8859-8");
	mimeCharsets.put("ISO-8859-8",			"ISO-8859-8");
	mimeCharsets.put("HEBREW",			"ISO-8859-8");
	mimeCharsets.put("CSISOLATINHEBREW",		"ISO-8859-8");
	mimeCharsets.put("ISO8859_8",			"ISO-8859-8");
	javaEncodings.put("ISO-8859-8",			"ISO8859_8");
	// This map is used for Latin-5 - Latin-1 + Turkish
	mimeCharsets.put("ISO_8859-9:1989",		"ISO-8859-9");
	mimeCharsets.put("ISO-IR-148",			"ISO-8859-9");
	mimeCharsets.put("ISO_8859-9",			"ISO-8859-9");
	mimeCharsets.put("ISO-8859-9",			"ISO-8859-9");
	mimeCharsets.put("LATIN5",			"ISO-8859-9");
	mimeCharsets.put("LATIN-5",			"ISO-8859-9");
	mimeCharsets.put("L5",				"ISO-8859-9");
	mimeCharsets.put("CSISOLATIN5",			"ISO-8859-9");
	mimeCharsets.put("ISO8859_9",			"ISO-8859-9");
	javaEncodings.put("ISO-8859-9",			"ISO8859_9");
	mimeCharsets.put("UTF-7",			"UTF-7");
	mimeCharsets.put("UTF7",			"UTF-7");
	javaEncodings.put("UTF-7",			"UTF7");
	mimeCharsets.put("UTF-8",			"UTF-8");
	mimeCharsets.put("UTF8",			"UTF-8");
	javaEncodings.put("UTF-8",			"UTF8");
	mimeCharsets.put("UTF-16",			"UTF-16");
	mimeCharsets.put("UTF16",			"UTF-16");
	javaEncodings.put("UTF-16",			"UTF16");
	mimeCharsets.put("JIS-ENCODING",		"JIS_Encoding");
	mimeCharsets.put("JIS_ENCODING",		"JIS_Encoding");
	mimeCharsets.put("CSJISENCODING",		"JIS_Encoding");
	javaEncodings.put("JIS-ENCODING",		"JIS_ENCODING");
	mimeCharsets.put("SHIFT-JIS",			"Shift_JIS");
	mimeCharsets.put("SHIFT_JIS",			"Shift_JIS");
	mimeCharsets.put("CSSHIFTJIS",			"Shift_JIS");
	mimeCharsets.put("SJIS",			"Shift_JIS");
	javaEncodings.put("Shift_JIS",			"SJIS");
	mimeCharsets.put("EUC-JP",			"EUC-JP");
	mimeCharsets.put("EUC_JP",			"EUC-JP");
	mimeCharsets.put("EUCJP",			"EUC-JP");
	javaEncodings.put("EUC-JP",			"EUC_JP");
	mimeCharsets.put("GB2312",			"GB2312");
	mimeCharsets.put("CSGB2312",			"GB2312");
	javaEncodings.put("GB2312",			"GB2312");
	mimeCharsets.put("BIG5",			"Big5");
	mimeCharsets.put("BIG-5",			"Big5");
	mimeCharsets.put("CSBIG5",			"Big5");
	javaEncodings.put("Big5",			"BIG5");
	// This map is used for Cyrillic - Russian
	mimeCharsets.put("KOI8-R",			"KOI8-R");
	mimeCharsets.put("KOI-8-R",			"KOI8-R");
	mimeCharsets.put("KOI8_R",			"KOI8-R");
	javaEncodings.put("KOI8-R",			"KOI8_R");
	mimeCharsets.put("CP1250",			"windows-1250");
	mimeCharsets.put("WINDOWS-1250",		"windows-1250");
	javaEncodings.put("windows-1250",		"Cp1250");
	mimeCharsets.put("CP1251",			"windows-1251");
	mimeCharsets.put("WINDOWS-1251",		"windows-1251");
	javaEncodings.put("windows-1251",		"Cp1251");
	mimeCharsets.put("CP1252",			"windows-1252");
	mimeCharsets.put("WINDOWS-1252",		"windows-1252");
	javaEncodings.put("windows-1252",		"Cp1252");
	mimeCharsets.put("CP1253",			"windows-1253");
	mimeCharsets.put("WINDOWS-1253",		"windows-1253");
	javaEncodings.put("windows-1253",		"Cp1253");
	mimeCharsets.put("CP1254",			"windows-1254");
	mimeCharsets.put("WINDOWS-1254",		"windows-1254");
	javaEncodings.put("windows-1254",		"Cp1254");
	mimeCharsets.put("CP1255",			"windows-1255");
	mimeCharsets.put("WINDOWS-1255",		"windows-1255");
	javaEncodings.put("windows-1255",		"Cp1255");
	mimeCharsets.put("CP1256",			"windows-1256");
	mimeCharsets.put("WINDOWS-1256",		"windows-1256");
	javaEncodings.put("windows-1256",		"Cp1256");
	mimeCharsets.put("CP1257",			"windows-1257");
	mimeCharsets.put("WINDOWS-1257",		"windows-1257");
	javaEncodings.put("windows-1257",		"Cp1257");
	mimeCharsets.put("CP1258",			"windows-1258");
	mimeCharsets.put("WINDOWS-1258",		"windows-1258");
	javaEncodings.put("windows-1258",		"Cp1258");
	//Make sure to add new alias to this list above

	localeNames.put("af",		"ISO-8859-1");	// Afrikaans
	localeNames.put("sq",		"ISO-8859-1");	// Albanian
	localeNames.put("ar",		"ISO-8859-6");	// Arabic
	localeNames.put("eu",		"ISO-8859-1");	// Basque
	localeNames.put("bg",		"ISO-8859-5");	// Bulgarian
	localeNames.put("be",		"ISO-8859-5");	// Byelorussian
	localeNames.put("ca",		"ISO-8859-1");	// Catalan
	localeNames.put("hr",		"ISO-8859-2");	// Croatian
	localeNames.put("cs",		"ISO-8859-2");	// Czech
	localeNames.put("da",		"ISO-8859-1");	// Danish
	localeNames.put("nl",		"ISO-8859-1");	// Dutch
	localeNames.put("en",		"ISO-8859-1");	// English
	localeNames.put("eo",		"ISO-8859-3");	// Esperanto
	localeNames.put("et",		"ISO-8859-10");	// Estonian
	localeNames.put("fo",		"ISO-8859-1");	// Faroese
	localeNames.put("fi",		"ISO-8859-1");	// Finnish
	localeNames.put("fr",		"ISO-8859-1");	// French
	localeNames.put("gl",		"ISO-8859-1");	// Galician
	localeNames.put("de",		"ISO-8859-1");	// German
	localeNames.put("el",		"ISO-8859-7");	// Greek
	localeNames.put("iw",		"ISO-8859-8");	// Hebrew
	localeNames.put("hu",		"ISO-8859-2");	// Hungarian
	localeNames.put("is",		"ISO-8859-1");	// Icelandic
	localeNames.put("ga",		"ISO-8859-1");	// Irish
	localeNames.put("it",		"ISO-8859-1");	// Italian
	localeNames.put("lv",		"ISO-8859-10");	// Latvian
	localeNames.put("lt",		"ISO-8859-10");	// Lithuanian
	localeNames.put("mk",		"ISO-8859-5");	// Macedonian
	localeNames.put("mt",		"ISO-8859-3");	// Maltese
	localeNames.put("no",		"ISO-8859-1");	// Norwegian
	localeNames.put("pl",		"ISO-8859-2");	// Polish
	localeNames.put("pt",		"ISO-8859-1");	// Portuguese
	localeNames.put("ro",		"ISO-8859-2");	// Rumanian
	localeNames.put("ru",		"KOI8-R");	// Russian
	localeNames.put("gd",		"ISO-8859-1");	// Scots Gaelic
	localeNames.put("sr",		"ISO-8859-5");	// Serbian
	localeNames.put("sk",		"ISO-8859-2");	// Slovak
	localeNames.put("sl",		"ISO-8859-2");	// Slovenian
	localeNames.put("es",		"ISO-8859-1");	// Spanish
	localeNames.put("sv",		"ISO-8859-1");	// Swedish
	localeNames.put("tr",		"ISO-8859-9");	// Turkish
	localeNames.put("uk",		"ISO-8859-5");	// Ukrainian
	localeNames.put("ja",		"Shift_JIS");	// Japanese 
	localeNames.put("ko",		"EUC-KR");	// Korean
	localeNames.put("zh",		"GB2312");	// Chinese
	localeNames.put("zh_TW",	"Big5");	// Traditional Chinese
    }
}
