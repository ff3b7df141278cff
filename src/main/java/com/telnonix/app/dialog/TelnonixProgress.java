/*
 * Dialog showing an inflated progress layout above a single cancel button; contentView stores the
 * layout's text view and progress bar, resets progress to 0, and exposes both through getters so
 * callers can update them.
 */
package com.telnonix.app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonix.R;

public class TelnonixProgress extends TelnonixDialog {
	@Override
	public String[] actions() {
		return new String[] { "取消" };
	}

	@Override
	public View contentView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.telnonix___progress, null);
		setInfo((TextView) v.findViewById(R.id.textView1));
		setProgressBar((ProgressBar) v.findViewById(R.id.progressBar1));
		// getProgressBar and getInfo return null until the view has been created, because they are
		// only assigned here.
		progressBar.setProgress(0);
		return v;
	}

	private ProgressBar	progressBar;
	private TextView	info;

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getInfo() {
		return info;
	}

	public void setInfo(TextView info) {
		this.info = info;
	}
}
