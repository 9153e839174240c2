/**
 * Holds one untyped value and returns it cast to Item2.
 */
public class Item2Holder {
    private Object value;

    public Item2 getValue() {
        return (Item2)this.value;
    }
}
