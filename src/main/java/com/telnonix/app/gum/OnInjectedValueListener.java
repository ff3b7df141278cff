package com.telnonix.app.gum;

import android.view.View;

/**
 * Lets callers veto or follow each value injected by Gums.dumpData.
 */
public interface OnInjectedValueListener {
	/**
	 * 注值之前回调
	 * @param view
	 * @param value
	 * @return true 允许注入值,false 不允许
	 */
	public boolean preInject(View view,String value);
	
	/**
	 * 注值之后回调
	 * @param view
	 * @param value
	 */
	public void onInjected(View view,String value);
}
