/**
 * Lazily created singleton caching Animations by resource id. Ids queued by addPreloadIds are
 * sorted on the first preload call and then loaded in steps, each call reaching a given percentage
 * of the list so the work can be spread out. getResource and acquire serve from the cache and load
 * on a miss; clear drops both the cache and the singleton.
 */
public class ResourceCache {
    private final int capacity;
    private int[] preloadIds;
    private int preloadPos;
    private IntMap cache;
    private static ResourceCache instance;
    private static IntMap pendingCache = new IntMap(153);

    public static ResourceCache getInstance() {
        if (instance == null) instance = new ResourceCache();
        return instance;
    }

    private ResourceCache() {
        this.capacity = 673;
        this.preloadPos = 0;
        this.cache = new IntMap(this.capacity);
    }

    /**
     * Appends after any pending ids and rewinds preloadPos, so the next preload re-sorts and walks
     * the merged list from the start; with nothing pending, the caller's array itself is kept and
     * later sorted in place.
     */
    public void addPreloadIds(int[] ids) {
        int[] merged;
        if (this.preloadIds != null && this.preloadIds.length != 0) {
            merged = new int[this.preloadIds.length + ids.length];
            for (int i = 0; i < this.preloadIds.length; ++i) {
                merged[i] = this.preloadIds[i];
            }
            for (int i = 0; i < ids.length; ++i) {
                merged[this.preloadIds.length + i] = ids[i];
            }
        } else {
            merged = ids;
        }
        this.preloadIds = merged;
        this.preloadPos = 0;
    }

    // Partial bubble passes; index 0 is never compared and a swap steps back extra positions.
    public void sortPreloadIds() {
        // One pass per four ids: 8 ids get 2 passes, and fewer than 4 ids get none.
        int i = this.preloadIds.length >> 2;
        while (i > 0) {
            for (int j = this.preloadIds.length - 2; j > 0; --j) {
                if (this.preloadIds[j] <= this.preloadIds[j + 1]) continue;
                int swap = this.preloadIds[j + 1];
                this.preloadIds[j + 1] = this.preloadIds[j];
                this.preloadIds[j] = swap;
                j -= 2;
            }
            --i;
        }
    }

    public void preload(int percent) {
        if (this.preloadIds == null) return;
        if (this.preloadPos == 0) {
            this.sortPreloadIds();
        }
        // Percent is capped at 100 and multiplied before dividing: with 20 ids, preload(50) loads
        // through index 9 and preload(150) loads all 20.
        int lastIdx = Math.min(100, percent) * this.preloadIds.length / 100;
        while (this.preloadPos < lastIdx) {
            if (this.preloadIds[this.preloadPos] != -1) {
                this.loadIntoCache(this.preloadIds[this.preloadPos]);
            }
            ++this.preloadPos;
        }
        // Dropping the finished list makes later calls return at once until new ids are added.
        if (this.preloadPos >= this.preloadIds.length) {
            this.preloadIds = null;
        }
    }

    private void loadIntoCache(int rid) {
        if (rid == -1) return;
        if (this.cache == null) {
            this.cache = new IntMap(this.capacity);
        }
        // Ids already cached, including duplicates in the list, load only once.
        if (this.cache.get(rid) == null) {
            Animation anim = new Animation(ImageLoader.load(rid, true));
            this.cache.put(rid, anim);
        }
    }

    /**
     * Falls back to a synchronous load with a warning when the id was not preloaded. -1, art the
     * source does not carry, gives the placeholder animation.
     */
    public Animation getResource(int rid) {
        if (rid == -1) return new Animation(ImageLoader.load(-1, true));
        Animation anim = (Animation)this.cache.get(rid);
        if (anim == null) {
            System.err.println(new StringBuffer().append("WARNING: non-preloaded rid request, runtime resource loading initiated!!! non preloaded ResourceID = ").append(rid).toString());
            this.loadIntoCache(rid);
            anim = (Animation)this.cache.get(rid);
        }
        return anim;
    }

    public Animation acquire(int rid, boolean playOnce) {
        Animation ret = this.getResource(rid);
        if (ret != null) {
            // playOnce true stores a loop count of -1, otherwise 1.
            ret.setLoopCount(playOnce ? -1 : 1);
        }
        return ret;
    }

    public void release(int rid) {
        if (rid == -1) return;
        // A released id is loaded again on its next request, printing the non-preloaded warning.
        this.cache.remove(rid, true);
    }

    public void clear() {
        this.cache.clear(true);
        this.cache = null;
        this.preloadIds = null;
        // With instance null, the next getInstance builds a new cache instead of reusing this
        // object, whose cache is now null.
        instance = null;
    }
}
