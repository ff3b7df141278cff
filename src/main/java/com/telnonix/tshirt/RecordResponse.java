/*
 * A base callback for Record responses that drives an optional ProgressAble. onStart calls
 * progressBar(false), and the finishing paths call progressBar(true). pre unwraps "body" for
 * fetches, and prePost returns the raw code for posts. Both turn a 400 into an AlertException
 * carrying "msg", and onFailure shows that message as a tip.
 */
package com.telnonix.tshirt;

import com.telnonix.ants.AlertException;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.app.ProgressAble;

public abstract class RecordResponse extends DataResponse<Record> {
	public static final int SUCCESS = 1;
	private ProgressAble progressAble = null;

	public RecordResponse(ProgressAble progressAble) {
		this.progressAble = progressAble;
	}

	public RecordResponse() {

	}

	@Override
	public void onStart(String action) {
		if (progressAble != null) {
			progressAble.progressBar(false);
		}
	}

	@Override
	public void onFailure(String action, Throwable t) {
		if (progressAble != null) {
			progressAble.progressBar(true);
			if (t instanceof AlertException) {
				progressAble.tip(t.getMessage());
			}
		}
		// Runs even without a ProgressAble, so every failure is logged.
		t.printStackTrace();
	}

	/**
	 * Returns "body" only when the code is 1 and the body exists. A missing body reports "not
	 * found" through onFailure, a 400 reports "msg", and any other code returns null without any
	 * report. Callers must check for null.
	 */
	public Record pre(String action, Record record) {
		if (progressAble != null) {
			progressAble.progressBar(true);
		}
		int code = record.getInt("code");
		if (code == SUCCESS) {
			Record bodyRecord = record.getRecord("body");
			if (bodyRecord != null)
				return bodyRecord;
			else
				onFailure(action, new AlertException("您请求的数据不存在或已删除"));
		} else if (code == 400) {
			onFailure(action, new AlertException(record.getString("msg")));
		}
		return null;
	}

	/**
	 * Callers compare the result with SUCCESS. Only 400 triggers onFailure here.
	 */
	public int prePost(String action, Record record) {
		if (progressAble != null) {
			progressAble.progressBar(true);
		}
		int code = record.getInt("code");

		if (code == 400) {
			onFailure(action, new AlertException(record.getString("msg")));
		}
		return code;
	}
}
