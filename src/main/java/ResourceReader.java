/*
 * Reads typed values from a slice of a byte array. wrap is the only factory, and it reads the
 * slice in place. Each read method passes end-of-data on as an EOFException, while any other
 * IOException is swallowed and gives zero or false.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class ResourceReader implements DataReader
{
	/**
	 * Chooses which size is reported: the slice length when wrapped, otherwise the byte count in
	 * buffer.
	 */
	private boolean isWrapped;
	private int length;
	private int offset;
	private DataInputStream input;
	private byte[] data;
	private ByteArrayOutputStream buffer;

	private ResourceReader() {}

	/**
	 * The stream reads bytes offset to offset+resourceLen of source directly, so changes made to
	 * source later are visible to the reader.
	 */
	public static ResourceReader wrap(final byte[] source,final int offset,final int resourceLen) {
		final ResourceReader reader = new ResourceReader();
		final ByteArrayInputStream bis = new ByteArrayInputStream(source,offset,resourceLen);
		reader.input = new DataInputStream(bis);
		reader.data = source;
		reader.offset = offset;
		reader.length = resourceLen;
		reader.isWrapped = true;
		return reader;
	}
	public int size() {
		if (this.isWrapped) return this.length;
		return this.buffer.size();
	}
	public boolean readBoolean() throws EOFException {
		try {
			return this.input.readBoolean();
		}
		catch (EOFException eo){
			throw eo;
		}
		catch (IOException ioe){
		}
		return false;
	}
	public byte readByte() throws EOFException {
		try {
			return this.input.readByte();
		}
		catch (EOFException eo){
			throw eo;
		}
		catch (IOException ioe){
		}
		return 0;
	}
	public int readUnsignedByte() throws EOFException {
		try {
			return this.input.readUnsignedByte();
		}
		catch (EOFException eo){
			throw eo;
		}
		catch (IOException ioe){
		}
		return 0;
	}
	public short readShort() throws EOFException {
		try {
			return this.input.readShort();
		}
		catch (EOFException eo){
			throw eo;
		}
		catch (IOException ioe){
		}
		return 0;
	}
	public int readInt() throws EOFException {
		try {
			return this.input.readInt();
		}
		catch (EOFException eo){
			throw eo;
		}
		catch (IOException ioe) {
		}
		return 0;
	}
}
