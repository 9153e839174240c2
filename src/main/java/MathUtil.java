/**
 * 16.16 fixed point arithmetic: toFixed(1) is ONE, fraction(900, 1000) is 0.9.
 */
public class MathUtil {
    public static final int ONE = 1 << 16;
    public static final int halfSize = ONE >> 1;
    public static final int scale = ONE;

    public static int toFixed(int n) {
        return n << 16;
    }

    /**
     * Drops the fraction, rounding towards minus infinity.
     */
    public static int toInt(int f) {
        return f >> 16;
    }

    public static int mul(int a, int b) {
        return (int)(((long)a * b) >> 16);
    }

    public static int div(int a, int b) {
        if (b == 0) {
            return a < 0 ? -Integer.MAX_VALUE : Integer.MAX_VALUE;
        }
        return (int)(((long)a << 16) / b);
    }

    public static int fraction(int numerator, int denominator) {
        return (int)(((long)numerator << 16) / denominator);
    }

    /**
     * A fixed point value times a whole number.
     */
    public static int scale(int f, int n) {
        return f * n;
    }
}
