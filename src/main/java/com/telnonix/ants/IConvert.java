package com.telnonix.ants;

/**
 * 数据转换器
 * 
 * <pre>
 * 可以自定义
 * </pre>
 */

public interface IConvert {
	/**
	 * Ants passes JsonConvert for data and BitmapConvert for images.
	 */
	public Object converFrom(Object content, Class<?> resultType);
}
