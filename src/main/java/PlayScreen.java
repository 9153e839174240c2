/*
 * Runs a mini-game on a tile map: a player sprite's heading turns steadily, a fire press pushes it
 * along that heading, wall tiles reflect its velocity, pickup sprites are collected on contact,
 * and the run ends once it moves above the top marker row. Loading goes through loadStep: step 2
 * fetches the player animations and queues preload ids, other steps preload, and step 1 resets and
 * starts the level. tick(int) handles pending commands, then runs fixed 33 ms tick() steps that
 * drive phases 100 (start menu), 2, 3 (running), 4 (finished) and 101 (results), along with
 * camera, physics, sprites and boost. render draws every layer from the shared camera position,
 * and position, velocity and camera are MathUtil fixed-point vectors shared by all three.
 */
import javax.microedition.lcdui.Graphics;

public class PlayScreen extends BaseScreen implements MiniGame
{
    /**
     * Drawn while boostTimer is positive; normalImage is drawn otherwise. Both pick one of 16
     * direction frames from carDir.
     */
    private Animation carImage;
    private Animation normalImage;
    private Item titleFont;
    private boolean resumePending;
    /**
     * position is in fixed-point map pixels and velocity in fixed-point pixels per second, since
     * updatePhysics adds velocity * dt / 1000 with dt in milliseconds; cameraPos eases toward a
     * look-ahead point, prevPos and tempVec are scratch for updateCamera, and probe is scratch for
     * the collision look-ahead.
     */
    Vec2 position;
    Vec2 velocity;
    Vec2 cameraPos;
    Vec2 prevPos;
    Vec2 tempVec;
    Vec2 probe;
    /**
     * maxRow and minRow are the lowest and highest rows holding index -1 cells; slotX is the start
     * column found in maxRow.
     */
    int maxRow;
    int slotX;
    int minRow;
    /**
     * Fraction of velocity removed per second; reset to 0.9 every physics step and raised to 2.5
     * by one tile kind.
     */
    int drag;
    private int currentMap;
    private int tileW;
    private int tileH;
    /**
     * Milliseconds of boost left; set to 700 by tryBoost and counted down 33 per tick, and the
     * heading only turns while it is zero or below.
     */
    private int boostTimer;
    /**
     * Direction of the idle heading turn: true adds to carDir, false subtracts.
     */
    private boolean movingRight;
    /**
     * Heading in units of 65536 per full turn, the same scale headingAngle produces and SineTable
     * reads.
     */
    private int carDir;
    private boolean inGoal;
    /**
     * Milliseconds counted only while phase is 3.
     */
    private int mapTime;
    private int startTick;
    /**
     * time when the finish was detected; render passes time - markTick to the results menu.
     */
    private int markTick;
    private int coinCount;
    /**
     * Pickup actors with states 0 waiting, 1 playing the collect animation, 2 done.
     */
    private Actor[] sprites;
    /**
     * Frame offset and size taken from frame 0 of the pickup animation in loadLevel, shared by
     * every sprite for hit tests and centering.
     */
    private int offX;
    private int offY;
    private int spriteW;
    private int spriteH;
    private int unitW;
    /**
     * First element of createLayerGrid; loadStep reads [0][1][0] as carImage's id and [0][0][0] as
     * normalImage's id.
     */
    public int[][][] layerMap = createLayerGrid()[0];

    private void drawPlayer(Graphics graphics)
    {
        // carDir >> 12 maps 0..65536 to 0..16, then 8 is added and the result wrapped into 0..15;
        // e.g. carDir 40960 gives 10, then 18, then frame 2, and carDir 0 or 65536 both give frame
        // 8.
        int i = carDir >> 8 >> 4;
        i += 8;
        if (i > 15)
        {
            i -= 16;
        }
        if (i < 0)
        {
            i += 16;
        }
        // Screen position is the offset from the camera plus half the view, so the camera point
        // sits at the view centre.
        int i1 = (viewWidth >> 1) + (MathUtil.toInt(position.x) - cameraX);
        int j1 = (viewHeight >> 1) + (MathUtil.toInt(position.y) - cameraY);
        if (boostTimer > 0)
        {
            if (carImage.getFrameCount() > 0)
            {
                carImage.setFrame(i);
                carImage.draw(graphics, i1, j1);
            }
        } else
        if (normalImage.getFrameCount() > 0)
        {
            normalImage.setFrame(i);
            normalImage.draw(graphics, i1, j1);
        }
    }

