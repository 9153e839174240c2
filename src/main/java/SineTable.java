/**
 * Sine and cosine from a 256-entry table built on first use, in angle units where 65536 is a full
 * turn: the high bits pick an entry and the low 8 bits interpolate toward the next, so sin(16384)
 * reads entry 64, which is 32768.
 */
public class SineTable {
    // 256 steps per full turn, values scaled by 32768
    private static int[] table;

    private static void buildTable() {
        table = new int[256];
        int step = 804;
        int y = 0;
        int x = 32768;
        int i = 0;
        // Rotates a point by 804/32768 radians per step to fill the first quarter.
        while (i < 64) {
            table[i] = y;
            x -= y * step >> 15;
            y += x * step >> 15;
            ++i;
        }
        table[i++] = 32768;
        while (i <= 128) {
            table[i] = table[64 - (i - 64)];
            ++i;
        }
        while (i < 256) {
            table[i] = -table[i - 128];
            ++i;
        }
    }

    public static final int sin(int x) {
        int mod = 256;
        int mask = 255;
        if (table == null) {
            SineTable.buildTable();
        }
        int frac = x & 0xFF;
        int i = x >> 8;
        int upper = table[i + 1 & 0xFF];
        int lower = table[i & 0xFF];
        return (upper * frac + lower * (256 - frac)) >> 8;
    }

    public static final int cos(int x) {
        return SineTable.sin(x + 16384);
    }
}
