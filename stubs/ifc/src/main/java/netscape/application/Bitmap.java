// Stand-in for Netscape IFC (Internet Foundation Classes) Bitmap: an image file
// read by name from "images/" under the applet's code base (as IFC did), else from
// the class path; a missing image gives a blank 16x16 bitmap.
package netscape.application;

import java.awt.image.BufferedImage;
import java.net.URL;

public class Bitmap extends Image {
    private static java.util.Hashtable bitmaps = new java.util.Hashtable();
    private String name;
    private BufferedImage image;

    Bitmap(String name, BufferedImage image) {
        this.name = name;
        this.image = image;
    }

    public static synchronized Bitmap bitmapNamed(String name) {
        Bitmap bitmap = (Bitmap)bitmaps.get(name);
        if (bitmap == null) {
            bitmap = new Bitmap(name, load(name));
            bitmaps.put(name, bitmap);
        }
        return bitmap;
    }

    private static BufferedImage load(String name) {
        java.applet.Applet applet = AWTCompatibility.awtApplet();
        try {
            URL url = null;
            if (applet != null && applet.getCodeBase() != null)
                url = new URL(applet.getCodeBase(), "images/" + name);
            BufferedImage img = read(url);
            if (img == null)
                img = read(Bitmap.class.getClassLoader().getResource("images/" + name));
            if (img == null)
                System.err.println("Bitmap: no image \"" + name + "\", using a blank one");
            return img;
        } catch (java.net.MalformedURLException e) {
            System.err.println("Bitmap: bad name \"" + name + "\": " + e);
            return null;
        }
    }

    private static BufferedImage read(URL url) {
        if (url == null)
            return null;
        try {
            return javax.imageio.ImageIO.read(url);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public int width() {
        return image == null ? 16 : image.getWidth();
    }

    public int height() {
        return image == null ? 16 : image.getHeight();
    }

    public void drawAt(Graphics g, int x, int y) {
        if (image != null)
            g.awt.drawImage(image, x, y, null);
    }

    public void drawScaled(Graphics g, int x, int y, int width, int height) {
        if (image != null)
            g.awt.drawImage(image, x, y, width, height, null);
    }
}
