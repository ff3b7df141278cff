/*
 * A ScrollView base for views that show an adapter's rows. Subclasses supply setAdapter and their
 * own row views, and call performItemClick when a row is tapped, which plays the click sound and
 * passes the row to the registered OnItemClickListener.
 */
package com.telnonix.widget.waterfall.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * Base of the waterfall list: a scrolling view over the rows of an adapter of type T, whose row
 * clicks reach an OnItemClickListener with the adapter position.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

	private OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Calls the listener for the row at the adapter position; false when none is set.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener != null) {
			// The sound plays only when a listener is set, so taps nobody handles stay silent.
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * 行点击
	 */
	public interface OnItemClickListener {
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

}
