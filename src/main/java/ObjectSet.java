/**
 * Holds an array of MarkerHolder blocks and returns that same array reference.
 */
public class ObjectSet
{
	public MarkerHolder[] getBlocks()
	{
		return blocks;
	}

	private MarkerHolder blocks[];
}
