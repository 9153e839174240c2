/*
 * Runs the game. startApp sets up GameCanvas, its soft key commands and the fonts, hands them to
 * GameController, and starts a thread that calls update and repaints about every FRAME_MS ms.
 * Every change of screen goes through go, push, replace and leave. These keep the state stack and
 * the menus built for it in step, and they tell the listener as states come and go. A state that
 * needs loading counts progress up to limit, one step per frame, before it takes input. Keys
 * arrive through handleKey: the listener sees them first, then a menu state moves its Menu and
 * runs entries through choose.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it builds the canvas, the fonts and GameController, runs the game loop and is the
 * state engine that drives GameController's GameListener hooks. A state is a menu screen, built
 * from the ENTRIES table, or a custom state that GameController paints and steps itself. States
 * stand on a stack; one that is not blocking is drawn over the one beneath it.
 */
public class AudioPlayer extends MIDlet implements Runnable {
    /**
     * Set in the first startApp; getInstance and attachCanvas read it.
     */
    public static AudioPlayer host;
    /**
     * Checked by run after each frame; once set, the loop ends and the MIDlet destroys itself.
     */
    public boolean quitRequested;

    /** The soft key commands the engine registers: select, back, and those the scenes set. */
    private static final int CMD_SELECT = 1;
    private static final int CMD_BACK = 2;
    /**
     * Each row is passed to GameCanvas.registerResource in order at the first startApp.
     */
    private static final int[][] SOFT_KEYS = {
        // id, string id, priority (0 marks a back command)
        {CMD_SELECT, 8, 1}, {CMD_BACK, 53, 0}, {9, 10, 0}, {50, 11, 2}, {51, 12, 2}, {53, 13, 2},
    };

    /** Menu states, their title string and menu type (4 is a full-screen text screen). */
    private static final int[][] SCREENS = {
        {0, 42, 0}, {1, 44, 4}, {2, 6, 0}, {3, 5, 4}, {4, 3, 0}, {8, 43, 0}, {9, 7, 0},
        {10, 33, 0}, {11, 31, 0}, {12, 32, 0}, {13, 29, 0},
    };

    /**
     * Menu entries: state, entry id, string id, command, action (-1 none), next state (-1 stay,
     * -2 back), feature (-1 none). Stage names (state 12) follow the chosen game type, level
     * names (state 13) put the level number into string 26.
     */
    private static final int[][] ENTRIES = {
        {0, 2, 28, 0, -1, 13, -1}, {0, 6, 3, 0, -1, 4, -1}, {0, 9, 4, 0, -1, 27, -1},
        {0, 11, 5, 0, -1, 3, -1}, {0, 14, 6, 0, -1, 2, -1}, {0, 15, 30, 4, -1, -1, -1},
        {0, 16, 7, 6, -1, 9, -1},
        {2, 0, 17, 0, -1, 43, -1}, {2, 1, 40, 0, -1, 10, -1},
        {3, 0, 22, 0, -1, -1, -1},
        {4, 6, 14, 0, -1, -1, -1},
        {8, 0, 11, 0, 21, -2, -1}, {8, 1, 4, 0, -1, 27, -1}, {8, 2, 25, 0, 10, 0, -1},
        {9, 0, 20, 42, -1, -1, -1}, {9, 1, 21, 0, -1, 0, -1},
        {10, 0, 18, 0, 29, -1, -1}, {10, 5, 19, 0, 30, -1, -1},
        {11, 0, 130, 0, -257, 12, -1}, {11, 1, 131, 0, -257, 12, -1}, {11, 2, 132, 0, -257, 12, -1},
        {11, 3, 133, 0, -257, 12, -1}, {11, 4, 134, 0, -257, 12, -1}, {11, 5, 135, 0, -257, 12, -1},
        {12, 0, 156, 0, -256, 34, -1}, {12, 1, 157, 0, -256, 34, -1}, {12, 2, 158, 0, -256, 34, -1},
        {12, 3, 159, 0, -256, 34, -1}, {12, 4, 160, 0, -256, 34, -1},
        {13, 0, 26, 0, 31, 11, 55}, {13, 1, 26, 0, 31, 11, 55}, {13, 2, 26, 0, 31, 11, 55},
        {13, 3, 26, 0, 31, 11, 55}, {13, 4, 26, 0, 31, 11, 55}, {13, 5, 26, 0, 31, 11, 55},
        {13, 6, 26, 0, 31, 11, 55}, {13, 7, 26, 0, 31, 11, 55}, {13, 8, 26, 0, 31, 11, 55},
        {13, 9, 26, 0, 31, 11, 55},
    };

