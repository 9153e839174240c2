/**
 * A placed object of a map: its point, x then y.
 */
public class Marker {
    private int[] points = new int[2];

    public int[] getPoints() {
        return this.points;
    }
}
