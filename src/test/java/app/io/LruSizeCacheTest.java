/*
 * Tests LruSizeCache through a subclass that sizes each entry by its string length and records
 * every evicted key. The tests check least-recently-used eviction, the running size, replacement,
 * removal and rejection of an item as large as the whole budget.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LruSizeCacheTest {

    private final List<String> evicted = new ArrayList<>();

    // Sizes by string length, so maxSize is a character budget.
    private final LruSizeCache<String, String> cache = new LruSizeCache<String, String>(10) {
        @Override
        protected int getSize(String item) {
            return item.length();
        }

        @Override
        protected void onEntryEvicted(String key, String item) {
            evicted.add(key);
        }
    };

    @Test
    public void evictsLeastRecentlyUsedUntilWithinSize() {
        cache.put("a", "aaa");
        cache.put("b", "bbb");
        cache.put("c", "ccc");
        assertEquals(9, cache.getCurrentSize());
        cache.get("a");
        // Reading a put it back at the front, so b is now the least recent. Adding d raises the
        // size to 12, over the limit of 10, and evicting b brings it back to 9.
        cache.put("d", "ddd");
        assertEquals(Arrays.asList("b"), evicted);
        assertEquals(9, cache.getCurrentSize());
        assertNull(cache.get("b"));

        // The size reaches 15. Evicting c gives 12 and evicting a gives 9, which fits.
        cache.put("e", "eeeeee");
        assertEquals(Arrays.asList("b", "c", "a"), evicted);
        assertEquals(9, cache.getCurrentSize());

        cache.clear();
        // clear reports the remaining entries d and e as evicted, oldest first.
        assertEquals(Arrays.asList("b", "c", "a", "d", "e"), evicted);
        assertEquals(0, cache.getCurrentSize());
    }

    @Test
    public void replacesRemovesAndRejectsItemsAsLargeAsTheCache() {
        cache.put("a", "aaa");
        // put returns the old value. The size counts only the new 5 characters, not 3 plus 5.
        assertEquals("aaa", cache.put("a", "aaaaa"));
        assertEquals(5, cache.getCurrentSize());
        assertEquals("aaaaa", cache.remove("a"));
        assertEquals(0, cache.getCurrentSize());

        // An item of size 10, equal to the budget, is not kept. It is reported as evicted at once,
        // and put returns null.
        assertNull(cache.put("big", "0123456789"));
        assertEquals(Arrays.asList("big"), evicted);
        assertNull(cache.get("big"));
        assertEquals(0, cache.getCurrentSize());
    }
}
