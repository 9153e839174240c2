import static org.junit.Assert.*;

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
        assertTrue(GameController.moreGamesPrompt);
        key(SOFT_LEFT);
        pause(300);
        assertFalse(GameController.moreGamesPrompt);
        assertEquals(0, state());
        key(FIRE);
        pause(200);
        assertTrue(GameController.moreGamesPrompt);
        String printed = printedAfter(SOFT_RIGHT);
        assertTrue(midlet.quitRequested);
        assertTrue(printed.indexOf("spchannel") >= 0);
    }
}
