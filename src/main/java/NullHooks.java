/*
 * Static hooks for size, tick, painting, bounds, keys, touch and drag that all do nothing; hitTest
 * always returns -1 and isBusy always false, so callers see no hit and nothing busy.
 */
import javax.microedition.lcdui.Graphics;

public class NullHooks {
    protected static final int defaultSize;

    public static void onSize(int w, int h) {
    }

    public static void onTick(int ticks) {
    }

    public static void paintRegion(Graphics g, int x, int y, int w, int h) {
    }

    public static int hitTest(int x, int y, int w, int h, int dw) {
        return -1;
    }

    public static boolean isBusy(int dw) {
        return false;
    }

    public static void setBounds(int x, int y, int w, int h) {
    }

    public static void onKey(int keyId, int action, int extra) {
    }

    public static void onTouch(int id) {
    }

    public static void onDrag(int id, int x, int y) {
    }

    static {
        defaultSize = MathUtil.toFixed(32);
    }
}
