/**
 * Wraps one resource id given at construction, which getIndex returns.
 */
public class ResourceRef {
    private int index;
    private final int value;

    public ResourceRef(int n) {
        this.value = n;
    }

    public int getIndex() {
        return this.value;
    }
}
