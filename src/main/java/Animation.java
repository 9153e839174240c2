import javax.microedition.lcdui.Graphics;

/**
 * Frames shown for FRAME_TIME ms each. A looping animation wraps; one played once stops on its
 * last frame. The rate scales time in percent, so 0 holds the current frame.
 */
public class Animation {
    public static final int FRAME_TIME = 100;
    private static final AnimationFrame EMPTY = new AnimationFrame(null, 0, 0);
    private AnimationFrame[] frames;
    private boolean loop;
    private int time;
    private int frame;
    private int rate = 100;

    public Animation(AnimationFrame[] frames) {
        this(frames, true);
    }

    public Animation(AnimationFrame[] frames, boolean loop) {
        this.frames = frames;
        this.loop = loop;
    }

    public void draw(Graphics g, int x, int y) {
        AnimationFrame f = this.getFrame(this.frame);
        if (f.getImage() != null) {
            g.drawImage(f.getImage(), x + f.getOffsetX(), y + f.getOffsetY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void setTime(int time) {
        this.time = time;
        int count = this.frames.length;
        if (count == 0) {
            return;
        }
        int index = time * this.rate / 100 / FRAME_TIME;
        if (index < 0) {
            index = 0;
        }
        this.frame = this.loop ? index % count : Math.min(index, count - 1);
    }

    public void advance(int dt) {
        this.setTime(this.time + dt);
    }

    public boolean isFinished() {
        return !this.loop && this.time * this.rate / 100 >= this.getDuration();
    }

    public void setFrame(int frame) {
        this.frame = frame;
        this.time = frame * FRAME_TIME;
    }

    public void rewind() {
        this.setFrame(0);
    }

    public int getFrame() {
        return this.frame;
    }

    /**
     * Frame numbers wrap, so any number names a frame; a released animation gives an empty one.
     */
    public AnimationFrame getFrame(int index) {
        if (this.frames.length == 0) {
            return EMPTY;
        }
        return this.frames[Math.abs(index) % this.frames.length];
    }

    public int getFrameCount() {
        return this.frames.length;
    }

    public int getDuration() {
        return this.frames.length * FRAME_TIME;
    }

    public int getWidth() {
        return this.getFrame(0).getWidth();
    }

    public int getHeight() {
        return this.getFrame(0).getHeight();
    }

    /**
     * The distance from the drawing point up to the frame's top edge.
     */
    public int getBaseline() {
        return -this.getFrame(0).getOffsetY();
    }

    /**
     * A negative count plays once, any other count loops.
     */
    public void setLoopCount(int count) {
        this.loop = count >= 0;
    }

    public void setRate(int percent) {
        this.rate = percent;
    }

    public void release() {
        this.frames = new AnimationFrame[0];
        this.frame = 0;
    }
}
