/*
 * Two-button confirm dialog built on TelnonixDialog; it handles its own button clicks, calls the
 * optional OnConfirm only for the first button, and dismisses on either button.
 */
package com.telnonix.app.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonix.app.util.AppUtils;

public class TelnonixConfirm extends TelnonixDialog implements OnAction {

	@Override
	public String[] actions() {
		return new String[] { "确定", "取消" };
	}

	@Override
	public View contentView(LayoutInflater inflater, ViewGroup container) {
		msg = new TextView(getActivity());
		int dip = AppUtils.dip2px(getActivity(), 6f);
		msg.setPadding(dip, dip, dip, dip);
		msg.setTextSize(16f);
		msg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		msg.setText(this.msgstr);
		msg.setMinHeight(AppUtils.dip2px(getActivity(), 48f));
		setOnAction(this);
		return msg;
	}

	/**
	 * Must be set before the view is created; the TextView reads msgstr only once, in contentView.
	 */
	public void setMsg(String msg) {
		this.msgstr = msg;
	}

	private TextView		msg;
	private String			msgstr;
	private OnConfirm		onConfirm;

	@Override
	public void onDidAction(View view, int which) {
		// Index 0 is the first entry of actions(), the confirm label; index 1, cancel, skips the
		// callback and only dismisses.
		if (onConfirm != null && which == 0) {
			onConfirm.confirmed();
		}
		dismiss();
	}

	public OnConfirm getOnConfirm() {
		return onConfirm;
	}

	public void setOnConfirm(OnConfirm onConfirm) {
		this.onConfirm = onConfirm;
	}

	public interface OnConfirm {
		public void confirmed();
	}
}
