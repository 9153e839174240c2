import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The state every mini game scene shares, and the parts of MiniGame that are alike for all of
 * them. Scenes run in fixed steps of STEP ms on their own clock, time; phase is the scene's state
 * and phaseStart the time it began. Keys set bits in flags as they go down and up; updateInput
 * latches them into keys once a step: 1 left, 2 right, 4 up, 8 down, 0x10 fire, 0x20 the
 * confirm soft keys (50, 51, 53). A soft key command waits in pendingCommand.
 */
public abstract class BaseScreen {
    public static final int STEP = 33;
    public static boolean resumeMusic;

    protected int phase;
    protected int phaseStart;
    protected int time;
    protected boolean demo;
    protected boolean loaded;
    protected boolean dirty;
    protected int flags;
    protected int keys;
    protected boolean fireHeld;
    protected boolean exitHeld;
    protected int pendingCommand = -1;
    protected int pendingArg;
    protected int resultCode;
    protected int level;
    protected int stage;
    protected int cameraX;
    protected int cameraY;
    protected int scrollX;
    protected int scrollY;
    protected int viewX;
    protected int viewY;
    protected int viewWidth;
    protected int viewHeight;
    protected SaveRecord scoreRec;
    protected Random screenRng;
    protected Node scene;
    protected int mapW;
    protected int mapH;
    protected TaggedValue[] layers;
    protected TileMap tiles;
    protected ObjectSet objects;
    protected TaggedValue hudLayer;
    protected TaggedValue roadLayer;
    protected TaggedValue carLayer;
    protected Animation background;
    protected Animation cachedAnim;
    protected Menu overlay;
    private int pendingTime;
    private int queuedCommand = -1;
    private int queueDelay;
    private Item labelFont;
    private String[] labelLines;

    public void setRecord(SaveRecord record) {
        this.scoreRec = record;
    }

    public SaveRecord getRecord() {
        return this.scoreRec;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * The stage to play and the code the scene returns when its results are left.
     */
    public void setStage(int stage, int resultCode) {
        this.stage = stage;
        this.resultCode = resultCode;
    }

    /**
     * A key event: type 0 press, 1 release, 3 a soft key command.
     */
    public void handleKey(int keyCode, int type) {
        if (type == 3) {
            this.pendingCommand = keyCode;
            return;
        }
        int bit;
        switch (GameCanvas.mapKeyCode(keyCode)) {
            case 52: bit = 1; break;
            case 54: bit = 2; break;
            case 50: bit = 4; break;
            case 56: bit = 8; break;
            case 53: bit = 0x10; break;
            default: return;
        }
        if (type == 0) {
            this.flags |= bit;
        } else if (type == 1) {
            this.flags &= ~bit;
        }
    }

    public void reset() {
        this.flags = 0;
        this.keys = 0;
        this.pendingCommand = -1;
    }

    /**
     * Leaves the in-game menu: keys held before it are dropped and the soft keys set again. The
     * scene goes on where it was; reset would start RunnerScene's run again.
     */
    public void resume() {
        this.flags = 0;
        this.keys = 0;
        this.pendingCommand = -1;
        this.pendingTime = 0;
        this.dirty = true;
        resumeMusic = true;
    }

    public int getPhase() {
        return this.phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
        this.phaseStart = this.time;
    }

    /**
     * Time spent in the current phase.
     */
    public int getElapsed() {
        return this.time - this.phaseStart;
    }

    public void updateInput() {
        this.keys = this.flags;
    }

    public void applyInput() {
        this.fireHeld = (this.keys & 0x10) != 0;
        this.exitHeld = (this.keys & 0x20) != 0;
    }

    public void processCommand() {
        this.pendingCommand = -1;
    }

    /**
     * Adds a frame's time, which needsTick then hands out in steps of STEP ms, and takes the fire
     * and confirm keys as the last step left them.
     */
    protected void beginTick(int dt) {
        this.pendingTime += dt;
        this.applyInput();
    }

    protected boolean needsTick() {
        if (this.pendingTime < STEP) {
            return false;
        }
        this.pendingTime -= STEP;
        return true;
    }

    /**
     * A step that ended the loop early leaves at most one step for the next frame.
     */
    protected void finishTick(int dt) {
        if (this.pendingTime > STEP) {
            this.pendingTime = STEP;
        }
    }

    /**
     * The command becomes pending after delay ms of steps (see advance).
     */
    protected void queueCommand(int delay, int command) {
        this.queueDelay = delay;
        this.queuedCommand = command;
    }

    protected void advance(int dt) {
        if (this.queuedCommand != -1) {
            this.queueDelay -= dt;
            if (this.queueDelay <= 0) {
                this.pendingCommand = this.queuedCommand;
                this.queuedCommand = -1;
            }
        }
    }

    protected Animation getAnimation(int id) {
        return ResourceCache.getInstance().getResource(id);
    }

    protected void drawSprite(Graphics g, int id, int x, int y, int animTime) {
        Animation anim = this.getAnimation(id);
        anim.setTime(animTime);
        anim.draw(g, x, y);
    }

    protected void setCameraPos(int x, int y) {
        this.cameraX = x;
        this.cameraY = y;
    }

    protected void setMapIndex(int mapId) {
        this.scene = new Node(mapId);
    }

    /**
     * Sets the title screen's font and wraps its subtitle, string textId, to the view.
     */
    protected void initItem(Item font, int textId) {
        this.labelFont = font != null ? font : GameController.getDefaultFont();
        this.labelLines = Menu.wrapText(GameCanvas.getString(textId), this.labelFont, this.viewWidth - 8);
    }

    /**
     * The title screen: the title a third of the way down, the subtitle below it. x and y of -1
     * centre the title in the view.
     */
    protected void drawLabel(Graphics g, String title, String subtitle, int x, int y, Item font) {
        if (font == null) {
            font = this.labelFont != null ? this.labelFont : GameController.getDefaultFont();
        }
        if (x == -1) {
            x = this.viewX + (this.viewWidth >> 1);
        }
        if (y == -1) {
            y = this.viewY + this.viewHeight / 3;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        font.drawString(g, title, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        String[] lines = this.labelLines != null ? this.labelLines : Menu.wrapText(subtitle, font, this.viewWidth - 8);
        for (int i = 0; i < lines.length; ++i) {
            font.drawString(g, lines[i], x, y + 4 + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Shown while the scene is not loaded yet.
     */
    protected void drawIntro(Graphics g) {
        g.setColor(0);
        g.drawString(GameCanvas.getString(60), this.viewX + (this.viewWidth >> 1), this.viewY + (this.viewHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * A pickup was collected: a short buzz, unless the settings (GameCanvas state 1) turned it
     * off.
     */
    protected void notifyPickup() {
        if (GameCanvas.getState() == 0) {
            Display.getDisplay(AudioPlayer.getInstance()).vibrate(50);
        }
    }
}
