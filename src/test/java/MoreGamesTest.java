import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * "更多游戏": the prompt GameCanvas draws; left returns to the menu, right visits and quits.
 */
public class MoreGamesTest extends MidletTest {
    @Test
    public void moreGamesReturnsOnLeftAndVisitsOnRight() {
        select(5);
        key(FIRE);
        pause(200);
        assertTrue(GameController.testMode);
        key(SOFT_LEFT);
        pause(300);
        assertFalse(GameController.testMode);
        assertEquals(0, state());
        key(FIRE);
        pause(200);
        assertTrue(GameController.testMode);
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
