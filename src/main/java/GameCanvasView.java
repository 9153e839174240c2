/*
 * Runs a vertical jumping minigame on a MIDP canvas. The player actor climbs a column of 16
 * platform actors in slots and can pick up the coin actor paired with each platform in slotState.
 * tick drains any queued command, then calls stepFrame in fixed 33 ms steps while needsTick()
 * holds; stepFrame drives a phase machine (100 title, 0 launch, 1 play, 2 and 3 end of run, 101
 * results) through fixed-point physics, platform recycling and coin collisions. render draws the
 * same shared state. loadStep(1) must run initGame and restartGame before tick or render touch
 * player or the slot arrays, and unload drops them again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameCanvasView extends BaseScreen implements MiniGame {

    /**
     * Fixed-point form of 24, passed with 12 to NullHooks.onSize both when the stage is set and
     * when the game is built.
     */
    private static final int FRAME_DELAY = MathUtil.toFixed(24);

    /**
     * Position and velocity are fixed-point world units; state 0 is on the ground before launch, 1
     * airborne with control, 2 falling without control, 3 landed.
     */
    private Actor player;
    /**
     * Handles returned by NullHooks.hitTest; -1 means no handle, and drawShadows requests a new
     * one whenever the current one is not busy.
     */
    private int leftShadowId, rightShadowId;
    /**
     * Handle requested when a boost fires; updateCamera puts it back to -1 once NullHooks reports
     * it is no longer busy.
     */
    private int ropeId;
    /**
     * Ranges from 0 to 10000; it gains 40 per step during play, so an empty gauge fills after 250
     * steps, which is 8250 ms.
     */
    private int boostGauge;
    /**
     * True while the anchor sprite started by a boost is still playing; updatePhysics clears it
     * once the sprite reaches its last frame.
     */
    private boolean hasAnchor;
    private int anchorX, anchorY;
    private Animation anchorSprite;
    /**
     * Fixed-point height that ends the run once the player reaches it; initGame sets it to 90 + 20
     * * stage, so stage 1 gives 110.
     */
    private int groundLimit;
    private int jumpCount;
    /**
     * Milliseconds spent in phase 1; it becomes the recorded time on the results screen.
     */
    private int elapsedTime;
    private int maxHeight;
    private int lastJumpTick;
    private int coinCount;
    /**
     * Platforms ordered from top to bottom: slot 15 is built first at the origin and each lower
     * index sits above the next higher one.
     */
    private Actor[] slots;
    /**
     * Coins, one per platform at the same index; recycleSlots shifts both arrays together, so the
     * pairing holds.
     */
    private Actor[] slotState;
    /**
     * Coin hit box read once from frame 0 of the coin animation in initGame, and used for every
     * coin regardless of its current frame.
     */
    private int spriteOffsetX;
    private int spriteOffsetY;
    private int barrierWidth;
    private int barrierHeight;
    /**
     * Set when the player lands back on the ground during play; such a run records a time of -1
     * and a result of 0.
     */
    private boolean finished;
    private boolean facingRight;
    /**
     * Read as spawnTable[0][row][0] by refreshSpawn with rows 0 to 4, so it must hold at least
     * five rows before the first refreshSpawn call.
     */
    public int[][][] spawnTable;
    private int startTick;
    /**
     * Time at which the results phase began; the results menu is given time - endTick.
     */
    private int endTick;
    private int resetTick;
    private Item titleFont;
    /**
     * Seeded from stage and used only for platform and coin layout, so a given stage produces the
     * same sequence of layouts.
     */
    private Random rng;

    private void drawTitle(Graphics g) {
        drawLabel(g, GameCanvas.getString(132), GameCanvas.getString(139), -1, -1, this.titleFont);
    }

    /**
     * The draw order sets layering: sky, ground, tiled strip, effect layer 1, player, coins,
     * effect layer 2, and the HUD last on top.
     */
    @Override
    public void render(Graphics g) {
        // The title screen is drawn alone, without the white clear.
        if (this.phase == 100) {
            drawTitle(g);
            return;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        // Before loadStep(1) has run, player and the slot arrays do not exist, so only the intro
        // is drawn.
        if (!this.loaded) {
            drawIntro(g);
            return;
        }
        drawSky(g);
        drawGround(g);
        // Tiles this animation along the groundLimit line in two passes from screen position
        // screenY(0): rightwards until half a tile past the right edge, then leftwards from one
        // tile left of the start until half a tile past the left edge. With width 32, viewWidth
        // 240 and a start of 100, the first pass draws at 100, 132, 164, 196 and 228.
        Animation t = getAnimation(65556);
        int i = TimerHud.screenY(0);
        while (i <= this.viewWidth + (t.getWidth() >> 1)) {
            t.setTime(this.time);
            t.draw(g, i, TimerHud.screenX(this.groundLimit));
            i += t.getWidth();
        }
        int i2 = TimerHud.screenY(0 - t.getWidth());
        while (i2 >= 0 - (t.getWidth() >> 1)) {
            t.setTime(this.time);
            t.draw(g, i2, TimerHud.screenX(this.groundLimit));
            i2 -= t.getWidth();
        }
        // Both NullHooks layers share the same camera-relative origin, half a view to the right
        // and down, so effects line up with world positions.
        NullHooks.paintRegion(g, 1, this.ropeId, -Camera.getX() + (this.viewWidth >> 1), -Camera.getY() - (this.viewHeight >> 1));
        drawRope(g);
        drawSlots(g);
        NullHooks.paintRegion(g, 2, -1, -Camera.getX() + (this.viewWidth >> 1), -Camera.getY() - (this.viewHeight >> 1));
        drawHud(g);
    }

    private void drawSlots(Graphics g) {
        // Coins in state 0 and 1 are drawn with different acquire flags; states 2 (collected) and
        // 3 (hidden) are not drawn at all.
        for (int i = 0; i < this.slotState.length; i++) {
            Animation t2 = null;
            switch (this.slotState[i].getState()) {
                case 0:
                    t2 = ResourceCache.getInstance().acquire(this.slotState[i].getAnimId(), true);
                    break;
                case 1:
                    t2 = ResourceCache.getInstance().acquire(this.slotState[i].getAnimId(), false);
                    break;
            }
            // A coin is drawn only while it is below groundLimit, so coins placed past the goal
            // stay invisible.
            if (t2 != null && this.slotState[i].getY() < this.groundLimit) {
                // Animation time counts from the coin's state stamp, which resetSlot may push into
                // the future; elapsedSince then holds it at frame 0.
                t2.setTime(elapsedSince(this.slotState[i]));
                t2.draw(g, TimerHud.screenY(this.slotState[i].getX()), TimerHud.screenX(this.slotState[i].getY()));
            }
        }
    }

    private void drawSky(Graphics g) {
        drawSprite(g, -1, 0, this.viewHeight, this.time);
    }

    private void drawHud(Graphics g) {
        // The coin counter is hidden on the results screen, which shows its own totals.
        if (this.phase != 101) {
            TimerHud.drawSimple(g, this.coinCount);
        }
        TimerHud.drawTimer(g, this.elapsedTime);
        Animation t = ResourceCache.getInstance().acquire(-1, false);
        int numFrames = t.getFrameCount();
        // Below full, the gauge value maps 0..10000 onto frames 0..numFrames-2, so the last frame
        // is shown only when full, and then the animation is played by the frame's dt from tick.
        if (this.boostGauge < 10000) {
            t.setFrame(Angle.interpolate(0, numFrames - 2, this.boostGauge, 0, 10000, false));
        } else {
            if (t.getFrame() != numFrames - 1) {
                t.setFrame(numFrames - 1);
            }
            t.advance(this.pendingArg);
        }
        t.draw(g, 0, this.viewHeight);
        // On the results screen the menu is rebuilt every frame; a finished run passes -1 where an
        // unfinished run passes the recorded count, and level 1 passes -1 for the two values that
        // other levels fill with count and level.
        if (this.phase == 101) {
            if (this.finished) {
                switch (this.level) {
                    case 1:
                        TimerHud.buildMenu(this.titleFont, -1, this.scoreRec.getLevel(), this.scoreRec.getCount(), this.scoreRec.getRank(), -1, -1, this.time - this.endTick, true, true);
                        TimerHud.menu.paint(g);
                        return;
                    default:
                        TimerHud.buildMenu(this.titleFont, -1, this.scoreRec.getLevel(), this.scoreRec.getCount(), this.scoreRec.getRank(), this.scoreRec.getCount(), this.scoreRec.getLevel(), this.time - this.endTick, this.scoreRec.getLevel() != -1, false);
                        TimerHud.menu.paint(g);
                        return;
                }
            }
            switch (this.level) {
                case 1:
                    TimerHud.buildMenu(this.titleFont, this.scoreRec.getCount(), this.scoreRec.getLevel(), this.scoreRec.getCount(), this.scoreRec.getRank(), -1, -1, this.time - this.endTick, true, true);
                    TimerHud.menu.paint(g);
                    return;
                default:
                    TimerHud.buildMenu(this.titleFont, this.scoreRec.getCount(), this.scoreRec.getLevel(), this.scoreRec.getCount(), this.scoreRec.getRank(), this.scoreRec.getCount(), this.scoreRec.getLevel(), this.time - this.endTick, this.scoreRec.getLevel() != -1, false);
                    TimerHud.menu.paint(g);
                    return;
            }
        }
    }

    public void drawGround(Graphics g) {
        Animation t = getAnimation(-1);
        // Steps back by whole tile widths until the start is at or left of 0, then tiles to the
        // right edge, so the strip has no gap at the left.
        int c1c = TimerHud.screenY(0);
        while (c1c > 0) {
            c1c -= t.getWidth();
        }
        int c2c = c1c;
        while (c2c < this.viewWidth) {
            t.draw(g, this.scrollX + c2c, this.scrollY + TimerHud.screenX(0));
            c2c += t.getWidth();
        }
        // Platforms in state 2 are skipped, as are those whose bottom edge (top plus height) is at
        // or above the top of the view.
        for (int i = 0; i < 16; i++) {
            Actor t2 = this.slots[i];
            int c3c = TimerHud.screenX(t2.getY());
            if (t2.getState() != 2 && c3c + getAnimation(t2.getAnimId()).getHeight() > 0) {
                drawSprite(g, t2.getAnimId(), this.scrollX + TimerHud.screenY(t2.getX()), this.scrollY + c3c, elapsedSince(t2));
            }
        }
    }

    private void drawRope(Graphics g) {
        // The player is drawn first and the anchor sprite on top, at the world point captured when
        // the boost fired.
        drawSprite(g, this.player.getAnimId(), this.scrollX + TimerHud.screenY(this.player.getX()), this.scrollY + TimerHud.screenX(this.player.getY()), elapsedSince(this.player));
        if (this.hasAnchor) {
            this.anchorSprite.draw(g, TimerHud.screenY(this.anchorX), TimerHud.screenX(this.anchorY));
        }
    }

    @Override
    public void setStage(int stage, int resultCode) {
        super.setStage(stage, resultCode);
        NullHooks.onSize(FRAME_DELAY, 12);
    }

    private void initGame() {
        // Both generators use the stage as seed, so platform layout and the drawShadows values
        // repeat for a given stage.
        this.screenRng = new Random(this.stage);
        this.rng = new Random(this.stage);
        this.groundLimit = MathUtil.toFixed(90 + (this.stage * 20));
        TimerHud.initSlots(this);
        TimerHud.setScale(24, true);
        NullHooks.onSize(FRAME_DELAY, 12);
        this.player = new Actor();
        this.player.setX(0);
        this.player.setY(0);
        // setSlotState also stamps stateTime, so the player's animation starts from this call.
        setSlotState(this.player, 0);
        this.player.setVelX(0);
        this.player.setVelY(0);
        this.maxHeight = 0;
        this.hasAnchor = false;
        initItem(this.titleFont, 139);
        Camera.setPosition(0, 0);
        Camera.setEasing(MathUtil.fraction(1, 7), Camera.mode);
        // The arrays are allocated only when null, which happens on first load and after unload;
        // the actors inside are rebuilt each time.
        if (this.slots == null) {
            this.slots = new Actor[16];
        }
        if (this.slotState == null) {
            this.slotState = new Actor[16];
        }
        // Built from 15 down to 0 because resetSlot places slot i relative to slot i + 1, which
        // must already exist.
        for (int i = 15; i >= 0; i--) {
            this.slots[i] = new Actor();
            this.slotState[i] = new Actor();
            resetSlot(i);
        }
        // Starts the player above the first platform, which resetSlot placed at a random
        // horizontal offset from 0.
        this.player.setX(this.slots[15].getX());
        int t2 = -1;
        switch (this.level) {
            case 1:
                t2 = 65565;
                break;
        }
        // The coin animation picked by level supplies the coin hit box; any level other than 1
        // uses id -1.
        Animation t = ResourceCache.getInstance().acquire(t2, false);
        t.setFrame(0);
        this.spriteOffsetX = t.getFrame(0).getOffsetX();
        this.spriteOffsetY = t.getFrame(0).getOffsetY();
        this.barrierWidth = t.getFrame(0).getWidth();
        this.barrierHeight = t.getFrame(0).getHeight();
        this.coinCount = 0;
    }

    private void resetSlot(int i) {
        int groundY;
        int basePosX;
        Actor t = this.slots[i];
        Actor t2 = this.slotState[i];
        // Slot 15 has no neighbour, so it is placed relative to the origin; every other slot
        // builds on slot i + 1.
        if (i < 15) {
            groundY = this.slots[i + 1].getY();
            basePosX = this.slots[i + 1].getX();
        } else {
            groundY = 0;
            basePosX = 0;
        }
        int ratio;
        // Difficulty ramps with height: below rampHeight the ratio is the whole percentage groundY
        // * 100 / rampHeight, so a platform at half of rampHeight gets 50/100 of the horizontal
        // spread and vertical range; from rampHeight up the full range is used.
        if (groundY < Tuning.rampHeight) {
            ratio = MathUtil.fraction((groundY * 100) / Tuning.rampHeight, 100);
        } else {
            ratio = MathUtil.ONE;
        }
        int maxDeltaH = MathUtil.mul(Tuning.maxGapX - Tuning.minGapX, ratio);
        int h = MathUtil.mul(Tuning.gapYRange, ratio);
        int slotType = 1;
        // randomSeeded(5) returns 0 to 5, so type 2 (spring) has a 1 in 6 chance; otherwise a
        // further even split picks type 0 or keeps type 1, about 5 in 12 each.
        if (randomSeeded(5) == 0) {
            slotType = 2;
        } else if (randomSeeded(2) == 0) {
            slotType = 0;
        }
        t.setType(slotType);
        setSlotState(t, 0);
        // The horizontal gap is minGapX plus up to maxDeltaH, then a coin flip sends it left or
        // right of the platform below.
        int newX = Tuning.minGapX + randomSeeded(maxDeltaH);
        if (randomSeeded(2) == 0) {
            newX = -newX;
        }
        t.setX(basePosX + newX);
        t.setY(groundY + Tuning.minGapY + randomSeeded(h));
        assignFrame(t);
        int t3 = -1;
        switch (this.level) {
            case 1:
                t3 = 65565;
                break;
        }
        Animation t4 = getAnimation(t3);
        t4.setTime(0);
        int width = t4.getDuration();
        // randomSeeded(4) returns 0 to 4, so about 1 coin in 5 starts active (state 0); the rest
        // are state 3 and are neither drawn nor collected.
        int state2 = 3;
        if (randomSeeded(4) == 0) {
            state2 = 0;
        }
        setSlotState(t2, state2);
        // Pushes the state stamp forward by up to one animation duration, so coins built in the
        // same step do not animate in unison; elapsedSince reads 0 until then.
        t2.setStateTime(t2.getStateTime() + randomSeeded(width));
        t2.setAnimId(t3);
        t2.setX(t.getX());
        // The coin sits coinOffsetY above its platform.
        t2.setY(t.getY() + Tuning.coinOffsetY);
    }

    @Override
    public int getProgressLimit() {
        // Reports 100 until loading has finished and 0 afterwards.
        if (!this.loaded) {
            return 100;
        }
        return 0;
    }

    /**
     * Case 1 initializes only while not loaded. unload() clears loaded, so the next case 1 builds
     * everything again.
     */
    @Override
    public void loadStep(int i) {
        switch (i) {
            case 1:
                if (!this.loaded) {
                    initGame();
                    restartGame();
                    this.loaded = true;
                    return;
                }
                return;
            case 2:
                // Registers the animation ids to preload and sorts them; higher steps preload one
                // entry each through the default case.
                int[] frameIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 65551, -1, -1, 65556, -1, -1, -1, -1, -1, -1, -1, -1, 65565, -1, -1, -1, 65548, -1, -1, -1, -1, -1, -1, 65550, -1, 65565, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                ResourceCache.getInstance().addPreloadIds(frameIds);
                ResourceCache.getInstance().sortPreloadIds();
                return;
            default:
                ResourceCache.getInstance().preload(i);
                return;
        }
    }

    @Override
    public void updateInput() {
        // Every phase copies the raw flags into keys, which updateMotion and tick read.
        switch (this.phase) {
            default:
                this.keys = this.flags;
                return;
        }
    }

    private void updateCamera() {
        // In a run that did not end on the ground, phase 3 keeps the vertical camera target on
        // groundLimit; otherwise the camera follows the player, led by velocity clamped to plus or
        // minus cameraLead.
        Camera.update(33);
        if (this.phase != 3 || this.finished) {
            Camera.setTarget(TimerHud.tileY(this.player.getX() + Angle.clamp(this.player.getVelX(), -Tuning.cameraLead, Tuning.cameraLead)), -TimerHud.tileY(this.player.getY() + Angle.clamp(this.player.getVelY(), -Tuning.cameraLead, Tuning.cameraLead)));
        } else {
            Camera.setTargetY(-TimerHud.tileY(this.groundLimit));
        }
        if (!NullHooks.isBusy(this.ropeId)) {
            this.ropeId = -1;
        }
        NullHooks.onTick(33);
    }

    private void updateSlot(int steps) {
        advance(steps);
    }

    private void updatePhysics() {
        // Order matters: motion moves the player, recycleSlots then moves and refreshes platforms,
        // and coin collisions test the new positions.
        updateMotion(33);
        recycleSlots(33);
        if (!this.demo) {
            checkCollisions(33);
        }
        if (this.hasAnchor) {
            this.anchorSprite.advance(33);
            if (TimerHud.isLast(this.anchorSprite)) {
                this.hasAnchor = false;
            }
        }
        if (this.player.getY() > this.maxHeight) {
            this.maxHeight = this.player.getY();
        }
        // Landing on the ground during play moves to phase 2 once and queues command 9; when tick
        // later processes command 9 it returns 1.
        if (this.player.getState() == 3 && this.phase == 1) {
            setPhase(2);
            queueCommand(1500, 9);
            if (!this.demo) {
            }
        }
        // Reaching groundLimit switches to phase 3 once; the phase check stops it from re-entering
        // phase 3 on later steps.
        if (this.player.getY() >= this.groundLimit && this.phase != 3) {
            setPhase(3);
            if (!this.demo) {
            }
        }
        // Demo runs skip camera tracking and the shadow effects.
        if (!this.demo) {
            updateCamera();
            drawShadows();
        }
    }

    /**
     * Bit 32 lasts one frame: it is cleared after keys has carried it once. Commands 50, 51
     * and 53 match the soft keys set in updateMusic.
     */
    @Override
    public int tick(int dt) {
        int playerPosition = -1;
        // keys was copied from flags in the previous frame, so bit 32 is cleared one frame after
        // being set.
        if ((this.keys & 32) != 0) {
            this.flags &= ~0x20;
        }
        if (this.pendingCommand != -1) {
            int pending = this.pendingCommand;
            processCommand();
            // Command 9 ends the tick immediately with 1, before any step runs.
            if (pending == 9) {
                return 1;
            }
            if (pending == 50 || pending == 51 || pending == 53) {
                this.flags |= 32;
            }
        }
        if (TimerHud.menu != null) {
            TimerHud.menu.tick(dt);
        }
        // Saved so drawHud can advance the full-gauge animation by the same dt.
        this.pendingArg = dt;
        beginTick(dt);
        // Steps until needsTick() reports no more time owed, or until a step returns a code other
        // than -1; that code is returned after finishTick.
        while (true) {
            if (needsTick()) {
                playerPosition = stepFrame();
                if (playerPosition != -1) {
                    break;
                }
            } else {
                break;
            }
        }
        finishTick(dt);
        // Any phase change that set dirty refreshes the soft keys once per tick rather than once
        // per step.
        if (this.dirty) {
            updateMusic();
            this.dirty = false;
        }
        return playerPosition;
    }

    @Override
    public void handleKey(int keyCode, int type) {
        super.handleKey(keyCode, type);
        if (TimerHud.menu != null) {
            TimerHud.menu.handleKey(keyCode, type);
        }
    }

    public int stepFrame() {
        // Each call advances the game clock by exactly 33 ms, matching the fixed dt used in every
        // physics helper.
        this.time += 33;
        if (!this.demo) {
            updateSlot(33);
        }
        switch (getPhase()) {
            case 0:
                // Phase 0 runs one physics step and then launches, so the player leaves the ground
                // in the next step.
                updatePhysics();
                launchPlayer();
                break;
            case 1:
                this.elapsedTime += 33;
                updateInput();
                applyInput();
                updatePhysics();
                break;
            case 2:
                // Phase 2 lasts a single step: it marks the run as finished and moves to the
                // shared ending phase.
                this.finished = true;
                setPhase(3);
                break;
            case 3:
                updatePhysics();
                // The results screen waits until getElapsed() reaches 3000. finished runs
                // record a time of -1 and a result of 0.
                if (getElapsed() >= 3000) {
                    // The recorded time is clamped at 0; with 12000 ms and 5 coins on level 1 the
                    // stored count becomes 12000 - 500 = 11500.
                    int rankTime = this.elapsedTime;
                    if (rankTime < 0) {
                        rankTime = 0;
                    }
                    // In demo mode the results are never written and the phase stays at 3.
                    if (!this.demo) {
                        this.scoreRec.setBest(this.coinCount);
                        if (this.finished) {
                            this.scoreRec.setCount(-1);
                            TimerHud.setResult(0, 100);
                        } else {
                            this.scoreRec.setCount(rankTime);
                            TimerHud.setResult(this.coinCount, 100);
                        }
                        if (this.level == 1 && !this.demo) {
                            this.scoreRec.setCount(this.scoreRec.getCount() - (this.coinCount * 100));
                        }
                        setPhase(101);
                        this.dirty = true;
                        this.endTick = this.time;
                        break;
                    }
                }
                break;
            case 99:
                // Phase 99 resets the score animation and the player animation, then shows the
                // title screen.
                resetScore();
                refreshSpawn();
                setPhase(100);
                this.dirty = true;
                break;
            case 100:
                updateInput();
                applyInput();
                // The title waits for fire or exit; startTick and resetTick then record the start
                // and the game enters phase 0.
                if (!this.fireHeld && !this.exitHeld) {
                    break;
                }
                this.startTick = this.time;
                this.resetTick = this.time;
                setPhase(0);
                this.dirty = true;
                break;
            case 101:
                updateInput();
                applyInput();
                // Results leave the minigame by returning resultCode on fire or exit; demo runs
                // never return from here.
                if (!this.demo && (this.fireHeld || this.exitHeld)) {
                    return this.resultCode;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    public void launchPlayer() {
        // Switches to play, gives the player jumpSpeed upward and marks it airborne, restarting
        // its animation time.
        setPhase(1);
        this.player.setVelY(Tuning.jumpSpeed);
        setSlotState(this.player, 1);
    }

    private void drawShadows() {
        // Each shadow handle is requested again once it stops being busy, with a random horizontal
        // value from randomInt(10) - 5, so -5 to 5, and a fixed vertical value of +6 in fixed
        // point.
        if (!NullHooks.isBusy(this.leftShadowId)) {
            this.leftShadowId = NullHooks.hitTest(8, this.player.getX(), TimerHud.toWorld(this.viewHeight) - (this.player.getY() + TimerHud.toWorld(this.viewHeight)), TimerHud.toWorld(this.viewWidth << 1), TimerHud.toWorld(this.viewHeight));
            int t2 = randomInt(10) - 5;
            NullHooks.setBounds(this.leftShadowId, MathUtil.toFixed(t2), MathUtil.mul(-MathUtil.ONE, MathUtil.toFixed(-6)), 100);
        }
        // Both handles are moved to follow the player every step; when falling faster than
        // fallLimit they are moved again with the view height subtracted instead of added.
        NullHooks.onDrag(this.leftShadowId, this.player.getX(), TimerHud.toWorld(this.viewHeight) - (this.player.getY() + TimerHud.toWorld(this.viewHeight)));
        if (!NullHooks.isBusy(this.rightShadowId)) {
            this.rightShadowId = NullHooks.hitTest(9, this.player.getX(), TimerHud.toWorld(this.viewHeight) - (this.player.getY() + TimerHud.toWorld(this.viewHeight)), TimerHud.toWorld(this.viewWidth << 1), TimerHud.toWorld(this.viewHeight));
            int t3 = randomInt(10) - 5;
            NullHooks.setBounds(this.rightShadowId, MathUtil.toFixed(t3), MathUtil.mul(-MathUtil.ONE, MathUtil.toFixed(-6)), 100);
        }
        NullHooks.onDrag(this.rightShadowId, this.player.getX(), TimerHud.toWorld(this.viewHeight) - (this.player.getY() + TimerHud.toWorld(this.viewHeight)));
        if (this.player.getVelY() < Tuning.fallLimit) {
            NullHooks.onDrag(this.leftShadowId, this.player.getX(), TimerHud.toWorld(this.viewHeight) - (this.player.getY() - TimerHud.toWorld(this.viewHeight)));
            NullHooks.onDrag(this.rightShadowId, this.player.getX(), TimerHud.toWorld(this.viewHeight) - (this.player.getY() - TimerHud.toWorld(this.viewHeight)));
        }
    }

    private void updateMotion(int tick) {
        // Fixed-point fraction of a second; 33 ms gives 33/1000.
        int dt = MathUtil.fraction(tick, 1000);
        // Horizontal acceleration for one step, added or removed by the left and right key bits.
        int gravityDelta = MathUtil.mul(Tuning.accel, dt);
        int prevVelY = this.player.getVelY();
        // Position uses the velocity from before this step's changes, and a landed player does not
        // move.
        if (this.player.getState() != 3) {
            this.player.setX(this.player.getX() + MathUtil.mul(this.player.getVelX(), dt));
            this.player.setY(this.player.getY() + MathUtil.mul(this.player.getVelY(), dt));
        }
        if (this.player.getState() == 0 || this.player.getState() == 1) {
            // Left (bit 1) and right (bit 2) steer only while airborne in state 1; with no key, or
            // on the ground, drag slows the player instead.
            if ((this.keys & 1) != 0 && this.player.getState() == 1) {
                this.player.setVelX(this.player.getVelX() - gravityDelta);
            } else if ((this.keys & 2) != 0 && this.player.getState() == 1) {
                this.player.setVelX(this.player.getVelX() + gravityDelta);
            } else {
                applyDrag(dt);
            }
            this.player.setVelX(Angle.clamp(this.player.getVelX(), -Tuning.maxSpeedX, Tuning.maxSpeedX));
            // The gauge does not fill before launch or once the run has reached phase 3.
            if (this.phase != 0 && this.phase != 3) {
                this.boostGauge += 40;
                if (this.boostGauge > 10000) {
                    this.boostGauge = 10000;
                }
            }
        }
        if (this.player.getState() == 1 || this.player.getState() == 2) {
            // Gravity acts only in the airborne states 1 and 2.
            this.player.setVelY(this.player.getVelY() + MathUtil.mul(Tuning.gravity, dt));
        }
        if (this.player.getState() == 1) {
            // A full gauge lets the player trigger a boost
            if ((this.fireHeld || this.exitHeld) && this.boostGauge == 10000) {
                this.boostGauge = 0;
                this.jumpCount++;
                this.lastJumpTick = this.time;
                this.hasAnchor = true;
                this.anchorSprite = ResourceCache.getInstance().acquire(-1, false);
                this.anchorSprite.setFrame(0);
                this.anchorX = this.player.getX();
                this.anchorY = this.player.getY();
                if (this.player.getVelY() < 0) {
                    // A boost while falling replaces the downward speed with half of boostSpeed;
                    // while rising it adds a third of boostSpeed to the current speed.
                    this.player.setVelY(MathUtil.div(Tuning.boostSpeed, MathUtil.toFixed(2)));
                } else {
                    this.player.setVelY(this.player.getVelY() + MathUtil.div(Tuning.boostSpeed, MathUtil.toFixed(3)));
                }
                if (!NullHooks.isBusy(this.ropeId) && !this.demo) {
                    this.ropeId = NullHooks.hitTest(10, this.player.getX(), TimerHud.toWorld(this.viewHeight) - this.player.getY(), TimerHud.toWorld(this.barrierWidth), TimerHud.toWorld(this.barrierHeight));
                }
            }
            // Platforms catch the player only while it is not rising and is falling slower than
            // fallLimit; the first overlapping platform in state 0 wins and gets a spring bounce
            // if its type is 2.
            if (this.player.getVelY() <= 0) {
                if (this.player.getVelY() > Tuning.fallLimit) {
                    AnimationFrame t = getAnimation(this.player.getAnimId()).getFrame(0);
                    int i = 0;
                    while (true) {
                        if (i >= 16) {
                            break;
                        }
                        Actor s = this.slots[i];
                        AnimationFrame t2 = getAnimation(s.getAnimId()).getFrame(0);
                        if (s.getState() == 0 && Collision.overlaps(TimerHud.screenY(this.player.getX()) + t.getOffsetX(), TimerHud.screenX(this.player.getY()) + t.getOffsetY(), t.getWidth(), t.getHeight(), TimerHud.screenY(s.getX()) + t2.getOffsetX(), TimerHud.screenX(s.getY()) + t2.getOffsetY(), t2.getWidth(), t2.getHeight())) {
                            setSlotState(s, 1);
                            if (s.getType() == 2) {
                                this.player.setVelY(Tuning.springSpeed);
                            } else {
                                this.player.setVelY(Tuning.jumpSpeed);
                            }
                            this.player.setStateTime(this.time);
                            break;
                        }
                        i++;
                    }
                } else {
                    // Falling past fallLimit ends control: state 2 allows no more bounces or
                    // boosts, and the gauge is emptied.
                    setSlotState(this.player, 2);
                    this.boostGauge = 0;
                    if (!this.demo) {
                        Camera.setEasing(MathUtil.fraction(1, 2), Camera.mode, 10000);
                    }
                }
            }
            // At the top of an arc, where velocity crosses from positive to zero or below, the
            // state stamp is renewed so the animation restarts from its start.
            if (prevVelY > 0 && this.player.getVelY() <= 0) {
                this.player.setStateTime(this.time);
            }
            // Reaching the ground clamps the player to y 0, stops it and sets state 3, which
            // updatePhysics turns into the end of the run.
            if (this.player.getY() <= 0) {
                this.player.setY(0);
                this.player.setVelX(0);
                this.player.setVelY(0);
                setSlotState(this.player, 3);
            }
        } else if (this.player.getState() == 2) {
            applyDrag(dt);
            if (this.player.getY() <= 0) {
                this.player.setY(0);
                this.player.setVelX(0);
                this.player.setVelY(0);
                setSlotState(this.player, 3);
            }
        }
        // The animation is chosen again after every state or velocity change of this step.
        refreshSpawn();
        if (NullHooks.isBusy(this.ropeId)) {
            // The boost handle follows the player and receives onTouch on each step while the
            // player is falling.
            NullHooks.onDrag(this.ropeId, this.player.getX(), TimerHud.toWorld(this.viewHeight) - this.player.getY());
            if (this.player.getVelY() < 0) {
                NullHooks.onTouch(this.ropeId);
            }
        }
    }

    private void applyDrag(int dt) {
        // The ground uses groundDrag, every other state airDrag.
        int drag = this.player.getState() == 0 ? Tuning.groundDrag : Tuning.airDrag;
        int decel = MathUtil.mul(-MathUtil.mul(this.player.getVelX(), drag), dt);
        // The loss is clamped to the current speed, so drag can bring the speed to 0 but never
        // reverse it; with speed 2 and a computed loss of 3, the speed becomes 0.
        this.player.setVelX(this.player.getVelX() + Angle.clamp(decel, -Math.abs(this.player.getVelX()), Math.abs(this.player.getVelX())));
    }

    private int elapsedSince(Actor s) {
        // A state stamp in the future, as set by resetSlot, reads as 0 rather than a negative
        // time.
        int t = this.time - s.getStateTime();
        if (t < 0) {
            t = 0;
        }
        return t;
    }

    private void setSlotState(Actor s, int state) {
        s.setState(state);
        s.setStateTime(this.time);
    }

    private void checkCollisions(int steps) {
        int dt = MathUtil.fraction(steps, 1000);
        if (this.slotState == null) {
            return;
        }
        AnimationFrame t = getAnimation(this.player.getAnimId()).getFrame(0);
        if (t == null) {
            return;
        }
        for (int i = 0; i < this.slotState.length; i++) {
            Actor s = this.slotState[i];
            int BarrierX = TimerHud.screenY(s.getX()) + this.spriteOffsetX;
            int BarrierY = TimerHud.screenX(s.getY()) + this.spriteOffsetY;
            // Only active coins (state 0) can be picked up, tested against the shared hit box
            // fixed in initGame.
            if (s.getState() == 0 && Collision.overlaps(TimerHud.screenY(this.player.getX()) + t.getOffsetX(), TimerHud.screenX(this.player.getY()) + t.getOffsetY(), t.getWidth(), t.getHeight(), BarrierX, BarrierY, this.barrierWidth, this.barrierHeight)) {
                // The coin switches to the pickup animation and state 1, so the same coin cannot
                // be counted twice.
                s.setAnimId(65548);
                setSlotState(s, 1);
                this.coinCount++;
                notifyPickup();
                if (!this.demo) {
                    int j = NullHooks.hitTest(4, s.getX(), TimerHud.toWorld(this.viewHeight) - s.getY(), TimerHud.toWorld(this.barrierWidth), TimerHud.toWorld(this.barrierHeight));
                    NullHooks.onDrag(4, 0, Angle.fromVector(MathUtil.mul(this.player.getVelX(), dt), MathUtil.mul(this.player.getVelY(), dt)));
                    NullHooks.setBounds(j, this.player.getVelX(), -this.player.getVelY(), 25);
                }
            } else if (s.getState() == 1) {
                Animation t2 = ResourceCache.getInstance().acquire(65548, false);
                t2.setTime(elapsedSince(s));
                if (TimerHud.isLast(t2)) {
                    // The state changes to 2 without a new stamp once the pickup animation reaches
                    // its last frame; state 2 coins are neither drawn nor tested.
                    s.setState(2);
                }
            }
        }
    }

    private void recycleSlots(int tick) {
        // Once the top slot scrolls out of view it is moved to the bottom and regenerated
        if (TimerHud.screenX(this.slots[15].getY()) > TimerHud.screenX(this.player.getY()) + this.viewHeight) {
            Actor s = this.slots[15];
            Actor ss = this.slotState[15];
            for (int i = 15; i > 0; i--) {
                this.slots[i] = this.slots[i - 1];
                this.slotState[i] = this.slotState[i - 1];
            }
            this.slots[0] = s;
            this.slotState[0] = ss;
            resetSlot(0);
        }
        for (int i = 0; i < 16; i++) {
            Actor s = this.slots[i];
            // A platform that was jumped on (state 1) becomes state 2 once its animation has
            // played through, which hides it and removes it from bounce checks.
            if (s.getState() == 1 && elapsedSince(s) >= getAnimation(s.getAnimId()).getDuration()) {
                setSlotState(s, 2);
            }
            assignFrame(this.slots[i]);
        }
    }

    private void refreshSpawn() {
        int groupId = -1;
        int frameId = -1;
        if (this.demo) {
        }
        int j = 0;
        // When the record's default value is -1 the player keeps its current animation id.
        if (getRecord().getDefaultA() == -1) {
            return;
        }
        int t = 0;
        // Row 0 is before launch, 1 rising, 2 airborne but not rising, 3 falling without control,
        // 4 landed.
        if (this.player.getState() == 0) {
            groupId = this.spawnTable[j][0][t];
        } else if (this.player.getState() == 1) {
            if (this.player.getVelY() > 0) {
                groupId = this.spawnTable[j][1][t];
            } else {
                groupId = this.spawnTable[j][2][t];
            }
        } else if (this.player.getState() == 2) {
            groupId = this.spawnTable[j][3][t];
        } else if (this.player.getState() == 3) {
            groupId = this.spawnTable[j][4][t];
        }
        this.player.setAnimId(groupId);
    }

    private void assignFrame(Actor s) {
        int frameId = -1;
        // Runs for every platform on every step from recycleSlots, so any animation id set
        // elsewhere on a platform is replaced within one step.
        switch (s.getType()) {
            case 0:
                if (s.getState() == 0) {
                    frameId = -1;
                    break;
                } else if (s.getState() == 2) {
                    frameId = -1;
                    break;
                } else if (s.getState() == 1) {
                    frameId = -1;
                    break;
                }
                break;
            case 1:
                if (s.getState() == 0) {
                    frameId = -1;
                    break;
                } else if (s.getState() == 2) {
                    frameId = -1;
                }
                break;
            case 2:
                if (s.getState() == 0) {
                    frameId = -1;
                    break;
                } else if (s.getState() == 2) {
                    frameId = -1;
                    break;
                }
                break;
        }
        s.setAnimId(frameId);
    }

    @Override
    public void unload() {
        // Clearing loaded makes render show the intro and lets the next loadStep(1) rebuild
        // everything.
        this.loaded = false;
        this.screenRng = null;
        this.rng = null;
        this.player = null;
        this.slots = null;
        this.slotState = null;
        this.background = null;
        ResourceCache.getInstance().clear();
    }

    public void restartGame() {
        // A level of 0 is not written back; any other level is kept across the restart.
        int level2 = this.scoreRec.getLevel();
        this.scoreRec.setCount(0);
        if (level2 != 0) {
            this.scoreRec.setLevel(level2);
        }
        this.dirty = true;
        setPhase(100);
        this.finished = false;
        this.time = 0;
        this.elapsedTime = 0;
        this.boostGauge = 0;
        this.jumpCount = 0;
        this.lastJumpTick = -1;
        this.facingRight = true;
        // -1 marks each effect handle as absent, so the first step requests fresh ones.
        this.leftShadowId = -1;
        this.rightShadowId = -1;
        this.ropeId = -1;
        refreshSpawn();
        if (this.demo) {
        }
    }

    protected void updateMusic() {
        GameCanvas.clearSoftKeys();
        // The soft keys set here are the commands that tick answers by setting bit 32: 53 on the
        // title, 50 on results and 51 (with 9) during play.
        switch (this.phase) {
            case 100:
                GameCanvas.setSoftKey(53, 1);
                return;
            case 101:
                GameCanvas.setSoftKey(50, 1);
                return;
            default:
                GameCanvas.setSoftKey(51, 1);
                GameCanvas.setSoftKey(9, 0);
                return;
        }
    }

    // Returns a value in [0, range]
    private int randomInt(int range) {
        // Any range below -1 returns 0; randomInt(10) returns one of 0 to 10.
        int range2 = range + 1;
        if (range2 <= 0) {
            return 0;
        }
        return Math.abs(this.screenRng.nextInt()) % range2;
    }

    private void resetScore() {
        ResourceCache.getInstance().acquire(65550, false).setFrame(0);
    }

    /**
     * Same range rule as randomInt but draws from the layout generator, so randomSeeded(5) == 0
     * has a 1 in 6 chance.
     */
    private int randomSeeded(int range) {
        int range2 = range + 1;
        if (range2 <= 0) {
            return 0;
        }
        int r = Math.abs(this.rng.nextInt()) % range2;
        if (this.demo) {
        }
        return r;
    }

    public static int[][][][] createSpawnTable() {
        // Builds a four-level array with one zero entry at each level.
        return new int[1][1][1][1];
    }
}
