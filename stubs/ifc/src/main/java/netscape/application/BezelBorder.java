// Stand-in for Netscape IFC (Internet Foundation Classes) BezelBorder: a raised,
// lowered, grooved or ridged bevel.
package netscape.application;

public class BezelBorder extends Border {
    public static final int RAISED = 0;
    public static final int LOWERED = 1;
    public static final int GROOVED = 2;
    public static final int RIDGED = 3;

    private static Border raised, lowered;
    private int type;
    private Color base, lighter, darker;

    public BezelBorder(int type) {
        this(type, Color.lightGray, Color.white, Color.gray);
    }

    public BezelBorder(int type, Color base, Color lighter, Color darker) {
        this.type = type;
        this.base = base;
        this.lighter = lighter;
        this.darker = darker;
    }

    public static Border loweredBezel() {
        if (lowered == null)
            lowered = new BezelBorder(LOWERED);
        return lowered;
    }

    public int leftMargin() { return 2; }
    public int rightMargin() { return 2; }
    public int topMargin() { return 2; }
    public int bottomMargin() { return 2; }

    public void drawInRect(Graphics g, int x, int y, int w, int h) {
        Color outerTL, outerBR, innerTL, innerBR;
        if (type == RAISED) {
            outerTL = lighter; outerBR = Color.black; innerTL = base; innerBR = darker;
        } else if (type == LOWERED) {
            outerTL = darker; outerBR = lighter; innerTL = Color.black; innerBR = base;
        } else if (type == GROOVED) {
            outerTL = darker; outerBR = lighter; innerTL = lighter; innerBR = darker;
        } else {
            outerTL = lighter; outerBR = darker; innerTL = darker; innerBR = lighter;
        }
        frame(g, x, y, w, h, outerTL, outerBR);
        frame(g, x + 1, y + 1, w - 2, h - 2, innerTL, innerBR);
    }

    private void frame(Graphics g, int x, int y, int w, int h, Color tl, Color br) {
        Color old = g.color();
        g.setColor(tl);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(br);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
        g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
        g.setColor(old);
    }
}
