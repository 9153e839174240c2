/**
 * Mutable int 2D vector changed in place. add, subtract and shift adjust components directly,
 * while scale, divide, normalize and length pass them through MathUtil's mul and div and
 * Angle.sqrt.
 */
public class Vec2 {
    public int x;
    public int y;

    Vec2() {
        this.x = 0;
        this.y = 0;
    }

    Vec2(Vec2 v) {
        this.x = v.x;
        this.y = v.y;
    }

    Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vec2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public void add(Vec2 other) {
        this.x += other.x;
        this.y += other.y;
    }

    public void subtract(Vec2 other) {
        this.x -= other.x;
        this.y -= other.y;
    }

    public void shift(int dx, int dy) {
        // Subtracts dx and dy, so a positive shift moves the vector toward negative x and y.
        this.x -= dx;
        this.y -= dy;
    }

    public void normalize() {
        int mag = this.length();
        // A zero vector divides by 1 instead of 0 and so stays zero.
        if (mag == 0) {
            mag = 1;
        }
        this.x = MathUtil.div(this.x, mag);
        this.y = MathUtil.div(this.y, mag);
    }

    public void scale(int s) {
        this.x = MathUtil.mul(this.x, s);
        this.y = MathUtil.mul(this.y, s);
    }

    public void divide(int d) {
        this.x = MathUtil.div(this.x, d);
        this.y = MathUtil.div(this.y, d);
    }

    public int length() {
        return Angle.sqrt(MathUtil.mul(this.x, this.x) + MathUtil.mul(this.y, this.y));
    }
}
