/*
 * Builds a form screen from a list of view metas and submits their values once they pass
 * validation. onCreate runs in a fixed order: the subclass's configForm and makeViewMetas fill
 * viewMetas; createViews inflates one row per meta plus a submit button; decrition sets keyboard
 * types and wires up submit. Submitting hides the keyboard and validates every meta, marking each
 * failure with a red help line. It then copies the values into antsParams under each meta's
 * jsonField and calls submit.
 */
package com.telnonix.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnonix.R;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.app.gum.check.AbstractViewMeta;
import com.telnonix.app.gum.check.InputType;
import com.telnonix.app.gum.check.viewmeta.RadioMeta;
import com.telnonix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.nutz.lang.Strings;

/**
 * 抽象表单类
 */
abstract public class TelnonixFormActivity extends TelnonixActionBarActivity {
	
	/** POST URL */
	protected String submitAction = null;
	/** 表单 */
	protected LinearLayout formLayout;
	/** 提交 */
	protected Button submit;
	/** 用户上传参数 */
	protected AntsParams antsParams = new AntsParams();
	/** 验证控件 */
	protected List<AbstractViewMeta> viewMetas = new ArrayList<AbstractViewMeta>();
	/**
	 * Holds one entry per meta, in meta order; valid() looks up each holder by its meta's index.
	 */
	protected List<InputHolder> inputHolders = new ArrayList<InputHolder>();
	
