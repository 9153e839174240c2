/*
 * Reads one big-endian int from the stream opened for the resource id, closing the stream even
 * when the read fails.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class IntResource {
	private int value;
	
	public IntResource(final int resourceId,final StreamSource source) throws IOException {
		super();
		DataInputStream in = source.open(resourceId);
		try {
			this.value = in.readInt();
		} finally {
			in.close();
		}
	}
}
