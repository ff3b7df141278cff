/*
 * Date and/or time picker dialog whose mode (DATE, TIME or DATETIME) is fixed in the constructor.
 * contentView places the pickers straight into the base class content frame, and onDidAction turns
 * the chosen values into a "yyyy-MM-d HH:mm:ss"-like string for OnDatePick. In DATETIME mode both
 * pickers share one frame and the middle button swaps which one is visible instead of closing.
 */
package com.telnonix.app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TimePicker;

@SuppressLint("ValidFragment")
public class TelnonixDateDialog extends TelnonixDialog implements
		OnAction {
	public static int DATE = 0;
	public static int TIME = 1;
	public static int DATETIME = 2;

	@Override
	public String[] actions() {
		// The extra middle button makes index 1 the date/time toggle in DATETIME mode, while in
		// other modes index 1 is cancel.
		if (datetype == DATETIME) {
			return new String[] { "确定", "时间", "取消" };
		} else {
			return new String[] { "确定", "取消" };
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View contentView(LayoutInflater inflater, ViewGroup container) {
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		if (datetype == DATE || datetype == DATETIME) {
			datePicker = new DatePicker(getActivity());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
			content.addView(datePicker, lp1);
		}
		if (datetype == TIME || datetype == DATETIME) {
			timePicker = new TimePicker(getActivity());
			content.addView(timePicker, lp1);
		}
		// Both pickers sit stacked in the same FrameLayout, so the time picker starts hidden and
		// the toggle button reveals it.
		if (datetype == DATETIME) {
			timePicker.setVisibility(View.INVISIBLE);
		}
		setOnAction(this);
		// Returns null because the pickers were already added to content, which the base class
		// assigns before calling contentView, so nothing more is added.
		return null;
	}

	private OnDatePick	onConfirm;
	private TimePicker	timePicker;
	private DatePicker	datePicker;
	private int			datetype	= DATE;

	/**
	 * Only type is used; the three string arguments are ignored.
	 */
	public TelnonixDateDialog(int type, String ydm, String y, String m) {
		datetype = type;
	}

	@Override
	public void onDidAction(View view, int which) {
		if (onConfirm != null && which == 0) {
			// Hours are not zero-padded but minutes are, so 9 hours 5 minutes gives "9:05:00".
			StringBuffer buffer = new StringBuffer();
			if (datetype == TIME) {
				buffer.append(timePicker.getCurrentHour());
				buffer.append(":");
				int min = timePicker.getCurrentMinute();
				buffer.append(min <= 9 ? "0" + min : String.valueOf(min));
				buffer.append(":00");
				onConfirm.confirmed(buffer.toString());
			} else {
				{// 设置日期
					buffer.append(datePicker.getYear());
					buffer.append("-");
					// DatePicker months are 0-based, so index 2 becomes 3 and is padded to "03";
					// the day is not padded, so day 7 appends "7".
					int month = datePicker.getMonth() + 1;
					if (month < 10) {
						buffer.append("0");
					}
					buffer.append(month);
					buffer.append("-");
					buffer.append(datePicker.getDayOfMonth());
					buffer.append(" ");
				}
				if (datetype == DATETIME) {// 设置时间
					buffer.append(timePicker.getCurrentHour());
					buffer.append(":");
					int min = timePicker.getCurrentMinute();
					buffer.append(min <= 9 ? "0" + min : String.valueOf(min));
					buffer.append(":00");
				} else {
					// Date-only mode still yields a full timestamp with midnight as the time.
					buffer.append("00:00:00");
				}
				onConfirm.confirmed(buffer.toString());
			}
		}
		// Only in DATETIME mode does button 1 keep the dialog open; confirm, cancel and every
		// button in other modes fall through to dismiss.
		if (which == 1 && datetype == DATETIME) {
			Button btn1 = buttons[1];
			// The current button label tells which picker is showing, so the label and visibility
			// are switched together.
			if ("时间".equals(btn1.getText())) {
				btn1.setText("日期");
				datePicker.setVisibility(View.INVISIBLE);
				timePicker.setVisibility(View.VISIBLE);
			} else {
				btn1.setText("时间");
				datePicker.setVisibility(View.VISIBLE);
				timePicker.setVisibility(View.INVISIBLE);
			}
		} else {
			dismiss();
		}
	}

	public OnDatePick getOnConfirm() {
		return onConfirm;
	}

	public void setOnConfirm(OnDatePick onConfirm) {
		this.onConfirm = onConfirm;
	}

	public interface OnDatePick {
		public void confirmed(String date);
	}
}
