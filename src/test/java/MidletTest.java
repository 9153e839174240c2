import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the real MIDlet once per test class (each class runs in its own JVM) on MicroEmulator's
 * headless device with the handset of stubs/, and presses keys on its canvas.
 */
public abstract class MidletTest {
    static final int FIRE = '5', UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6';
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22;
    static AudioPlayer midlet;

    @BeforeClass
    public static void boot() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                        "--device", "stubs/device.xml", "AudioPlayer"});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor(1, 20000);
        midlet = AudioPlayer.getInstance();
        key(FIRE);
        waitFor(0, 2000);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static int state() {
        return AudioPlayer.getInstance() == null ? -2 : AudioPlayer.getInstance().state();
    }

    /** Waits until the engine is in state, at most ms; returns whether it got there. */
    static boolean waitFor(int state, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (state() != state && System.currentTimeMillis() < end) {
            pause(20);
        }
        pause(60);
        return state() == state;
    }

    static void key(int code) {
        GameCanvas.instance.keyPressed(code);
        pause(70);
        GameCanvas.instance.keyReleased(code);
        pause(90);
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; ++i) {
            key(codes[i]);
        }
    }

    static void hold(int code, long ms) {
        GameCanvas.instance.keyPressed(code);
        pause(ms);
        GameCanvas.instance.keyReleased(code);
        pause(90);
    }

    /** Moves the selection of the menu on screen to index with the down key. */
    static void select(int index) {
        while (midlet.menu().getSelectedIndex() != index) {
            key(DOWN);
        }
    }

    /** Back to the main menu: from a game through its in-game menu, else by the back key. */
    static void toMain() {
        for (int i = 0; i < 8 && state() != 0; ++i) {
            if (state() == 34) {
                key(SOFT_RIGHT);
                key(SOFT_LEFT);
            } else if (state() == 8) {
                select(2);
                key(FIRE);
            } else {
                key(SOFT_RIGHT);
            }
        }
    }

    /** Presses a key and gives what the program printed in the half second after it. */
    static String printedAfter(int code) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            key(code);
            pause(500);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The screen as the game draws it, as 0xRRGGBB values. */
    static int[] screen() {
        Image image = Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        Graphics g = image.getGraphics();
        midlet.drawBackdrop(g);
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; ++i) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int count(int[] rgb, int color) {
        int n = 0;
        for (int i = 0; i < rgb.length; ++i) {
            if (rgb[i] == color) {
                ++n;
            }
        }
        return n;
    }
}
