/**
 * Pairs a tag with a value; the public constructor always uses tag 0, and getValue casts back to
 * Joint.
 */
public class JointHolder
{
    private final int tag;
    private final Object value;
    
    private JointHolder(final int tag, final Object value) {
        this.tag = tag;
        this.value = value;
    }
    
    public JointHolder(final Joint joint) {
        this(0, joint);
    }
    
    public Joint getValue() {
        return (Joint)this.value;
    }
}
