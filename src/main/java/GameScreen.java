import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen implements Renderer2
{
    private static final int maxSlots;
    private Actor player;
    private Animation background;
    private Actor[] actors;
    
    public void render(final Graphics graphics) {
    }
    
    public void setPosition(final int x, final int y) {
    }
    
    public int getFrameIndex(final int index) {
        return -1;
    }
    
    /**
     * Also moves the shared result menu so it stays with the screen.
     */
    public void moveBy(final int dx, final int dy) {
        super.moveBy(dx, dy);
        if (TimerHud.menu != null) {
            TimerHud.menu.moveBy(dx, dy);
        }
    }
    
    public int getPosition() {
        return 0;
    }
    
    public void setIndex(final int index) {
    }
    
    /**
     * Drops all level references and clears the ResourceCache singleton, so the next getInstance
     * starts with an empty cache.
     */
    public void update() {
        super.loaded = false;
        super.layers = null;
        this.player = null;
        this.actors = null;
        super.tiles = null;
        super.objects = null;
        this.background = null;
        super.scene = null;
        ResourceCache.getInstance().clear();
    }
    
    /**
     * Always a 1×1×1×1 grid.
     */
    public static int[][][][] createGrid() {
        return new int[1][1][1][1];
    }
    
    static {
        maxSlots = MathUtil.toFixed(48);
    }
}