    /**
     * Finds the visible column and row range by scanning until a tile starts at or past the view
     * edge, then draws only those cells; e.g. tileW 16, cameraX 100, viewWidth 128 gives x =
     * col*16 - 36, so firstCol is 2 (x -4) and lastCol is 11 (x 140), and columns 2 to 10 are
     * drawn.
     */
    private void drawTiles(Graphics graphics, ResourceRef cells[], int i, int j)
    {
        int firstCol = -1;
        int lastCol = -1;
        int firstRow = -1;
        int lastRow = -1;
        for (int col = 0; col < i; col++)
        {
            int x = (col * tileW - cameraX) + (viewWidth >> 1);
            if (firstCol < 0 && x >= -tileW)
            {
                firstCol = col;
            }
            if (lastCol < 0 && x >= viewWidth)
            {
                lastCol = col;
                break;
            }
        }

        // No column reached the right edge, so drawing runs to the last column.
        if (lastCol == -1)
        {
            lastCol = i;
        }
        for (int row = 0; row < j; row++)
        {
            int y = (row * tileH - cameraY) + (viewHeight >> 1);
            if (firstRow < 0 && y >= -tileH)
            {
                firstRow = row;
            }
            if (lastRow < 0 && y >= viewHeight)
            {
                lastRow = row;
                break;
            }
        }

        if (lastRow == -1)
        {
            lastRow = j;
        }
        int rowStart = Math.max(0, firstRow);
        int rowEnd = Math.min(lastRow + 1, j);
        int colStart = Math.max(0, firstCol);
        int colEnd = Math.min(lastCol, i);
        int k = (rowStart * tileH - cameraY) + (viewHeight >> 1);
        for (int i1 = rowStart; i1 < rowEnd; i1++)
        {
            int l = (colStart * tileW - cameraX) + (viewWidth >> 1);
            // Cells are stored row by row with i cells per row.
            int j1 = i1 * i + colStart;
            for (int k2 = colStart; k2 < colEnd; k2++)
            {
                // Every tile is drawn with the shared clock time, so animated tiles stay in step.
                drawSprite(graphics, cells[j1++].getIndex(), l, k, time);
                l += tileW;
            }

            k += tileH;
        }

    }

    /**
     * Returns milliseconds since the actor's last state change, clamped at 0, used as its
     * animation time; e.g. time 1000 and state time 1100 give 0.
     */
    private int spriteAlpha(Actor actor)
    {
        int i = time - actor.getStateTime();
        if (i < 0)
        {
            i = 0;
        }
        return i;
    }

    private void drawSprites(Graphics graphics)
    {
        if (sprites == null)
        {
            return;
        }
        for (int i = 0; i < sprites.length; i++)
        {
            // State 2 pickups have finished their collect animation and are no longer drawn.
            if (sprites[i].getState() == 2)
            {
                continue;
            }
            int j = sprites[i].getX() - cameraX + (viewWidth >> 1);
            int k = sprites[i].getY() - cameraY + (viewHeight >> 1);
            // Actor coordinates mark the sprite centre, so half the shared sprite size is
            // subtracted.
            j -= spriteW >> 1;
            k -= spriteH >> 1;
            drawSprite(graphics, sprites[i].getAnimId(), j, k, spriteAlpha(sprites[i]));
        }

    }

    private void drawMenu(Graphics graphics)
    {
        drawLabel(graphics, GameCanvas.getString(134), GameCanvas.getString(141), -1, -1, titleFont);
    }

