package com.telnonix.app.gum;

import android.view.View;

/**
 * Called by Gums.bindViews after each view is assigned to its field.
 */
public interface OnBindViewListener {
	/**
	 * view 被绑定回调
	 * @param view
	 */
	public void onBinded(View view);
}
