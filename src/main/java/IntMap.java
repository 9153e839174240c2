/*
 * Maps int keys to objects through a Hashtable keyed by boxed Integer, so equal ints reach the
 * same entry whichever Integer object wraps them. remove and clear can also release Animation
 * values while dropping them.
 */
import java.util.Hashtable;

/**
 * Objects stored under int keys.
 */
public class IntMap {
    private Hashtable table;

    public IntMap(int capacity) {
        this.table = new Hashtable(capacity);
    }

    public Object get(int key) {
        return this.table.get(new Integer(key));
    }

    /**
     * A second put under the same key replaces the first value, and Hashtable throws
     * NullPointerException on a null value.
     */
    public void put(int key, Object value) {
        this.table.put(new Integer(key), value);
    }

    /**
     * With release set, a removed Animation also frees its frames.
     */
    public void remove(int key, boolean release) {
        // A key with no entry returns null here, so nothing is released.
        Object value = this.table.remove(new Integer(key));
        if (release && value instanceof Animation) {
            ((Animation)value).release();
        }
    }

    public void clear(boolean release) {
        if (release) {
            // Every Animation in the table is released first; values of other kinds are only
            // dropped.
            java.util.Enumeration e = this.table.elements();
            while (e.hasMoreElements()) {
                Object value = e.nextElement();
                if (value instanceof Animation) {
                    ((Animation)value).release();
                }
            }
        }
        this.table.clear();
    }
}
