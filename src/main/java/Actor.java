/**
 * A moving thing of a scene: position and velocity (fixed point as each scene keeps them), its
 * state and when that state began, a type, its animation id and a collision box in pixels.
 */
public class Actor {
    private int x;
    private int y;
    private int velX;
    private int velY;
    private int state;
    private int stateTime;
    private int type;
    private int animId = -1;
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;

    public int getX() { return this.x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return this.y; }
    public void setY(int y) { this.y = y; }
    public int getVelX() { return this.velX; }
    public void setVelX(int velX) { this.velX = velX; }
    public int getVelY() { return this.velY; }
    public void setVelY(int velY) { this.velY = velY; }
    public int getState() { return this.state; }
    public void setState(int state) { this.state = state; }
    public int getStateTime() { return this.stateTime; }
    public void setStateTime(int stateTime) { this.stateTime = stateTime; }
    public int getType() { return this.type; }
    public void setType(int type) { this.type = type; }
    public int getAnimId() { return this.animId; }
    public void setAnimId(int animId) { this.animId = animId; }
    public int getBoxX() { return this.boxX; }
    public void setBoxX(int boxX) { this.boxX = boxX; }
    public int getBoxY() { return this.boxY; }
    public void setBoxY(int boxY) { this.boxY = boxY; }
    public int getBoxW() { return this.boxW; }
    public void setBoxW(int boxW) { this.boxW = boxW; }
    public int getBoxH() { return this.boxH; }
    public void setBoxH(int boxH) { this.boxH = boxH; }
}
