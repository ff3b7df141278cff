/*
 * Setter and getter pairs through which a service receives a memory cache and a disk cache, both
 * mapping String keys to Object values.
 */
package com.telnonix.ants;

import com.telnonix.ants.cache.Cache;

/**
 * 网络缓存
 * 
 * <pre>
 * 对缓存过程进行规定
 * </pre>
 */

public interface ICache {

	public void setCache(Cache<String, Object> cache);
	
	public void setDiskCache(Cache<String, Object> diskCache);
	
	public Cache<String, Object> getCache();
	
	public Cache<String, Object> getDiskCache();
}
