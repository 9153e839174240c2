/**
 * A value kind that Item2Holder can hold; no data ships with one.
 */
public class Item2 {
}
