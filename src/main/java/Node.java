/**
 * A map scene: its layers. No map data ships, so every map id gives an empty map.
 */
public class Node {
    private final int mapId;
    private final TaggedValue[] layers = new TaggedValue[0];

    public Node(int mapId) {
        this.mapId = mapId;
    }

    public TaggedValue[] getLayers() {
        return this.layers;
    }
}
