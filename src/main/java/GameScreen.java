/*
 * Mini-game screen whose render, stage, tick and load hooks do nothing; tick returns -1 and the
 * progress limit is 0. Keys reach the base screen first, then the shared results menu if one is
 * built. Unload drops the screen's layers, actors, tiles, objects and scene before clearing the
 * shared resource cache.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen implements MiniGame
{
    private static final int maxSlots;
    private Actor player;
    private Animation background;
    private Actor[] actors;
    
    public void render(final Graphics graphics) {
    }
    
    public void setStage(final int stage, final int resultCode) {
    }
    
    public int tick(final int dt) {
        return -1;
    }
    
    /**
     * Also hands the key to the shared results menu.
     */
    public void handleKey(final int keyCode, final int type) {
        super.handleKey(keyCode, type);
        if (TimerHud.menu != null) {
            TimerHud.menu.handleKey(keyCode, type);
        }
    }
    
    public int getProgressLimit() {
        return 0;
    }
    
    public void loadStep(final int step) {
    }
    
    public void unload() {
        super.loaded = false;
        super.layers = null;
        this.player = null;
        this.actors = null;
        super.tiles = null;
        super.objects = null;
        this.background = null;
        super.scene = null;
        // clear() also nulls the cache singleton, so the next getInstance() starts a fresh, empty
        // cache.
        ResourceCache.getInstance().clear();
    }
    
    public static int[][][][] createGrid() {
        return new int[1][1][1][1];
    }
    
    static {
        maxSlots = MathUtil.toFixed(48);
    }
}
