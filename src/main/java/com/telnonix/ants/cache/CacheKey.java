package com.telnonix.ants.cache;

/**
 * 缓存键
 * 
 * <pre>
 * 实现者给出自己在缓存键中的部分
 * </pre>
 */
public interface CacheKey {

	/**
	 * 子键，附加在缓存键之后
	 */
	public String subKey();
}
