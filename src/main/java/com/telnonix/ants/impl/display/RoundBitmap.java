/*
 * Crops the middle square of a bitmap and masks it to a circle on a new ARGB_8888 bitmap.
 */
package com.telnonix.ants.impl.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.telnonix.ants.IBitmap;

/**
 * 圆形图片
 * 
 * <pre>
 * 取中间的正方形，裁成圆形，圆外透明
 * </pre>
 */
public class RoundBitmap extends IBitmap.BitmapDisplay {

	@Override
	public Bitmap preDisplay(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// Centres the crop. For a 200x100 image, size=100, left=50 and top=0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent so the corners stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// With SRC_IN, the photo is kept only where the circle was already drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
