// Stand-in for Netscape IFC (Internet Foundation Classes) Font, kept as a java.awt.Font.
// The IFC names Helvetica, TimesRoman and Courier map to the AWT logical fonts.
package netscape.application;

public class Font {
    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;

    private static java.util.Hashtable fonts = new java.util.Hashtable();
    private static Font defaultFont;

    private String name;
    private int style, size;
    final java.awt.Font awt;
    private FontMetrics metrics;

    public Font(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
        awt = new java.awt.Font(awtName(name), style & (BOLD | ITALIC), size);
    }

    private static String awtName(String name) {
        if ("Helvetica".equalsIgnoreCase(name) || "Arial".equalsIgnoreCase(name))
            return "SansSerif";
        if ("TimesRoman".equalsIgnoreCase(name) || "Times".equalsIgnoreCase(name))
            return "Serif";
        if ("Courier".equalsIgnoreCase(name))
            return "Monospaced";
        return name;
    }

    public static synchronized Font fontNamed(String name, int style, int size) {
        String key = name + "-" + style + "-" + size;
        Font font = (Font)fonts.get(key);
        if (font == null) {
            font = new Font(name, style, size);
            fonts.put(key, font);
        }
        return font;
    }

    public static Font defaultFont() {
        if (defaultFont == null)
            defaultFont = fontNamed("Helvetica", PLAIN, 12);
        return defaultFont;
    }

    public String name() {
        return name;
    }

    public int style() {
        return style;
    }

    public int size() {
        return size;
    }

    public boolean isBold() {
        return (style & BOLD) != 0;
    }

    public boolean isItalic() {
        return (style & ITALIC) != 0;
    }

    public FontMetrics fontMetrics() {
        if (metrics == null)
            metrics = new FontMetrics(this);
        return metrics;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Font))
            return false;
        Font f = (Font)o;
        return f.name.equals(name) && f.style == style && f.size == size;
    }

    public int hashCode() {
        return name.hashCode() ^ style ^ (size << 4);
    }

    public String toString() {
        return "Font(" + name + ", " + style + ", " + size + ")";
    }
}
