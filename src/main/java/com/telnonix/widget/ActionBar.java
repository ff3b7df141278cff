/*
 * Wraps the title bar views of an activity: it looks them up once and then offers the back area,
 * right icon, title and progress spinner. rightTextAction swaps the right icon for a text button
 * in the same place.
 */
package com.telnonix.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonix.R;
import com.telnonix.app.util.AppUtils;

/**
 * 顶部条。The views come from R.layout.actionbar, which the activity has already inflated.
 */
public class ActionBar {

	private Activity activity;
	private View left;
	private ImageView right;
	private TextView title;
	private ProgressBar progress;

	/**
	 * Must be built after setContentView; looked up any earlier, the views are not there yet and
	 * the fields hold null.
	 */
	public ActionBar(Activity activity) {
		this.activity = activity;
		this.left = activity.findViewById(R.id.left);
		this.right = (ImageView) activity.findViewById(R.id.right);
		this.title = (TextView) activity.findViewById(R.id.title);
		this.progress = (ProgressBar) activity.findViewById(R.id.actionbar_progress);
	}

	public View getLeft() {
		return left;
	}

	public ImageView getRight() {
		return right;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * true hides the indicator, false shows it.
	 */
	public void progressBar(boolean hide) {
		progress.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Puts a text button with id right where the right image was, and hides the image.
	 */
	public Button rightTextAction(String text) {
		Button button = new Button(activity);
		// The button reuses the right image's id and is inserted in front of it, so in that parent
		// a lookup by R.id.right reaches the button first.
		button.setId(R.id.right);
		button.setText(text);
		button.setTextColor(activity.getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.clickable_background_sel);
		// Adds 12 dp of padding on the left and right only, so the text button fills the bar's
		// height.
		int padding = AppUtils.dip2px(activity, 12);
		button.setPadding(padding, 0, padding, 0);
		ViewGroup parent = (ViewGroup) right.getParent();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Inserted at the image's index, the button takes its place. The image stays in the layout
		// but is hidden, so getRight still returns the hidden image, and a second call adds a
		// second button.
		parent.addView(button, parent.indexOfChild(right), params);
		right.setVisibility(View.GONE);
		return button;
	}

}
