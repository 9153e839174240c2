/**
 * Holds one untyped value and returns it cast to Marker.
 */
public class MarkerHolder {
    private Object value;

    public Marker getValue() {
        return (Marker)this.value;
    }
}
