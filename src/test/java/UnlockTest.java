/*
 * Checks that a mistyped key sequence leaves menu entry 1 disabled, while the exact sequence
 * briefly changes the screen, restores it within 2.6 seconds, and enables entries 0 to 9.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The key sequence 7-3-6-4-8-4-6 on the main menu.
 */
public class UnlockTest extends MidletTest {
    @Test
    public void theKeySequenceUnlocksEveryLevelAndSaysSoForTwoSeconds() {
        // The stray '1' breaks the sequence.
        keys('7', '3', '6', '1', '4', '8', '4', '6');
        select(0);
        key(SOFT_LEFT);
        assertTrue(waitFor(13, 1000));
        assertFalse(midlet.menu().isEnabled(1));
        toMain();
        keys('7', '3', '6', '4', '8', '4');
        int[] menu = screen();
        key('6');
        // Over 100 changed entries shows that the final key took effect.
        assertTrue(diff(menu, screen()) > 100);
        pause(2600);
        assertEquals(0, diff(menu, screen()));
        select(0);
        key(SOFT_LEFT);
        assertTrue(waitFor(13, 1000));
        for (int i = 0; i < 10; ++i) {
            assertTrue(midlet.menu().isEnabled(i));
        }
    }

    /**
     * Counts differing positions; b must be at least as long as a.
     */
    static int diff(int[] a, int[] b) {
        int n = 0;
        for (int i = 0; i < a.length; ++i) {
            if (a[i] != b[i]) {
                ++n;
            }
        }
        return n;
    }
}
