/*
 * Draws surfaces into a target Surface and paints that target on screen. moveTo or blit sets a
 * pen, and drawSurface copies a region of another surface to it, clipped to the region's size.
 * begin and reset put the pen at the top left inside the padding, zero the draw count and restore
 * full alpha and unit scale, and end clears the drawing flag. drawSurface, setRegion and
 * fillRegion draw through the target, so setTarget must come before them; paint alone checks for
 * no target.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The Renderer GameCanvas hands out: draws surfaces into a target Surface at a pen position,
 * inside bounds less padding, and paints the target to the screen.
 */
public class DefaultTextProvider implements Renderer {
    /**
     * The surface every draw lands on; paint copies its image to the screen at (x, y).
     */
    private Surface target;
    /**
     * Pen position: the point in the target where the next drawSurface puts the top left of its
     * region.
     */
    private int penX;
    private int penY;
    private int depth;
    private int alpha = 255;
    private int scaleX = 1;
    private int scaleY = 1;
    private int mode;
    private int frame;
    private int count;
    private boolean drawing;
    /**
     * Bounds: x and y place the target on screen in paint, while w and h less padding give
     * getMaxWidth and getMaxHeight.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    private int padTop;
    private int padRight;
    private int padBottom;
    private int padLeft;

    public void paint(Graphics graphics) {
        if (this.target != null) {
            graphics.drawImage(this.target.getImage(), this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void setTarget(Surface surface) {
        this.target = surface;
    }

    public boolean isTarget(Surface surface) {
        return this.target == surface;
    }

    /**
     * Draws the part of surface at (x, y, width, height) at the pen position.
     */
    public void drawSurface(Surface surface, int x, int y, int width, int height) {
        // The clip is set to the pen rectangle, and the image is shifted by (-x, -y) so only the
        // chosen region shows: with the pen at (10, 20) and region (32, 0, 16, 16), the image is
        // drawn at (-22, 20), and its column 32 lands at 10.
        Graphics g = this.target.getGraphics();
        g.setClip(this.penX, this.penY, width, height);
        g.drawImage(surface.getImage(), this.penX - x, this.penY - y, Graphics.TOP | Graphics.LEFT);
        // Setting the clip on the Graphics bypasses the Surface, so the clip the Surface records
        // is applied again; without this, later draws would stay cut to the last region.
        this.target.setClip(this.target.getClipX(), this.target.getClipY(), this.target.getClipW(), this.target.getClipH());
        // Counts drawSurface calls since the last reset; blit adds one too, because it goes
        // through drawSurface.
        ++this.count;
    }

    public void blit(Surface surface, int x, int y) {
        this.moveTo(x, y);
        this.drawSurface(surface, 0, 0, surface.getWidth(), surface.getHeight());
    }

    public void moveTo(int x, int y) {
        this.penX = x;
        this.penY = y;
    }

    public int getMaxWidth() {
        return this.w - this.padLeft - this.padRight;
    }

    public int getMaxHeight() {
        return this.h - this.padTop - this.padBottom;
    }

    public void setDepth(int depth) { this.depth = depth; }
    public int getDepth() { return this.depth; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getAlpha() { return this.alpha; }

    public void setScale(int scaleX, int scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * The larger of the two factors.
     */
    public int getScale() {
        // For scale (2, 3) this gives 3.
        return Math.max(this.scaleX, this.scaleY);
    }

    public void reset() {
        // The pen starts inside the padding, at (padLeft, padTop), not at the bounds origin.
        this.penX = this.padLeft;
        this.penY = this.padTop;
        this.count = 0;
        this.alpha = 255;
        this.scaleX = 1;
        this.scaleY = 1;
    }

    public void setRegion(int x, int y, int width, int height) {
        this.target.setClip(x, y, width, height);
    }

    public void fillRegion(int x, int y, int width, int height) {
        this.target.getGraphics().fillRect(x, y, width, height);
    }

    public void setMode(int mode) { this.mode = mode; }

    /**
     * Bit 0 while between begin and end, the mode in the bits above it.
     */
    public int getFlags() {
        // Mode 3 while drawing gives 0b111 = 7; the same mode after end gives 6.
        return (this.mode << 1) | (this.drawing ? 1 : 0);
    }

    public int getCount() { return this.count; }
    public void setFrame(int frame) { this.frame = frame; }

    public void begin() {
        this.drawing = true;
        this.reset();
    }

    public void end() {
        this.drawing = false;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.w = width;
        this.h = height;
    }

    public void setPadding(int top, int right, int bottom, int left) {
        this.padTop = top;
        this.padRight = right;
        this.padBottom = bottom;
        this.padLeft = left;
    }

    public int getX() { return this.x; }
    public int getY() { return this.y; }
    public int getW() { return this.w; }
    public int getH() { return this.h; }
}
