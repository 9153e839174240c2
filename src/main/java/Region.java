/**
 * A map layer kind that TaggedValue can hold; no map data ships with one.
 */
public class Region {
}
