/*
 * Calls the math, animation, scene, store and record code directly, without booting the MIDlet,
 * and checks each rule by worked values. Fixed point is 16.16, so MathUtil.ONE is 65536, and
 * angles count one full turn as ONE.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the jobs rest on, without the MIDlet: fixed point, angles, overlaps, animation
 * timing, the scenes' fixed steps and keys, records and slots.
 */
public class RulesTest {
    @Test
    public void fixedPointIsSixteenSixteen() {
        // 0.9 × 65536 is 58982.4, kept as 58982.
        assertEquals(58982, MathUtil.fraction(900, 1000));
        assertEquals(MathUtil.toFixed(3) / 2, MathUtil.mul(MathUtil.toFixed(3), MathUtil.fraction(1, 2)));
        assertEquals(MathUtil.ONE / 4, MathUtil.div(MathUtil.ONE, MathUtil.toFixed(4)));
        assertEquals(Integer.MAX_VALUE, MathUtil.div(MathUtil.ONE, 0));
        // -65537 is just below -1, and toInt gives -2, rounding down rather than toward zero.
        assertEquals(-2, MathUtil.toInt(-MathUtil.ONE - 1));
        assertEquals(MathUtil.toFixed(2), Angle.sqrt(MathUtil.toFixed(4)));
        assertEquals(0, Angle.sqrt(-5));
    }

    @Test
    public void anglesRangesAndOverlaps() {
        int quarter = MathUtil.ONE / 4;
        // With the third argument true, angles fall in 0 to ONE, so straight down is three
        // quarters; false gives minus a quarter.
        assertEquals(0, Angle.angleOf(MathUtil.ONE, 0, true, false));
        assertEquals(quarter, Angle.angleOf(0, MathUtil.ONE, true, false), 2);
        assertEquals(2 * quarter, Angle.angleOf(-MathUtil.ONE, 0, true, false), 2);
        assertEquals(3 * quarter, Angle.angleOf(0, -MathUtil.ONE, true, false), 2);
        assertEquals(-quarter, Angle.angleOf(0, -MathUtil.ONE, false, false), 2);
        // Value 5 of the range 0 to 10 maps to 50; 15 lies beyond it and gives 150 unless the last
        // flag clamps it to 100.
        assertEquals(50, Angle.interpolate(0, 100, 5, 0, 10, false));
        assertEquals(150, Angle.interpolate(0, 100, 15, 0, 10, false));
        assertEquals(100, Angle.interpolate(0, 100, 15, 0, 10, true));
        assertEquals(0, Angle.clamp(-3, 0, 9));
        assertTrue(Collision.overlaps(0, 0, 10, 10, 9, 9, 5, 5));
        assertFalse(Collision.overlaps(0, 0, 10, 10, 10, 0, 5, 5));
    }

    @Test
    public void animationsLoopOrStopOnTheirLastFrame() {
        AnimationFrame[] frames = {new AnimationFrame(null, 0, 0), new AnimationFrame(null, 0, 0), new AnimationFrame(null, 0, 0)};
        Animation loop = new Animation(frames);
        loop.setTime(350);
        assertEquals(0, loop.getFrame());
        Animation once = new Animation(frames, false);
        once.advance(250);
        // Played once, 250 ms leaves it running; after 1000 more it holds frame 2 and reports
        // finished.
        assertFalse(once.isFinished());
        once.advance(1000);
        assertEquals(2, once.getFrame());
        assertTrue(once.isFinished());
        loop.setRate(0);
        loop.setTime(5000);
        assertEquals(0, loop.getFrame());
        loop.release();
        assertEquals(0, loop.getFrameCount());
        assertNotNull(loop.getFrame(4));
    }

    @Test
    public void scenesStepInFixedStepsAndLatchTheirKeys() {
        MainMiniGame scene = new MainMiniGame(null, null, null);
        // 70 ms holds two fixed steps; what is left is too short for a third.
        scene.beginTick(70);
        assertTrue(scene.needsTick());
        assertTrue(scene.needsTick());
        assertFalse(scene.needsTick());
        scene.handleKey('5', 0);
        scene.handleKey('4', 0);
        scene.updateInput();
        scene.applyInput();
        // Releasing '5' leaves 1, so '4' is bit 0x01 and '5' bit 0x10.
        assertEquals(0x11, scene.keys);
        assertTrue(scene.fireHeld);
        scene.handleKey('5', 1);
        scene.updateInput();
        assertEquals(1, scene.keys);
        scene.queueCommand(50, 9);
        // A command queued 50 ms ahead is still pending after one 33 ms step and comes due in the
        // second, at 66 ms.
        scene.advance(33);
        assertEquals(-1, scene.pendingCommand);
        scene.advance(33);
        assertEquals(9, scene.pendingCommand);
        scene.resume();
        assertEquals(-1, scene.pendingCommand);
        assertEquals(0, scene.flags);
    }

    @Test
    public void recordsAndSlots() {
        ScoreStore store = new ScoreStore();
        assertEquals(-1, store.resolve(38, new int[]{900}, ""));
        assertEquals(900, store.resolve(38, new int[]{700}, ""));
        // packIndex(2, 3, 1) gives 38, the kind of slot key stored above.
        assertEquals(38, TimerHud.packIndex(2, 3, 1));
        assertEquals(1, TimerHud.rankOf(4, 2));
        Stats.reset();
        Stats.submitScore(4, 1, 1, 1200);
        assertEquals("stats: 1\n4 1 1 1200", Stats.dump());
        assertEquals("第3关", GameCanvas.substitute("第%U关", new String[]{"3"}));
        // %0U and %1U pick arguments by index, while a bare %U is filled from the single argument.
        assertEquals("a1b2", GameCanvas.substitute("a%0Ub%1U", new String[]{"1", "2"}));
    }
}
