/*
 * Drives the running MIDlet through MidletTest's key presses and checks each menu job by the
 * engine's state number, the rendered pixels, the text drawn and the records saved. All tests
 * share one MIDlet, so each reaches its screen through open or toMain, starting from wherever the
 * last test left off. drawnLines captures menu text with a recording font, and some tests build a
 * new GameController to check what start-up reads.
 */
import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The menus' jobs, reached by keys from the main menu. Main menu entries: 0 start, 1 settings,
 * 2 help, 3 about, 4 game data, 5 more games, 6 exit.
 */
public class MenuTest extends MidletTest {
    /** From the main menu, moves the selection to index with the down key and fires. */
    static void open(int index) {
        // Going home first makes index count from the main menu, whatever screen the previous test
        // left.
        toMain();
        select(index);
        key(FIRE);
    }

    /** The lines the menu on screen draws inside the screen, each followed by a newline. */
    static String drawnLines() throws IOException {
        final StringBuffer drawn = new StringBuffer();
        Item font = new Item(null, null, Font.getDefaultFont(), 0, -1) {
            public void drawString(Graphics g, String s, int x, int y, int anchor) {
                // A line is kept only if its full font height lies on screen, so a line scrolled
                // past either edge counts as not shown.
                if (y >= 0 && y + getHeight() <= GameCanvas.getScreenHeight()) {
                    drawn.append(s).append('\n');
                }
            }
        };
        // All three fonts become the recorder so every line is caught, whatever role it draws in;
        // screen() then renders one frame into drawn.
        midlet.menu().setFonts(font, font, font);
        screen();
        return drawn.toString();
    }

    @Test
    public void startsOnTheMainMenuWithSoftKeys() {
        assertEquals(0, state());
        select(0);
        int[] rgb = screen();
        assertTrue(count(rgb, 0x0082D8) > rgb.length / 2);
        key(SOFT_LEFT);
        assertTrue(waitFor(13, 1000));
        key(SOFT_RIGHT);
        assertTrue(waitFor(0, 1000));
    }

    @Test
    public void keysMoveTheSelectionAndBackReturns() {
        toMain();
        int first = midlet.menu().getSelectedIndex();
        key(DOWN);
        // Seven entries wrap: from first, down then two ups land one above it, written as (first +
        // 6) % 7 to stay non-negative; first 0 gives 1, then 6.
        assertEquals((first + 1) % 7, midlet.menu().getSelectedIndex());
        key(UP);
        key(UP);
        assertEquals((first + 6) % 7, midlet.menu().getSelectedIndex());
        open(4);
        assertTrue(waitFor(2, 1000));
        key(SOFT_RIGHT);
        assertTrue(waitFor(0, 1000));
    }

