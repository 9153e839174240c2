/**
 * Physics values of the jumping scene, in 16.16 world units (one unit is 24 pixels) per second.
 */
public class Tuning {
    public static int accel = MathUtil.toFixed(16);
    /**
     * Five units, or 120 pixels, per second.
     */
    public static int maxSpeedX = MathUtil.toFixed(5);
    public static int groundDrag = MathUtil.toFixed(8);
    public static int airDrag = MathUtil.toFixed(2);
    /**
     * Negative, like fallLimit below, so upward speeds are positive in this scene.
     */
    public static int gravity = MathUtil.toFixed(-16);
    public static int jumpSpeed = MathUtil.toFixed(10);
    public static int springSpeed = MathUtil.toFixed(14);
    public static int boostSpeed = MathUtil.toFixed(24);
    public static int fallLimit = MathUtil.toFixed(-12);
    public static int cameraLead = MathUtil.toFixed(2);
    /**
     * toFixed(1) is 65536 in 16.16, so the shift gives 32768, half a unit or 12 pixels; gapYRange
     * and coinOffsetY are made the same way.
     */
    public static int minGapX = MathUtil.toFixed(1) >> 1;
    public static int maxGapX = MathUtil.toFixed(2);
    public static int minGapY = MathUtil.toFixed(1);
    public static int gapYRange = MathUtil.toFixed(1) >> 1;
    public static int rampHeight = MathUtil.toFixed(20);
    public static int coinOffsetY = MathUtil.toFixed(1) >> 1;
}
