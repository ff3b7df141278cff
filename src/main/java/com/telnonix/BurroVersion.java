package com.telnonix;

/**
 * 框架信息
 */

public class BurroVersion {
	// 框架版本
	public static final String version = "Burro 0.4";
	// 版本号
	public static final String versionNo = "4";
	// 版本名称
	public static final String versionName = "不打不走版";
}