    @Test
    public void helpShowsWrappedTextAndLeavesOnBackOrAfterFiveSeconds() {
        // The help text must wrap to more than three lines, each no wider than the screen less 6
        // pixels.
        String[] lines = Menu.wrapText(GameCanvas.getString(72), GameController.getDefaultFont(), GameCanvas.getScreenWidth() - 6);
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(GameController.getDefaultFont().stringWidth(lines[i]) <= GameCanvas.getScreenWidth() - 6);
        }
        open(2);
        assertTrue(waitFor(27, 1000));
        assertTrue(count(screen(), 0) > 100);
        key(SOFT_RIGHT);
        assertTrue(waitFor(0, 1000));
        open(2);
        assertTrue(waitFor(27, 1000));
        assertTrue(waitFor(0, 6000));
    }

    @Test
    public void aboutShowsItsText() {
        // Even at 1000 pixels the about text gives twelve lines, the number the scroll test below
        // steps through.
        assertEquals(12, Menu.wrapText(GameCanvas.getString(22), GameController.getDefaultFont(), 1000).length);
        open(3);
        assertTrue(waitFor(3, 1000));
        int[] rgb = screen();
        assertTrue(count(rgb, 0xFFFFFF) > rgb.length / 2);
        assertTrue(count(rgb, 0) > 200);
        key(SOFT_RIGHT);
        assertTrue(waitFor(0, 1000));
    }

    @Test
    public void aLongListScrollsToKeepTheSelectionInView() throws IOException {
        toMain();
        // After this key sequence and the pause, the level list holds ten entries: up from the
        // first wraps to index 9.
        keys('7', '3', '6', '4', '8', '4', '6');
        pause(2600);
        open(0);
        assertTrue(waitFor(13, 1000));
        key(UP);
        assertEquals(9, midlet.menu().getSelectedIndex());
        // A newline is appended so each match ends where a drawn line ends.
        String first = GameCanvas.substitute(GameCanvas.getString(26), new String[]{"1"}) + "\n";
        String tenth = GameCanvas.substitute(GameCanvas.getString(26), new String[]{"10"}) + "\n";
        String drawn = drawnLines();
        assertTrue(drawn.indexOf(tenth) >= 0 && drawn.indexOf(first) < 0);
        key(DOWN);
        drawn = drawnLines();
        assertTrue(drawn.indexOf(first) >= 0 && drawn.indexOf(tenth) < 0);
        key(SOFT_RIGHT);
    }

    @Test
    public void aboutScrollsItsLinesWithUpAndDown() throws IOException {
        open(3);
        assertTrue(waitFor(3, 1000));
        String top = "游戏名称\n", end = "\nwww.publisher";
        String drawn = drawnLines();
        assertTrue(drawn.indexOf(top) >= 0 && drawn.indexOf(end) < 0);
        for (int i = 0; i < 12; ++i) {
            key(DOWN);
        }
        drawn = drawnLines();
        assertTrue(drawn.indexOf(end) >= 0 && drawn.indexOf(top) < 0);
        for (int i = 0; i < 12; ++i) {
            key(UP);
        }
        assertTrue(drawnLines().indexOf(top) >= 0);
        key(SOFT_RIGHT);
    }

    @Test
    public void settingsAreSavedAndReadAtTheNextStart() {
        open(1);
        assertTrue(waitFor(4, 1000));
        key(RIGHT);
        assertEquals(1, GameCanvas.readRecord("settings")[1]);
        GameCanvas.setState(0);
        Item font = GameController.getDefaultFont();
        // Built as at start-up from state 0, a new controller moves the engine to state 1.
        new GameController(GameCanvas.instance, font, font, font);
        assertEquals(1, GameCanvas.getState());
        key(LEFT);
        assertEquals(0, GameCanvas.readRecord("settings")[1]);
        key(SOFT_RIGHT);
    }

    @Test(timeout = 60000)
    public void resetClearsTheGameDataBehindALoadingBar() {
        TimerHud.saveRecord(TimerHud.loadRecord(1, 0, 0));
        assertNotNull(GameCanvas.readRecord("QGD_1_0_0"));
        open(4);
        assertTrue(waitFor(2, 1000));
        key(FIRE);
        // State 43 shows the loading bar; within six seconds it returns to 2 with the QGD record
        // deleted and byte 4 of gamedata set to 1.
        assertTrue(waitFor(43, 1000));
        int[] rgb = screen();
        assertTrue(count(rgb, 0x0082D8) > rgb.length / 2);
        assertTrue(waitFor(2, 6000));
        assertNull(GameCanvas.readRecord("QGD_1_0_0"));
        assertEquals(1, GameCanvas.readRecord("gamedata")[4]);
        // A game data record that can't be read is reset the same way when the game starts.
        GameCanvas.saveRecord("gamedata", new byte[]{1}, 0);
        Item font = GameController.getDefaultFont();
        new GameController(GameCanvas.instance, font, font, font);
        assertEquals(6, GameCanvas.readRecord("gamedata").length);
        key(SOFT_RIGHT);
    }

    @Test
    public void statisticsResetAndPrint() {
        Stats.submitScore(1, 2, 0, 1500);
        open(4);
        assertTrue(waitFor(2, 1000));
        key(DOWN);
        key(FIRE);
        assertTrue(waitFor(10, 1000));
        key(DOWN);
        // The second entry prints the scores as Stats.dump lays them out, so the one submitted
        // above shows as 1 2 0 1500.
        assertTrue(printedAfter(FIRE).indexOf("1 2 0 1500") >= 0);
        key(UP);
        key(FIRE);
        pause(200);
        assertEquals("stats: 0", Stats.dump());
        toMain();
    }

    @Test
    public void pausedByThePhoneTheLoopHoldsAndResumes() {
        toMain();
        select(0);
        GameCanvas.instance.hideNotify();
        // The press made while hidden moves nothing; once shown again the engine goes on to state
        // 13 without another key.
        key(SOFT_LEFT);
        pause(300);
        assertEquals(0, state());
        GameCanvas.instance.showNotify();
        assertTrue(waitFor(13, 1000));
        toMain();
    }
}
