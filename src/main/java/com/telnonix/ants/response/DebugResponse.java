/*
 * Logs a request's start, its success with elapsed milliseconds and the returned text, and its
 * failure message with a stack trace.
 */
package com.telnonix.ants.response;

import android.util.Log;

/**
 * 调试使用，所有请求大回来的数据都会是String形式
 *
 */
public class DebugResponse implements AntsResponse<String> {
	/**
	 * Set in onStart and subtracted in onSuccess, so a success with no earlier start reports the
	 * time since the epoch.
	 */
	private long time = 0;
	
	@Override
	public boolean isProgress() {
		return false;
	}
	
	@Override
	public void onStart(String action) {
		Log.d("DebugResponse", "[strat]" + action);
		time = System.currentTimeMillis();
	}
	
	@Override
	public void onLoading(long total, long current) {
	}
	
	@Override
	public void onSuccess(String action, String json) {
		Log.d("DebugResponse", String.format(
				"[success]%s (%dms) text:\n%s", action,
				(System.currentTimeMillis() - time), json));
	}
	
	@Override
	public void onFailure(String action, Throwable cause) {
		Log.d("DebugResponse",
				String.format("[fail] %s cause:\n%s", action,
						cause.getMessage()));
		cause.printStackTrace();
	}
}