    public void render(Graphics graphics)
    {
        // The start menu phase draws only its label, without the scene.
        if (phase == 100)
        {
            drawMenu(graphics);
            return;
        }
        graphics.setColor(0xdbebf9);
        graphics.fillRect(viewX, viewY, viewWidth, viewHeight);
        // Until loadStep(1) has run, only the intro is drawn over the background fill.
        if (!loaded)
        {
            drawIntro(graphics);
            return;
        }
        if (scene == null)
        {
            return;
        }
        TaggedValue layers[] = scene.getLayers();
        // Layers are drawn from last to first, so layer 0 ends up on top; tag 9 marks a tile
        // layer.
        for (int i = layers.length - 1; i >= 0; i--)
        {
            TaggedValue layer = layers[i];
            switch (layer.getTag())
            {
            case 9:
                Frame frame = layer.getFrame();
                drawTiles(graphics, frame.getCells(), frame.getWidth(), frame.getHeight());
                break;

            default:
                break;
            }
        }

        drawSprites(graphics);
        drawPlayer(graphics);
        // The ground animation is repeated across the view width at the top marker row, one copy
        // per animation width, with the last copy starting no further than half a width past the
        // right edge.
        Animation ground = getAnimation(65556);
        for (int j = 0; j <= viewWidth + (ground.getWidth() >> 1); j += ground.getWidth())
        {
            ground.setTime(time);
            ground.draw(graphics, j, minRow * tileH - cameraY + (viewHeight >> 1));
        }

        NullHooks.paintRegion(graphics, 0, -1, -cameraX + (viewWidth >> 1), -cameraY + (viewHeight >> 1));
        TimerHud.drawTimer(graphics, mapTime);
        // Results phase: level 1 passes -1 for the second value pair and false for both flags,
        // other levels pass the stored values.
        if (phase == 101)
        {
            switch (level)
            {
            case 1:
                TimerHud.buildMenu(titleFont, scoreRec.getCount(), scoreRec.getLevel(), scoreRec.getCount(), scoreRec.getRank(), -1, -1, time - markTick, true, true);
                TimerHud.menu.paint(graphics);
                break;

            default:
                TimerHud.buildMenu(titleFont, scoreRec.getCount(), scoreRec.getLevel(), scoreRec.getCount(), scoreRec.getRank(), scoreRec.getCount(), scoreRec.getLevel(), time - markTick, scoreRec.getLevel() != -1, false);
                TimerHud.menu.paint(graphics);
                break;
            }
        }
        if (phase != 101)
        {
            TimerHud.drawSimple(graphics, coinCount);
        }
    }

    public void setStage(int stage, int resultCode)
    {
        super.setStage(stage, resultCode);
        NullHooks.onSize(MathUtil.scale, 12);
    }

    private void resetLevel()
    {
        // loadLevel must run before initPhysics, which places the player from slotX, maxRow, tileW
        // and tileH that loadLevel sets.
        initItem(titleFont, 141);
        coinCount = 0;
        sprites = null;
        loadLevel(stage);
        initPhysics();
        mapTime = 0;
        setPhase(100);
    }

    // Every known map index resolves to -1.
    private int selectMap(int i)
    {
        currentMap = i;
        if (currentMap == 0)
        {
            currentMap = -1;
        } else
        if (currentMap == 1)
        {
            currentMap = -1;
        } else
        if (currentMap == 2)
        {
            currentMap = -1;
        } else
        if (currentMap == 3)
        {
            currentMap = -1;
        } else
        if (currentMap == 4)
        {
            currentMap = -1;
        }
        return currentMap;
    }

    private void loadLevel(int i)
    {
        // Tile size comes from resource -1; scene is read right after setMapIndex and must be set
        // by then.
        tileW = ResourceCache.getInstance().getResource(-1).getWidth();
        tileH = ResourceCache.getInstance().getResource(-1).getHeight();
        unitW = ResourceCache.getInstance().getResource(-1).getWidth();
        setMapIndex(selectMap(i));
        TaggedValue layers[] = scene.getLayers();
        for (int l = 0; l < layers.length; l++)
        {
            TaggedValue layer = layers[l];
            switch (layer.getTag())
            {
            case 9:
                Frame frame = layer.getFrame();
                ResourceRef cells[] = frame.getCells();
                mapW = MathUtil.toFixed(frame.getWidth());
                mapH = MathUtil.toFixed(frame.getHeight());
                // minRow starts at 999 and maxRow at 0, so the scan below narrows them to the rows
                // holding index -1 cells; with no such cell they stay at those values.
                maxRow = 0;
                minRow = 999;
                int i1 = 1000;
                int j1 = 0;
                int width = frame.getWidth();
                for (int k = 0; k < cells.length; k++)
                {
                    if (cells[k].getIndex() != -1)
                    {
                        continue;
                    }
                    if (minRow > k / width)
                    {
                        minRow = k / width;
                    }
                    if (maxRow < k / width)
                    {
                        maxRow = k / width;
                    }
                }

                // Scans the bottom marker row for its leftmost (i1) and rightmost (j1) marker
                // columns.
                for (int k = maxRow * width; k < maxRow * width + width; k++)
                {
                    if (cells[k].getIndex() != -1)
                    {
                        continue;
                    }
                    if (k - maxRow * width < i1)
                    {
                        i1 = k - maxRow * width;
                    }
                    if (k - maxRow * width > j1)
                    {
                        j1 = k - maxRow * width;
                    }
                }

                // Start column is one past the midpoint of those markers; e.g. i1 3 and j1 8 give
                // 3 + 2 + 1 = 6.
                slotX = i1 + (j1 - i1) / 2 + 1;
                break;

            case 10:
                // Object layer: one pickup actor per block.
                ObjectSet objectSet = layer.getObjectSet();
                int j = objectSet.getBlocks().length;
                sprites = new Actor[j];
                int k1 = level != 1 ? -1 : 65565;
                for (int l1 = 0; l1 < j; l1++)
                {
                    Animation anim = getAnimation(k1);
                    anim.setTime(0);
                    anim.rewind();
                    // All actors share one animation id, so these shared sizes end up from that
                    // animation's frame 0.
                    offX = anim.getFrame(0).getOffsetX();
                    offY = anim.getFrame(0).getOffsetY();
                    spriteW = anim.getFrame(0).getWidth();
                    spriteH = anim.getFrame(0).getHeight();
                    Marker marker = objectSet.getBlocks()[l1].getValue();
                    sprites[l1] = new Actor();
                    sprites[l1].setAnimId(k1);
                    setSpriteState(sprites[l1], 0);
                    sprites[l1].setStateTime(sprites[l1].getStateTime());
                    // Marker points are scaled by tile size over 50, with y first moved up 40;
                    // e.g. points (100, 140) with tileW and tileH 20 give (40, 40).
                    sprites[l1].setX(marker.getPoints()[0] * tileW / 50);
                    sprites[l1].setY((marker.getPoints()[1] - 40) * tileH / 50);
                }

                break;

            default:
                break;
            }
        }

    }

