/*
 * Parses text into resultType with Nutz Json; a null or String target returns the text unchanged.
 * content must be non-null.
 */
package com.telnonix.ants.impl.convert;

import com.telnonix.ants.IConvert;

import org.nutz.json.Json;

/**
 * JSON 转换
 * 
 * <pre>
 * 响应文本按目标类型解析(如 Record)；目标为 String 时原样返回
 * </pre>
 */
public class JsonConvert implements IConvert {

	@Override
	public Object converFrom(Object content, Class<?> resultType) {
		String text = content.toString();
		if (resultType == null || resultType == String.class) {
			return text;
		}
		return Json.fromJson(resultType, text);
	}
}
