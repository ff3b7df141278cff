package com.telnonix.ants;

import android.graphics.Bitmap;
import android.view.View;

import com.telnonix.ants.cache.CacheKey;
import com.telnonix.ants.request.AntsRequest;

/**
 * 图片加载
 * 
 * <pre>
 * 图片加载的一些方法
 * </pre>
 */

public interface IBitmap {
	/**
	 * 默认图片
	 * 
	 * @param defalutImage
	 */
	public void configDefalutImage(int defalutImage);

	/**
	 * 默认加载动画
	 * 
	 * @param loadAnim
	 */
	public void configDefalutLoadAnim(int loadAnim);

	/**
	 * 显示图片
	 * 
	 * @param view
	 * @param url
	 * @return
	 */
	public AntsRequest.Controller display(View view, String url);

	/**
	 * 显示图片
	 * 
	 * @param view
	 * @param url
	 * @param defalutImage
	 * @return
	 */
	public AntsRequest.Controller display(View view, String url, int defalutImage);

	/**
	 * 显示图片
	 * 
	 * @param view
	 * @param url
	 * @param defalutImage
	 * @param loadAnim
	 * @return
	 */
	public AntsRequest.Controller display(View view, String url, int defalutImage, int loadAnim);

	/**
	 * 显示图片
	 * 
	 * @param view
	 * @param url
	 * @param defalutImage
	 * @param loadAnim
	 * @param bitmapDisplay
	 * @return
	 */
	public AntsRequest.Controller display(View view, String url, int defalutImage, int loadAnim, BitmapDisplay bitmapDisplay);

	/**
	 * Public fields that the request builder fills directly. They default to null and 0.
	 */
	public static class BitmapRequest extends AntsRequest {
		/**
		 * 图片加载主要属性
		 * 
		 */
		public View view = null;
		public BitmapDisplay bitmapDisplay = null;
		public int defalutIamge = 0;
		public int loadAnim = 0;
	}

	/**
	 * The default key is the simple class name. Instances of one class with different settings
	 * share it, and anonymous subclasses all get the empty name, so override subKey in those
	 * cases.
	 */
	public static abstract class BitmapDisplay implements CacheKey {

		/**
		 * 自定义键，默认为类名
		 */
		public String subKey() {
			return this.getClass().getSimpleName();
		}

		/**
		 * Receives the decoded bitmap and returns the one that is shown.
		 */
		public abstract Bitmap preDisplay(Bitmap bitmap);
	}
}