	/**
	 * Id for the next generated radio button, incremented per button so that buttons created by
	 * this activity get distinct ids.
	 */
	protected int _radioId = 0x412D2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		// Goes through the overridden setContentView, which appends the form layout below the
		// action bar and binds its views.
		setContentView(R.layout.telnonix___form);
		formLayout = (LinearLayout) findViewById(R.id.from);
		configForm();
		// configForm runs before makeViewMetas, and both run before createViews, which reads
		// viewMetas. An empty list yields only the submit button.
		makeViewMetas();
		createViews();
		decrition();
	}
	
	@SuppressLint("InflateParams")
	protected void createViews() {
		for (AbstractViewMeta vp : viewMetas) {
			InputType type = vp.getInputType();
			InputHolder holder = new InputHolder();
			switch (type) {
				case Number:
				case Emall:
				case Phone:
				case Text: {
					View view = getLayoutInflater().inflate(
							R.layout.telnonix___formedit, null);
					holder.inputView = view.findViewById(R.id.editText1);
					vp.setView(holder.inputView);
					holder.lable = (TextView) view.findViewById(R.id.textView1);
					this.formLayout.addView(view);
					// Required fields get a red asterisk before the hint, and every label ends
					// with a full-width colon.
					if (vp.isRequired()) {
						holder.lable.setText(Html
								.fromHtml("<font color='#d7555f'>*</font>"
										+ vp.getHint() + "："));
					} else {
						holder.lable.setText(vp.getHint() + "：");
					}
					// A hidden help line sits under each input; dispatchValidInfo fills it and
					// shows it when validation fails.
					TextView v = new TextView(this);
					v.setBackgroundResource(R.drawable.gray_border_bottom);
					v.setGravity(Gravity.CENTER);
					v.setTextColor(getResources()
							.getColor(R.color.danger));
					v.setPadding(0, 0, 0, AppUtils.dip2px(this, 4));
					v.setVisibility(View.GONE);
					holder.help = v;
					this.formLayout.addView(v);
				}
				break;
				case Radio: {
					View view = getLayoutInflater().inflate(
							R.layout.telnonix___formradio, null);
					holder.inputView = view.findViewById(R.id.radioGroup1);
					vp.setView(holder.inputView);
					holder.lable = (TextView) view.findViewById(R.id.textView1);
					this.formLayout.addView(view);
					if (vp.isRequired()) {
						holder.lable.setText(Html
								.fromHtml("<font color='#d7555f'>*</font>"
										+ vp.getHint() + "："));
					} else {
						holder.lable.setText(vp.getHint() + "：");
					}
					RadioMeta ro = (RadioMeta) vp;
					RadioGroup rg = (RadioGroup) holder.inputView;
					Set<String> keys = ro.valueMap.keySet();
					// Each valueMap key becomes one radio button labelled with that key, in the
					// map's iteration order.
					for (String trueValue : keys) {
						RadioButton rb = new RadioButton(this);
						rb.setId(_radioId++);
						rb.setText(trueValue);
						rg.addView(rb);
					}
					TextView v = new TextView(this);
					v.setBackgroundResource(R.drawable.gray_border_bottom);
					v.setGravity(Gravity.CENTER);
					v.setTextColor(getResources()
							.getColor(R.color.danger));
					v.setPadding(0, 0, 0, AppUtils.dip2px(this, 4));
					v.setVisibility(View.GONE);
					holder.help = v;
					this.formLayout.addView(v);
				}
				break;
				// Category headers are plain text rows with no label or help line, so their
				// holders keep help as null.
				case Cat: {
					View view = getLayoutInflater().inflate(
							R.layout.telnonix___formcat, null);
					holder.inputView = view;
					TextView catView = (TextView) view;
					catView.setText(vp.getHint());
					this.formLayout.addView(view);
				}
				break;
				default:
					break;
			}
			// Added for every meta, including types not handled above, so holder positions line up
			// with viewMetas.
			inputHolders.add(holder);
		}
		this.submit = new Button(this);
		this.submit.setBackgroundResource(R.drawable.btn_primary_sel);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppUtils.dip2px(this, 10);
		params.rightMargin = params.leftMargin;
		params.topMargin = params.leftMargin;
		this.submit.setText("提交");
		this.formLayout.addView(this.submit, params);
	}
	
	/**
	 * 配置表单
	 */
	abstract protected void configForm();
	
	/**
	 * 配置表单控件
	 */
	abstract protected void makeViewMetas();
	
	protected void decrition() {
		for (AbstractViewMeta vp : viewMetas) {
			InputType type = vp.getInputType();
			InputHolder holder = new InputHolder();
			switch (type) {
				// Only the three text-like types get a keyboard type here; Text and every other
				// type are left unchanged.
				case Emall: {
					((EditText) vp.getView())
							.setInputType(android.text.InputType.TYPE_CLASS_TEXT
									| android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
				break;
				case Number: {
					((EditText) vp.getView())
							.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
				}
				break;
				case Phone: {
					((EditText) vp.getView())
							.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
				}
				break;
				default:
					break;
			}
			inputHolders.add(holder);
		}
		this.submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) TelnonixFormActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Data is collected and submitted only when every meta passes.
				if (valid()) {
					collectData();
					submit();
				}
			}
		});
	}
	
	protected void collectData() {
		for (AbstractViewMeta vp : viewMetas) {
			// Metas with a blank jsonField are not sent.
			if (!Strings.isBlank(vp.getJsonField())) {
				antsParams.put(vp.getJsonField(), vp.getValue());
			}
		}
	}
	
	protected boolean valid() {
		boolean flage = true;
		// Checks every meta rather than stopping at the first failure, so all invalid fields are
		// marked at once.
		for (int i = 0; i < this.viewMetas.size(); i++) {
			AbstractViewMeta vp = this.viewMetas.get(i);
			if (vp.isValid()) {
				InputHolder holder = inputHolders.get(i);
				// Cat holders have no help view, and this check keeps them from failing here.
				if (null != holder.help) {
					holder.help.setVisibility(View.GONE);
				}
				// Valid text inputs get the normal background back, undoing a danger background
				// left by an earlier failed attempt; Cat rows are left unchanged.
				if (holder.inputView instanceof TextView) {
					boolean isText = true;
					switch (vp.getInputType()) {
						case Cat:
							isText = false;
							break;
						default:
							break;
					}
					if (isText) {
						holder.inputView.setBackgroundResource(R.drawable.edittext_sel);
					}
				}
			} else {
				flage = false;
				this.dispatchValidInfo(inputHolders.get(i), vp, vp.getTip());
			}
		}
		return flage;
	}
	
	protected void dispatchValidInfo(InputHolder holder,
			AbstractViewMeta vp, String msg) {
		// Needs a non-null help view, which only text and radio rows have.
		holder.help.setText(msg);
		holder.help.setVisibility(View.VISIBLE);
		if (holder.inputView instanceof TextView) {
			boolean isText = true;
			switch (vp.getInputType()) {
				case Cat:
					isText = false;
				break;
				default:
				break;
			}
			if (isText) {
				holder.inputView.setBackgroundResource(R.drawable.edittext_danger_sel);
			}
		}
	}
	
	protected void submit() {
		// By default this only shows the collected parameters as a long toast.
		this.showLong(antsParams.toString());
	}
	
	// ========================== INTERNAL CLASS =========================
	public static class InputHolder {
		TextView lable;
		TextView help;
		View inputView;
	}
}
