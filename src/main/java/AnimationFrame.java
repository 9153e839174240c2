import javax.microedition.lcdui.Image;

/**
 * One frame of an animation: its image and its box, offset from the point it is drawn at.
 */
public class AnimationFrame {
    private final Image image;
    private final int offsetX;
    private final int offsetY;
    private final int width;
    private final int height;

    public AnimationFrame(Image image, int offsetX, int offsetY) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = image == null ? 0 : image.getWidth();
        this.height = image == null ? 0 : image.getHeight();
    }

    public Image getImage() { return this.image; }
    public int getOffsetX() { return this.offsetX; }
    public int getOffsetY() { return this.offsetY; }
    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }
}
