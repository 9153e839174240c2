import java.io.IOException;

public class IntResource {
	private int value;
	
	/**
	 * Only the first int of the resource is read.
	 */
	public IntResource(final int resourceId,final StreamSource source) throws IOException {
		super();
		this.value = source.open(resourceId).readInt();
	}
}
