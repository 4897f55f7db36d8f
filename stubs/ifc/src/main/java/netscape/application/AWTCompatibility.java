// Stand-in for Netscape IFC (Internet Foundation Classes) AWTCompatibility: access
// to the java.awt objects behind IFC ones.
package netscape.application;

public class AWTCompatibility {
    private static FoundationApplet applet;

    private AWTCompatibility() {
    }

    static void setApplet(FoundationApplet foundationApplet) {
        applet = foundationApplet;
    }

    static FoundationApplet foundationApplet() {
        return applet;
    }

    /** The applet the application runs in, or null. */
    public static java.applet.Applet awtApplet() {
        return applet;
    }

    /** The Frame around the view's RootView (its ExternalWindow or the applet's frame), or null. */
    public static java.awt.Frame awtFrameForView(View view) {
        RootView root = view == null ? null : view.rootView();
        java.awt.Component c = root != null ? root.host : applet;
        while (c != null && !(c instanceof java.awt.Frame))
            c = c.getParent();
        return (java.awt.Frame)c;
    }
}
