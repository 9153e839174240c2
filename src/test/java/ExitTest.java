import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Exit: the confirm screen, which back does not close, then the last screen, whose right soft
 * key visits the game channel and quits.
 */
public class ExitTest extends MidletTest {
    @Test
    public void exitConfirmsThenVisitsTheChannelAndQuits() {
        select(6);
        key(FIRE);
        assertTrue(waitFor(9, 1000));
        int[] rgb = screen();
        assertTrue(count(rgb, 0) > rgb.length / 2);
        key(SOFT_RIGHT);
        pause(200);
        assertEquals(9, state());
        select(1);
        key(FIRE);
        assertTrue(waitFor(0, 1000));
        select(6);
        key(FIRE);
        assertTrue(waitFor(9, 1000));
        select(0);
        key(FIRE);
        pause(200);
        assertTrue(GameController.exitPrompt);
        String printed = printedAfter(SOFT_RIGHT);
        assertTrue(midlet.quitRequested);
        assertTrue(printed.indexOf("spchannel") >= 0);
    }
}
