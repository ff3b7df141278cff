/*
 * Lets an outer MyScrollView and an inner MyWebView share vertical drags. The outer view scrolls
 * until its bottom flag is set, then the web view keeps the touches until its top flag is set,
 * which gives control back. makeNest must be called with both views, and it stores them in the
 * fields the listeners read.
 */
package com.telnonix.tshirt;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.telnonix.app.TelnonixHttpActivity;

public class NestScrollViewActivity extends TelnonixHttpActivity {
	MyScrollView scrollView;
	MyWebView webView;
	// 首次布局时需要把 WebView 高度设为 ScrollView 高度
	boolean firstLayout = true;

	protected void makeNest(MyScrollView nestScrollView, MyWebView nestWebView) {
		if (nestScrollView == null || nestWebView == null)
			return;
		this.scrollView = nestScrollView;
		this.webView = nestWebView;

		ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Only the first global layout sizes the web view to the ScrollView's height.
					// The listener stays registered and does nothing after that.
					if (firstLayout) {
						int viewHeight = scrollView.getHeight();
						webView.getLayoutParams().height = viewHeight;
						firstLayout = false;
					}
				}
			});
		}

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The top check comes first, so a web view pulled back to its top returns control
				// even while the scroll view's bottom flag is still set. Both flags are cleared
				// here.
				if (webView.isTop()) { // 当滑动到顶部时候，允许父控件拦截事件
					scrollView.requestDisallowInterceptTouchEvent(false);
					scrollView.setBottom(false); // 复位标记
					webView.setTop(false); // 复位标记
				} else if (scrollView.isBottom()) { // 滑动到底部的时候，让webview处理 事件
					scrollView.requestDisallowInterceptTouchEvent(true);
					webView.setTop(false); // 复位标记
				}
				// 返回false，就让touch事件继续传递 给Webview处理
				return false;
			}
		});
	}

}
