/*
 * Decides per tab whether the side menu may be dragged open, by refusing touches on other tabs
 * while the menu is closed.
 */
package com.telnonix.tshirt;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 侧滑菜单：左边是菜单，右边是四个tab。只有“我要定制”（第0个tab）可以滑出菜单。
 */
public class SlideView extends SlidingPaneLayout {
	private int ind = 0;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 当前tab
	 */
	public void setInd(int ind) {
		this.ind = ind;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 其他tab上菜单关着时不拦截滑动，菜单开着时仍可滑回
		if (ind != 0 && !isOpen()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same test as the interception above, so a touch that reaches this view directly on
		// another tab does not drag the pane either.
		if (ind != 0 && !isOpen()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
