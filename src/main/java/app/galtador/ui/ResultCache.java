package app.galtador.ui;

import androidx.collection.LruCache;

public class ResultCache<T> {

    /**
     * Shared instance holding up to 128 entries. The no-argument constructor gives 64.
     */
    private static final ResultCache<Object> DEFAULT_CACHE = new ResultCache<>(128);

    private final SizedLruCache cache;

    /**
     * Returns a default ResultCache.
     */
    public static ResultCache<Object> getDefault() {
        return DEFAULT_CACHE;
    }

    /**
     * Creates a new ResultCache instance.
     */
    public ResultCache() {
        this(64);
    }

    /**
     * Creates a new ResultCache instance.
     *
     * @param size The maximum size of this cache.
     */
    public ResultCache(final int size) {
        cache = new SizedLruCache(size);
    }

    public final void clear() {
        // trimToSize(-1) evicts every entry, since the size can never be below zero.
        this.cache.trimToSize(-1);
    }

    final <I extends T> void put(final CacheKey<I> key, final I value) {
        this.cache.put(key, value);
    }

    final <I extends T> I get(final CacheKey<I> key) {
        return (I) this.cache.get(key);
    }

    private final class SizedLruCache extends LruCache {

        /**
         * Constructs a new LruCache.
         *
         * @param size The maximum size of this cache.
         */
        SizedLruCache(int size) {
            super(size);
        }

        /**
         * Every entry counts as 1, so the limit is an entry count, not bytes.
         */
        @Override
        protected final int sizeOf(Object key, Object value) {
            return 1;
        }

        @Override
        protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        }
    }
}
