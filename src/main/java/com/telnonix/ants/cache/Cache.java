package com.telnonix.ants.cache;

import java.util.Set;

/**
 * 基本缓存
 * 
 * @param <K>
 * @param <V>
 */
public interface Cache<K, V> {
    /**
     * 获取缓存
     * 
     * @param key
     * @return
     */
    public V get(K key);

    /**
     * 新增一条缓存数据
     * 
     * @param key
     * @param value
     * @return
     */
    public boolean put(K key, V value);

    /**
     * 根据主键移除
     */
    public V remove(K key);

    /**
     * 获得所有的KEY
     */
    public Set<K> keys();

    /**
     * 清空缓存
     */
    public void clear();

    /**
     * 可缓存数据大小
     * 
     * @return
     */
    public long cacheSize();

}
