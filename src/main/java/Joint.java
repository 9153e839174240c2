import java.io.DataInputStream;
import java.io.IOException;

/**
 * A type 0 map layer: a point, two ints.
 */
public class Joint {
    private final int x;
    private final int y;

    public Joint(DataInputStream in) throws IOException {
        this.x = in.readInt();
        this.y = in.readInt();
    }
}
