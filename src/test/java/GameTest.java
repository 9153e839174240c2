import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    static AudioPlayer midlet;

    @BeforeClass
    public static void boot() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "AudioPlayer"});
            }
        });
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while ((AudioPlayer.getInstance() == null || AudioPlayer.getInstance().state() != 1) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        midlet = AudioPlayer.getInstance();
    }

    @Test
    public void boots() throws Exception {
        assertEquals(1, midlet.state());
    }
}
