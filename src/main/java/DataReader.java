import java.io.EOFException;

/**
 * Reads big-endian values from a resource; the end of the data throws EOFException.
 */
public interface DataReader {
    int size();

    boolean readBoolean() throws EOFException;

    byte readByte() throws EOFException;

    int readUnsignedByte() throws EOFException;

    short readShort() throws EOFException;

    int readInt() throws EOFException;
}
