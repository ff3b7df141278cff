/*
 * Base for data callbacks: it reports no progress and leaves start, loading and failure empty, so
 * subclasses need only onSuccess.
 */
package com.telnonix.ants.response;

public abstract class DataResponse<T> implements AntsResponse<T> {
	
	@Override
	public boolean isProgress() {
		return false;
	}
	
	@Override
	public void onStart(String action) {
	}
	
	@Override
	public void onLoading(long total, long current) {
	}
	
	@Override
	public void onFailure(String url, Throwable cause) {
	}

}
