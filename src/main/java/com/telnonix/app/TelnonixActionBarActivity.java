/*
 * Base activity that wraps every screen in a fixed shell: an action bar on top, the subclass
 * layout below it. It also offers helpers for toasts, dialogs, navigation and intent data.
 * onCreate sets the shell and inflates the bar into it. setContentView is overridden to append the
 * subclass layout and then bind views, so every bound Button clicks through this activity's
 * onClick. The left bar button finishes the activity. Data passed between screens travels as a
 * Record under the DATA extra.
 */
package com.telnonix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonix.R;
import com.telnonix.ants.response.Record;
import com.telnonix.app.dialog.TelnonixAlert;
import com.telnonix.app.dialog.TelnonixConfirm;
import com.telnonix.app.dialog.TelnonixDateDialog;
import com.telnonix.app.dialog.TelnonixListDialog;
import com.telnonix.app.gum.Gums;
import com.telnonix.app.gum.OnBindViewListener;
import com.telnonix.widget.ActionBar;

import java.util.Map;

import org.nutz.lang.Strings;

/**
 * Telnonix 窗体
 */
public class TelnonixActionBarActivity extends FragmentActivity implements
		View.OnClickListener, ProgressAble {
	private static final String TAG = "TelnonixFragmentActivity";
	
	/**
	 * Intent extra keys. Of these, only DATA is used here, by startActivity and getData.
	 */
	public static String ID = "_burro_id_";
	public static String NAME = "_burro_name_";
	public static String TITLE = "_burro_title_";
	public static String DATA = "_burro_data_";
	public static String JSON_DATA = "_burro_json_data_";
	
	/** 内容 */
	protected LinearLayout content;
	/** 顶部条 */
	protected ActionBar actionBar;
	
	public ActionBar actionBar() {
		return actionBar;
	}
	
	public void setActionBar(ActionBar actionBar) {
		this.actionBar = actionBar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass setContentView directly because this class's override appends into
		// content, which does not exist yet.
		super.setContentView(R.layout.telnonix___content);
		this.content = (LinearLayout) findViewById(R.id.telnonix__content);
		// Must follow the content lookup, because actionBarLayout inflates into content.
		this.actionBarLayout();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		View v = getLayoutInflater().inflate(layoutResID, null);
		// A height of 0 with weight 1 makes the layout fill the space in content left below the
		// action bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
		this.content.addView(v, params);
		// Binding runs after each added layout, so calling setContentView again adds another
		// layout and binds over content again.
		this.bindViews();
	}
	
	// impl View.OnClickListener
	@Override
	public void onClick(View v) {
		// Only the left action-bar button is handled. The right button and bound Buttons also
		// route here but do nothing unless a subclass overrides this method.
		if (v.getId() == R.id.left) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, this.getClass().getSimpleName() + "Destroy");
	}
	
	public void bindViews() {
		Gums.bindViews(this, this.content, new OnBindViewListener() {
			@Override
			public void onBinded(View v) {
				if (v instanceof Button) {
					Button btn = (Button) v;
					btn.setOnClickListener(TelnonixActionBarActivity.this);
				}
			}
		});
	}
	
	@Override
	public void progressBar(boolean flage) {
		if (actionBar() != null) {
			actionBar().progressBar(flage);
		}
	}
	
	public void showLong(String msg) {
		// Blank or null messages are dropped instead of showing an empty toast.
		if (!Strings.isBlank(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public void showShort(String msg) {
		if (!Strings.isBlank(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 获取 View
	 */
	public View getView(int layout) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The view is inflated without a parent, so the XML root's layout parameters are not
		// applied until it is added to a container.
		return inflater.inflate(layout, null);
	}
	
	/**
	 * 提示框
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 */
	public void alert(String title, String msg) {
		TelnonixAlert al = new TelnonixAlert();
		al.setTitle(title);
		al.setMsg(msg);
		// Each call shows a new dialog instance under the tag "alert" and does not dismiss earlier
		// ones.
		al.show(getSupportFragmentManager(), "alert");
	}
	
	/**
	 * 确认取消框
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 * @param onConfirm
	 *            确认事件监听
	 */
	public void confirm(String title, String msg,
			TelnonixConfirm.OnConfirm onConfirm) {
		TelnonixConfirm al = new TelnonixConfirm();
		al.setOnConfirm(onConfirm);
		al.setTitle(title);
		al.setMsg(msg);
		al.show(getSupportFragmentManager(), "confirm");
	}
	
	/**
	 * 提示选择
	 * 
	 * @param title
	 */
	public void choice(String title, ListAdapter adapter,
			AdapterView.OnItemClickListener onItemClick) {
		TelnonixListDialog dia = new TelnonixListDialog();
		dia.setTitle(title);
		dia.setListAdapter(adapter);
		dia.setOnItemClickListener(onItemClick);
		dia.show(getSupportFragmentManager(), "choice");
	}
	
	/**
	 * 提示选择
	 * 
	 * @param title
	 */
	public void choice(String title, String[] choices,
			AdapterView.OnItemClickListener onItemClick) {
		TelnonixListDialog dia = new TelnonixListDialog();
		dia.setTitle(title);
		// Wraps the strings in a one-line list item adapter, so the click listener's position
		// indexes into choices.
		dia.setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, choices));
		dia.setOnItemClickListener(onItemClick);
		dia.show(getSupportFragmentManager(), "choice");
	}
	
	/**
	 * 日期选择
	 */
	public void datePick(String title, int dataType,
			TelnonixDateDialog.OnDatePick onDatePick) {
		TelnonixDateDialog dialog = new TelnonixDateDialog(dataType,
				null, null, null);
		dialog.setTitle(title);
		dialog.setOnConfirm(onDatePick);
		dialog.show(getSupportFragmentManager(), "date");
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requires a focused view, because getCurrentFocus returns null when nothing has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void startActivity(Class<? extends Activity> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	
	/**
	 * 启动Activity
	 * 
	 * @param clazz
	 *            Activity Class
	 * @param data
	 *            数据
	 */
	public void startActivity(Class<? extends Activity> clazz, Record data) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		// Record is a LinkedHashMap and therefore Serializable, so it travels as a serializable
		// extra and its values must be serializable too.
		intent.putExtra(DATA, data);
		startActivity(intent);
	}
	
	public Map<String, Object> getData() {
		return getData(getIntent());
	}
	
	/**
	 * 获取MAP数据
	 * 
	 * @param intent
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getData(Intent intent) {
		Object data = intent.getSerializableExtra(DATA);
		// A missing extra or a value that is not a map gives null. The result is typed as Map, not
		// Record.
		if (data instanceof Map) {
			return (Map<String, Object>) data;
		} else {
			return null;
		}
	}
	
	@Override
	public void tip(String text) {
		showShort(text);
	}
	
	/**
	 * Shows the dialog at once and returns it so the caller can dismiss it.
	 */
	protected Dialog toastDialog(String msg) {
		Dialog dialog = new Dialog(this, R.style.Widget_Telnonix_Dialog);
		dialog.setContentView(R.layout.telnonix___toast);
		TextView tv = (TextView) dialog.findViewById(R.id.textView1);
		tv.setText(msg);
		dialog.show();
		return dialog;
	}
	
	protected void actionBarLayout() {
		// attachToRoot is true, so the bar becomes content's first child, ahead of any layout
		// setContentView adds later.
		getLayoutInflater().inflate(R.layout.actionbar, this.content, true);
		this.actionBar = new ActionBar(this);
		actionBar.getLeft().setOnClickListener(this);
		actionBar.getRight().setOnClickListener(this);
		actionBar.getTitle().getPaint().setFakeBoldText(true);
	}
	
}
