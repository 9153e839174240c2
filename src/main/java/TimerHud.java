/*
 * Static helpers shared by game screens: drawing elapsed times, converting world units to pixels
 * and to screen positions around the camera, packing level indices, reading and writing per-level
 * SaveRecords, and building the single results Menu. State lives in static fields. initSlots binds
 * the screen that supplies view size, and setScale must run before any tile, world or screen
 * conversion. setResult and drawElapsed supply buildMenu with the pickup count, the time per
 * pickup and the last drawn time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class TimerHud
{
    /**
     * Built once by buildMenu and reused while non-null; GameScreen forwards key events to it.
     */
    public static Menu menu;
    /**
     * Last time drawElapsed drew, in ms; buildMenu shows this rather than its own time argument.
     */
    public static int elapsedMs;
    private static int[] slots;
    private static int collected;
    private static int msPerItem;
    private static BaseScreen screen;
    private static int pixelsPerUnit;
    private static int fixedScale;
    private static boolean mirrored;
    public static Menu hud;
    
    static {
        TimerHud.elapsedMs = 0;
    }
    
    /**
     * The pickups of the run, each taking msPerItem off the time on the results menu.
     */
    public static void setResult(final int collected, final int msPerItem) {
        TimerHud.collected = collected;
        TimerHud.msPerItem = msPerItem;
    }
    
    public static void initSlots(final BaseScreen screen) {
        // All ten slots start empty as -1, and screen supplies the viewWidth and viewHeight that
        // screenX and screenY centre on.
        TimerHud.slots = new int[10];
        for (int i = 0; i < TimerHud.slots.length; ++i) {
            TimerHud.slots[i] = -1;
        }
        TimerHud.screen = screen;
    }
    
    /**
     * Pixels per world unit. tileY uses it in 16.16 (fixedScale), while tileX uses it directly,
     * so both are set together here.
     */
    public static void setScale(final int pixelsPerUnit, final boolean mirrored) {
        TimerHud.pixelsPerUnit = pixelsPerUnit;
        TimerHud.fixedScale = MathUtil.toFixed(TimerHud.pixelsPerUnit);
        TimerHud.mirrored = mirrored;
    }
    
    public static void drawTimer(final Graphics g, final int elapsed) {
        // Anchors at 70% of the screen width and 2 pixels down: a 240-wide screen gives x = 168.
        drawElapsed(g, elapsed, GameCanvas.getScreenWidth() * 70 / 100, 2, true, false, true, false);
    }
    
    /**
     * Formats ms as total seconds with two-digit hundredths: 83456 splits into 1 minute, 23
     * seconds and 45 hundredths and prints 83.45, while 5 hundredths print as .05. Draws in black
     * with a top-left anchor and stores elapsed for the results menu.
     */
    public static void drawElapsed(final Graphics g, final int elapsed, final int x, final int y, final boolean anchorLeft, final boolean shadow, final boolean padded, final boolean large) {
        final int minutes = elapsed / 60000;
        final int rest = elapsed - minutes * 60000;
        final int seconds = rest / 1000;
        final int hundredths = (rest - seconds * 1000) / 10;
        final String string = new StringBuffer().append(Integer.toString(seconds + 60 * minutes)).append(".").append((hundredths < 10) ? "0" : "").append(hundredths).toString();
        g.setColor(0);
        g.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
        TimerHud.elapsedMs = elapsed;
    }
    
    public static void drawValue(final Graphics g, final int value, final Animation animation, final int x, final int y, final boolean highlighted) {
        g.setColor(0);
        // Draws the number as black text anchored at its top-left.
        g.drawString(Integer.toString(value), x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public static void drawSimple(final Graphics g, final int value) {
        drawValue(g, value, null, 2, 2, false);
    }
    
    public static int tileX(final int value) {
        return MathUtil.scale(value, TimerHud.pixelsPerUnit);
    }
    
    public static int tileY(final int value) {
        return MathUtil.toInt(MathUtil.mul(value, TimerHud.fixedScale));
    }
    
    /**
     * Pixels back to world units (16.16), the inverse of tileY.
     */
    public static int toWorld(final int pixels) {
        return MathUtil.div(MathUtil.toFixed(pixels), TimerHud.fixedScale);
    }
    
    public static int screenX(final int value) {
        // When mirrored, x is viewWidth/2 - tileY(value) - camera x, so a larger world x moves
        // left; otherwise the camera x lands at mid-view: viewWidth 240, camera 100 and tileY 130
        // give 130 - 100 + 120 = 150.
        if (TimerHud.mirrored) {
            return TimerHud.screen.viewWidth - tileY(value) - Camera.getX() - (TimerHud.screen.viewWidth >> 1);
        }
        return tileY(value) - Camera.getX() + (TimerHud.screen.viewWidth >> 1);
    }
    
    public static int screenY(final int value) {
        // Same centring on viewHeight, never mirrored; both axes scale through tileY.
        return tileY(value) - Camera.getY() + (TimerHud.screen.viewHeight >> 1);
    }
    
    /**
     * Copies every entry except the one at index into a new array one shorter; index must lie
     * inside the array, since otherwise every entry is copied into too few slots and the last
     * write throws.
     */
    public static int[] removeAt(final int[] array, final int index) {
        final int[] result = new int[array.length - 1];
        int count = 0;
        for (int i = 0; i < array.length; ++i) {
            if (i != index) {
                result[count++] = array[i];
            }
        }
        return result;
    }
    
    public static int packIndex(final int world, final int level, final int tier) {
        // Fifteen slots per world, five per tier, then the level: world 2, tier 1, level 3 gives
        // 30 + 5 + 3 = 38.
        return world * 15 + tier * 5 + level;
    }
    
    public static int rankOf(final int world, final int level) {
        // Level 0 gives 0, levels 1 and 2 give 1, and every other level gives 2; resetRecords uses
        // the same split for key tiers.
        switch (level) {
            case 0: {
                return 0;
            }
            case 1:
            case 2: {
                return 1;
            }
            default: {
                return 2;
            }
        }
    }
    
    public static boolean isLast(final Animation animation) {
        // True once the current frame reaches the last index, frameCount - 1.
        return animation.getFrame() >= animation.getFrameCount() - 1;
    }
    
    public static SaveRecord loadRecord(final int world, final int level, final int tier) {
        // Keys look like QGD_2_3_2, built from world, level and tier in the same form saveRecord
        // rebuilds.
        final String key = new StringBuffer().append("QGD_").append(Integer.toString(world)).append("_").append(Integer.toString(level)).append("_").append(Integer.toString(tier)).toString();
        final SaveRecord saveRecord = new SaveRecord();
        final byte[] record = GameCanvas.readRecord(key);
        if (record != null) {
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // readFrom logs its own stream errors, so a short record still comes back with the
                // fields read so far.
                saveRecord.readFrom(dataInputStream);
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch (Exception ex) {
                Log.error(ex.getMessage());
            }
        }
        else {
            // A missing record keeps its -1 defaults and only carries world, level and tier in
            // hits, misses and lives, so saveRecord can rebuild the key.
            saveRecord.setHits(world);
            saveRecord.setMisses(level);
            saveRecord.setLives(tier);
        }
        return saveRecord;
    }
    
    public static void saveRecord(final SaveRecord saveRecord) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            saveRecord.writeTo(dataOutputStream);
            // The key is read back from hits, misses and lives, which loadRecord either set or
            // restored from the stored bytes.
            GameCanvas.saveRecord(new StringBuffer().append("QGD_").append(Integer.toString(saveRecord.getHits())).append("_").append(Integer.toString(saveRecord.getMisses())).append("_").append(Integer.toString(saveRecord.getLives())).toString(), byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {
            Log.error(ex.getMessage());
        }
    }
    
    public static void resetRecords() {
        // Passes null for 30 keys, worlds 0 to 5 by levels 0 to 4, each with the tier rankOf would
        // give; other tiers of a level are not touched.
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 5; ++j) {
                int tier;
                if (j == 0) {
                    tier = 0;
                }
                else if (j == 1 || j == 2) {
                    tier = 1;
                }
                else {
                    tier = 2;
                }
                GameCanvas.saveRecord(new StringBuffer().append("QGD_").append(i).append("_").append(j).append("_").append(tier).toString(), null);
            }
        }
    }
    
    public static void clearRecords() {
        GameCanvas.saveRecord("BGD", null);
    }
    
    /**
     * Fills the results menu only while menu is null, so later calls leave the first build's
     * entries in place; the time shown comes from elapsedMs, and only a time of -1 replaces it
     * with a dash.
     */
    public static void buildMenu(final Item font, final int time, final int bestTime, final int level, final int stage, final int itemType, final int slot, final int flags, final boolean highlight, final boolean applyPenalty) {
        int adjusted = time;
        if (applyPenalty) {
            // Each pickup takes msPerItem off: 3 pickups at 2000 ms remove 6000 ms.
            adjusted -= TimerHud.collected * TimerHud.msPerItem;
        }
        final int beatBest = adjusted < bestTime ? 1 : 0;
        String label = "";
        if (TimerHud.menu == null) {
            TimerHud.menu = new Menu();
            TimerHud.menu.setup(1, 20, 1);
            TimerHud.menu.setFonts(font, font, font);
            TimerHud.menu.setStyle(4);
            TimerHud.menu.addEntry(0, 1, GameCanvas.getString(114), null, -1);
            String s;
            if (time == -1) {
                s = "-";
            }
            else {
                final int elapsedMs = TimerHud.elapsedMs;
                final int minutes = elapsedMs / 60000;
                final int rest = elapsedMs - minutes * 60000;
                final int seconds = rest / 1000;
                final int hundredths = (rest - seconds * 1000) / 10;
                s = new StringBuffer().append(Integer.toString(seconds + 60 * minutes)).append(".").append((hundredths < 10) ? "0" : "").append(hundredths).toString();
            }
            TimerHud.menu.addEntry(2, 1, new StringBuffer().append(GameCanvas.getString(119)).append(" ").append(s).toString(), null, -1);
            // Types 1 to 4 add a labelled animated row, -1 adds an empty one, and any other value
            // adds none.
            if (itemType != -1) {
                switch (itemType) {
                    case 1: {
                        TimerHud.menu.addAnimatedEntry(1, 1, GameCanvas.getString(98), null, -1);
                        break;
                    }
                    case 2: {
                        TimerHud.menu.addAnimatedEntry(1, 1, GameCanvas.getString(99), null, -1);
                        break;
                    }
                    case 3: {
                        TimerHud.menu.addAnimatedEntry(1, 1, GameCanvas.getString(100), null, -1);
                        break;
                    }
                    case 4: {
                        TimerHud.menu.addAnimatedEntry(1, 1, GameCanvas.getString(101), null, -1);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else {
                TimerHud.menu.addAnimatedEntry(1, 1, "", null, -1);
            }
            if (applyPenalty) {
                // The entry appears only for a positive count.
                if (TimerHud.collected > 0) {
                    TimerHud.menu.addEntry(7, 1, new StringBuffer().append(GameCanvas.getString(84)).append(" ").append(TimerHud.collected).toString(), null, -1);
                }
            }
            // Full screen width by 75% of its height: a 320-high screen gives 240.
            TimerHud.menu.setSize(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() * 75 / 100);
        }
    }
}
