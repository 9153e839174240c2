/*
 * Runs a side-scrolling runner minigame in which the player flies forward over swaying blocks that
 * sink while stood on, boosts upward while a key is held, and touches a recycled row of obstacles.
 * loadStep builds the game once, tick advances the simulation in fixed 33-unit steps through a
 * phase machine, and render draws the current state. The phases run 99 (place the player), 100
 * (wait for fire or exit), 1 then 2 (airborne), 3 (standing on a block), 5 (run ending) and 101
 * (result screen). Positions and velocities are fixed point with 8 fraction bits, so >> 8 gives
 * pixels. The terrain array, the player and the obstacles are shared state read and written by the
 * update, physics and drawing methods.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class RunnerScene extends BaseScreen implements MiniGame {
	private Actor player;
	private Item titleFont;
	/**
	 * Finish line in fixed point, set in initGame to 512000 + 128000 * stage; for stage 1 that is
	 * 640000, which is 2500 pixels.
	 */
	private int levelLength;
	/**
	 * Grows by 33 per step in phases 2 and 3. It starts at -1, and standing on a block allows a
	 * jump only once it is 0 or more.
	 */
	private int score;
	private Random random;
	private int spriteW;
	private int spriteOffX;
	private int spriteH;
	private int baseY;
	private int spriteOffY;
	private int pauseTick;
	/**
	 * Time at which phase 101 began; the result menu receives time - deathTick as its own clock.
	 */
	private int deathTick;
	/**
	 * Player animation frame while airborne. It grows while boosting, shrinks otherwise, and is
	 * clamped to the animation's frame range.
	 */
	private int distance;
	private int resumeTick;
	private boolean initialized;
	private int hitCount;
	private int screenY;
	/**
	 * Set in setBounds to -viewWidth / 4, so that cameraX = player x + offsetX.
	 */
	private int offsetX;
	/**
	 * Extra horizontal speed added to the base 5888. It rises by 100 per boosting step, falls by
	 * 200 otherwise, and stays within 0..10000.
	 */
	private int speedBoost;
	/**
	 * Handle returned by NullHooks.hitTest, reset to -1 once the hook stops being busy.
	 */
	private int hookId;

	public boolean running;
	public int endX;
	public int terrainCount;
	/**
	 * Flat table of 100 terrain entries, 7 ints each, laid out as described above generateTerrain.
	 */
	public int[] terrain;
	public int[][][] paths;
	/**
	 * Player y at the start of the physics step, read by updateTerrain when a collision is
	 * resolved.
	 */
	private int savedY;
	private int scrollBase;
	private boolean fellOff;
	/**
	 * A quarter of the player's pixel y; drawing subtracts it so the scene shifts with the
	 * player's height.
	 */
	private int cameraLift;
	/**
	 * Boost fuel from 0 to 10000. It drains 2 per time unit while boosting in phase 2 and refills
	 * 2 per unit while standing on a block.
	 */
	public int boostLeft;
	/**
	 * Index of the terrain entry the player stands on or starts from.
	 */
	private int selectedIndex;

	private Actor[] obstacles;

	public RunnerScene() {
	}

	/**
	 * Reports 100 until loading has finished and 0 afterwards.
	 */
	public int getProgressLimit() {
		if (!loaded) {
			return 100;
		}

		return 0;
	}

	/**
	 * Step 1 builds and restarts the game, step 2 queues and sorts the resource ids in the table,
	 * and every other step preloads the resource numbered n.
	 */
	public void loadStep(int n) {
		switch (n) {
			case 1: {
				if (!loaded) {
					initGame();
					restartGame();
					// Set only after both calls, so a repeated step 1 does not rebuild the game.
					loaded = true;
				}

				break;
			}
			case 2: {
				int[] resourceList = {
						-1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, -1,
						-1, -1, 65565, -1, 65548, -1,
						-1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, 65551,
						-1, -1, 65550, -1, -1, -1,
						-1
				};

				ResourceCache.getInstance().addPreloadIds(resourceList);
				ResourceCache.getInstance().sortPreloadIds();
				break;
			}
			default: {
				ResourceCache.getInstance().preload(n);
				break;
			}
		}
	}

	/**
	 * Every phase copies the latched flags into keys, which the physics then reads (bit 0x10 for
	 * boost and jump).
	 */
	public void updateState() {
		switch (phase) {
			default: {
				keys = flags;
				return;
			}
		}
	}

	/**
	 * One fixed simulation step. The camera follows the previous position, then terrain sways and
	 * may land the player, and then physics moves the player. In demo mode obstacles, hooks and
	 * input are skipped.
	 */
	private void updateBackground() {
		updateCamera(33);
		updateTerrain(33);
		updatePhysics(33);

		if (demo)
			return;

		updateObstacles(33);
		NullHooks.onTick(33);
		updateInput();

		// Clearing the idle handle lets updatePhysics request a new hook while boosting.
		if (!NullHooks.isBusy(hookId)) {
			hookId = -1;
		}
	}

	/**
	 * Returns 1 for command 9, resultCode when fire or exit is pressed on the result screen, and
	 * -1 otherwise.
	 */
	public int tick(int dt) {
		int ret = -1;
		int eventId;

		if (demo) {
		}
		else {
			// clear bit 0x20 once it has been seen in the key state
			if ((keys & 0x20) != 0)
				flags &= ~0x20;

			if (pendingCommand != -1) {
				// The command id is taken before processCommand runs, and the switch below acts on
				// that captured id.
				eventId = pendingCommand;
				processCommand();

				switch (eventId) {
					case 9: {
						return 1;
					}
					case 50:
					case 53: {
						flags |= 32;
						break;
					}
				}
			}
		}

		if (TimerHud.menu != null) {
			TimerHud.menu.tick(dt);
		}

		beginTick(dt);

		// Runs fixed steps of 33 while needsTick() allows. Each case continues to the next step,
		// and the loop ends only by break or by returning a result.
		do {
			if (!needsTick())
				break;

			// Simulation time always advances in 33-unit steps, whatever dt is; needsTick decides
			// how many steps this call runs.
			time += 33;

			switch (phase) {
				case 1: {
					// After a single step the phase becomes 2, so every run begins airborne.
					updateBackground();
					requestJump();
					continue;
				}

				case 2:
				case 3: {
					score += 33;
					updateState();
					updateBackground();

					// Feet below y 0 count as a fall: the player is pinned with feet at 0 and the
					// run ends in phase 5 with fellOff set.
					if (player.getY() + (getSpriteH(0) << 8) > 0 && !demo) {
						player.setY(-getSpriteH(0) << 8);
						fellOff = true;
						setPhase(5);
						if (!demo) {
						}
					}

					// The phase check stops a fall from this same step being overwritten by a
					// finish.
					if (player.getX() > levelLength && phase != 5) {
						setPhase(5);

						if (!demo) {
						}
					}

					continue;
				}
				case 99: {
					player.setVelX(0);
					player.setVelY(0);
					resetScore();

					// Block x is fixed point and width is pixels, so width << 8 / 2 is half the
					// block in fixed point; a 40-pixel block adds 5120, which is 20 pixels,
					// centring the player.
					int startX = terrain[selectedIndex * 7 + 2] + ((terrain[selectedIndex * 7 + 4] << 8) / 2);
					player.setX(startX);

					updateBackground();

					setPhase(100);
					dirty = true;
					continue;
				}

				case 100: {
					updateState();
					applyInput();

					// Leaving the waiting screen starts play at phase 1.
					if (fireHeld || exitHeld) {
						pauseTick = time;
						resumeTick = time;

						setPhase(1);
						dirty = true;
					}

					continue;
				}

				case 101: {
					updateState();
					applyInput();

					if (!demo && (fireHeld || exitHeld)) {
						return resultCode;
					}

					continue;
				}

				case 5: {
					if (fellOff) {
						updateBackground();

						// After a fall, the wait length depends on the player's current animation.
						int hp = getElapsed();
						int frameCount = getAnimation(player.getAnimId()).getFrameCount();

						// After a fall, the result screen waits until getElapsed() reaches the frame
						// count of the player's current animation.
						if (hp >= frameCount) {
							setPhase(101);
							dirty = true;
							deathTick = time;

							if (!demo) {
								scoreRec.setBest(hitCount);
								scoreRec.setCount(-1);
								TimerHud.setResult(0, 100);
							}
						}

						continue;
					}

					updateBackground();

					int hp = getElapsed();
					// A run that reached the finish shows its result once getElapsed() reaches
					// 500.
					if (hp >= 500) {
						int finalScore = score;
						// score starts at -1 (see restartGame), so a run that never scored reports 0.
						if (finalScore < 0)
							finalScore = 0;

						if (!demo) {
							scoreRec.setBest(hitCount);
							scoreRec.setCount(finalScore);

							if (level == 1) {
								// In level 1 the score becomes the run's time minus 100 per obstacle
								// hit, e.g. 2000 - 3 * 100 = 1700.
								scoreRec.setCount(scoreRec.getCount() - hitCount * 100);
							}

							TimerHud.setResult(hitCount, 100);
						}

						setPhase(101);
						dirty = true;
						deathTick = time;
					}

					continue;
				}
			}

		} while (true);

		// dirty is set whenever the phase changes; the soft keys are rebuilt once and the flag is
		// then cleared.
		if (demo || !dirty) {
		}
		else {
			onGameOver();
			dirty = false;
		}

		return ret;
	}

	public void handleKey(int keyCode, int type) {
		super.handleKey(keyCode, type);

		if (TimerHud.menu != null) {
			TimerHud.menu.handleKey(keyCode, type);
		}
	}

	public void requestJump() {
		setPhase(2);
	}

	private void drawLoading(Graphics g) {
		drawLabel(g, GameCanvas.getString(131), GameCanvas.getString(138), -1, -1, titleFont);
	}

	/**
	 * The first layer scrolls at 1/8 of the camera offset and starts one tile or more left of 0 so
	 * no gap shows. With width 100 and cameraX - offsetX = 1680, (1680 >> 3) % 100 = 10, so x
	 * starts at -110.
	 */
	void drawBackground(Graphics g) {
		Animation bg = getAnimation(-1);
		bg.setTime(time);
		for (int x = -((bg.getWidth() + ((cameraX - offsetX) >> 3) % bg.getWidth())); x < viewWidth; x += bg.getWidth()) {
			bg.draw(g, x, viewHeight - cameraLift);
		}

		Animation mg = getAnimation(-1);
		mg.setTime(time);
		for (int x = 0; x < viewWidth; x += mg.getWidth()) {
			mg.draw(g, x, viewHeight - cameraLift);
		}

		Animation fg = getAnimation(-1);
		fg.setTime(time);
		for (int x = 0; x < viewWidth; x += fg.getWidth()) {
			fg.draw(g, x, viewHeight - cameraLift);
		}
	}

	/**
	 * Height of the bottom panel: the panel sprite plus the current camera lift.
	 */
	private int getPanelHeight() {
		return getAnimation(-1).getHeight() + cameraLift;
	}

	void drawGround(Graphics g) {
		Animation groundAnim = getAnimation(-1);
		for (int x = 0; x < viewWidth; x += groundAnim.getWidth()) {
			drawSprite(g, -1, x, viewHeight - cameraLift, time);
		}
	}

	/**
	 * Draws back to front: background, terrain, hook region 1, player, obstacles, hook region 2,
	 * terrain again clipped to the bottom panel, ground, the finish column, and then the HUD.
	 */
	public void render(Graphics g) {
		if (phase == 100) {
			drawLoading(g);
			return;
		}

		g.setColor(0xFFFFFF);
		g.fillRect(viewX, viewY, viewWidth, viewHeight);

		if (!loaded) {
			drawIntro(g);
			return;
		}

		drawBackground(g);
		drawTerrain(g, false);
		NullHooks.paintRegion(g, 1, hookId, -cameraX, -cameraY - cameraLift);
		drawPlayer(g);
		drawObstacles(g);
		NullHooks.paintRegion(g, 2, -1, -cameraX, -cameraY - cameraLift);

		g.setClip(0, viewHeight - getPanelHeight(), viewWidth, getPanelHeight());
		drawTerrain(g, true);
		g.setClip(0, 0, viewWidth, viewHeight);

		drawGround(g);

		Animation current = getAnimation(-1);

		// Stacks the finish sprite in a column at levelLength in screen x, starting two sprite
		// heights below -cameraY and moving up until it passes the top of the view.
		int relativeY = -cameraY + (current.getHeight() * 2);
		while (relativeY > -current.getHeight()) {
			current.setTime(time);
			current.draw(g, (levelLength >> 8) - cameraX, relativeY);

			relativeY -= current.getHeight();
		}

		drawHud(g);
	}

	/**
	 * Keeps the saved level, zeroes the stored count and returns the run flags to their starting
	 * values; score = -1 blocks jumping until the first scoring step.
	 */
	public void restartGame() {
		int savedId = scoreRec.getLevel();

		scoreRec.setCount(0);

		if (savedId != 0) {
			scoreRec.setLevel(savedId);
		}

		distance = 0;
		hookId = -1;
		dirty = true;
		initialized = true;
		score = -1;
		fellOff = false;

		if (demo)
			return;
	}

	// Each terrain entry takes 7 ints: type, id, x, y, width, height, base x.
	public final void generateTerrain() {
		terrainCount = 0;
		// 700 ints hold 100 entries of 7.
		terrain = new int[700];

		int index = 0;
		new Random(stage);

		for (int i = 0; i < 100; i++) {
			int a;
			int b;
			int c;

			switch (stage) {
				case 1: {
					a = 20;
					b = 30;
					c = 40;
					break;
				}
				case 2: {
					a = 30;
					b = 30;
					c = 30;
					break;
				}
				case 3: {
					a = 30;
					b = 30;
					c = 20;
					break;
				}
				case 4: {
					a = 60;
					b = 30;
					c = 10;
					break;
				}
				default: {
					a = 10;
					b = 30;
					c = 50;
					break;
				}
			}

			int sel = 1;
			int type;

			if (sel < a) {
				type = 1;
			}
			else if (sel < a + b) {
				type = 2;
			}
			else {
				type = 3;
			}

			Animation terrainAnim = getAnimation(terrainSprite(type, false));
			AnimationFrame frame = terrainAnim.getFrame(0);

			terrain[index + 0] = type;
			// Blocks spread further apart as i grows: the gap from entry i to i + 1 is 2i + 131
			// pixels, so i = 10 sits at 100 + 1300 = 1400.
			int spread = i * i + 130 * i;
			// + binds tighter than <<, so the whole pixel sum becomes fixed point.
			terrain[index + 2] = spread + frame.getOffsetX() << 8;
			terrain[index + 3] = frame.getOffsetY() << 8;
			// The collision width is 4/5 of the frame width; a 50-pixel frame gives 40.
			terrain[index + 4] = (frame.getWidth() * 4) / 5;
			terrain[index + 5] = frame.getHeight();
			// The base x is kept so updateTerrain can sway each block around it.
			terrain[index + 6] = terrain[index + 2];
			terrain[index + 1] = terrainCount++;

			index += 7;
		}

		endX = terrain[695]; // x of the last entry
	}

	/**
	 * Draws every nonzero-type entry relative to the camera. terrainSecond picks the alternate
	 * sprite used for the clipped bottom-panel pass.
	 */
	public final void drawTerrain(Graphics g, boolean terrainSecond) {
		int index = 0;

		for (int i = 0; i < 100; i++) {
			int anim = terrainSprite(terrain[index + 0], terrainSecond);
			Animation terrainAnim = getAnimation(anim);

			int x = terrain[index + 2] >> 8;
			if (terrain[index + 0] == 0) {
			}
			else if (x + terrainAnim.getWidth() <= 0 && x - terrainAnim.getWidth() >= viewWidth) {
			}
			else {
				int y = (terrain[index + 3] >> 8) + terrainAnim.getBaseline();
				int w = terrain[index + 4];
				int h = terrain[index + 5];

				int sx = x - cameraX + 0;
				int sy = y - (cameraY + cameraLift) + 0;

				if (demo) {
				}

				// Offsetting the animation time by each block's base x keeps neighbouring blocks
				// out of step.
				drawSprite(g, anim, sx, sy, time + terrain[index + 6]);
			}

			index += 7;
		}
	}

	private int terrainSprite(int type, boolean second) {
		int anim = -1;

		if (second) {
			switch (type) {
				case 2: {
					anim = -1;
					break;
				}
				case 3: {
					anim = -1;
					break;
				}
				default: {
					anim = -1;
					break;
				}
			}
		}
		else {
			switch (type) {
				case 2: {
					anim = -1;
					break;
				}
				case 3: {
					anim = -1;
					break;
				}
				default: {
					anim = -1;
					break;
				}
			}
		}

		return anim;
	}

	/**
	 * Sways every block around its base x. Standing blocks carry the player with them, and in
	 * phase 2 sunken blocks rise and land the player.
	 */
	public final void updateTerrain(int dt) {
		int px = player.getX() >> 8;
		int py = player.getY() >> 8;
		int index = 0;

		for (int i = 0; i < 100; i++) {
			if (terrain[index + 0] == 0) {
			}
			else {
				int totalDelta = 0;
				if ((phase == 3 || phase == 1) && i == selectedIndex) {
					// The player's offset from the block is taken before the sway so it can be
					// restored afterwards.
					totalDelta = player.getX() - terrain[index + 2];
				}

				int random = terrain[index + 1];
				// (id * 13) & 7 gives 0..7, so the sway speed factor is 6..13; id 3 gives 39 & 7 =
				// 7, which is speed 13.
				random = random * 13 & 7;

				terrain[index + 2] = terrain[index + 6] + ((SineTable.sin((time * (6 + random))) * 20) >> 7);

				if (phase == 3) {
					// keep the player on the block it is standing on
					if (i == selectedIndex) {
						player.setX(terrain[index + 2] + totalDelta);
					}
				}

				int x = terrain[index + 2] >> 8;
				int y = terrain[index + 3] >> 8;
				int w = terrain[index + 4];
				int h = terrain[index + 5] + 0;

				Animation anim = getAnimation(terrainSprite(terrain[index + 0], false));
				AnimationFrame frame = anim.getFrame(0);

				// While airborne, blocks that have sunk rise back by (640 * 33) >> 8 = 82 units
				// per step and stop at their rest height. A rising block lifts the player above it.
				if (phase == 2) {
					if (y > frame.getOffsetY()) {
						terrain[index + 3] += (-640 * dt) >> 8;

						if (terrain[index + 3] < frame.getOffsetY() << 8) {
							terrain[index + 3] = frame.getOffsetY() << 8;
						}

						y = terrain[index + 3] >> 8;

						// Applies only when the player's feet are below the new block top and the
						// player overlaps the block horizontally.
						if (player.getY() + (getSpriteH(0) << 8) > terrain[index + 3] && x < px + getSpriteX(0) + getSpriteW(0) && px + getSpriteX(0) < x + w) {
							player.setY(terrain[index + 3] - (getSpriteH(0) << 8));
							py = player.getY() >> 8;
						}
					}

					if (Collision.overlaps(x, y, w, h, px + getSpriteX(0), py + getSpriteY(0), getSpriteW(0), getSpriteH(0))) {
						player.setVelX(0);

						// A collision where this test holds pushes the player to the block's x;
						// otherwise the player lands on top, enters phase 3 and this block becomes
						// selectedIndex.
						if ((savedY >> 8) + getSpriteH(0) > y && y < frame.getOffsetY()) {
							player.setX(x << 8);
						}
						else {
							// The parentheses make the sum -height + y, which is then shifted to
							// fixed point, putting the feet on the block top.
							player.setY(-(getSpriteH(0)) + y << 8);

							setPhase(3);
							selectedIndex = i;

							if (!demo)
								NullHooks.hitTest(1, player.getX(), player.getY() + (getSpriteH(0) << 8), getSpriteW(0) << 8, ((getSpriteW(0) << 8) >> 4));
						}
					}
				}
			}

			index += 7;
		}
	}

	/**
	 * Must run after terrain and player exist. It places the player at x 0 on the first block with
	 * full boost, zero hits and phase 99.
	 */
	public final void reset() {
		generateTerrain();
		running = true;
		selectedIndex = 0;

		setPhase(99);

		updatePlayerSprite();
		player.setX(0);
		player.setY(terrain[selectedIndex * 7 + 3] - (getSpriteH(0) << 8));

		savedY = player.getY();
		scrollBase = ((player.getY() >> 8) + 2 - (viewHeight / 4 - viewHeight)) - ((player.getY() >> 8) >> 2) + 0;

		cameraLift = (player.getY() >> 8) >> 2;
		player.setVelX(0);
		player.setVelY(0);

		hitCount = 0;
		boostLeft = 10000;
	}

	/**
	 * Phase 3 sinks the block under the player. Phases 2 and 5 apply boost, gravity, forward speed
	 * and damping. The hook drag and the sprite choice run after both.
	 */
	public final void updatePhysics(int dt) {
		savedY = player.getY();

		switch (phase) {
			case 3: {
				player.setVelX(0);
				player.setVelY(0);

				speedBoost = 0;

				if (running) {
					// A standing block sinks by (640 * 33) >> 8 = 82 units per step, and the
					// player's feet follow it.
					terrain[selectedIndex * 7 + 3] += (640 * dt) >> 8;
					player.setY(terrain[selectedIndex * 7 + 3] - (getSpriteH(0) << 8));
				}

				boostLeft += 2 * dt;
				boostLeft = Angle.clamp(boostLeft, 0, 10000);

				if ((keys & 0x10) != 0 && score >= 0) {
					setPhase(2);
					// The player is moved 256 units, one pixel, down when leaving the block.
					player.setY(player.getY() + 256);
				}

				break;
			}

			case 2:
			case 5: {
				if (fellOff) {
					boostLeft = 0;
					break;
				}

				if ((boostLeft > 0) && (keys & 0x10) != 0) {
					speedBoost += 100;

					// Boost lift is (6912 * 33) >> 8 = 891 units of upward speed per step.
					player.setVelY(player.getVelY() - ((6912 * dt) >> 8));

					// Fuel is not drained once the run is ending.
					if (phase != 5)
						boostLeft -= 2 * dt;

					if (!demo && !NullHooks.isBusy(hookId)) {
						int nx = player.getX() + (getSpriteX(1) + (getSpriteW(1) >> 1) << 8);
						int ny = player.getY() + (getSpriteY(1) + (getSpriteH(1) >> 1) << 8);

						hookId = NullHooks.hitTest(0, nx, ny, getSpriteW(1) << 8, (getSpriteH(1)) << 8);
						NullHooks.setBounds(hookId, -MathUtil.halfSize, MathUtil.halfSize << 1, 60);
					}

					distance += dt;

					speedBoost = Math.min(speedBoost, 10000);
				}
				else {
					if (!demo)
						NullHooks.onTouch(hookId);

					distance -= dt;
					speedBoost -= 200;
					speedBoost = Math.max(0, speedBoost);
				}

				distance = Angle.clamp(distance, 0, getAnimation(player.getAnimId()).getFrameCount() - 1);
				// Gravity adds (3328 * 33) >> 8 = 429 units of downward speed per step.
				player.setVelY(player.getVelY() + ((3328 * dt) >> 8));
				// Forward speed is reset every step, so the damping below carries only into this
				// step's recorded velocity. At the base speed a step moves (5888 * 33) >> 8 = 759
				// units, about 3 pixels.
				player.setVelX(5888 + speedBoost);
				player.setX(player.getX() + ((player.getVelX() * dt) >> 8));

				// The player's y is never allowed below -40000.
				int limitY = Math.max(player.getY() + ((player.getVelY() * dt) >> 8), -40000);
				player.setY(limitY);

				// Damping keeps 97% of the velocity, so 1000 becomes 970.
				player.setVelX((player.getVelX() * 97) / 100);
				player.setVelY((player.getVelY() * 97) / 100);

				break;
			}
		}

		if (!demo && !fellOff) {
			NullHooks.onDrag(hookId, player.getX() + (getSpriteX(1) + (getSpriteW(1) >> 1) << 8),
					player.getY() + (getSpriteY(1) + (getSpriteH(1) >> 1) << 8));
		}

		updatePlayerSprite();
	}

	/**
	 * cameraY does not depend on the player: for viewHeight 320 it is 80 - 320 = -240. Vertical
	 * following comes from cameraLift.
	 */
	public final void updateCamera(int dt) {
		cameraX = (player.getX() >> 8) + offsetX;
		cameraY = viewHeight / 4 - viewHeight;
		cameraLift = (player.getY() >> 8) >> 2;
	}

	public final void drawHud(Graphics g) {
		int midY = (player.getY() >> 8) + 2 - cameraY - cameraLift;

		Animation panelAnim = getAnimation(-1);
		AnimationFrame panel = panelAnim.getFrame(0);
		midY += (panel.getHeight() >> 1);

		drawSprite(g, -1, 0, midY, time);

		Animation barAnim = getAnimation(-1);

		// Bar height scales linearly with fuel; 5000 of 10000 on a 40-pixel bar shows 20 pixels.
		int barH = Angle.interpolate(0, barAnim.getHeight(), boostLeft, 0, 10000, false);

		// The clip shows only the bottom barH rows of the bar, so it empties from the top.
		g.setClip(0, midY - (barAnim.getHeight() >> 1) + barAnim.getHeight() - barH, viewWidth, barH);

		int ix = 0;
		int iy = midY;
		barAnim.draw(g, ix, iy);

		g.setClip(0, 0, viewWidth, viewHeight);

		if (phase != 101) {
			TimerHud.drawSimple(g, hitCount);
		}

		int hudScore = score;
		if (hudScore < 0)
			hudScore = 0;

		TimerHud.drawTimer(g, hudScore);

		// On the result screen a fall passes -1 where a finish passes the stored count, and level
		// 1 passes -1 for the two values that other levels fill from the record.
		if (phase == 101) {
			if (fellOff) {
				switch (level) {
					case 1: {
						TimerHud.buildMenu(titleFont, -1, scoreRec.getLevel(), scoreRec.getCount(), scoreRec.getRank(), -1, -1, time - deathTick, true, true);
						TimerHud.menu.paint(g);
						break;
					}
					default: {
						TimerHud.buildMenu(titleFont, -1, scoreRec.getLevel(), scoreRec.getCount(), scoreRec.getRank(), scoreRec.getCount(), scoreRec.getLevel(), time - deathTick, scoreRec.getLevel() != -1, false);
						TimerHud.menu.paint(g);
						break;
					}
				}
			}
			else {
				switch (level) {
					case 1: {
						TimerHud.buildMenu(titleFont, scoreRec.getCount(), scoreRec.getLevel(), scoreRec.getCount(), scoreRec.getRank(), -1, -1, time - deathTick, true, true);
						TimerHud.menu.paint(g);

						break;
					}
					default: {
						TimerHud.buildMenu(titleFont, scoreRec.getCount(), scoreRec.getLevel(), scoreRec.getCount(), scoreRec.getRank(), scoreRec.getCount(), scoreRec.getLevel(), time - deathTick, scoreRec.getLevel() != -1, false);
						TimerHud.menu.paint(g);
						break;
					}
				}
			}
		}
	}

	/**
	 * Index 0 reads the collision box stored on the player; any other index reads that frame of
	 * the player's current animation.
	 */
	private int getSpriteX(int spriteNum) {
		if (spriteNum == 0) {
			return player.getBoxX();
		}
		else {
			return getAnimation(player.getAnimId()).getFrame(spriteNum).getOffsetX();
		}
	}

	private int getSpriteY(int spriteNum) {
		if (spriteNum == 0) {
			return player.getBoxY();
		}
		else {
			return getAnimation(player.getAnimId()).getFrame(spriteNum).getOffsetY();
		}
	}

	private int getSpriteW(int spriteNum) {
		if (spriteNum == 0) {
			return player.getBoxW();
		}
		else {
			return getAnimation(player.getAnimId()).getFrame(spriteNum).getWidth();
		}
	}

	private int getSpriteH(int spriteNum) {
		if (spriteNum == 0) {
			return player.getBoxH();
		}
		else {
			return getAnimation(player.getAnimId()).getFrame(spriteNum).getHeight();
		}
	}

	/**
	 * While airborne the frame follows distance, after a fall the result screen uses frame time
	 * 5000, and otherwise it uses getElapsed().
	 */
	public final void drawPlayer(Graphics g) {
		int sx = (player.getX() >> 8) + 2 - cameraX;
		int sy = (player.getY() >> 8) + 2 - cameraY;

		int frameIndex;
		if (phase == 2) {
			frameIndex = distance;
		}
		else if (fellOff && phase == 101) {
			frameIndex = 5000;
		}
		else {
			frameIndex = getElapsed();
		}

		screenY = sy - cameraLift + 0;
		drawSprite(g, player.getAnimId(), sx + 0, sy - cameraLift + 0, frameIndex);
	}

	/**
	 * Chooses the player animation from paths[0][0]: entry 0 while standing or being placed, entry
	 * 1 first on landing, entry 2 while airborne, and entry 3 after a fall. Once entry 3 is set it
	 * is never replaced.
	 */
	private void updatePlayerSprite() {
		int next;
		int previous;
		int current = player.getAnimId();

		next = -1;
		previous = -1;

		if (demo) {
		}

		int index = 0;

		if (getRecord().getDefaultB() == -1) {
			return;
		}

		int id = 0;
		int nextFrame = 0;

		if (current == paths[index][id][3]) {
			return;
		}

		switch (phase) {
			case 3: {
				if (current != paths[index][id][0]) {
					// Entry 1 plays while getElapsed() is below its frame count, and then entry 0
					// takes over.
					if (getElapsed() < getAnimation(paths[index][id][1]).getFrameCount()) {
						nextFrame = paths[index][id][1];
					}
					else {
						nextFrame = paths[index][id][0];
					}
				}
				else {
					nextFrame = paths[index][id][0];
				}

				break;
			}

			case 2: {
				nextFrame = paths[index][id][2];
				break;
			}

			case 5: {
				if (fellOff) {
					nextFrame = paths[index][id][3];
				}
				else {
					nextFrame = current;
				}

				break;
			}

			case 99: {
				nextFrame = paths[index][id][0];
				break;
			}
			default: {
				nextFrame = current;
				break;
			}
		}

		// After a fall, any change of animation goes to entry 3.
		if (fellOff) {
			if (nextFrame == current) {
				return;
			}

			nextFrame = paths[index][id][3];
		}

		player.setAnimId(nextFrame);
	}

	public void setStage(int stage, int resultCode) {
		super.setStage(stage, resultCode);
		NullHooks.onSize(256, 8);
	}

	/**
	 * Seeds random with the stage so the obstacle layout repeats for a stage. baseY is taken
	 * before reset moves the player, so obstacle heights are relative to the new actor's y.
	 */
	private void initGame() {
		random = new Random(stage);
		levelLength = 512000 + 128000 * stage;
		player = new Actor();

		updatePlayerSprite();

		Animation anim = new Animation(ImageLoader.load(-1, false));
		AnimationFrame frame = anim.getFrame(0);

		player.setBoxX(frame.getOffsetX());
		player.setBoxY(frame.getOffsetY());
		player.setBoxW(frame.getWidth());
		player.setBoxH(frame.getHeight());

		baseY = player.getY();

		initItem(titleFont, 138);
		initObstacles();
		reset();
	}

	public int getState() {
		return phase;
	}

	/**
	 * Drops the scene's objects and clears the resource cache; loadStep step 1 rebuilds them.
	 */
	public void unload() {
		loaded = false;

		random = null;
		player = null;
		overlay = null;
		obstacles = null;
		terrain = null;
		cachedAnim = null;

		ResourceCache.getInstance().clear();
	}

	private void resetScore() {
		Animation sprite = ResourceCache.getInstance().acquire(65550, false);
		sprite.setRate(0);
	}

	/**
	 * Recomputes offsetX whenever the view size changes.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		offsetX = -viewWidth / 4;
	}

	/**
	 * Returns 0..bound inclusive; bound 4 gives abs(r) % 5. A bound below 0 returns 0.
	 */
	private int randomBelow(int bound) {
		bound++;

		if (bound <= 0) {
			return 0;
		}
		else {
			int r = random.nextInt();
			return Math.abs(r) % bound;
		}
	}

	public int randomRange(int min, int max) {
		return 1;
	}

	/**
	 * Stamping the time lets getBodyAge measure from this state change.
	 */
	private void setBodyState(Actor body, int state) {
		body.setState(state);
		body.setStateTime(time);
	}

	/**
	 * The age is clamped at 0 so a state time set in the future, as initObstacles does, reads as
	 * 0.
	 */
	private int getBodyAge(Actor body) {
		int age = time - body.getStateTime();

		if (age < 0) {
			age = 0;
		}

		return age;
	}

	/**
	 * The soft key ids match the events handled in tick: 9 returns 1, while 50 and 53 set
	 * flag 0x20.
	 */
	protected void onGameOver() {
		GameCanvas.clearSoftKeys();

		switch (phase) {
			case 100: {
				GameCanvas.setSoftKey(53, 1);
				break;
			}
			case 101: {
				GameCanvas.setSoftKey(50, 1);
				break;
			}
			default: {
				GameCanvas.setSoftKey(9, 0);
				break;
			}
		}
	}

	/**
	 * Fills from the last index down, so obstacles[9] is nearest and each lower index lies further
	 * right. The sizes of frame 0 act as every obstacle's collision box.
	 */
	public final void initObstacles() {
		int x = player.getX();
		int index = 0;
		int animId = level == 1 ? 65565 : -1;
		Animation anim = getAnimation(animId);
		anim.setTime(index);

		int frames = anim.getFrameCount();
		AnimationFrame frame = anim.getFrame(index);

		spriteOffX = frame.getOffsetX();
		spriteOffY = frame.getOffsetY();
		spriteW = frame.getWidth();
		spriteH = frame.getHeight();

		obstacles = new Actor[10];
		int i = obstacles.length - 1;

		while (i >= 0) {
			obstacles[i] = new Actor();

			x += randomRange(0x9600, 0x12c00);
			int y = baseY + randomRange(-51200, -12800);

			obstacles[i].setX(x);
			obstacles[i].setY(y);
			obstacles[i].setAnimId(animId);
			setBodyState(obstacles[i], 0);
			// Moving the state time forward by a random 0..frames puts the obstacles' animations
			// out of step.
			obstacles[i].setStateTime(obstacles[i].getStateTime() + randomBelow(frames));

			i--;
		}
	}

	/**
	 * When the last obstacle falls more than one view width behind the player, the array shifts up
	 * and that actor is reused at index 0, placed after the previous farthest one.
	 */
	public final void updateObstacles(int delta) {
		if (phase == 5) {
			return;
		}

		if (obstacles[obstacles.length - 1].getX() >> 8 < (player.getX() >> 8) - viewWidth) {
			Actor body = obstacles[obstacles.length - 1];
			int i = obstacles.length - 1;

			while (i > 0) {
				obstacles[i] = obstacles[i - 1];
				i--;
			}

			obstacles[0] = body;
			obstacles[0].setX(obstacles[1].getX() + randomRange(0x9600, 0x12c00));
			obstacles[0].setY(baseY + randomRange(-51200, -12800));
			setBodyState(obstacles[0], 0);

			int animId = level == 1 ? 65565 : -1;
			obstacles[0].setAnimId(animId);
		}

		// The +2 matches drawPlayer, so the test compares the same screen positions that are
		// drawn.
		int px = (player.getX() >> 8) + 2 - cameraX;
		int py = (player.getY() >> 8) + 2 - cameraY;
		int i = 0;

		while (i < obstacles.length) {
			int ox = (obstacles[i].getX() >> 8) - cameraX;
			int oy = (obstacles[i].getY() >> 8) - cameraY;

			// States: 0 means untouched, 1 means touched and playing the hit animation, and 2
			// means the animation has finished, after which the obstacle is hidden.
			if (obstacles[i].getState() == 0 && Collision.overlaps(ox + spriteOffX, oy + spriteOffY, spriteW, spriteH, px + getSpriteX(0),
					py + getSpriteY(0), getSpriteW(0), getSpriteH(0))) {
				if (!demo) {
					int hook = NullHooks.hitTest(4, obstacles[i].getX(), obstacles[i].getY(), spriteW << 8, spriteH << 8);
					if (player.getVelY() != 0) {
						NullHooks.setBounds(hook, MathUtil.toFixed(10), player.getVelY(), 50);
					}
				}

				obstacles[i].setAnimId(65548);
				setBodyState(obstacles[i], 1);
				hitCount++;

				notifyPickup();
			}
			else if (obstacles[i].getState() == 1) {
				Animation anim = ResourceCache.getInstance().acquire(65548, false);
				anim.setTime(getBodyAge(obstacles[i]));

				if (TimerHud.isLast(anim)) {
					obstacles[i].setState(2);
				}
			}

			i++;
		}
	}

	/**
	 * Skips obstacles that are finished, outside the view, or at or past the finish line.
	 */
	public final void drawObstacles(Graphics g) {
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i].getState() == 2)
				continue;

			int ox = obstacles[i].getX() >> 8;
			int oy = obstacles[i].getY() >> 8;
			int sx = ox - cameraX;
			int sy = oy - cameraY;

			if (!Collision.overlaps(sx + spriteOffX, sy + spriteOffY, spriteW, spriteH, 0, 0, viewWidth, viewHeight)) {
				continue;
			}

			if ((levelLength >> 8) - cameraX <= sx) {
				continue;
			}

			drawSprite(g, obstacles[i].getAnimId(), sx, sy - cameraLift, getBodyAge(obstacles[i]));
		}
	}

	/**
	 * Returns a 1x1x1x1 array of zeros.
	 */
	public static int[][][][] newPathGrid() {
		return new int[1][1][1][1];
	}

}
