/*
 * Reads a frame table from the stream opened for an id: one count byte, then per frame a reference
 * count, two flag bytes and that many four-byte ids.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class FrameTable {
    private final FrameData[] frames;

    public FrameTable(int id, StreamSource source) throws IOException {
        DataInputStream in = source.open(id);
        int numFrames = in.readUnsignedByte();
        this.frames = new FrameData[numFrames];
        for (int f = 0; f < numFrames; ++f) {
            int numRefs = in.readUnsignedByte();
            int flags1 = in.readUnsignedByte();
            int flags2 = in.readUnsignedByte();
            ResourceRef[] refs = new ResourceRef[numRefs];
            for (int i = 0; i < numRefs; ++i) {
                int r = in.readInt();
                // An id of -1 skips construction and leaves that slot null.
                if (r == -1) continue;
                refs[i] = new ResourceRef(r);
            }
            this.frames[f] = new FrameData(refs, flags1, flags2);
        }
    }
}