    private void initPhysics()
    {
        // The player starts at column slotX on row maxRow with zero velocity, and the camera
        // starts on the player.
        position = new Vec2(MathUtil.toFixed(tileW * slotX), MathUtil.toFixed(tileH * maxRow));
        velocity = new Vec2(MathUtil.toFixed(0), MathUtil.toFixed(0));
        cameraPos = new Vec2(position);
        prevPos = new Vec2(position);
        tempVec = new Vec2(MathUtil.toFixed(0), MathUtil.toFixed(0));
        probe = new Vec2(MathUtil.toFixed(0), MathUtil.toFixed(0));
        setCameraPos(MathUtil.toInt(cameraPos.x), MathUtil.toInt(cameraPos.y));
        drag = MathUtil.fraction(900, 1000);
        inGoal = false;
        carDir = 0;
    }

    /**
     * Recording time here makes spriteAlpha measure the new state's animation from this moment.
     */
    private void setSpriteState(Actor actor, int i)
    {
        actor.setState(i);
        actor.setStateTime(time);
    }

    private void checkSpriteCollisions(int i)
    {
        MathUtil.fraction(i, 1000);
        if (sprites == null)
        {
            return;
        }
        for (int j = 0; j < sprites.length; j++)
        {
            Actor actor = sprites[j];
            // The hit box is the actor position plus the frame offset, tested against carImage at
            // the player position.
            int k = actor.getX() + offX;
            int l = actor.getY() + offY;
            if (actor.getState() == 0 && Camera.overlaps(k, l, spriteW, spriteH, carImage, MathUtil.toInt(position.x), MathUtil.toInt(position.y)))
            {
                // A hit switches the actor to the collect animation and state 1 so it can't be
                // collected again.
                actor.setAnimId(65548);
                setSpriteState(actor, 1);
                coinCount++;
                notifyPickup();
                if (!demo)
                {
                    int i1 = NullHooks.hitTest(4, MathUtil.toFixed(k), MathUtil.toFixed(l), MathUtil.toFixed(tileW), MathUtil.toFixed(tileH));
                    // velocity.length() >> 5 divides the speed by 32.
                    NullHooks.onDrag(4, 0, velocity.length() >> 5);
                    NullHooks.setBounds(i1, MathUtil.toInt(velocity.x), MathUtil.toInt(velocity.y), 100);
                }
                continue;
            }
            // A state 1 actor becomes state 2 once its collect animation reaches its last frame,
            // which lets drawSprites skip it and updateSprites drop the array.
            if (actor.getState() == 1)
            {
                Animation anim = getAnimation(65548);
                anim.setTime(spriteAlpha(actor));
                if (anim.getFrame() == anim.getFrameCount() - 1)
                {
                    actor.setState(2);
                }
            }
        }

    }

    public int getProgressLimit()
    {
        // Reports 100 before the level is loaded and 0 afterwards.
        if (!loaded)
        {
            return 100;
        } else
        {
            return 0;
        }
    }

