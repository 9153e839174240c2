/**
 * Whole-number and 16.16 helpers for angles, ranges and roots. Angles from angleOf are fractions
 * of a turn in 16.16, so a quarter turn is fraction(1, 4).
 */
public class Angle {
    private static int[] atanTable;

    public static void init() {
        if (atanTable != null) {
            return;
        }
        // atan(i / 64) for i = 0..64, in 16.16 fractions of a turn.
        atanTable = new int[65];
        for (int i = 0; i <= 64; ++i) {
            // CLDC has no atan: bisect tan over 0..pi/4.
            double lo = 0;
            double hi = Math.PI / 4;
            for (int k = 0; k < 30; ++k) {
                double mid = (lo + hi) / 2;
                if (Math.tan(mid) < i / 64.0) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            atanTable[i] = (int)(lo / (2 * Math.PI) * MathUtil.ONE);
        }
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Maps value from the range from..to onto a..b. With clampResult false a value outside the
     * range is extrapolated.
     */
    public static int interpolate(int a, int b, int value, int from, int to, boolean clampResult) {
        if (to == from) {
            return a;
        }
        int result = a + (int)((long)(b - a) * (value - from) / (to - from));
        if (clampResult) {
            result = clamp(result, Math.min(a, b), Math.max(a, b));
        }
        return result;
    }

    /**
     * Square root of a 16.16 value, in 16.16.
     */
    public static int sqrt(int f) {
        if (f <= 0) {
            return 0;
        }
        long n = (long)f << 16;
        long x = n;
        long y = (x + 1) >> 1;
        while (y < x) {
            x = y;
            y = (x + n / x) >> 1;
        }
        return (int)x;
    }

    /**
     * The direction of (x, y) as a 16.16 fraction of a turn, 0 along +x and counter-clockwise.
     * normalize keeps the result in 0..1; mirror measures clockwise instead.
     */
    public static int angleOf(int x, int y, boolean normalize, boolean mirror) {
        init();
        if (x == 0 && y == 0) {
            return 0;
        }
        int ax = Math.abs(x);
        int ay = Math.abs(y);
        int a;
        if (ax >= ay) {
            a = atanTable[(int)((long)ay * 64 / ax)];
        } else {
            a = (MathUtil.ONE >> 2) - atanTable[(int)((long)ax * 64 / ay)];
        }
        if (x < 0) {
            a = (MathUtil.ONE >> 1) - a;
        }
        if (y < 0) {
            a = -a;
        }
        if (mirror) {
            a = -a;
        }
        if (normalize && a < 0) {
            a += MathUtil.ONE;
        }
        return a;
    }

    /**
     * The direction of a motion vector, in the 256 steps per turn that SineTable uses.
     */
    public static int fromVector(int x, int y) {
        return MathUtil.toInt(MathUtil.scale(angleOf(x, y, true, false), 256));
    }
}
