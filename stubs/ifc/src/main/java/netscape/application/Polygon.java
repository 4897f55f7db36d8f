// Stand-in for Netscape IFC (Internet Foundation Classes) Polygon: a list of points
// drawn or filled by Graphics.
package netscape.application;

public class Polygon {
    public int numPoints;
    public int xPoints[] = new int[4];
    public int yPoints[] = new int[4];

    public Polygon() {
    }

    public void addPoint(int x, int y) {
        if (numPoints == xPoints.length) {
            int nx[] = new int[numPoints * 2], ny[] = new int[numPoints * 2];
            System.arraycopy(xPoints, 0, nx, 0, numPoints);
            System.arraycopy(yPoints, 0, ny, 0, numPoints);
            xPoints = nx;
            yPoints = ny;
        }
        xPoints[numPoints] = x;
        yPoints[numPoints] = y;
        numPoints++;
    }
}
