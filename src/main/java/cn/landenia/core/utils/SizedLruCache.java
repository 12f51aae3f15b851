/*
 * Keeps key-value pairs in a linked list ordered from most to least recently put or read, each
 * charged a size against a fixed budget. put adds at the head and drops tail entries, telling the
 * eviction listener, until the total fits. get searches from the head and moves a hit back to the
 * head. Every public method is synchronized on the cache, and listener callbacks run while that
 * lock is held.
 */
package cn.landenia.core.utils;

import cn.landenia.core.OdinLog;

import java.util.LinkedList;

public class SizedLruCache<K, V> {
    private LinkedList<Entry<K, V>> entries;
    private int maxSize = 0;
    private int size = 0;
    private EvictionListener<K, V> listener;

    public SizedLruCache(int size) {
        maxSize = size;
        entries = new LinkedList<Entry<K, V>>();
    }

    public synchronized boolean put(K key, V value, int size) {
        // A budget of 0 or less turns the cache off: put returns false and get returns null.
        if (entries == null || maxSize <= 0) {
            return false;
        }
        try {
            Entry<K, V> ent = new Entry<K, V>();
            ent.key = key;
            ent.value = value;
            ent.timestamp = System.currentTimeMillis();
            ent.size = size;
            // An earlier entry with the same key is not removed. get finds the newer one first,
            // and the older one lingers until it is evicted.
            entries.add(0, ent);
            this.size += size;
            // With maxSize 10 and two entries of size 4 held, putting size 5 makes 13 and evicts
            // the oldest 4, leaving 9. An entry larger than maxSize evicts everything, itself
            // last, and put still returns true.
            while (this.size > maxSize) {
                Entry<K, V> end = entries.removeLast();
                if (end != null) {
                    this.size -= end.size;
                    if (listener != null) {
                        listener.onEvicted(end.key, end.value);
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            OdinLog.getInstance().w(e);
        }
        return false;
    }

    public synchronized void setEvictionListener(EvictionListener<K, V> listener) {
        this.listener = listener;
    }

    /**
     * Counting each entry as 1 makes maxSize a maximum entry count.
     */
    public synchronized boolean put(K key, V value) {
        return put(key, value, 1);
    }

    public synchronized V get(K key) {
        if (entries == null || maxSize <= 0) {
            return null;
        }
        try {
            while (size > maxSize) {
                Entry<K, V> end = entries.removeLast();
                if (end != null) {
                    size -= end.size;
                    if (listener != null) {
                        listener.onEvicted(end.key, end.value);
                    }
                }
            }
            Entry<K, V> e = null;
            for (Entry<K, V> ent : entries) {
                if (ent != null) {
                    // A null key matches only an entry stored with a null key.
                    if (key == null && ent.key == null) {
                        e = ent;
                        break;
                    } else if (key != null && key.equals(ent.key)) {
                        e = ent;
                        break;
                    }
                }
            }
            if (e != null) {
                // move the hit entry to the front
                entries.remove(e);
                entries.add(0, e);
                e.timestamp = System.currentTimeMillis();
                return e.value;
            }
        } catch (Throwable e) {
            OdinLog.getInstance().w(e);
        }
        return null;
    }

    private class Entry<K, V> {
        public K key;
        public V value;
        private long timestamp;
        private int size;
    }

    public interface EvictionListener<K, V> {
        void onEvicted(K key, V value);
    }
}
