/*
 * Drives a state-based game shell for the canvas that calls it. It steps per-state timers and the
 * current mini game, paints each state, routes key presses and menu commands, and saves progress
 * and settings as GameCanvas records. updateKeyEvent, onKeyEvent and paintState share the
 * exitRequested flag, the timeLeft countdown and the miniGame reference, so one state's timer,
 * back-key request and scene stay in step across update, input and paint. onCommand stores the
 * current menu and command id, and onMenuAction, isFeatureEnabled and drawHud read them later.
 * Resource event 4 must create the pause animation and the help lines before the states that draw
 * them, and hide event 4 drops both.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主游戏控制器，负责菜单流程、动画和小游戏的驱动
public class GameController implements GameListener {
    public static boolean showDebug = false;
    public static boolean soundEnabled = true;
    /**
     * Only onCommand writes this, setting it to true for command 42. Nothing in this class sets it
     * back to false.
     */
    public static boolean exitPrompt = false;
    /**
     * Only onCommand writes this, setting it to true for command 4. Nothing in this class clears
     * it.
     */
    public static boolean moreGamesPrompt = false;
    public static Image logoImage;
    public static int screenState;

    /**
     * The wall-clock time of the most recent updateKeyEvent call. The next call subtracts lastTime
     * from it to get its step.
     */
    public static long currentTime;
    /**
     * Starts at 0, so the first update sees a huge gap and clamps its step to 200 ms.
     */
    public static long lastTime;

    private Animation menuScreen;
    private int centerX;
    /**
     * Half the screen height, taken once when the object is built. The constructor copies it into
     * centerX.
     */
    private final int halfHeight = GameCanvas.getScreenHeight() >> 1;
    private int initialY;
    private GameCanvas canvas;
    private MiniGame miniGame;
    private Animation pauseAnim;
    private String[] helpLines;
    /**
     * Milliseconds left before state 27 ends on its own. It is reset to 5000 each time the state
     * exits.
     */
    private int timeLeft = 5000;
    /**
     * Set by a back key in states 26 and 27. It is cleared at the moment updateKeyEvent returns -2
     * for that state.
     */
    private boolean exitRequested;
    private Menu gameScreen;
    /**
     * The id of the last command passed to onCommand. drawBackground treats 6 as the exit screen,
     * and drawHud uses 15 and 34 to pick a title.
     */
    public static int lastCommand;
    /**
     * Set by armInput. In state 34 it makes the next update return 8 at once, without ticking the
     * mini game.
     */
    private boolean firstKey;
    /**
     * While true, onReady in state 34 keeps the mini game loaded. armInput and a tick result of 1
     * set it, and menu action 21 clears it.
     */
    private boolean hasInput;
    private int selectedIndex = -1;
    private int lastCommandState;
    private int focusIndex = -1;
    /**
     * True only when loadSettings found a stored settings record.
     */
    private boolean settingsLoaded;
    // 按键序列输入正确后解锁全部关卡
    private static final int[] codeSequence = {55, 51, 54, 52, 56, 52, 54};
    /**
     * Set when the key code sequence matches in state 0. While it is true, saveGameData writes
     * nothing.
     */
    private boolean unlocked;
    /**
     * A ring of the last presses, as long as codeSequence and created on the first press. keyIndex
     * counts every press and picks the slot.
     */
    private int[] keyHistory;
    private int keyIndex;
    private Menu overlay;
    /**
     * Milliseconds until the overlay from createOverlay is released. updateKeyEvent counts it
     * down.
     */
    private int overlayTimer;
    private boolean wasShowing;
    private boolean wasActive;
    private boolean loadingDone;
    private boolean hasBonus = false;
    /**
     * Holds one score per packed index. initProgress, resetProgress and menu action 18 write to it
     * through resolve.
     */
    private ScoreStore recordStore = new ScoreStore();
    private Item smallFont;
    private Item normalFont;
    private Item largeFont;
    private static Item defaultFont;
    private boolean inGame;
    private MiniGame lastMiniGame;
    /**
     * The chosen game type, read from menu selections. Together with stageIndex and levelIndex it
     * picks the scene and its SaveRecord.
     */
    private int gameType;
    private int levelIndex;
    private int stageIndex;
    /**
     * The level slot the player last selected. Menu action 19 advances it only when it points at
     * the newest unlocked level.
     */
    private int progress;
    private int markedIndex = -1;
    private static boolean isSpecialMode = false;
    private static boolean miniGameStarted = false;
    private static int menuPosition = 0;
    /**
     * Set once level unlocking would pass 10. It is saved and loaded with unlockedLevel.
     */
    private static boolean maxUnlocked = false;
    private int selectedRow;
    private int selectedCol;
    private int selectedLevel;
    private int selectedStage;
    private boolean mapSaved;
    Animation helpMenu;
    Menu[] screens = new Menu[6];
    private boolean initialized = false;
    /**
     * Stays in 1..10 through menu action 19 and the key sequence. Feature 55 uses it to enable
     * menu entries whose index is below it.
     */
    private static int unlockedLevel;
    private int selectedCount;
    private int elapsed;

    /**
     * The setup order matters. Fonts and Menu defaults come first, then loadGameData, which may
     * run reset steps or create fresh progress and save it. Settings load after that. If the small
     * font throws an IOException, smallFont stays null. If the default font fails in any way,
     * defaultFont is null.
     */
    public GameController(GameCanvas canvas, Item bigFont, Item smallFont, Item orangeFont) {
        this.canvas = canvas;
        // Set before loadGameData so that a missing record leaves level 1 unlocked. initProgress
        // does not touch this value.
        unlockedLevel = 1;
        this.largeFont = orangeFont;
        this.normalFont = bigFont;
        this.wasShowing = false;
        this.loadingDone = false;
        this.wasActive = false;
        try {
            this.smallFont = new Item(null, null, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
        } catch (IOException e) {
        }

        Menu.setDefaultFonts(this.normalFont, this.largeFont, this.largeFont);
        this.loadGameData();
        this.selectedIndex = -1;
        this.selectedRow = -1;
        this.selectedCol = -1;
        this.selectedLevel = -1;
        this.selectedStage = -1;
        this.centerX = this.halfHeight;
        // elapsed has not been advanced yet, so initialY starts at 0.
        this.initialY = this.elapsed;
        this.loadSettings();
        Angle.init();
        Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        try {
            defaultFont = new Item(null, null, plainFont, 0, -1);
        } catch (Exception e) {
            defaultFont = null;
        }

    }

    /**
     * Releases the overlay's resources and drops the reference. A second call finds null and does
     * nothing.
     */
    private void releaseOverlay() {
        if (this.overlay != null) {
            this.overlay.release();
            this.overlay = null;
        }

    }

    /**
     * Builds a one-entry notice box three quarters of the screen wide, three quarters tall minus
     * one text line, and centred. For a 240 by 320 screen with a 20 px line, it is 180 by 220 at
     * (30, 50).
     */
    private void createOverlay() {
        int width = GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2);
        int height = GameCanvas.getScreenHeight() - (GameCanvas.getScreenHeight() >> 2) - GameCanvas.getLineHeight();
        // Shift binds looser than minus, so this is (W - width) / 2.
        int x = GameCanvas.getScreenWidth() - width >> 1;
        int y = GameCanvas.getScreenHeight() - height >> 1;
        this.overlayTimer = 2000;
        this.overlay = new Menu();
        this.overlay.setScroll(1, 1, 3);
        this.overlay.addEntry(0, 1, GameCanvas.getString(24), null, -1);
        this.overlay.setPosition(1, 0);
        this.overlay.setIcon(4);
        this.overlay.setBounds(x, y, width, height);
    }

    /**
     * Prepares for the next input. The first update after this call can end state 34 with 8, and
     * the selection is cleared.
     */
    public void armInput() {
        this.firstKey = true;
        this.hasInput = true;
        this.selectedIndex = -1;
    }

    /**
     * Returns -1 to stay in the state, -2 to end states 26 and 27, 2 in state 43, and the mini
     * game's code in states 31 to 37. Between calls the step is clamped to 1..200 ms. For example,
     * a 350 ms gap counts as 200, and two calls in the same millisecond count as 1. elapsed adds
     * the caller's delta without any clamp.
     */
    public int updateKeyEvent(int state, int deltaMs) {
        this.elapsed += deltaMs;
        currentTime = System.currentTimeMillis();
        int timeStep = (int) (currentTime - lastTime);
        if (timeStep >= 200) {
            timeStep = 200;
        }

        if (timeStep < 1) {
            timeStep = 1;
        }

        lastTime = currentTime;
        // The flag is consumed in every state. Only state 34 turns it into an early return, which
        // skips that frame's mini game tick.
        if (this.firstKey) {
            this.firstKey = false;
            if (state == 34) {
                return 8;
            }
        }

        switch(state) {
            case 26:
                // The pause animation plays until it finishes or a back key arrives. Either
                // one then ends the state with -2 and clears the request.
                if (!this.exitRequested && !this.pauseAnim.isFinished()) {
                    this.pauseAnim.advance(timeStep);
                    break;
                }

                this.exitRequested = false;
                return -2;
            case 27:
                // Each visit counts down from 5000 ms, and leaving resets the request and the
                // countdown for the next visit. At the 200 ms cap it runs out after 26 calls.
                if (this.exitRequested || (this.timeLeft -= timeStep) < 0) {
                    this.exitRequested = false;
                    this.timeLeft = 5000;
                    return -2;
                }
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
                // The music flag is consumed once, so the sound switch runs on the first update
                // after the flag is raised.
                if (BaseScreen.resumeMusic) {
                    this.onSoundToggle(34, true);
                    BaseScreen.resumeMusic = false;
                }

                // miniGame must be set in these states, because nothing here checks it for null. A
                // result of 1 is reported as 8 and sets hasInput, which stops onReady from calling
                // unload.
                int gameKey = this.miniGame.tick(timeStep);
                if (gameKey == 1) {
                    gameKey = 8;
                    this.hasInput = true;
                }

                return gameKey;
            case 43:
                // State 43 returns here on every update, before the overlay countdown below.
                return 2;
        }

        // The countdown only runs for states that leave the switch by break or match no case, such
        // as state 0. At 200 ms steps, a 2000 ms overlay goes away after 10 updates.
        if (this.overlayTimer > 0) {
            this.overlayTimer -= timeStep;
            if (this.overlayTimer <= 0) {
                this.releaseOverlay();
            }
        }

        return -1;
    }

    /**
     * Clears to white and stacks helpLines in the middle of the screen. helpLines must have been
     * filled by loadHelp, because this method does not check it for null.
     */
    private void drawHelp(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int itemHeight = this.normalFont.getHeight();

        for(int i = 0; i < this.helpLines.length; ++i) {
            // Shift binds looser than minus, so the block starts at (H - n·h)/2 and each line
            // steps h+1. For example, with H=320, four lines and h=20, the lines are at 120, 141,
            // 162 and 183.
            this.normalFont.drawString(g, this.helpLines[i], GameCanvas.getScreenWidth() >> 1, (GameCanvas.getScreenHeight() - this.helpLines.length * itemHeight >> 1) + i * (itemHeight + 1), Graphics.HCENTER | Graphics.TOP);
        }

    }

    /**
     * States 26, 31 to 33, 36 and 37 draw pauseAnim centred on white, so it must exist while they
     * paint. State 34 draws the mini game only when one exists. State 43 draws the loading HUD
     * with its bar full.
     */
    public void paintState(int stateId, Graphics g) {
        switch(stateId) {
            case 26:
            case 31:
            case 32:
            case 33:
            case 36:
            case 37:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                this.pauseAnim.draw(g, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1);
                break;
            case 27:
                this.drawHelp(g);
                break;
            case 28:
            case 29:
            case 30:
            case 35:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                break;
            case 34:
                if (this.miniGame != null) {
                    this.miniGame.render(g);
                }
                break;
            case 43:
                this.drawHud(g, 100);
        }

    }

    /**
     * Stores the menu and command for later calls. onMenuAction and isFeatureEnabled read
     * gameScreen, and drawBackground and drawHud read lastCommand. Settings are saved whenever the
     * command arrives in state 4. In state 34, every command except 10 passes true to the sound
     * switch.
     */
    public void onCommand(int state, int commandId, Menu menu) {
        switch (commandId) {
            case 4:
                System.out.println("33333333333333333333");
                moreGamesPrompt = true;
                break;
            case 15:
                if (state == 34) {
                    // Command 15 in the game state frees every cached resource.
                    ResourceCache.getInstance().clear();
                }
                break;
            case 42:
                exitPrompt = true;
                break;
            default:
                break;
        }

        if(state ==4){
            saveSettings();
        }

        this.lastCommandState = state;
        if (state == 34 && commandId != 10) {
            this.onSoundToggle(commandId, true);
        } else {
            this.onSoundToggle(commandId, false);
        }

        this.gameScreen = menu;
        lastCommand = commandId;
    }

    /**
     * onResourceEvent type 0 calls this with its index as the step. Step 0 must come first so that
     * later steps preload from the queued list.
     */
    private void preloadMenuArt(int step) {
        if (step == 0) {
            // At step 0 the fixed id list is queued and sorted. Any other step preloads that
            // percentage of it. Only step 0 marks inGame, and stopGameSession clears it.
            int[] buttons = new int[]{-1, -1, -1, -1, -1, -1, 65562, 65560, 65561, 65559, 65564, 65557, 65558, 65563, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            ResourceCache.getInstance().addPreloadIds(buttons);
            ResourceCache.getInstance().sortPreloadIds();
            this.inGame = true;
        } else {
            ResourceCache.getInstance().preload(step);
        }

    }

    /**
     * Hide event 0 ends the session. The cache is emptied and preloadMenuArt has to queue its list
     * again.
     */
    private void stopGameSession() {
        ResourceCache.getInstance().clear();
        this.inGame = false;
    }

    /**
     * mappedKey is only used to detect the back key and to record key presses. The mini game
     * receives the raw key id and the event type unchanged.
     */
    public void onKeyEvent(int state, int rawKeyId, int eventType) {
        int mappedKey = GameCanvas.mapKeyCode(rawKeyId);
        // A back key is a press (eventType 0) of fire, mapped key 53, or a soft key command
        // (eventType 3) whose raw key reads 0 through getInt. In states 26 and 27 it makes the next
        // update return -2.
        boolean isBack = eventType == 0 && mappedKey == 53 || eventType == 3 && GameCanvas.getInt(rawKeyId) == 0;
        int mismatch;
        switch(state) {
            case 0:
                // Only presses count toward the sequence, and only while app string 16 exists.
                if (eventType == 0 && GameCanvas.getAppString(16) != null) {
                    if (this.keyHistory == null) {
                        this.keyHistory = new int[codeSequence.length];
                    }

                    // The newest press goes into slot keyIndex mod 7, and the check reads from
                    // keyIndex+1, the oldest slot. So the last seven presses are compared in
                    // order. For example, at keyIndex 8 the press lands in slot 1 and slots
                    // 2,3,4,5,6,0,1 are compared. Slots not yet written hold 0, which matches no
                    // codeSequence entry, so fewer than seven presses cannot match.
                    this.keyHistory[this.keyIndex % this.keyHistory.length] = mappedKey;
                    mismatch = 0;

                    // mismatch starts at 0 and turns to 1 on the first differing key, which also
                    // ends the loop.
                    for(int i = 0; i < codeSequence.length && mismatch == 0; ++i) {
                        if (this.keyHistory[(this.keyIndex + i + 1) % this.keyHistory.length] != codeSequence[i]) {
                            mismatch = 1;
                        }
                    }

                    // A match unlocks all ten levels and shows the notice overlay for 2000 ms.
                    // drawFrame paints the overlay in state 0.
                    if (mismatch == 0) {
                        this.unlocked = true;
                        unlockedLevel = 10;
                        this.createOverlay();
                    }

                    ++this.keyIndex;
                }
                break;
            // State 8 passes keys straight to the mini game when there is one.
            case 8:
                if (this.miniGame != null) {
                    this.miniGame.handleKey(rawKeyId, eventType);
                }
                break;
            case 26:
            case 27:
                if (isBack) {
                    this.exitRequested = true;
                }
                break;
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                if (this.miniGame != null) {
                    this.miniGame.handleKey(rawKeyId, eventType);
                }
        }

    }

    /**
     * Of the listed ids, only 52 is enabled every time. 53 depends on canContinue, and 54 is true
     * when a BGD record exists. 55 reads the current menu's selected index and needs onCommand to
     * have set gameScreen first. For example, with unlockedLevel 3 the entries at indices 0 to 2
     * are enabled.
     */
    public boolean isFeatureEnabled(int featureId) {
        switch(featureId) {
            case 44:
                return false;
            case 45:
                return false;
            case 46:
                if (this.settingsLoaded) {
                    return false;
                }

                return false;
            case 47:
                return false;
            case 48:
                return false;
            case 49:
                return false;
            case 50:
                return false;
            case 51:
                return false;
            case 52:
                return true;
            case 53:
                return this.canContinue();
            case 54:
                if (GameCanvas.readRecord("BGD") != null) {
                    return true;
                }

                return false;
            case 55:
                return this.gameScreen.getSelectedIndex() < unlockedLevel;
            case 56:
                return false;
            default:
                return false;
        }
    }

    /**
     * Menu types 4 and 5 get a white backdrop, and all others get drawBackground. The menu is
     * drawn on top, and the code notice overlay is drawn last, in state 0 only.
     */
    public void drawFrame(int stateId, Graphics g, Menu screen) {
        if (this.isFullScreen(screen)) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        } else {
            this.drawBackground(g, stateId);
        }

        screen.paint(g);
        if (stateId == 0 && this.overlay != null) {
            this.overlay.paint(g);
        }

    }

    /**
     * After command 6, the whole screen becomes a black exit prompt with white text and the usual
     * background is skipped. The clip is reset first, so a clip left over from drawHud cannot cut
     * the prompt short.
     */
    private void drawBackground(Graphics g, int stateId) {
        if (lastCommand == 6) {
            g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            g.setColor(255, 255, 255);
            g.drawString("确定退出", GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        int screenW = GameCanvas.getScreenWidth();
        int screenH = GameCanvas.getScreenHeight();
        g.setColor(478840);
        g.fillRect(0, 0, screenW, screenH);
        if (this.menuScreen != null) {
        }
        // This full-screen fill covers the earlier one, so the visible background is the same
        // 0,130,216 colour that drawHud uses.
        g.setColor(0, 130, 216);
        g.fillRect(0, 0, screenW, screenH);
    }

    /**
     * Menu actions turn selections into state. -257 and 5 pick the game type, -256 and 7 pick the
     * stage and start the scene, 18 records a result, 19 advances unlocking, and 31 to 36 handle
     * the level slot screen. createMiniGame returns null for types 3 and 5, so starting one of
     * them leaves miniGame null and startMiniGame does nothing.
     */
    public void onMenuAction(int screenId, int actionId) {
        switch(actionId) {
            case -257:
                gameType = this.gameScreen.getSelectedIndex();
                isSpecialMode = gameType == 4;
                break;
            case -256:
                stageIndex = this.gameScreen.getSelectedIndex();
                TimerHud.menu = null;
                levelIndex = TimerHud.rankOf(gameType, stageIndex);
                miniGame = this.createMiniGame(gameType);
                this.startMiniGame(miniGame);
                break;
            case 3:
            case 28:
                gameType = this.gameScreen.getSelectedIndex();
                break;
            case 5:
                gameType = this.gameScreen.getSelection(0);
                isSpecialMode = gameType == 4;
                // The stage list, option 1, is refilled with the five labels for the newly chosen
                // type.
                this.gameScreen.setOptions(1, "", null, this.getMenuLabels(gameType), null, 6);
                break;
            case 7:
                TimerHud.menu = null;
                stageIndex = this.gameScreen.getSelection(1);
                levelIndex = TimerHud.rankOf(gameType, stageIndex);
                miniGame = this.createMiniGame(gameType);
                this.startMiniGame(miniGame);
                break;
            case 10:
                TimerHud.menu = null;
                isSpecialMode = false;
                ResourceCache.getInstance().clear();
                this.attachGame(new MainMiniGame(this.normalFont, this.normalFont, this.largeFont));
                menuPosition = 0;
                break;
            case 11:
                TimerHud.menu = null;
                break;
            case 12:
                TimerHud.menu = null;
                break;
            case 13:
                TimerHud.menu = null;
                break;
            case 14:
                TimerHud.menu = null;
                break;
            case 15:
                TimerHud.menu = null;
                break;
            case 17:
                // Needs a running mini game, because its record supplies the count that is
                // submitted.
                Stats.submitScore(gameType, stageIndex, levelIndex, this.miniGame.getRecord().getCount());
                break;
            // A lower count is the better result. The current count is saved when it is positive
            // and either no best exists (count -1) or the best count is higher. For example, a
            // best of 12 and a current 9 saves, and a current count of 0 never saves. Type 5 is
            // stored under type 3's index. The mini game is then dropped and the VM is asked to
            // collect garbage.
            case 18:
                SaveRecord current = this.miniGame.getRecord();
                SaveRecord best = TimerHud.loadRecord(current.getHits(), current.getMisses(), current.getLives());
                if (current.getCount() > 0 && best.getCount() == -1 || current.getCount() > 0 && best.getCount() > current.getCount()) {
                    TimerHud.saveRecord(current);
                    int type = current.getHits();
                    if (type == 5) {
                        type = 3;
                    }

                    int index = TimerHud.packIndex(type, current.getMisses(), current.getLives());
                    this.recordStore.resolve(index, new int[]{current.getCount()}, "");
                }

                TimerHud.menu = null;
                this.miniGame = null;
                Runtime.getRuntime().gc();
                break;
            case 19:
                // Unlocking advances only after a win on the newest level. For example, progress 2
                // with unlockedLevel 3 becomes 3 and 4. At progress 9, unlockedLevel would become
                // 11, so it is capped at 10, maxUnlocked is set, and progress stays at 9.
                if (this.progress == unlockedLevel - 1) {
                    unlockedLevel = this.progress + 2;
                    ++this.progress;
                    if (this.progress > 9) {
                        this.progress = 9;
                    }

                    if (unlockedLevel > 10) {
                        maxUnlocked = true;
                        unlockedLevel = 10;
                    }

                    this.saveGameData();
                }

                TimerHud.clearRecords();
                break;
            case 20:
                this.selectedRow = -1;
                this.selectedCol = -1;
                this.selectedLevel = -1;
                this.selectedStage = -1;
                break;
            case 21:
                // Clearing hasInput lets the next onReady in state 34 unload the game again.
                this.hasInput = false;
                this.miniGame.resume();
                break;
            case 27:
                stageIndex = this.gameScreen.getSelectedIndex();
                break;
            case 29:
                Stats.reset();
                break;
            case 30:
                System.out.println(Stats.dump());
                break;
            case 31:
                // When a different slot is picked, the four stored selections for the old slot are
                // cleared.
                if (this.progress != this.gameScreen.getSelectedIndex()) {
                    this.selectedRow = -1;
                    this.selectedCol = -1;
                    this.selectedLevel = -1;
                    this.selectedStage = -1;
                }

                this.progress = this.gameScreen.getSelectedIndex();
                if (TimerHud.hud != null) {
                    TimerHud.hud = null;
                }
                break;
            case 32:
                // Slots 0 to 3 each get getLevelScore(slot, getSavedValue(slot)). Both helpers
                // return 0 for any argument, so each value is set to 0.
                int saved0 = this.getSavedValue(0);
                this.gameScreen.setValue(0, this.getLevelScore(0, saved0));
                break;
            case 33:
                int saved1 = this.getSavedValue(1);
                this.gameScreen.setValue(1, this.getLevelScore(1, saved1));
                break;
            case 34:
                int saved2 = this.getSavedValue(2);
                this.gameScreen.setValue(2, this.getLevelScore(2, saved2));
                break;
            case 35:
                int saved3 = this.getSavedValue(3);
                this.gameScreen.setValue(3, this.getLevelScore(3, saved3));
                break;
            case 36:
                // Copies the four option selections of the current menu so they can be restored
                // later.
                this.selectedRow = this.gameScreen.getSelection(0);
                this.selectedCol = this.gameScreen.getSelection(1);
                this.selectedLevel = this.gameScreen.getSelection(2);
                this.selectedStage = this.gameScreen.getSelection(3);
                break;
            case 40:
                this.clearTransient();
                break;
            case 41:
                TimerHud.clearRecords();
                break;
            default:
                break;
        }

    }

    /**
     * Gives five string ids per type, starting at 156 + 5 × type. For example, type 2 gives ids
     * 166 to 170. Types outside 0 to 5 give null. The switch reads the gameType field, and each
     * caller passes that same field.
     */
    private String[] getMenuLabels(int gameType) {
        switch(this.gameType) {
            case 0:
                return new String[]{GameCanvas.getString(156), GameCanvas.getString(157), GameCanvas.getString(158), GameCanvas.getString(159), GameCanvas.getString(160)};
            case 1:
                return new String[]{GameCanvas.getString(161), GameCanvas.getString(162), GameCanvas.getString(163), GameCanvas.getString(164), GameCanvas.getString(165)};
            case 2:
                return new String[]{GameCanvas.getString(166), GameCanvas.getString(167), GameCanvas.getString(168), GameCanvas.getString(169), GameCanvas.getString(170)};
            case 3:
                return new String[]{GameCanvas.getString(171), GameCanvas.getString(172), GameCanvas.getString(173), GameCanvas.getString(174), GameCanvas.getString(175)};
            case 4:
                return new String[]{GameCanvas.getString(176), GameCanvas.getString(177), GameCanvas.getString(178), GameCanvas.getString(179), GameCanvas.getString(180)};
            case 5:
                return new String[]{GameCanvas.getString(181), GameCanvas.getString(182), GameCanvas.getString(183), GameCanvas.getString(184), GameCanvas.getString(185)};
            default:
                return null;
        }
    }

    private int getSavedValue(int slot) {
        return 0;
    }

    int getLevelScore(int slot, int score) {
        return 0;
    }

    /**
     * Returns false with or without a current menu, so feature 53 stays off.
     */
    private boolean canContinue() {
        if (this.gameScreen == null) {
            return false;
        }

        return false;
    }

    /**
     * Builds the scene of each game type that has one. Types 3 and 5 get null.
     */
    private MiniGame createMiniGame(int gameType) {
        MiniGame game = null;
        switch(gameType) {
            case 0:
                game = new MainMiniGame(this.normalFont, this.normalFont, this.largeFont);
                break;
            case 1:
                game = new RunnerScene();
                break;
            case 2:
                game = new GameCanvasView();
                break;
            case 4:
                game = new PlayScreen();
                break;
            default:
                break;
        }

        return game;
    }

    private void clearTransient() {

    }

    private void attachGame(MiniGame plugin) {

    }

    /**
     * The caller must set gameType, stageIndex and levelIndex first, because they choose the
     * SaveRecord. The scene fills the screen and starts at level 1 with rank 0. lastMiniGame is
     * set to null here, so under command 34 drawHud finds no type and draws an empty title.
     */
    private void startMiniGame(MiniGame miniGame) {
        this.lastMiniGame = null;
        if (miniGame != null) {
            Log.debug("Creating new minigame class" + miniGame.getClass().getName());
            this.miniGame = miniGame;
            this.miniGame.setBounds(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            this.miniGame.setLevel(1);
            SaveRecord record = TimerHud.loadRecord(gameType, stageIndex, levelIndex);
            record.setRank(0);
            this.miniGame.setRecord(record);
            this.miniGame.setStage(stageIndex, 18);
            miniGameStarted = true;
        }

    }

    /**
     * Replaces message ids for some screen entries before the string lookup. Screen 3 entry 0 with
     * a bonus uses 23, screen 0 entry 2 uses 28, and screen 2 entry 1 uses 40. A found empty
     * string is returned as null.
     */
    public String getTitleText(int screenId, int messageId, int entryId) {
        if (screenId == 3) {
            if (entryId == 0 && hasBonus) {
                messageId = 23;
            }
        } else if (screenId == 0) {
            if (entryId != 0 && entryId != 12 && entryId != 4 && entryId != 5) {
                if (entryId == 2) {
                    messageId = 28;
                }
            }
        } else if (screenId != 15) {
            if (screenId == 2) {
                if (entryId == 1) {
                    messageId = 40;
                }
            } else if (messageId == 53) {
                if (screenId == 4 && entryId == 3 || screenId == 10 && entryId == 3) {
                    System.out.println("222222222");
                }
            }
        }

        String title = GameCanvas.getString(messageId);
        if (title != null && title.length() == 0) {
            title = null;
        }

        return title;
    }

    /**
     * Only event type 2 does any work. Screen 1 gets an extra entry, built from string 189 with 20
     * substituted in. Screen 15 gets the options of the current type again, and its two values are
     * set back to the last type and stage.
     */
    public void onScreenEvent(int screenId, Menu menu, int eventType) {
        if (eventType == 0) {
            ;
        } else if (eventType == 1) {
            switch(screenId) {
                default:
                    break;
            }
        } else if (eventType == 2) {
            boolean ignoreEnabled ;
            if (GameCanvas.getState() == 0) {
                ignoreEnabled = false;
            } else {
                ignoreEnabled = true;
            }

            switch(screenId) {
                case 0:
                    // The help title animation is rebuilt only when it exists but has no frames.
                    // In both cases it is rewound to frame 0.
                    if (this.helpMenu != null) {
                        if (this.helpMenu.getFrameCount() == 0) {
                            this.helpMenu = this.createHelpMenu();
                            menu.setTitleAnimation(null, this.helpMenu, 1);
                        }

                        this.helpMenu.setFrame(0);
                    }
                    break;
                case 1:
                    menu.addAnimatedEntry(2, 1, GameCanvas.substitute(GameCanvas.getString(189), new String[]{Integer.toString(20)}), null, -1);
                    menu.setBounds(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                    break;
                case 4:
                    System.out.println("1111111111111111111111");
                    break;
                case 15:
                    isSpecialMode = gameType == 4;
                    menu.setOptions(1, "", null, this.getMenuLabels(gameType), null, 6);
                    menu.setValue(0, gameType);
                    menu.setValue(1, stageIndex);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Screen 9 is the only one that cannot be closed.
     */
    public boolean isClosable(int screenId) {
        if (screenId == 9) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts any key for event type 1, and only key 1 for other event types.
     */
    public boolean isAllowedKey(int eventType, int keyCode) {
        return eventType == 1 || keyCode == 1;
    }

    public int getCapacity(int screenId) {
        switch(screenId) {
            case 0:
                return 100;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 20;
            default:
                return 0;
        }
    }

    /**
     * Type 0 marks the controller as initialized and runs one preload step. Type 4 loads state
     * resources by index: 0 is the pause animation, 1 the help text, 2 the resume hook.
     */
    public void onResourceEvent(int resType, int index) {
        switch(resType) {
            case 0:
                this.initialized = true;
                this.preloadMenuArt(index);
                break;
            case 4:
                if (index == 0) {
                    // pauseAnim is created here, and states 26 to 37 dereference it in update and
                    // paint. Hide event 4 releases it, so paint must not run in those states
                    // afterwards.
                    this.pauseAnim = new Animation(ImageLoader.load(65540), false);
                } else if (index == 1) {
                    this.loadHelp(false);
                } else if (index == 2) {
                    this.resumeGame();
                }
        }

    }

    /**
     * Hide 0 ends the session. Hide 2 empties the cache and then unloads the game. Hide 4 frees
     * the pause animation and help text, so resource event 4/0 must have run before it, because
     * pauseAnim is not checked for null.
     */
    public void onHide(int id, int state) {
        switch(id) {
            case 0:
                this.stopGameSession();
                break;
            case 2:
                ResourceCache.getInstance().clear();
                if (this.miniGame != null) {
                    // On hide event 2 the cache is cleared before the mini game unloads.
                    this.miniGame.unload();
                }
                break;
            case 4:
                this.pauseAnim.release();
                this.pauseAnim = null;
                this.helpLines = null;
                break;
            default:
                break;
        }

    }

    /**
     * Tells the caller how many progress steps a state takes. State 34 asks the mini game, which
     * must exist. loadGameData also reads state 43's limit of 100 as the number of reset steps to
     * run.
     */
    public int getProgressLimit(int state) {
        switch(state) {
            case 28:
            case 29:
            case 30:
            case 33:
            case 41:
            case 43:
                return 100;
            case 34:
                return this.miniGame.getProgressLimit();
            default:
                return 0;
        }
    }

    public int getBarHeight(int state) {
        return 75;
    }

    /**
     * Audio stops when the game loses focus. Nothing restarts it when focus returns.
     */
    public void onPauseChange(int state, boolean active) {
        if (!active) {
            AudioPlayer.getInstance().stop();
        }

    }

    /**
     * Id 34 loads one step of the mini game. Any exception, including the one a missing mini game
     * causes, is printed and ignored. Id 43 runs one reset step.
     */
    public void onSettingChange(int id, int value) {
        switch(id) {
            case 34:
                try {
                    this.miniGame.loadStep(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 43:
                this.runResetStep(value);
        }

    }

    private void resumeGame() {
    }

    /**
     * Text is wrapped to the screen width minus 6 px. drawHelp needs these lines, and hide event 4
     * sets them back to null.
     */
    private void loadHelp(boolean keepState) {
        this.helpLines = Menu.wrapText(GameCanvas.getString(72), this.normalFont, GameCanvas.getScreenWidth() - 6);
        this.onRefresh();
    }

    /**
     * In state 34 the game is unloaded unless input has been armed since the last resume.
     */
    public void onReady(int state, int x) {
        switch(state) {
            case 34:
                if (!this.hasInput && this.miniGame != null) {
                    this.miniGame.unload();
                }
        }

    }

    private void onSoundToggle(int commandId, boolean forceTrack) {
    }

    /**
     * Only byte 1 of the 4-byte buffer is written, with the canvas state. The cast keeps the low 8
     * bits. loadSettings reads the same byte back.
     */
    private void saveSettings() {
        byte[] buffer = new byte[4];
        buffer[1] = (byte) GameCanvas.getState();
        GameCanvas.saveRecord("settings", buffer, 1);
    }

    private void loadSettings() {
        byte[] buffer = GameCanvas.readRecord("settings");
        if (buffer != null) {
            byte volume = buffer[1];
            // The same stored byte sets both the state and the mode.
            GameCanvas.setState(volume);
            GameCanvas.setMode(volume);
            this.settingsLoaded = true;
        }

    }

    /**
     * Only multiples of 10 from 10 to 70 do anything. Run in order, they delete the game data
     * record, clear and reset the timer records, zero every score, reset unlocking and indices,
     * clear the selections, and finally save fresh data.
     */
    private void runResetStep(int command) {
        switch(command) {
            case 10:
                GameCanvas.saveRecord("gamedata", null, 1);
                break;
            case 20:
                TimerHud.clearRecords();
                break;
            case 30:
                TimerHud.resetRecords();
                break;
            case 40:
                this.resetProgress();
                break;
            case 50:
                unlockedLevel = 1;
                this.gameType = 0;
                this.levelIndex = 0;
                this.stageIndex = 0;
                this.progress = 0;
                maxUnlocked = false;
                break;
            case 60:
                this.selectedRow = -1;
                this.selectedCol = -1;
                this.selectedLevel = -1;
                this.selectedStage = -1;
                break;
            case 70:
                this.saveGameData();
        }

    }

    /**
     * Writes 6 bytes in a fixed order: a boolean, the unlocked level as an int, then a boolean.
     * loadGameData reads them back in the same order. Nothing is written while the sequence unlock
     * is active, so a 10-level unlock gained that way is not stored.
     */
    private void saveGameData() {
        if (!unlocked) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);

            try {
                out.writeBoolean(this.mapSaved);
                out.writeInt(unlockedLevel);
                out.writeBoolean(maxUnlocked);
                out.close();
                GameCanvas.saveRecord("gamedata", byteStream.toByteArray(), 0);
            } catch (IOException e) {
                ;
            }

        }
    }

    /**
     * There are three paths. A readable record restores the three fields. A record that fails to
     * parse runs reset steps 0 to 99, and only 10 to 70 act, ending with a fresh save. No record
     * builds default scores and saves with unlockedLevel still at 1.
     */
    private void loadGameData() {
        byte[] buffer = GameCanvas.readRecord("gamedata");
        if (buffer != null) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                DataInputStream in = new DataInputStream(byteStream);
                this.mapSaved = in.readBoolean();
                unlockedLevel = in.readInt();
                maxUnlocked = in.readBoolean();
                in.close();
            } catch (Exception e) {
                // Fields read before the failure are overwritten by step 50, so partial data does
                // not survive.
                int command = 0;

                while(command < this.getProgressLimit(43)) {
                    this.runResetStep(command);
                    ++command;
                }
            }
        } else {
            this.initProgress();
            this.saveGameData();
        }

    }

    /**
     * Goes through all 6 × 5 × 3 = 90 type, stage and level combinations. For each one its
     * SaveRecord can save, its flags are stored under the packed index. It then marks the map as
     * saved.
     */
    private void initProgress() {
        for(int i = 0; i < 6; ++i) {
            for(int j = 0; j < 5; ++j) {
                for(int k = 0; k < 3; ++k) {
                    SaveRecord record = new SaveRecord();
                    if (record.canSave(i, j, k)) {
                        int newScore = record.getFlags();
                        int rankIndex = TimerHud.packIndex(i, j, k);
                        this.recordStore.resolve(rankIndex, new int[]{newScore}, "");
                    }
                }
            }
        }

        this.mapSaved = true;
    }

    /**
     * Stores 0 under each of the same 90 packed indices.
     */
    private void resetProgress() {
        for(int i = 0; i < 6; ++i) {
            for(int j = 0; j < 5; ++j) {
                for(int k = 0; k < 3; ++k) {
                    int newScore = 0;
                    int rankIndex = TimerHud.packIndex(i, j, k);
                    this.recordStore.resolve(rankIndex, new int[]{newScore}, "");
                }
            }
        }

    }

    /**
     * Menu types 4 and 5 are boxed dialogs. Callers paint them on white and centre them at their
     * measured size.
     */
    private boolean isFullScreen(Menu menu) {
        return menu.getType() == 4 || menu.getType() == 5;
    }

    /**
     * Filters which entries each menu may show. Anything not listed is allowed. For example, menu
     * 0 drops ids 0, 1, 3, 4, 5, 7, 8, 10, 12 and 13, which leaves 2, 6, 9 and 11 among ids 0 to
     * 13. Menu 16 drops every entry, and menu 65536 keeps only id 0 of ids 0 to 5.
     */
    private boolean isActionAllowed(int menuId, int actionId) {
        switch(menuId) {
            case 0:
                if (actionId == 8) {
                    return false;
                }

                if (actionId == 1) {
                    return false;
                }

                if (actionId == 7) {
                    return false;
                }

                if (actionId == 4) {
                    return false;
                }

                if (actionId == 0) {
                    return false;
                }

                if (actionId == 12) {
                    return false;
                }

                if (actionId == 5) {
                    return false;
                }

                if (actionId == 10) {
                    return false;
                }

                if (actionId == 3) {
                    return false;
                }

                if (actionId == 13) {
                    return false;
                }
                break;
            case 2:
                if (actionId == 2) {
                    return false;
                }
                break;
            case 4:
                if (actionId == 0) {
                    return false;
                }

                if (actionId == 1) {
                    return false;
                }

                if (actionId == 2) {
                    return false;
                }

                if (actionId == 4) {
                    return false;
                }

                if (actionId == 3) {
                    return false;
                }

                if (actionId == 5) {
                    return false;
                }
                break;
            case 10:
                if (actionId == 1) {
                    return false;
                }

                if (actionId == 2) {
                    return false;
                }

                if (actionId == 4) {
                    return false;
                }

                if (actionId == 3) {
                    return false;
                }
                break;
            case 16:
                return false;
            case 21:
                if (actionId == 0) {
                    return false;
                }
                break;
            case 65536:
                if (actionId == 0) {
                    return true;
                }

                if (actionId == 1) {
                    return false;
                }

                if (actionId == 2) {
                    return false;
                }

                if (actionId == 3) {
                    return false;
                }

                if (actionId == 4) {
                    return false;
                }

                if (actionId == 5) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    public void setScrollOffset(int screenId, Menu menu, int offsetY, int contentHeight, int windowHeight) {
        menu.setScroll(offsetY, contentHeight, windowHeight);
    }

    /**
     * Each language branch sets the same id, -1, as does the fallback. If the cached animation has
     * no frames, it is released and fetched once more, and the result is returned either way.
     */
    private Animation createHelpMenu() {
        ResourceCache cache = ResourceCache.getInstance();
        int resId = -1;
        String lang = GameCanvas.currentString();
        if (lang.equals("de")) {
            resId = -1;
        } else if (lang.equals("el")) {
            resId = -1;
        } else if (lang.equals("es")) {
            resId = -1;
        } else if (lang.equals("fr")) {
            resId = -1;
        } else if (lang.equals("it")) {
            resId = -1;
        } else if (lang.equals("pt")) {
            resId = -1;
        } else if (lang.equals("en")) {
            resId = -1;
        }

        Animation rawImage = cache.getResource(resId);
        if (rawImage.getFrameCount() == 0) {
            cache.release(resId);
            rawImage = cache.getResource(resId);
        }

        return rawImage;
    }

    /**
     * Screens 15 and 21 show fixed strings 86 and 40 instead of the given name. In every case,
     * text is dropped when an icon is supplied.
     */
    public void setLabel(int screenId, Menu menu, String name, Image icon, int fit) {
        if (screenId == 15) {
            menu.setTitle(icon == null ? GameCanvas.getString(86) : null, icon, fit);
        } else if (screenId == 21) {
            menu.setTitle(icon == null ? GameCanvas.getString(40) : null, icon, fit);
        } else {
            menu.setTitle(icon == null ? name : null, icon, fit);
        }

    }

    public void setPosition(int screenId, Menu menu, int x, int y) {
        menu.setPosition(x, y);
    }

    /**
     * Entries that isActionAllowed rejects for this state are never added to the menu.
     */
    public void setMessage(int state, Menu menu, int id, int priority, String text, Animation anim, Image[] icons, int align) {
        if (this.isActionAllowed(state, id)) {
            menu.addEntry(id, priority, text, icons, align);
        }

    }

    public void setDialog(int screenId, Menu menu, int id, String label, Animation anim, Image[] icons, String[] options, Animation optionAnim, Image[] optionIcons, int index) {
        if (this.isActionAllowed(screenId, id)) {
            // Screen 15, entry 0 copies the first option only, so options needs at least one element.
            // Every other allowed entry goes to setOptions.
            if (screenId == 15 && 0 == id) {
                this.selectedCount = 1;
                String[] list = new String[this.selectedCount];

                for(int i = 0; i < list.length; ++i) {
                    list[i] = options[i];
                }

            } else {
                menu.setOptions(id, label, icons, options, optionIcons, index);
            }
        }
    }

    /**
     * Screens 15 and 16 always get icons 8 and 9, whatever the caller asked for.
     */
    public void setIcon(int screenId, Menu menu, int iconToShow) {
        if (screenId == 15) {
            iconToShow = 8;
        }

        if (screenId == 16) {
            iconToShow = 9;
        }

        menu.setIcon(iconToShow);
    }

    /**
     * Ordinary menus fill the screen. Dialog types are measured within the screen minus one text
     * line and centred there. For example, with a 240-wide screen, a 300 px available height and a
     * preferred 200 × 150, the dialog lands at (20, 75).
     */
    public void layoutScreen(int id, Menu menu) {
        int width = GameCanvas.getScreenWidth();
        int height = GameCanvas.getScreenHeight();
        int x = 0;
        int y = 0;
        if (this.isFullScreen(menu)) {
            int availWidth = GameCanvas.getScreenWidth();
            int availHeight = GameCanvas.getScreenHeight() - GameCanvas.getLineHeight();
            int prefWidth = menu.measureWidth(availWidth);
            int prefHeight = menu.measureHeight(prefWidth, availHeight);
            width = prefWidth;
            height = prefHeight;
            x = availWidth - width >> 1;
            y = availHeight - height >> 1;
        }

        menu.setBounds(x, y, width, height);
    }

    /**
     * Only states 7, 8, 26 and 27 are non-blocking.
     */
    public boolean isBlocking(int state) {
        if (state == 7 || state == 8 || state == 26 || state == 27) {
            return false;
        }

        return true;
    }

    /**
     * Draws a loading screen: a type title, a bar, and a fill clipped to the stage value, which
     * runs from 0 to 100. The title comes from gameType after command 15, and from the record's
     * type after command 34 only when lastMiniGame is set and differs. Any other case leaves the
     * title empty.
     */
    public void drawHud(Graphics g, int stage) {
        int screenW = GameCanvas.getScreenWidth();
        int screenH = GameCanvas.getScreenHeight();
        String title = "";
        g.setColor(0, 130, 216);
        g.fillRect(0, 0, screenW, screenH);
        if (lastCommand == 15 || lastCommand == 34) {
            int type = -1;
            if (lastCommand == 15) {
                type = gameType;
            } else if (this.miniGame != this.lastMiniGame && this.lastMiniGame != null) {
                type = this.miniGame.getRecord().getHits();
            }

            switch(type) {
                case 0:
                    title = GameCanvas.getString(130);
                    break;
                case 1:
                    title = GameCanvas.getString(131);
                    break;
                case 2:
                    title = GameCanvas.getString(132);
                    break;
                case 3:
                    title = GameCanvas.getString(133);
                    break;
                case 4:
                    title = GameCanvas.getString(134);
                    break;
                case 5:
                    title = GameCanvas.getString(135);
            }
        }

        // The title ends 10% down the screen.
        this.largeFont.drawString(g, title, screenW >> 1, screenH * 10 / 100, Graphics.HCENTER | Graphics.BOTTOM);
        Animation bar = ResourceCache.getInstance().getResource(65551);
        Animation fill = ResourceCache.getInstance().getResource(65549);
        // Places the bar's first frame so that, after its offset, it ends at the vertical centre.
        int barY = (screenH >> 1) - bar.getFrame(0).getHeight() - bar.getFrame(0).getOffsetY();
        bar.draw(g, screenW >> 1, barY);
        // The clip's right edge is interpolated between the fill's left and right edges. For a 240
        // px screen and a 160 px fill, these are 40 and 200.
        g.setClip(0, 0, Angle.interpolate((screenW >> 1) - (fill.getWidth() >> 1), (screenW >> 1) + (fill.getWidth() >> 1), stage, 0, 100, false), screenH);
        fill.draw(g, screenW >> 1, barY);
        g.setClip(0, 0, screenW, screenH);
        this.largeFont.drawString(g, GameCanvas.getString(60), screenW >> 1, (screenH >> 1) - 10, Graphics.HCENTER | Graphics.BASELINE);
    }

    public boolean hasMiniGame() {
        return this.miniGame != null;
    }

    /**
     * Returns null if the font could not be built in the constructor.
     */
    public static Item getDefaultFont() {
        return defaultFont;
    }

    void onRefresh() {

    }
}
