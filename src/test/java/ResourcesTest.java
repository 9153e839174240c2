/*
 * Runs inside the booted MIDlet so the packs are loaded, then reads strings by index and images
 * and animations by id through the game's own accessors. Negative string indexes have set results:
 * -1 gives null and -2 an empty string.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The packs the build writes, read the way the game reads them.
 */
public class ResourcesTest extends MidletTest {
    @Test
    public void stringsComeFromThePack() {
        assertEquals("zh", GameCanvas.getString(2));
        assertEquals("全部关卡已开启", GameCanvas.getString(24));
        assertEquals("浮冰飞跃", GameCanvas.getString(131));
        assertEquals("专家", GameCanvas.getString(185));
        assertTrue(GameCanvas.getString(189).indexOf("%U") >= 0);
        assertNull(GameCanvas.getString(-1));
        assertEquals("", GameCanvas.getString(-2));
        assertEquals("1", GameCanvas.getAppString(16));
    }

    @Test
    public void artIsBlankPlaceholders() {
        Image coin = GameCanvas.getImage(65565);
        assertEquals(10, coin.getWidth());
        for (int id = 65536; id <= 65565; ++id) {
            assertNotNull(GameCanvas.getImage(id));
        }
        // An unknown id gives a one-frame placeholder of ImageLoader.PLACEHOLDER_SIZE instead of
        // failing, and acquire returns one too.
        Animation missing = ResourceCache.getInstance().getResource(-1);
        assertEquals(1, missing.getFrameCount());
        assertEquals(ImageLoader.PLACEHOLDER_SIZE, missing.getFrame(0).getWidth());
        assertNotNull(ResourceCache.getInstance().acquire(-1, true));
        assertEquals(84, ResourceCache.getInstance().getResource(65551).getWidth());
    }
}
