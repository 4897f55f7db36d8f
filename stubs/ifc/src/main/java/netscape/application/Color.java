// Stand-in for Netscape IFC (Internet Foundation Classes) Color, kept as a java.awt.Color.
package netscape.application;

public class Color {
    public static final Color black = new Color(0, 0, 0);
    public static final Color white = new Color(255, 255, 255);
    public static final Color gray = new Color(128, 128, 128);
    public static final Color lightGray = new Color(192, 192, 192);
    public static final Color darkGray = new Color(64, 64, 64);
    public static final Color red = new Color(255, 0, 0);
    public static final Color green = new Color(0, 255, 0);
    public static final Color blue = new Color(0, 0, 255);
    public static final Color yellow = new Color(255, 255, 0);

    final java.awt.Color awt;

    public Color(int red, int green, int blue) {
        awt = new java.awt.Color(red, green, blue);
    }

    public boolean equals(Object o) {
        return o instanceof Color && ((Color)o).awt.equals(awt);
    }

    public int hashCode() {
        return awt.hashCode();
    }

    public String toString() {
        return "Color(" + awt.getRed() + ", " + awt.getGreen() + ", " + awt.getBlue() + ")";
    }
}
