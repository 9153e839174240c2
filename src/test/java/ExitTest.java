import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
        assertTrue(GameController.bonusFlag);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            key(SOFT_RIGHT);
            pause(500);
        } finally {
            System.setOut(out);
        }
        assertTrue(midlet.quitRequested);
        assertTrue(printed.toString().indexOf("spchannel") >= 0);
    }
}
