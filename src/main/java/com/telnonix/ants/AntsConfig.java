/*
 * A fluent holder for the data host, the optional image host and the thread counts of the two
 * pools that Ants.init creates. The defaults are 3 data threads and 5 bitmap threads.
 */
package com.telnonix.ants;

/**
 * 全局配置
 * 
 * <pre>
 * 给Ants配置的参数
 * </pre>
 */

public class AntsConfig {

	/**
	 * 数据主机url
	 */
	private String host;

	/**
	 * 图片主机url
	 */
	private String imageHost;

	/**
	 * 获取数据的线程数量
	 */
	private int dataThreadCount = 3;

	/**
	 * 获取图片的线程数量
	 */
	private int bitmapThreadCount = 5;

	public String getHost() {
		return host;
	}

	public AntsConfig setHost(String host) {
		this.host = host;
		return this;
	}

	public int getDataThreadCount() {
		return dataThreadCount;
	}

	/**
	 * The value becomes the fixed pool size in newExecutor, so it must be at least 1.
	 */
	public AntsConfig setDataThreadCount(int dataThreadCount) {
		this.dataThreadCount = dataThreadCount;
		return this;
	}

	public int getBitmapThreadCount() {
		return bitmapThreadCount;
	}

	public AntsConfig setBitmapThreadCount(int bitmapThreadCount) {
		this.bitmapThreadCount = bitmapThreadCount;
		return this;
	}

	public String getImageHost() {
		return imageHost;
	}

	public AntsConfig setImageHost(String imageHost) {
		this.imageHost = imageHost;
		return this;
	}

}
