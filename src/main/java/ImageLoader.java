import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds animation frames from resource pack entries. An entry is one PNG image, read as one
 * frame. Id -1 stands where the source carries no art: it gets a plain outlined box.
 */
public class ImageLoader {
    public static final int PLACEHOLDER_SIZE = 16;

    public static AnimationFrame[] load(int rid) {
        return load(rid, true);
    }

    /**
     * Centred frames are drawn around their point; the others hang from it at their top left.
     */
    public static AnimationFrame[] load(int rid, boolean centred) {
        Image image = rid == -1 ? placeholder() : GameCanvas.getImage(rid);
        int ox = centred ? -(image.getWidth() >> 1) : 0;
        int oy = centred ? -(image.getHeight() >> 1) : 0;
        return new AnimationFrame[]{new AnimationFrame(image, ox, oy)};
    }

    private static Image placeholder;

    private static Image placeholder() {
        if (placeholder != null) {
            return placeholder;
        }
        Image image = Image.createImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
        g.setColor(0x404040);
        g.drawRect(0, 0, PLACEHOLDER_SIZE - 1, PLACEHOLDER_SIZE - 1);
        placeholder = image;
        return placeholder;
    }
}
