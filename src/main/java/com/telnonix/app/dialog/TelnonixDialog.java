/*
 * Base dialog fragment that inflates a shared layout with a title, a content frame and an action
 * bar. onCreateView sets the title from titleStr, asks the subclass for contentView, then builds
 * one equal-width button per actions() entry. Each button click is forwarded to the registered
 * OnAction with the button index taken from its tag, so subclasses usually call setOnAction inside
 * contentView.
 */
package com.telnonix.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonix.R;
import com.telnonix.app.util.AppUtils;

public abstract class TelnonixDialog extends DialogFragment implements OnClickListener {
	/** 按钮 */
	protected Button[]			buttons;
	private OnAction			onAction	= null;
	/** 标题 */
	private TextView			title		= null;
	protected String			titleStr	= null;
	/** 具体的内容 */
	protected FrameLayout		content		= null;
	/** 操作部分 */
	protected LinearLayout		actionbar	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the platform title bar so only the layout's own title TextView is shown.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.telnonix___dialog, container, false);
		this.setTitle((TextView) dialog.findViewById(R.id.alert_title));
		this.getTitle().getPaint().setFakeBoldText(true);
		// titleStr is read only here, so setTitle(String) must be called before the view is
		// created.
		this.getTitle().setText(titleStr);
		content = (FrameLayout) dialog.findViewById(R.id.alert_content);
		actionbar = (LinearLayout) dialog.findViewById(R.id.alert_actionbar);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		ViewGroup.LayoutParams lp = this.getTitle().getLayoutParams();
		// Widening the title sets the dialog width; a 1080-pixel-wide screen gives a 864-pixel
		// title.
		lp.width = (int) (displayMetrics.widthPixels * 0.8); // 宽度为屏幕的80%
		this.getTitle().setLayoutParams(lp);

		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// content is already assigned at this point, so a subclass may add views to it directly
		// and return null.
		View view = contentView(inflater, container);
		if (view != null) {
			content.addView(view, lp1);
		}
		// Buttons are built after contentView so that actions() can depend on state the subclass
		// sets there or in its constructor.
		makeActions(inflater);
		return dialog;
	}

	/** 标题设置 */
	public void setTitle(String title) {
		this.titleStr = title;
	}

	/** 内容视图 */
	public abstract View contentView(LayoutInflater inflater, ViewGroup container);

	/** 数组返回按钮标题 */
	public abstract String[] actions();

	/** 制定按钮 */
	protected void makeActions(LayoutInflater inflater) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(AppUtils.dip2px(getActivity(), 1.0f), LinearLayout.LayoutParams.FILL_PARENT);
		// actions() is called again on every pass and index, so it must return the same labels
		// each time.
		buttons = new Button[actions().length];
		for (int i = 0; i < actions().length; i++) {
			// A 1dp light gray divider goes before every button except the first; the buttons
			// share the remaining width equally through weight 1.
			if (i > 0) {
				View line = new View(getActivity());
				line.setBackgroundColor(Color.LTGRAY);
				line.setLayoutParams(lp1);
				actionbar.addView(line);
			}
			Button btn = new Button(getActivity());
			btn.setText(actions()[i]);
			// The index stored as the tag is what onClick parses and passes as the position.
			btn.setTag(i);
			btn.setTextColor(getResources().getColor(R.color.black));
			btn.setBackgroundResource(R.drawable.clickable_background_sel);
			btn.setLayoutParams(lp);
			btn.setOnClickListener(this);
			buttons[i] = btn;
			actionbar.addView(btn);
		}
	}

	@Override
	public void onClick(View view) {
		// Without a registered OnAction a click does nothing and the dialog stays open.
		if (onAction != null) {
			onAction.onDidAction(view, Integer.parseInt(view.getTag().toString()));
		}
	}

	public void setOnAction(OnAction onAction) {
		this.onAction = onAction;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}
}
