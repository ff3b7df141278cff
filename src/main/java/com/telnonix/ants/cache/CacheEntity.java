/*
 * Pairs a cached value with the millisecond timestamp at which it stops being valid.
 */
package com.telnonix.ants.cache;

/**
 * 缓存实体
 * 
 * <pre>
 * 数据及其失效时间(毫秒时间戳)
 * </pre>
 */
public class CacheEntity {

	private Object data;

	private long invalidTime;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public long getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(long invalidTime) {
		this.invalidTime = invalidTime;
	}

	/**
	 * 失效时间已到即为失效
	 */
	public boolean isInvalid() {
		// Because the check is >=, an entry whose invalidTime was never set (0) always counts as
		// expired.
		return System.currentTimeMillis() >= invalidTime;
	}
}
