/**
 * One frame of a frame table: its resource refs (null where the id was -1) and two flag bytes.
 */
public class FrameData {
    private final ResourceRef[] refs;
    private final int flags1;
    private final int flags2;

    public FrameData(ResourceRef[] refs, int flags1, int flags2) {
        this.refs = refs;
        this.flags1 = flags1;
        this.flags2 = flags2;
    }
}
