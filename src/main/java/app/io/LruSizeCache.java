package app.io;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruSizeCache<T, Y> {

    /**
     * Access order: get and put move an entry to the end, so the first entry in iteration is the
     * least recently used.
     */
    private final LinkedHashMap<T, Y> map = new LinkedHashMap<>(100, 0.75f, true);
    private int currentSize = 0;
    private int maxSize = 0;

    public LruSizeCache(int size) {
        maxSize = size;
    }

    private void evictIfNeeded() {
        trimToSize(maxSize);
    }

    public void clear() {
        // Trims to zero, so onEntryEvicted runs for every entry.
        trimToSize(0);
    }

    /**
     * Returns the size of the given item.
     */
    protected int getSize(Y item) {
        // With the default size of 1, maxSize is an entry count.
        return 1;
    }

    /**
     * A callback called whenever an item is evicted from the cache.
     * Subclasses can override.
     *
     * @param key  The key of the evicted entry.
     * @param item The evicted entry.
     */
    protected void onEntryEvicted(T key, Y item) {
        // optional override
    }

    public Y get(T key) {
        return map.get(key);
    }

    /**
     * Returns the sum of the sizes of all items in the cache.
     */
    public int getCurrentSize() {
        return currentSize;
    }

    /**
     * Adds the given item to the cache with the given key and returns any previous entry for the
     * given key that may have already been in the cache.
     *
     * @param key  The key to add the item at.
     * @param item The item to add.
     */
    public Y put(T key, Y item) {
        // If the size of the item is larger than this cache can hold, don't add it.
        if (getSize(item) >= maxSize) {
            onEntryEvicted(key, item);
            return null;
        }

        // Add the new entry and update the current size.
        final Y result = map.put(key, item);
        // A null item adds nothing to the size.
        if (item != null) {
            currentSize += getSize(item);
        }
        if (result != null) {
            // The previous entry was replaced so we need to adjust the size of this cache.
            currentSize -= getSize(result);
        }

        // The new entry is the most recent one and smaller than maxSize, so eviction never removes
        // it.
        evictIfNeeded();

        return result;
    }

    /**
     * Removes the item at the given key from the cache and returns that item, or {@code null}
     * if no item was removed.
     *
     * @param key The key from which to remove the item.
     */
    public Y remove(T key) {
        final Y value = map.remove(key);
        if (value != null) {
            currentSize -= getSize(value);
        }
        return value;
    }

    /**
     * Removes least recently used items from the cache until the current size is no larger
     * than the given size.
     *
     * @param targetSize The size the cache should not exceed.
     */
    protected void trimToSize(int targetSize) {
        Map.Entry<T, Y> last;
        // Relies on currentSize matching the stored items. getSize must return the same value for
        // an item while it is cached, or the map can run empty before the loop ends.
        while (currentSize > targetSize) {
            last = map.entrySet().iterator().next();
            final Y toRemove = last.getValue();
            currentSize -= getSize(toRemove);
            final T key = last.getKey();
            map.remove(key);
            onEntryEvicted(key, toRemove);
        }
    }

}
