/*
 * Loads images into views. display() records which URL the view now wants and shows the
 * placeholder at once. It then builds a BitmapRequest and runs it in a BitmapTask whose result
 * goes to a ViewResponse. ViewResponse compares the finished URL against the view's current
 * binding, so an image that arrives late for an address the view has since dropped is ignored.
 * Because bindings is a WeakHashMap, a view's entry goes away once the view itself is
 * garbage-collected.
 */
package com.telnonix.ants.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telnonix.ants.IBitmap;
import com.telnonix.ants.impl.task.BitmapTask;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.AntsResponse;
import com.telnonix.ants.response.DataResponse;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载服务
 * 
 * <pre>
 * 由 Ants.bitmap(damon) 创建，每个 damon 一个。
 * 视图先显示默认图，图片到达后替换(ImageView 设为图片，其他视图设为背景)；
 * 视图在图片到达前又绑定了别的地址时，旧的结果不再显示
 * </pre>
 */
public class AntsBitmap extends AbstractNetService implements IBitmap {

	/**
	 * BitmapTask 在内存缓存命中时写入的属性
	 */
	private static final String MEMORY_HIT = "Ants_Memery_Has";

	/**
	 * 每个视图当前绑定的地址(所有实例共用，只在主线程访问)
	 */
	private static final Map<View, String> bindings = new WeakHashMap<View, String>();

	/**
	 * Resource id used when a caller gives none; 0 means no placeholder.
	 */
	private int defalutImage = 0;

	/**
	 * Animation resource played when a downloaded image is shown; 0 means none.
	 */
	private int loadAnim = 0;

	@Override
	public void configDefalutImage(int defalutImage) {
		this.defalutImage = defalutImage;
	}

	@Override
	public void configDefalutLoadAnim(int loadAnim) {
		this.loadAnim = loadAnim;
	}

	@Override
	public AntsRequest.Controller display(View view, String url) {
		return display(view, url, defalutImage, loadAnim, null);
	}

	@Override
	public AntsRequest.Controller display(View view, String url, int defalutImage) {
		return display(view, url, defalutImage, loadAnim, null);
	}

	@Override
	public AntsRequest.Controller display(View view, String url, int defalutImage, int loadAnim) {
		return display(view, url, defalutImage, loadAnim, null);
	}

	@Override
	public AntsRequest.Controller display(View view, String url, int defalutImage, int loadAnim, BitmapDisplay bitmapDisplay) {
		BitmapRequest bitmapRequest = new BitmapRequest();
		bitmapRequest.action = url;
		bitmapRequest.view = view;
		bitmapRequest.defalutIamge = defalutImage;
		bitmapRequest.loadAnim = loadAnim;
		bitmapRequest.bitmapDisplay = bitmapDisplay;

		// 先绑定并显示默认图：内存缓存命中时图片在 request 返回前就到达
		bindings.put(view, url);
		// With 0 the view is left as it was, so it may go on showing its previous image until the
		// new one arrives.
		if (defalutImage != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(defalutImage);
			} else {
				// Views other than ImageView get the placeholder as their background.
				view.setBackgroundResource(defalutImage);
			}
		}
		// 空地址只显示默认图：任务没有 URI，不会执行
		return request(bitmapRequest, new ViewResponse(bitmapRequest));
	}

	/**
	 * 把图片显示到请求的视图上
	 */
	private static class ViewResponse extends DataResponse<Bitmap> {
		/**
		 * Holds only the request. The shared binding map is static, so this class needs no
		 * reference to the service.
		 */
		private final BitmapRequest bitmapRequest;

		ViewResponse(BitmapRequest bitmapRequest) {
			this.bitmapRequest = bitmapRequest;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(String action, Bitmap bitmap) {
			View view = bitmapRequest.view;
			String bound = bindings.get(view);
			// Drops stale results. For example, after display(v, "a") and then display(v, "b"),
			// the binding for v is "b", so when "a" finishes it returns here without touching v.
			if (bound == null || !bound.equals(action)) {
				return;
			}
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				// The BitmapDrawable is built with the view's resources so that it uses the view's
				// screen density. setBackgroundDrawable is deprecated, hence the suppression.
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}
			// 内存中已有的图片直接显示，不播放动画
			if (bitmapRequest.loadAnim != 0 && !"Y".equals(bitmapRequest.getHttpContext().getAttribute(MEMORY_HIT))) {
				// Reads the flag that BitmapTask stored in this request's HTTP context; only the
				// value "Y" suppresses the animation.
				view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), bitmapRequest.loadAnim));
			}
		}
	}

	@Override
	public <T> AntsRequest.Controller request(AntsRequest antsRequest, AntsResponse<T> response) {
		// The task is itself the caller's Controller and is returned after goodJob() is called on
		// it.
		BitmapTask<T> task = new BitmapTask<T>(antsRequest, response, this);
		task.goodJob();
		return task;
	}

}
