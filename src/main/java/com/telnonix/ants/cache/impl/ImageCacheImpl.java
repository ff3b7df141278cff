/*
 * Holds bitmaps in memory in an LruCache whose capacity is counted in bytes, so the least recently
 * used bitmaps are evicted once their total size would pass memCacheSize.
 */
package com.telnonix.ants.cache.impl;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.telnonix.BurroDebug;
import com.telnonix.ants.cache.Cache;
import com.telnonix.app.util.AppUtils;
import com.telnonix.app.util.CommonUtils;

import java.util.Set;

/**
 * 图片缓存
 */
public class ImageCacheImpl implements Cache<String, Object> {

    private LruCache<String, Bitmap> lruCache;

    private int memorySize = 0; // 最大内存

    public ImageCacheImpl(int memCacheSize) {
        if (BurroDebug.bitmapEable()) {
            BurroDebug.cachef("[Init:]ImageCacheImpl Size %d (Byte)", memCacheSize);
        }
        this.memorySize = memCacheSize;
        init();
    }

    private void init() {
        lruCache = new LruCache<String, Bitmap>(memorySize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int size = 0;
                if (null != bitmap) {
                    size = AppUtils.getBitmapSize(bitmap);
                    if (BurroDebug.cacheEable()) {
                        BurroDebug.cachef("[Alloc:]%s Size %s ", key, CommonUtils.fomatSize(size));
                    }
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
                if (BurroDebug.cacheEable()) {
                    BurroDebug.cachef("[Recycle<maybe>:]%s", key);
                }
            }
        };
    }

    @Override
    public Object get(String key) {
        return lruCache.get(key);
    }

    @Override
    public boolean put(String key, Object bitmap) {
        // Values must be Bitmap or the cast throws ClassCastException; LruCache also rejects a
        // null key or value with NullPointerException. Always returns true.
        lruCache.put(key, (Bitmap) bitmap);
        return true;
    }

    @Override
    public Bitmap remove(String key) {
        return lruCache.remove(key);
    }

    @Override
    public Set<String> keys() {
        return null;
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    @Override
    public long cacheSize() {
        // Returns the summed sizeOf of the current entries in bytes, not an entry count.
        return lruCache.size();
    }

}
