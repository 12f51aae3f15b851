package cn.landenia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SizedLruCacheTest {

    private static SizedLruCache<String, Integer> cache(int size, final List<String> evicted) {
        SizedLruCache<String, Integer> cache = new SizedLruCache<>(size);
        cache.setEvictionListener((key, value) -> evicted.add(key + "=" + value));
        return cache;
    }

    @Test
    public void leastRecentlyUsedGoesFirst() {
        List<String> evicted = new ArrayList<>();
        SizedLruCache<String, Integer> cache = cache(4, evicted);
        cache.put("a", 1, 2);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("d", 4, 2);

        assertEquals(Arrays.asList("b=2", "c=3"), evicted);
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(4), cache.get("d"));
    }

    @Test
    public void aSecondPutOfAKeyShadowsTheFirst() {
        List<String> evicted = new ArrayList<>();
        SizedLruCache<String, Integer> cache = cache(3, evicted);
        cache.put("a", 1);
        cache.put("a", 2);
        assertEquals(Integer.valueOf(2), cache.get("a"));
        cache.put("x", 9, 5);
        assertEquals(Arrays.asList("a=1", "a=2", "x=9"), evicted);
        assertFalse(new SizedLruCache<String, Integer>(0).put("k", 1));
    }
}
