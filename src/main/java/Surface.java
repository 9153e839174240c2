/*
 * Wraps an LCDUI Image with an optional clip rectangle. A mutable image gets a Graphics whose clip
 * setClip keeps in step; a zero clip width or height counts as no clip and widens the Graphics
 * clip to the whole image. getWidth and getHeight report the clip size where it is set, and the
 * image size otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Surface {
    private Image image;
    private Graphics graphics;
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;

    public Surface(Image image) {
        this.image = image;
        // Immutable images get no Graphics, so getGraphics returns null and setClip only records
        // the rectangle for them.
        if (image.isMutable()) {
            this.graphics = image.getGraphics();
        }
    }

    public Surface(int width, int height) {
        this.image = Image.createImage(width, height);
        this.graphics = this.image.getGraphics();
    }

    public Surface(int id) {
        this(GameCanvas.getImage(id));
    }

    public void setClip(int x, int y, int w, int h) {
        this.clipX = x;
        this.clipY = y;
        this.clipW = w;
        this.clipH = h;
        if (this.isMutable()) {
            if (this.hasClip()) {
                this.graphics.setClip(x, y, w, h);
            } else {
                this.graphics.setClip(0, 0, this.image.getWidth(), this.image.getHeight());
            }
        }
    }

    public void resetClip() {
        this.setClip(0, 0, 0, 0);
    }

    public boolean hasClip() {
        return this.clipW != 0 && this.clipH != 0;
    }

    public int getClipX() {
        return this.clipX;
    }

    public int getClipY() {
        return this.clipY;
    }

    public int getClipW() {
        return this.clipW;
    }

    public int getClipH() {
        return this.clipH;
    }

    public Image getImage() {
        return this.image;
    }

    public Graphics getGraphics() {
        return this.graphics;
    }

    public int getHeight() {
        // Only clipH is checked here: setClip(0, 0, 0, 20) makes hasClip false, yet this returns
        // 20.
        if (this.clipH != 0) {
            return this.clipH;
        }
        return this.image.getHeight();
    }

    public int getWidth() {
        if (this.clipW != 0) {
            return this.clipW;
        }
        return this.image.getWidth();
    }

    public boolean isMutable() {
        return this.image.isMutable();
    }
}
