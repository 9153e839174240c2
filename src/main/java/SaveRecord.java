/*
 * One saved result, serialised as consecutive ints in the order shared by writeTo and readFrom:
 * count, rank, best, level, hits, misses, lives, then the bonus block. Every field starts at -1,
 * and bonus starts at null, to mark an unset record. Stream errors are logged, not thrown, so a
 * short read leaves the fields read so far in place.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveRecord
{
    private int best;
    private int rank;
    private int count;
    private int level;
    private int[] bonus;
    private int hits;
    private int misses;
    private int lives;
    
    public SaveRecord() {
        this.best = -1;
        this.rank = -1;
        this.count = -1;
        this.level = -1;
        this.bonus = null;
        this.hits = -1;
        this.misses = -1;
        this.lives = -1;
    }
    
    public boolean canSave(final int first, final int second, final int third) {
        return false;
    }
    
    public void writeTo(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeInt(this.count);
            dataOutputStream.writeInt(this.rank);
            dataOutputStream.writeInt(this.best);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.hits);
            dataOutputStream.writeInt(this.misses);
            dataOutputStream.writeInt(this.lives);
            if (this.bonus != null) {
                // bonus[0] holds the array length, so it is written first as the count
                for (int i = 0; i < this.bonus[0]; ++i) {
                    dataOutputStream.writeInt(this.bonus[i]);
                }
            }
            else {
                // A null bonus is stored as a single 0, which readFrom treats as no bonus block.
                dataOutputStream.writeInt(0);
            }
        }
        catch (Exception ex) {
            Log.error(ex.getMessage());
        }
    }
    
    public void readFrom(final DataInputStream dataInputStream) {
        try {
            this.count = dataInputStream.readInt();
            this.rank = dataInputStream.readInt();
            this.best = dataInputStream.readInt();
            this.level = dataInputStream.readInt();
            this.hits = dataInputStream.readInt();
            this.misses = dataInputStream.readInt();
            this.lives = dataInputStream.readInt();
            // The length counts itself: a stored 5 sets bonus[0] to 5 and reads four more ints
            // into bonus[1] to bonus[4], matching the bonus[0] ints that writeTo emits.
            final int length = dataInputStream.readInt();
            // With length 0, bonus keeps whatever it held, which is null for a fresh record.
            if (length != 0) {
                this.bonus = new int[length];
                this.bonus[0] = length;
                for (int i = 1; i < length; ++i) {
                    this.bonus[i] = dataInputStream.readInt();
                }
            }
        }
        catch (Exception ex) {
            Log.error(ex.getMessage());
        }
    }
    
    public int getBest() {
        return this.best;
    }
    
    public int getRank() {
        return this.rank;
    }
    
    public int getCount() {
        return this.count;
    }
    
    /**
     * Refreshes slots 1 to 4 from count, rank, best and level and returns the live array, so bonus
     * must hold at least 5 ints; writeTo does not refresh them, so saved slots reflect the last
     * call here.
     */
    public int[] getBonus() {
        if (this.bonus != null) {
            this.bonus[1] = this.count;
            this.bonus[2] = this.rank;
            this.bonus[3] = this.best;
            this.bonus[4] = this.level;
        }
        return this.bonus;
    }
    
    public int getDefaultA() {
        return -1;
    }
    
    public int getDefaultB() {
        return -1;
    }
    
    public int getFlags() {
        return 0;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    /**
     * hits, misses and lives carry the world, level and tier from which TimerHud builds this
     * record's key.
     */
    public int getHits() {
        return this.hits;
    }
    
    public int getMisses() {
        return this.misses;
    }
    
    public int getLives() {
        return this.lives;
    }
    
    public void setRank(final int rank) {
        this.rank = rank;
    }
    
    public void setCount(final int count) {
        this.count = count;
    }
    
    public void setLevel(final int level) {
        this.level = level;
    }
    
    public void setBest(final int best) {
        this.best = best;
    }
    
    public void clearScores(final int value) {
    }
    
    public void setHits(final int hits) {
        this.hits = hits;
    }
    
    public void setMisses(final int misses) {
        this.misses = misses;
    }
    
    public void setLives(final int lives) {
        this.lives = lives;
    }
}
