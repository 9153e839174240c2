/*
 * Declares a drawing contract: paint onto a Graphics, direct output to a target Surface that
 * isTarget can test, blit or draw surfaces, and set and read depth, alpha, scale, mode, frame,
 * bounds, padding and position, with begin, end and reset calls.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderer {
    void paint(Graphics graphics);

    void setTarget(Surface surface);

    void drawSurface(Surface surface, int x, int y, int width, int height);

    void moveTo(int x, int y);

    int getMaxWidth();

    int getMaxHeight();

    void setDepth(int depth);

    void setAlpha(int alpha);

    void setScale(int scaleX, int scaleY);

    void reset();

    void setRegion(int x, int y, int width, int height);

    void fillRegion(int x, int y, int width, int height);

    void setMode(int mode);

    int getDepth();

    int getAlpha();

    int getScale();

    int getFlags();

    boolean isTarget(Surface surface);

    int getCount();

    void setFrame(int frame);

    void begin();

    void end();

    void setBounds(int x, int y, int width, int height);

    void setPadding(int top, int right, int bottom, int left);

    int getX();

    int getY();

    int getW();

    int getH();

    void blit(Surface surface, int x, int y);
}
