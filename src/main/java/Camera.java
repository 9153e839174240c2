/**
 * The camera of the jumping scene, in pixels. TimerHud draws that scene's view turned (setScale
 * mirrored): getX is the camera's offset along the screen's vertical axis, where the world's
 * height goes, and getY along the horizontal one. setPosition and setTarget take the horizontal
 * value first, as the scene computes them. The camera eases towards its target by a 16.16 share
 * of the distance each update; mode 1 keeps a share for a time in ms only.
 */
public class Camera {
    public static int mode;
    private static int horizontal;
    private static int vertical;
    private static int targetHorizontal;
    private static int targetVertical;
    private static int easing = MathUtil.ONE;
    private static int easingTime;

    public static int getX() {
        return vertical;
    }

    public static int getY() {
        return horizontal;
    }

    public static void setPosition(int h, int v) {
        horizontal = h;
        vertical = v;
        targetHorizontal = h;
        targetVertical = v;
    }

    public static void setTarget(int h, int v) {
        targetHorizontal = h;
        targetVertical = v;
    }

    public static void setTargetY(int v) {
        targetVertical = v;
    }

    public static void setEasing(int share, int newMode) {
        easing = share;
        mode = newMode;
        easingTime = 0;
    }

    /**
     * The share applies for timeMs, then the camera goes back to following at once.
     */
    public static void setEasing(int share, int newMode, int timeMs) {
        setEasing(share, newMode);
        mode = 1;
        easingTime = timeMs;
    }

    public static void update(int dt) {
        horizontal += MathUtil.mul(targetHorizontal - horizontal, easing);
        vertical += MathUtil.mul(targetVertical - vertical, easing);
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
        AnimationFrame f = anim.getFrame(0);
        return Collision.overlaps(bx, by, bw, bh, ax + f.getOffsetX(), ay + f.getOffsetY(), f.getWidth(), f.getHeight());
    }
}
