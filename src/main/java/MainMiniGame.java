import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the type 0 mini game, which is not in the source: it shows its title (strings 130
 * and 137) and soft key 9, which opens the in-game menu. It plays nothing and records no result.
 */
public class MainMiniGame extends BaseScreen implements MiniGame {
    private final Item titleFont;

    public MainMiniGame(Item titleFont, Item textFont, Item highlightFont) {
        this.titleFont = titleFont;
        this.dirty = true;
    }

    public int getProgressLimit() {
        return 0;
    }

    public void loadStep(int step) {
    }

    public int tick(int dt) {
        if (this.dirty) {
            GameCanvas.clearSoftKeys();
            GameCanvas.setSoftKey(9, 0);
            this.dirty = false;
        }
        if (this.pendingCommand == 9) {
            this.processCommand();
            return 1;
        }
        return -1;
    }

    public void render(Graphics g) {
        this.drawLabel(g, GameCanvas.getString(130), GameCanvas.getString(137), -1, -1, this.titleFont);
    }

    public void unload() {
    }
}
