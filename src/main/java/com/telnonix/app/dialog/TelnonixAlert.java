/*
 * Single-button message dialog: setMsg stores the text, contentView copies it into a padded
 * TextView at least 48dp tall, and the dialog registers itself as the action handler so its one
 * button just dismisses.
 */
package com.telnonix.app.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonix.app.util.AppUtils;

public class TelnonixAlert extends TelnonixDialog implements OnAction {

	@Override
	public String[] actions() {
		return new String[] { "确定" };
	}

	@Override
	public View contentView(LayoutInflater inflater, ViewGroup container) {
		msg = new TextView(getActivity());
		int dip = AppUtils.dip2px(getActivity(), 6f);
		msg.setPadding(dip, dip, dip, dip);
		msg.setTextSize(16f);
		msg.setText(this.msgstr);
		msg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		msg.setMinHeight(AppUtils.dip2px(getActivity(), 48f));
		setOnAction(this);
		return msg;
	}

	/**
	 * Only takes effect if called before the view is created, because the text is read once in
	 * contentView.
	 */
	public void setMsg(String msg) {
		this.msgstr = msg;
	}

	private TextView msg;
	private String	 msgstr;

	@Override
	public void onDidAction(View view, int which) {
		dismiss();
	}

}
