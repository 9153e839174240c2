import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The mini games, started from the menus and played by keys to their results.
 */
public class MiniGameTest extends MidletTest {
    /** Main menu, level 1, game type, stage: the game's state, 34, once it has loaded. */
    static void play(int type, int stage) {
        toMain();
        select(0);
        key(FIRE);
        assertTrue(waitFor(13, 1000));
        select(0);
        key(FIRE);
        assertTrue(waitFor(11, 1000));
        select(type);
        key(FIRE);
        assertTrue(waitFor(12, 1000));
        select(stage);
        key(FIRE);
    }

    static void loaded() {
        assertTrue(waitFor(34, 1000));
        pause(4000);
    }

    /** The car scene: a boost off the start leaves the map at the top; fire leaves the results. */
    static void driveCar(int stage) {
        play(4, stage);
        loaded();
        hold(FIRE, 300);
        pause(2000);
        key(FIRE);
        assertTrue(waitFor(13, 2000));
    }

    static int storedTime(int type, int stage) {
        return TimerHud.loadRecord(type, stage, TimerHud.rankOf(type, stage)).getCount();
    }

    /**
     * Stage 1 of the floe scene, played 33 ms steps at a time: 5 held, then released, in turn,
     * from floe to floe past the end. Found by playing it.
     */
    static final int[] FLIGHTS = {15, 39, 14, 36, 14, 36, 15, 38, 13, 34, 15, 38, 17, 42, 19, 45, 13, 34, 20, 47, 13, 34, 21, 48, 15, 38, 18};

    static Object field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void runnerFliesFromFloeToFloePastTheEndAndKeepsItsTime() throws Exception {
        play(1, 0);
        loaded();
        // Paused by the phone, the loop stands still while the test steps the scene. Resumed, the
        // game opens the in-game menu, and 继续 goes back to the results.
        midlet.pauseApp();
        pause(200);
        RunnerScene scene = (RunnerScene)field(GameController.class, field(AudioPlayer.class, midlet, "listener"), "miniGame");
        // The floes sway with the scene's clock (65536 units a turn): the title waits until the
        // clock is where it was when the timing was found.
        while (scene.time % 65536 != 33) {
            scene.tick(33);
        }
        midlet.handleKey(FIRE, 0);
        scene.tick(33);
        midlet.handleKey(FIRE, 1);
        for (int i = 0; i < FLIGHTS.length; ++i) {
            midlet.handleKey(FIRE, i % 2 == 0 ? 0 : 1);
            for (int k = 0; k < FLIGHTS[i]; ++k) {
                scene.tick(33);
            }
        }
        midlet.handleKey(FIRE, 1);
        for (int k = 0; k < 100; ++k) {
            scene.tick(33);
        }
        int time = scene.getRecord().getCount();
        assertTrue(time > 0);
        midlet.startApp();
        assertTrue(waitFor(8, 1000));
        select(0);
        key(FIRE);
        assertTrue(waitFor(34, 1000));
        key(FIRE);
        assertTrue(waitFor(13, 2000));
        assertEquals(time, storedTime(1, 0));
        assertTrue(Stats.dump().indexOf("\n1 0 0 " + time) >= 0);
    }

    /** A scene as GameController starts it, loaded, on its title. */
    static MiniGame started(MiniGame scene) {
        scene.setBounds(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        scene.setLevel(1);
        scene.setRecord(new SaveRecord());
        scene.setStage(0, 18);
        scene.loadStep(1);
        return scene;
    }

    @Test
    public void theCameraLeadsAFallingJumperAndARisingFloeLiftsOnlyARunnerAboveIt() throws Exception {
        GameCanvasView jumper = (GameCanvasView)started(new GameCanvasView());
        Actor player = (Actor)field(GameCanvasView.class, jumper, "player");
        player.setVelY(Tuning.fallLimit);
        Camera.setEasing(MathUtil.ONE, 0);
        Method follow = GameCanvasView.class.getDeclaredMethod("updateCamera");
        follow.setAccessible(true);
        follow.invoke(jumper);
        follow.invoke(jumper);
        assertEquals(-TimerHud.tileY(player.getY() - Tuning.cameraLead), Camera.getX());

        RunnerScene floes = (RunnerScene)started(new RunnerScene());
        Actor runner = (Actor)field(RunnerScene.class, floes, "player");
        floes.setPhase(2);
        // Floe 0 has sunk under the runner and rises again; the runner drops beside it.
        floes.terrain[3] += 8 << 8;
        runner.setX(floes.terrain[2] - (100 << 8));
        runner.setY(floes.terrain[3]);
        int y = runner.getY();
        floes.updateTerrain(33);
        assertEquals(y, runner.getY());
        runner.setX(floes.terrain[2]);
        floes.updateTerrain(33);
        assertEquals(floes.terrain[3] - (runner.getBoxH() << 8), runner.getY());
    }

    @Test
    public void jumperLandsOpensTheMenuThenShowsItsResults() {
        play(2, 0);
        loaded();
        key(FIRE);
        assertTrue(waitFor(8, 10000));
        select(0);
        key(FIRE);
        assertTrue(waitFor(34, 1000));
        pause(2500);
        key(FIRE);
        assertTrue(waitFor(13, 2000));
    }

    @Test
    public void aFinishedRunKeepsTheBestTimeAndUnlocksTheNextLevel() throws IOException {
        driveCar(0);
        int time = storedTime(4, 0);
        assertTrue(time > 0);
        assertTrue(midlet.menu().isEnabled(1));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.readRecord("gamedata")));
        in.readBoolean();
        assertEquals(2, in.readInt());
        Item font = GameController.getDefaultFont();
        GameController restarted = new GameController(GameCanvas.instance, font, font, font);
        Menu levels = new Menu();
        levels.setSelectedIndex(1);
        restarted.onCommand(13, 0, levels);
        assertTrue(restarted.isFeatureEnabled(55));
    }

    @Test
    public void onlyABetterTimeReplacesTheStoredOne() {
        SaveRecord best = TimerHud.loadRecord(4, 1, TimerHud.rankOf(4, 1));
        best.setCount(1);
        TimerHud.saveRecord(best);
        driveCar(1);
        assertEquals(1, storedTime(4, 1));
        best.setCount(999999);
        TimerHud.saveRecord(best);
        driveCar(1);
        int time = storedTime(4, 1);
        assertTrue(time > 0 && time < 999999);
    }

    @Test
    public void theInGameMenuResumesAndQuitsAndOpensWhenThePhoneResumes() {
        play(0, 0);
        assertTrue(waitFor(34, 1000));
        key(SOFT_RIGHT);
        assertTrue(waitFor(8, 1000));
        select(0);
        key(FIRE);
        assertTrue(waitFor(34, 1000));
        GameCanvas.instance.hideNotify();
        GameCanvas.instance.showNotify();
        assertTrue(waitFor(8, 1000));
        select(2);
        key(FIRE);
        assertTrue(waitFor(0, 1000));
    }

    @Test
    public void aTypeWithNoSceneStaysOnTheMenu() {
        play(3, 0);
        pause(300);
        assertEquals(12, state());
    }
}