    public void loadStep(int i)
    {
        switch (i)
        {
        case 2:
        {
            int index = 0;
            carImage = getAnimation(layerMap[0][1][index]);
            normalImage = getAnimation(layerMap[0][0][index]);
            ResourceCache.getInstance().addPreloadIds(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 65551, -1, -1, 65556, -1, -1,
                    -1, -1, 65565, -1, 65548, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 65550});
            // Sorted after every add, so the preload list stays ordered.
            ResourceCache.getInstance().sortPreloadIds();
            break;
        }

        case 1:
            // The loaded guard makes a repeated case 1 keep the running level rather than
            // reloading it.
            if (!loaded)
            {
                resetLevel();
                startLevel();
                loaded = true;
            }
            break;

        default:
            // Any other step number is passed to the cache as a preload step.
            ResourceCache.getInstance().preload(i);
            break;
        }
    }

    /**
     * Converts the velocity direction into carDir units: y is negated for angleOf, the angle times
     * 256 is cut to an int and shifted left 8, so a quarter turn gives 64 << 8 = 16384.
     */
    private int headingAngle()
    {
        return MathUtil.toInt(MathUtil.mul(Angle.angleOf(velocity.x, -velocity.y, true, false), MathUtil.toFixed(256))) << 8;
    }

    /**
     * Reflects velocity about the unit normal (i, j) as v - 2(v.n)n; e.g. n = (0.7071, 0.7071) and
     * v = (10, 0) give v.n 7.071 and 2(v.n)n = (10, 10), so v becomes (0, -10). The normal must
     * have length 1 for the speed to be kept.
     */
    private void bounce(int i, int j)
    {
        int k = MathUtil.mul(velocity.x, i) + MathUtil.mul(velocity.y, j);
        int l = MathUtil.mul(i, k) << 1;
        int i1 = MathUtil.mul(j, k) << 1;
        velocity.x -= l;
        velocity.y -= i1;
    }

    /**
     * Tests the probe offset (i, j) inside a tile of kind k; an offset of (0, 0) always returns
     * false, and the diagonal tests compare i + j or tileW - i + j with tileW.
     */
    private boolean isOpenSide(int i, int j, int k)
    {
        if (i == 0 && j == 0)
        {
            return false;
        }
        if (k == -1 || k == -1 || k == -1 || k == -1 || k == -1 || k == -1 || k == -1 || k == -1)
        {
            return true;
        }
        if (k == -1)
        {
            if (i + j < tileW)
            {
                return true;
            } else
            {
                return false;
            }
        }
        if (k == -1)
        {
            if ((tileW - i + j) > tileW)
            {
                return true;
            } else
            {
                return false;
            }
        }
        if (k == -1)
        {
            if ((tileW - i + j) < tileW)
            {
                return true;
            } else
            {
                return false;
            }
        }
        if (k == -1)
        {
            if (i + j > tileW)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    public void updatePhysics(int i)
    {
        if (scene == null)
        {
            return;
        }
        // Drag is reset every step, so the high-drag tile only acts while the probe is over it.
        drag = MathUtil.fraction(900, 1000);
        TaggedValue layers[] = scene.getLayers();
        for (int j = layers.length - 1; j >= 0; j--)
        {
            TaggedValue layer = layers[j];
            switch (layer.getTag())
            {
            case 9:
                Frame frame = layer.getFrame();
                ResourceRef cells[] = frame.getCells();
                int k = frame.getWidth();
                int l = frame.getHeight();
                // probe becomes the unit velocity scaled to 25 pixels, a look-ahead point in front
                // of the player.
                probe.set(velocity);
                probe.normalize();
                probe.scale(MathUtil.toFixed(25));
                // Column and row of the cell under the look-ahead point.
                int i1 = MathUtil.toInt(position.x + probe.x) / tileW;
                int j1 = MathUtil.toInt(position.y + probe.y) / tileH;
                // Returning here when the look-ahead point is off the map also skips the movement,
                // finish check and camera update below for this step.
                if (j1 < 0 || i1 < 0 || i1 >= k || j1 >= l)
                {
                    return;
                }
                ResourceRef cell = cells[j1 * k + i1];
                // probe is turned into the look-ahead point and shifted by the cell's top-left
                // corner before isOpenSide tests it.
                probe.add(position);
                probe.shift(MathUtil.toFixed(i1 * tileW), MathUtil.toFixed(j1 * tileH));
                if (cell == null)
                {
                    break;
                }
                // Each tile kind reflects the velocity off a side or diagonal wall; one kind raises drag.
                int i2 = cell.getIndex();
                if (i2 == -1)
                {
                    // This side wall reverses x only while moving left, so a player already moving
                    // away is not turned back.
                    if (velocity.x < 0 && isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        velocity.x = -velocity.x;
                        if (boostTimer > 0)
                        {
                            carDir = headingAngle();
                            movingRight = !movingRight;
                        }
                    }
                    break;
                }
                if (i2 == -1 || i2 == -1)
                {
                    int k1 = Angle.angleOf(velocity.x, -velocity.y, true, false);
                    // The angle is a fraction of a turn; between 1/8 and 5/8, or off the open
                    // side, there is no bounce.
                    if (k1 > MathUtil.fraction(1, 8) && k1 < MathUtil.fraction(5, 8) || !isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        break;
                    }
                    bounce(MathUtil.fraction(7071, 10000), MathUtil.fraction(7071, 10000));
                    if (boostTimer > 0)
                    {
                        carDir = headingAngle();
                        movingRight = !movingRight;
                    }
                    break;
                }
                if (i2 == -1 || i2 == -1)
                {
                    int l2 = Angle.angleOf(velocity.x, -velocity.y, true, false);
                    if (l2 > MathUtil.fraction(3, 8) && l2 < MathUtil.fraction(7, 8) && isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        bounce(MathUtil.fraction(7071, 10000), MathUtil.fraction(-7071, 10000));
                        if (boostTimer > 0)
                        {
                            carDir = headingAngle();
                            movingRight = !movingRight;
                        }
                    }
                    break;
                }
                // This side wall reverses x only while moving right.
                if (i2 == -1)
                {
                    if (velocity.x > 0 && isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        velocity.x = -velocity.x;
                        if (boostTimer > 0)
                        {
                            carDir = headingAngle();
                            movingRight = !movingRight;
                        }
                    }
                    break;
                }
                if (i2 == -1 || i2 == -1)
                {
                    int j2 = Angle.angleOf(velocity.x, -velocity.y, true, false);
                    if (j2 > MathUtil.fraction(3, 8) && j2 < MathUtil.fraction(7, 8) || !isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        break;
                    }
                    bounce(MathUtil.fraction(-7071, 10000), MathUtil.fraction(7071, 10000));
                    if (boostTimer > 0)
                    {
                        carDir = headingAngle();
                        movingRight = !movingRight;
                    }
                    break;
                }
                if (i2 == -1 || i2 == -1)
                {
                    int k2 = Angle.angleOf(velocity.x, -velocity.y, true, false);
                    if (k2 > MathUtil.fraction(1, 8) && k2 < MathUtil.fraction(5, 8) && isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        bounce(MathUtil.fraction(-7071, 10000), MathUtil.fraction(-7071, 10000));
                        if (boostTimer > 0)
                        {
                            carDir = headingAngle();
                            movingRight = !movingRight;
                        }
                    }
                    break;
                }
                if (i2 == -1)
                {
                    // Floor and ceiling tiles reverse y and always re-aim carDir, whereas side and
                    // diagonal tiles re-aim it only during a boost.
                    if (velocity.y < 0 && isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        velocity.y = -velocity.y;
                        carDir = headingAngle();
                    }
                    break;
                }
                if (i2 == -1)
                {
                    if (velocity.y > 0 && isOpenSide(MathUtil.toInt(probe.x), MathUtil.toInt(probe.y), i2))
                    {
                        velocity.y = -velocity.y;
                        carDir = headingAngle();
                    }
                    break;
                }
                if (i2 == -1)
                {
                    drag = MathUtil.fraction(2500, 1000);
                }
                break;

            default:
                break;
            }
        }

        if (velocity.x != 0 || velocity.y != 0)
        {
            // Moves by velocity * dt / 1000; e.g. a speed of 100 pixels per second with dt 33
            // moves 3.3 pixels.
            position.x += MathUtil.div(MathUtil.mul(velocity.x, i), 1000);
            position.y += MathUtil.div(MathUtil.mul(velocity.y, i), 1000);
            // With drag 0.9 and dt 33, each step removes about 3% of the velocity.
            int l1 = MathUtil.div(MathUtil.mul(drag, i), 1000);
            velocity.x -= MathUtil.mul(velocity.x, l1);
            velocity.y -= MathUtil.mul(velocity.y, l1);
            // Both axes below 1 pixel per second stop the player outright.
            if (velocity.x < MathUtil.toFixed(1) && velocity.x > MathUtil.toFixed(-1) && velocity.y < MathUtil.toFixed(1) && velocity.y > MathUtil.toFixed(-1))
            {
                velocity.x = 0;
                velocity.y = 0;
            }
        }
        // Moving above the top marker row finishes the run once, because phase 101 blocks a
        // repeat.
        if (position.y < MathUtil.toFixed(minRow * tileH) && phase != 101)
        {
            markTick = time;
            if (!demo && phase == 3)
            {
                // The time is stored only if a boost loaded the race (phase 3).
                scoreRec.setCount(mapTime);
            }
            scoreRec.setBest(coinCount);
            // Phase 4 is set only once, which keeps getElapsed counting from its first entry.
            if (phase != 4 && !demo)
            {
                setPhase(4);
            }
        }
        if (!demo)
        {
            setCameraPos(MathUtil.toInt(cameraPos.x), MathUtil.toInt(cameraPos.y));
            updateTrail(i);
        }
    }


    public void syncState()
    {
        switch (phase)
        {
        default:
            // Every phase copies flags into keys, which tick() then reads.
            keys = flags;
            break;
        }
    }

    private void tryBoost()
    {
        // A boost needs fire held, no boost running, and a phase other than the start menu or
        // results.
        if (fireHeld && boostTimer <= 0 && phase != 100 && phase != 101)
        {
            if (phase != 3)
            {
                setPhase(3);
            }
            // Boost strength scales with tile height; e.g. tileH 25 gives 25 * 80 / 1000 = 2.
            int i = tileH * 80 / 1000;
            boostTimer = 700;
            // Flipping movingRight makes the idle heading turn the other way after each boost.
            movingRight = !movingRight;
            velocity.x += MathUtil.toFixed(SineTable.sin(carDir) * i >> 8);
            velocity.y += MathUtil.toFixed(-SineTable.cos(carDir) * i >> 8);
            int j = 2000000;
            // Each velocity axis is clamped to plus or minus 2000000 in fixed point.
            velocity.x = Math.max(velocity.x, -2000000);
            velocity.x = Math.min(velocity.x, 2000000);
            velocity.y = Math.max(velocity.y, -2000000);
            velocity.y = Math.min(velocity.y, 2000000);
        }
    }

    private void updateCamera(int i)
    {
        // The target is position plus tempVec with velocity added and then raised by a quarter;
        // tempVec still holds the previous camera move at this point, so the look-ahead mixes that
        // move with the current velocity.
        prevPos.set(position);
        tempVec.add(velocity);
        tempVec.x += tempVec.x >> 2;
        tempVec.y += tempVec.y >> 2;
        prevPos.add(tempVec);
        tempVec.set(prevPos);
        tempVec.subtract(cameraPos);
        // The camera covers dt / 1000 of the gap to the target each step; with dt 33 that is 3.3%.
        tempVec.scale(MathUtil.toFixed(i));
        tempVec.divide(MathUtil.toFixed(1000));
        cameraPos.add(tempVec);
    }

    public void enterPause()
    {
        setPhase(3);
    }

    public int tick()
    {
        time += 33;
        syncState();
        if (phase == 100)
        {
            // Bit 0x10 or 0x20 starts the run and resets the clock to 0.
            if ((keys & 0x10) != 0 || (keys & 0x20) != 0)
            {
                time = 0;
                startTick = time;
                setPhase(2);
                dirty = true;
            }
        } else
        if (phase == 2)
        {
            // Clears bit 0x10 (-17 is ~0x10) before moving on to phase 3.
            keys &= -17;
            enterPause();
        } else
        {
            if (phase == 3 && !demo)
            {
                NullHooks.onTick(33);
            }
            if (phase == 3)
            {
                mapTime += 33;
                if (!demo)
                {
                    NullHooks.onTick(33);
                }
            }
            // The camera update runs before physics, so it uses the position from the previous
            // step.
            updateCamera(33);
            updatePhysics(33);
            updateSprites();
            if (!demo)
            {
                checkSpriteCollisions(33);
            }
            tryBoost();
            if (boostTimer <= 0)
            {
                if (movingRight)
                {
                    // 1730 per 33 ms tick is about 38 ticks for a full turn; passing 65536 wraps
                    // to 0 and going below 0 wraps to 65536.
                    carDir += 1730;
                    if (carDir > 65536)
                    {
                        carDir = 0;
                    }
                } else
                {
                    carDir -= 1730;
                    if (carDir < 0)
                    {
                        carDir = 65536;
                    }
                }
            } else
            {
                boostTimer -= 33;
            }
            // After more than 1000 ms in phase 4 the results screen opens.
            if (phase == 4 && !demo && getElapsed() > 1000)
            {
                setPhase(101);
                dirty = true;
                TimerHud.setResult(coinCount, 100);
                if (level == 1 && !demo)
                {
                    // Level 1 lowers the stored count by 100 per pickup; e.g. 12000 with 5 pickups
                    // becomes 11500.
                    int i = scoreRec.getCount() - coinCount * 100;
                    scoreRec.setCount(i);
                }
            }
            if (phase == 101 && !demo)
            {
                if (fireHeld || exitHeld)
                {
                    // On the results screen, fire or exit leaves to resultCode.
                    return resultCode;
                }
            }
        }
        return -1;
    }

    public int tick(int dt) {
        int result = -1;
        // Bit 0x20 is cleared from flags once keys has seen it, so one start press counts only
        // once.
        if ((keys & 0x20) != 0)
            flags &= ~0x20;
        if (pendingCommand != -1)
        {
            int i = pendingCommand;
            processCommand();
            // A pending command of 23 left after processing restarts the physics.
            if (pendingCommand == 23)
            {
                initPhysics();
                dirty = true;
            }
            // Command 9, the soft key set outside phases 100 and 101, makes this method return 1
            // at once.
            if (i == 9)
                return 1;
            // Commands 50 and 53, the results and start soft keys, set bit 0x20 in flags, which
            // tick() reads as a start press.
            if (i == 50 || i == 53)
                flags |= 32;
        }
        if (TimerHud.menu != null)
            TimerHud.menu.tick(dt);
        beginTick(dt);
        // Runs fixed steps while needsTick allows, stopping at the first step that returns a
        // result.
        while (needsTick())
        {
            result = tick();
            if (result != -1)
            {
                break;
            }
        }
        // Soft keys are rebuilt once after all steps if any step changed the phase display.
        if (dirty)
        {
            resetMenu();
            dirty = false;
        }
        return result;
    }

    public void handleKey(int keyCode, int type)
    {
        super.handleKey(keyCode, type);
        if (TimerHud.menu != null)
        {
            // The results menu, when present, also receives every key.
            TimerHud.menu.handleKey(keyCode, type);
        }
    }

    public void startLevel()
    {
        // The count is reset to 0 while the level value read above is written back if nonzero.
        int i = scoreRec.getLevel();
        scoreRec.setCount(0);
        if (i != 0)
        {
            scoreRec.setLevel(i);
        }
        resumePending = true;
        dirty = true;
    }

    private void resetMenu()
    {
        GameCanvas.clearSoftKeys();
        // Phase 100 offers command 53, phase 101 command 50, and every other phase command 9.
        switch (phase)
        {
        default:
            GameCanvas.setSoftKey(9, 0);
            break;

        case 100:
            GameCanvas.setSoftKey(53, 1);
            break;

        case 101:
            GameCanvas.setSoftKey(50, 1);
            break;
        }
    }

    public void unload()
    {
        // Clearing loaded makes the next loadStep(1) reload and restart the level. The cache is
        // emptied too.
        loaded = false;
        hudLayer = null;
        sprites = null;
        roadLayer = null;
        scene = null;
        carLayer = null;
        position = null;
        velocity = null;
        cameraPos = null;
        prevPos = null;
        tempVec = null;
        probe = null;
        background = null;
        ResourceCache.getInstance().clear();
    }

    /**
     * The car's trail follows it while it moves.
     */
    private void updateTrail(int dt)
    {
        if (velocity.x != 0 || velocity.y != 0)
        {
            NullHooks.onDrag(0, MathUtil.toInt(position.x), MathUtil.toInt(position.y));
        }
    }

    /**
     * Once every pickup has played out (state 2) the sprites are dropped.
     */
    private void updateSprites()
    {
        // An empty array also fails no test below, so it is dropped on the first call.
        if (sprites == null)
        {
            return;
        }
        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i].getState() != 2)
            {
                return;
            }
        }
        sprites = null;
    }

    public static int[][][][] createLayerGrid()
    {
        // Builds a new 1 x 1 x 2 x 1 grid of animation ids.
        return new int[][][][]{{{{-1}, {-1}}}};
    }
}
