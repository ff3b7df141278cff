/*
 * Decodes a File's contents into a Bitmap, ignoring resultType; any content that is not a File
 * gives null.
 */
package com.telnonix.ants.impl.convert;

import android.graphics.BitmapFactory;

import com.telnonix.ants.IConvert;

import java.io.File;

/**
 * 图片转换
 * 
 * <pre>
 * 缓存的图片文件解码为 Bitmap，无法解码时为 null
 * </pre>
 */
public class BitmapConvert implements IConvert {

	@Override
	public Object converFrom(Object content, Class<?> resultType) {
		if (!(content instanceof File)) {
			return null;
		}
		return BitmapFactory.decodeFile(((File) content).getPath());
	}
}
