/*
 * Keeps up to a fixed number of entries in a synchronized HashMap and, when it is full, makes room
 * by dropping a tenth of the entries before each insert.
 */
package com.telnonix.ants.cache.impl;

import com.telnonix.BurroDebug;
import com.telnonix.ants.cache.Cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ItemCacheImpl<K, V> implements Cache<K, V> {
    // 存储

    private final Map<K, V> cacheMap = Collections.synchronizedMap(new HashMap<K, V>());

    private int itemMaxSize = 100;

    public ItemCacheImpl(int maxSize) {
        itemMaxSize = maxSize;
        if (BurroDebug.cacheEable()) {
            BurroDebug.cachef("[Init]:ItemCacheImpl最大数据%d条。", itemMaxSize);
        }
    }

    public ItemCacheImpl() {
        this(100);
    }

    @Override
    public V get(K key) {
        return cacheMap.get(key);
    }

    @Override
    public boolean put(K key, V value) {
        // The map's own lock is held while its key set is walked, as the synchronized map asks.
        synchronized (cacheMap) {
            int current_size = cacheMap.size();
            if (current_size >= itemMaxSize) {
                // keys returns the map's live key set, so removing through its iterator removes
                // the entries from the map. Entries are dropped in HashMap iteration order, not by
                // age.
                Set<K> keys = keys();
                Iterator<K> it = keys.iterator();

                // With the default limit of 100 and 100 entries, 10 are removed and the new one
                // brings the count to 91; a limit under 10 gives 0, so nothing is removed.
                int over_size = itemMaxSize / 10; // 清理1/10
                for (int i = 0; i < over_size && it.hasNext(); i++) {
                    it.next();
                    it.remove();
                }
            }
            cacheMap.put(key, value);
        }
        return true;
    }

    @Override
    public V remove(K key) {
        return cacheMap.remove(key);
    }

    @Override
    public Set<K> keys() {
        return cacheMap.keySet();
    }

    @Override
    public void clear() {
        cacheMap.clear();
    }

    @Override
    public long cacheSize() {
        return 0;
    }
}
