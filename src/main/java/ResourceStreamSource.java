/*
 * Supplies numbered resource streams by delegating to GameCanvas.getStream.
 */
import java.io.DataInputStream;

public class ResourceStreamSource implements StreamSource {
    public DataInputStream open(int id) {
        return GameCanvas.getStream(id);
    }
}
