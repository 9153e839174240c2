/**
 * The view centre of the jumping scene, in pixels. It eases towards its target by a 16.16 share
 * of the distance each update; mode 1 limits the easing to a time in ms.
 */
public class Camera {
    public static int mode;
    private static int x;
    private static int y;
    private static int targetX;
    private static int targetY;
    private static int easing = MathUtil.ONE;
    private static int easingTime;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void setPosition(int px, int py) {
        x = px;
        y = py;
        targetX = px;
        targetY = py;
    }

    public static void setTarget(int tx, int ty) {
        targetX = tx;
        targetY = ty;
    }

    public static void setTargetY(int ty) {
        targetY = ty;
    }

    public static void setEasing(int share, int newMode) {
        easing = share;
        mode = newMode;
        easingTime = 0;
    }

    /**
     * The share applies for timeMs, then the camera snaps back to its default share of 1.
     */
    public static void setEasing(int share, int newMode, int timeMs) {
        setEasing(share, newMode);
        mode = 1;
        easingTime = timeMs;
    }

    public static void update(int dt) {
        x += MathUtil.mul(targetX - x, easing);
        y += MathUtil.mul(targetY - y, easing);
        if (mode == 1) {
            easingTime -= dt;
            if (easingTime <= 0) {
                mode = 0;
                easing = MathUtil.ONE;
            }
        }
    }

    /**
     * Tests a box against the first frame box of an animation drawn at (ax, ay).
     */
    public static boolean overlaps(int bx, int by, int bw, int bh, Animation anim, int ax, int ay) {
        Frame2 f = anim.getFrame(0);
        return Collision.overlaps(bx, by, bw, bh, ax + f.getOffsetX(), ay + f.getOffsetY(), f.getWidth(), f.getHeight());
    }
}
