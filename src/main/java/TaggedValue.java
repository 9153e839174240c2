/**
 * Pairs a tag with one untyped value behind casting getters. The public constructor always stores
 * MapData with tag 3; any getter whose type the stored value lacks throws ClassCastException.
 */
public class TaggedValue {
    private final int tag;
    private final Object value;

    private TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public TaggedValue(MapData mapData) {
        this(3, mapData);
    }

    public int getTag() {
        return this.tag;
    }

    public MapData getMapData() {
        return (MapData)this.value;
    }

    public Node getNode() {
        return (Node)this.value;
    }

    public TileMap getTileMap() {
        return (TileMap)this.value;
    }

    public Region getRegion() {
        return (Region)this.value;
    }

    public Frame getFrame() {
        return (Frame)this.value;
    }

    public ObjectSet getObjectSet() {
        return (ObjectSet)this.value;
    }
}
