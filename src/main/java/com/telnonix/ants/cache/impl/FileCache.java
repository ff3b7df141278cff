/*
 * Exposes a FilePool directory through the Cache interface, where a key is a file name inside the
 * pool directory and the value is the File itself.
 */
package com.telnonix.ants.cache.impl;

import com.telnonix.BurroDebug;
import com.telnonix.ants.cache.Cache;
import com.telnonix.ants.cache.disk.FilePool;

import java.io.File;
import java.util.Set;

/**
 * 文件缓存协议
 */
public class FileCache extends FilePool implements Cache<String, Object> {

    /**
     * 缓存主目录
     * 
     * @param base
     * @param diskSize
     */
    public FileCache(File base, int diskSize) {
        super(base, diskSize);
    }

    @Override
    public File get(String key) {
        File f = getFile(key);
        if (null == f || !f.exists()) {
            return null;
        }
        return f;
    }

    /**
     * Only refreshes the given file's modification time, so free treats it as recently used; the
     * key is ignored and the file is not copied into the pool. Any File returns true, even one
     * that does not exist.
     */
    @Override
    public boolean put(String key, Object value) {
        if (value instanceof File) {
            File f = (File) value;
            if (f.exists()) {
                f.setLastModified(System.currentTimeMillis());
            }
            return true;
        }
        return false;
    }

    @Override
    public File remove(String key) {
        return null;
    }

    @Override
    public Set<String> keys() {
        return null;
    }

    @Override
    public void clear() {
        if (BurroDebug.cacheEable()) {
            BurroDebug.cache("图片已清理");
        }
        super.clear();
    }

    @Override
    public long cacheSize() {
        return size();
    }

}