    /** The options of the settings entry (state 4, entry 6): vibration on, off. */
    private static final int[] SETTING_OPTIONS = {15, 16};

    /**
     * The state in which GameController plays a mini game. go and choose treat it apart from the
     * other custom states.
     */
    private static final int GAME = 34;
    /**
     * Not a state that is ever pushed: go turns it into the three result actions and the level
     * list.
     */
    private static final int AFTER_GAME = 18;
    /**
     * What state returns while the stack is empty. It is also the first state pushed, and it loads
     * for 101 frames.
     */
    private static final int BOOT = -1;
    /**
     * Target length of a frame in ms; run sleeps whatever part of it the frame did not use.
     */
    private static final int FRAME_MS = 33;

    /**
     * Null until the first startApp, which uses that to tell a first start from a resume.
     */
    private GameListener listener;
    private Thread loop;
    private boolean running;
    private boolean paused;
    /**
     * stack and menus are parallel, indexed by depth. A slot of menus holds the Menu of a menu
     * state and null for a custom state. A depth of -1 means empty.
     */
    private final int[] stack = new int[16];
    private final Menu[] menus = new Menu[16];
    private int depth = -1;
    /**
     * While progress is below limit, the top state is loading: update advances it one step per
     * frame and handleKey ignores keys.
     */
    private int progress;
    private int limit;
    /**
     * Index chosen in state 11, used by buildMenu to pick the stage names of state 12.
     */
    private int gameType;
    /**
     * The state where the fire key last went down, or -2. A fire event selects only if its press
     * happened in the same state, so a press carried over from a previous screen does nothing.
     */
    private int firePressedIn = -2;

    public static AudioPlayer getInstance() {
        return host;
    }

    public static void attachCanvas(GameCanvas canvas) {
        Display.getDisplay(host).setCurrent(canvas);
    }

    protected void startApp() {
        if (this.listener == null) {
            host = this;
            GameCanvas.setMidlet(this);
            GameCanvas.init();
            for (int i = 0; i < SOFT_KEYS.length; ++i) {
                GameCanvas.registerResource(SOFT_KEYS[i][0], SOFT_KEYS[i][1], null, SOFT_KEYS[i][2]);
            }
            // An IOException leaves the font that failed and every one after it null, and
            // GameController receives them as they are.
            Item big = null;
            Item small = null;
            Item orange = null;
            try {
                big = new Item(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000000, -1);
                small = new Item(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000, -1);
                orange = new Item(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFF8000, -1);
            } catch (java.io.IOException e) {
            }
            this.listener = new GameController(GameCanvas.instance, big, small, orange);
            // BOOT loads for 101 steps, calling onResourceEvent(0, p) for p = 0 to 100, then
            // update replaces it with state 1.
            this.push(BOOT);
            Display.getDisplay(this).setCurrent(GameCanvas.instance);
            this.running = true;
            this.loop = new Thread(this);
            this.loop.start();
        } else if (this.paused) {
            // Shown again by the phone: the canvas comes back without a second startApp.
            if (!GameCanvas.instance.isShown()) {
                // Reactivates the canvas only if it is not already on screen, before input is
                // armed again.
                GameCanvas.setActive(true);
            }
            this.paused = false;
            this.listener.armInput();
        }
    }

    protected void pauseApp() {
        this.paused = true;
        // The listener hears of the pause together with the state it happened in.
        this.listener.onPauseChange(this.state(), false);
    }

    protected void destroyApp(boolean unconditional) {
        // run ends at its next check of running; nothing else is released here.
        this.running = false;
    }

