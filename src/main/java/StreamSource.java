/*
 * Opens a numbered resource as a DataInputStream; FrameTable reads its frames through one.
 */
import java.io.DataInputStream;

public interface StreamSource {
    DataInputStream open(int id);
}
