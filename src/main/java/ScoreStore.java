import java.util.Hashtable;

/**
 * Keeps the value given for each packed slot (TimerHud.packIndex).
 */
public class ScoreStore implements StatusListener {
    private Hashtable values = new Hashtable();

    /**
     * Stores values[0] under slot and returns the value it replaces, or -1.
     */
    public int resolve(int slot, int[] values, String text) {
        Integer old = (Integer)this.values.put(new Integer(slot), new Integer(values[0]));
        return old == null ? -1 : old.intValue();
    }
}
