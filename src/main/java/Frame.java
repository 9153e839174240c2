/**
 * Holds a frame's width, height and grid of resource references, read back only through getters.
 */
public class Frame {
    private int width;
    private int height;
    private ResourceRef[] cells;

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public ResourceRef[] getCells() {
        return this.cells;
    }
}