    /**
     * Holds the game loop while the MIDlet is paused.
     */
    public void stop() {
        // The loop keeps running but only sleeps until startApp clears paused.
        this.paused = true;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (this.running) {
            long now = System.currentTimeMillis();
            int dt = (int)(now - last);
            // last moves on during paused frames too, so the first frame after a resume gets a
            // small dt rather than the whole pause.
            last = now;
            if (this.paused) {
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                }
                continue;
            }
            // A RuntimeException in one frame is printed and the loop carries on with the next
            // frame.
            try {
                GameCanvas.flushKeys();
                this.update(dt);
                GameCanvas.repaintNow();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (this.quitRequested) {
                this.running = false;
                this.notifyDestroyed();
                return;
            }
            // Example: a frame that took 20 ms sleeps 13. One that took 40 still sleeps 1, so the
            // thread always yields.
            long spent = System.currentTimeMillis() - now;
            try {
                Thread.sleep(Math.max(1, FRAME_MS - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    public int state() {
        return this.depth < 0 ? BOOT : this.stack[this.depth];
    }

    Menu menu() {
        return this.depth < 0 ? null : this.menus[this.depth];
    }

    /**
     * Index of the state's row in SCREENS, or -1 for a custom state that GameController draws
     * itself.
     */
    private static int screen(int state) {
        for (int i = 0; i < SCREENS.length; ++i) {
            if (SCREENS[i][0] == state) {
                return i;
            }
        }
        return -1;
    }

    private boolean isLoading() {
        return this.progress < this.limit;
    }

    private void update(int dt) {
        int s = this.state();
        // While either prompt is up, the soft keys are cleared and a held fire press is forgotten;
        // nothing else runs.
        if (GameController.moreGamesPrompt || GameController.exitPrompt) {
            // The full-screen prompts of GameCanvas take the soft keys.
            GameCanvas.clearSoftKeys();
            this.firePressedIn = -2;
            return;
        }
        // Loading comes before any menu or listener step, so a state never updates until its load
        // is done.
        if (this.isLoading()) {
            if (s == BOOT) {
                this.listener.onResourceEvent(0, this.progress);
            } else {
                this.listener.onSettingChange(s, this.progress);
            }
            ++this.progress;
            // Only BOOT moves on by itself when its load ends. replace swaps it for state 1 at
            // depth 0.
            if (!this.isLoading() && s == BOOT) {
                this.replace(1);
            }
            return;
        }
        if (this.menu() != null) {
            this.menu().tick(dt);
            this.softKeysFor(s);
        }
        // The listener may ask for a new state each frame; -1 stays where it is.
        int next = this.listener.updateKeyEvent(s, dt);
        if (next != -1) {
            this.go(next);
        }
    }

    /**
     * Sets the menu soft keys of a menu state again when a prompt or a game took them.
     */
    private void softKeysFor(int s) {
        // While GameCanvas.hasPressed is set, the soft keys are left as they are.
        if (GameCanvas.hasPressed) {
            return;
        }
        GameCanvas.clearSoftKeys();
        // State 1 is a text screen with no entries, yet it still needs select to leave.
        if (this.menu().size() > 0 || s == 1) {
            GameCanvas.setSoftKey(CMD_SELECT, 1);
        }
        // Back is offered only above the bottom of the stack, and only if the listener lets the
        // state close.
        if (this.depth > 0 && this.listener.isClosable(s)) {
            GameCanvas.setSoftKey(CMD_BACK, 3);
        }
    }

    /**
     * Leaves the current state for next: -2 goes back, 0 clears the stack, AFTER_GAME records
     * the finished run and shows the level list.
     */
    private void go(int next) {
        int s = this.state();
        if (next == -2) {
            this.leave(s);
            // At depth 0 the state is left but stays on the stack.
            if (this.depth > 0) {
                this.menus[this.depth] = null;
                --this.depth;
            }
            // Coming back onto the game, the listener gets a resource event, and limit 0 skips any
            // new load.
            if (this.state() == GAME) {
                this.listener.onResourceEvent(4, 2);
            }
            this.limit = 0;
            return;
        }
        this.leave(s);
        if (next == AFTER_GAME) {
            this.listener.onMenuAction(AFTER_GAME, 17);
            this.listener.onMenuAction(AFTER_GAME, 18);
            this.listener.onMenuAction(AFTER_GAME, 19);
            // Keeps only the bottom state, so the stack becomes that state with the level list,
            // 13, on top.
            this.depth = 0;
            this.push(13);
            return;
        }
        if (next == 0) {
            // onHide(2, s) runs once for each GAME entry anywhere on the stack. The stack is then
            // emptied, so the push of 0 below leaves only state 0.
            for (int i = this.depth; i >= 0; --i) {
                if (this.stack[i] == GAME) {
                    this.listener.onHide(2, s);
                }
            }
            this.depth = -1;
        } else if (next == GAME) {
            this.listener.onHide(0, s);
        }
        // Going to the state just below pops back to it, keeping its Menu and skipping its load.
        // Example: from [0, 13, 11], going to 13 gives [0, 13].
        if (this.depth > 0 && this.stack[this.depth - 1] == next) {
            // back to the state this one was entered from
            --this.depth;
            this.limit = 0;
        } else if (screen(s) < 0 && s != GAME) {
            this.replace(next);
        } else {
            this.push(next);
        }
    }

    private void leave(int s) {
        // Only states 26 and 27 get onHide; every state left gets onReady(s, 0).
        if (s == 26 || s == 27) {
            this.listener.onHide(4, s);
        }
        this.listener.onReady(s, 0);
    }

    private void replace(int state) {
        // At depth -1 there is nothing to pop, so this is then a plain push.
        if (this.depth >= 0) {
            --this.depth;
        }
        this.push(state);
    }

    private void push(int state) {
        ++this.depth;
        this.stack[this.depth] = state;
        // The slot may still hold the Menu of a state popped earlier, so it is cleared before
        // anything else.
        this.menus[this.depth] = null;
        this.progress = 0;
        this.firePressedIn = -2;
        if (state == BOOT) {
            this.limit = 101;
            return;
        }
        // Menu states load nothing. A custom state loads for as many frames as the listener names.
        this.limit = screen(state) >= 0 ? 0 : this.listener.getProgressLimit(state);
        GameCanvas.clearSoftKeys();
        if (screen(state) >= 0) {
            this.menus[this.depth] = this.buildMenu(state);
        } else if (state == 26) {
            this.listener.onResourceEvent(4, 0);
        } else if (state == 27) {
            this.listener.onResourceEvent(4, 0);
            this.listener.onResourceEvent(4, 1);
            // State 27 also gets a back key, since it has no Menu for softKeysFor.
            GameCanvas.setSoftKey(CMD_BACK, 3);
        }
    }

    private Menu buildMenu(int state) {
        GameListener l = this.listener;
        Menu menu = new Menu();
        int[] screen = SCREENS[screen(state)];
        menu.setStyle(screen[2]);
        l.setLabel(state, menu, GameCanvas.getString(screen[1]), null, 0);
        boolean hasFeatures = false;
        for (int i = 0; i < ENTRIES.length; ++i) {
            int[] e = ENTRIES[i];
            if (e[0] != state) {
                continue;
            }
            // Each game type has its own block of five stage names. Example: game type 2 turns
            // string 156 into 166.
            int textId = state == 12 ? e[2] + 5 * this.gameType : e[2];
            String text = l.getTitleText(state, textId, e[1]);
            if (state == 13) {
                // Level entries share string 26 and get the entry id plus one put into it, so
                // entry 0 reads as level 1.
                text = GameCanvas.substitute(text, new String[]{Integer.toString(e[1] + 1)});
            }
            if (state == 4) {
                String[] options = new String[SETTING_OPTIONS.length];
                for (int k = 0; k < options.length; ++k) {
                    options[k] = GameCanvas.getString(SETTING_OPTIONS[k]);
                }
                // The settings entry becomes a two-option dialog, showing the value currently held
                // in GameCanvas state.
                l.setDialog(state, menu, e[1], text, null, null, options, null, null, GameCanvas.getState());
                menu.setValue(e[1], GameCanvas.getState());
            } else {
                l.setMessage(state, menu, e[1], 1, text, null, null, -1);
            }
            // Set if any entry of the state depends on a feature, which turns on the enabling pass
            // below.
            hasFeatures |= e[6] != -1;
        }
        l.setIcon(state, menu, 0);
        l.layoutScreen(state, menu);
        l.setPosition(state, menu, 0, 0);
        l.setScrollOffset(state, menu, 0, menu.size(), l.getCapacity(state));
        if (hasFeatures) {
            // isFeatureEnabled reads the selection of the menu that onCommand bound.
            l.onCommand(state, 0, menu);
            // Each row is matched back to its ENTRIES row through its entry id. Selecting it first
            // is what lets isFeatureEnabled judge that row, and the selection ends back on row 0.
            for (int i = 0; i < menu.size(); ++i) {
                int[] e = this.entry(state, menu.getEntryId(i));
                menu.setSelectedIndex(i);
                menu.setEnabled(i, e[6] == -1 || l.isFeatureEnabled(e[6]));
            }
            menu.setSelectedIndex(0);
        }
        // The listener gets the finished menu last, after layout, position, scrolling and
        // enabling.
        l.onScreenEvent(state, menu, 2);
        return menu;
    }

    private int[] entry(int state, int id) {
        for (int i = 0; i < ENTRIES.length; ++i) {
            if (ENTRIES[i][0] == state && ENTRIES[i][1] == id) {
                return ENTRIES[i];
            }
        }
        return null;
    }

    /**
     * Key events from GameCanvas.flushKeys: type 0 press, 1 release, 2 repeat, 3 soft key.
     */
    public void handleKey(int keyCode, int type) {
        int s = this.state();
        // Keys are dropped during boot and while a state loads.
        if (s == BOOT || this.isLoading()) {
            return;
        }
        this.listener.onKeyEvent(s, keyCode, type);
        Menu menu = this.menu();
        // Custom states take keys only through the listener above.
        if (menu == null) {
            return;
        }
        if (type == 3 && keyCode == CMD_BACK) {
            if (this.listener.isClosable(s) && this.depth > 0) {
                // State 8 runs its first entry's choice, so that entry's action also runs when
                // back is pressed; other states simply go back.
                this.go(s == 8 ? this.choose(0) : -2);
            }
            return;
        }
        boolean fire = type != 3 && GameCanvas.mapKeyCode(keyCode) == 53;
        if (fire && type == 0) {
            this.firePressedIn = s;
        }
        if (type == 0 || type == 2) {
            // Selection 6 is the settings value. Comparing it before and after the key tells
            // whether the key changed it; if so, the new value is stored and the listener told.
            int value = menu.getSelection(6);
            menu.handleKey(keyCode, type);
            if (s == 4 && menu.getSelection(6) != value) {
                GameCanvas.setState(menu.getSelection(6));
                this.listener.onCommand(s, 0, menu);
            }
        }
        // Selects on the select soft key, or on a fire event whose press started in this state.
        // firePressedIn is then cleared, so the following repeat or release does not select again.
        if (this.listener.isAllowedKey(type, keyCode) && (keyCode == CMD_SELECT && type == 3 || fire && this.firePressedIn == s)) {
            this.firePressedIn = -2;
            if (s == 1) {
                // State 1 has no entries, so select returns to the main menu.
                this.go(0);
            } else if (menu.size() > 0) {
                int next = this.choose(menu.getSelectedIndex());
                if (next != -1) {
                    this.go(next);
                }
            }
        }
    }

    /**
     * Runs the choice of the entry at index and gives the state to go to, or -1.
     */
    private int choose(int index) {
        int s = this.state();
        Menu menu = this.menu();
        menu.setSelectedIndex(index);
        int[] e = this.entry(s, menu.getEntryId(index));
        this.listener.onCommand(s, e[3], menu);
        // A disabled feature stops the choice before its action runs, and the menu stays where it
        // is.
        if (e[6] != -1 && !this.listener.isFeatureEnabled(e[6])) {
            return -1;
        }
        if (e[4] != -1) {
            this.listener.onMenuAction(s, e[4]);
        }
        if (s == 11) {
            // The menu index, not the entry id, becomes the game type.
            this.gameType = index;
        }
        // Without a mini game to play, an entry leading to GAME does nothing.
        if (e[5] == GAME && !this.listener.hasMiniGame()) {
            return -1;
        }
        return e[5];
    }

    public void drawBackdrop(Graphics g) {
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        if (this.state() == BOOT) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            return;
        }
        int bottom = this.depth;
        // Walks down from the top to the highest blocking state, stopping at 0. Drawing from there
        // upward puts each state over the ones beneath it. Example: with 8 on top of 0 and 8 not
        // blocking, 0 is drawn first, then 8.
        while (bottom > 0 && !this.listener.isBlocking(this.stack[bottom])) {
            --bottom;
        }
        for (int i = bottom; i <= this.depth; ++i) {
            if (this.menus[i] != null) {
                this.listener.drawFrame(this.stack[i], g, this.menus[i]);
            } else {
                this.listener.paintState(this.stack[i], g);
            }
        }
    }

    /**
     * While a state loads: a bar along the bottom, getBarHeight percent of the screen wide.
     */
    public void drawForeground(Graphics g) {
        if (!this.isLoading()) {
            return;
        }
        int s = this.state();
        // Example: a 240-pixel screen with getBarHeight 50 gives a bar 120 wide starting at 60.
        int w = GameCanvas.getScreenWidth() * this.listener.getBarHeight(s) / 100;
        int x = GameCanvas.getScreenWidth() - w >> 1;
        int y = GameCanvas.getScreenHeight() - 6;
        g.setColor(0x404040);
        g.drawRect(x, y, w, 3);
        // isLoading guarantees that limit is above progress, which is never negative, so the
        // division is safe. Example: progress 50 of limit 101 on a 120-wide bar fills 59 pixels.
        g.fillRect(x, y, w * this.progress / this.limit, 3);
    }
}
