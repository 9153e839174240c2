/**
 * Declares one method taking an int, an int array and a string and returning an int.
 */
public interface StatusListener
{
	public abstract int resolve(int i, int ai[], String s);
}
