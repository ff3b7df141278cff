/*
 * Callback given the tapped view and an int position.
 */
package com.telnonix.app.dialog;

import android.view.View;

/**
 * 动作处理
 * 
 */
public interface OnAction {
	public void onDidAction(View alert, int position);
}
