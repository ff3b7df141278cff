/*
 * Lists icon entries from the icon.type parameter category, with a search box placed above the
 * list. Submitting the box sets or clears a like_label filter and refreshes the list. Each row's
 * label highlights the typed keyword. Tapping a row hands its value to MainActivity's listener and
 * closes the screen.
 */
package com.telnonix.tshirt.dingzhi;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonix.app.activity.TelnonixRefreshListActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.annotation.Gum;
import com.telnonix.tshirt.MainActivity;
import com.telnonix.tshirt.R;

import org.nutz.lang.Strings;

/**
 * 定制 搜索图标
 * 
 */
public class IconSearchActivity extends TelnonixRefreshListActivity {
	
	// 搜索框
	EditText title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("图案");
		
		// 添加顶部搜索窗口
		ViewGroup parent = (ViewGroup) listView.getParent();
		// Inflated without a parent, then inserted at index 0 of the list's parent so it sits
		// above the list.
		LinearLayout myLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.page_search, null);
		title = (EditText) myLayout.findViewById(R.id.title);
		
		
		// 事件监听
		title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				/*
				 * 隐藏软键盘
				 */
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 清焦
				v.clearFocus();
				
				String titlestring = title.getText().toString();
				// 加入查询结果
				if (!Strings.isBlank(titlestring)) {
					// A blank query removes the filter, so the refresh returns the unfiltered
					// list.
					listParams.put("like_label", titlestring);
				} else {
					listParams.remove("like_label");
				}
				// 刷新
				onRefresh();
				// Returning true marks the editor action as handled.
				return true;
			}
		});

		
		// 添加顶部条
		parent.addView(myLayout, 0);
	}

	
	@Override
	public void config() {
		listAction = "/sys/param/list?category=icon.type";
	}
	
	@Override
	public MapEntityView bronItemView() {
		return new MapEntityView(this, android.R.layout.simple_list_item_1, this) {
			@Gum(jsonField="label",resId=android.R.id.text1)
			public TextView label;
			
			
			
			
			@Override
			public boolean preInject(View view, String value) {
				if (view == label) {
					// 搜索关键词
					String titlestring = IconSearchActivity.this.title.getText().toString();

					// 添加标记
					if (!Strings.isBlank(titlestring)) {
						// 替换关键词
						String s = value.replace(titlestring, "<font color='#ed7f5a'>" + titlestring + "</font>");
						label.setText(Html.fromHtml(s));
						// The label is set here directly and false is returned, while other views,
						// or a blank keyword, go through super.preInject.
						return false;
					}
				}
				return super.preInject(view, value);
			}

			@Override
			public void onBinded(View bindView) {
				super.onBinded(bindView);
				if (bindView instanceof ImageButton) {
					bindView.setOnClickListener(this);
				}
			}
			
			@Override
			public void onClick(View v) {
			}
		};
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(MainActivity.onItemClickListner != null) {
			// If no listener is registered the value is dropped, but the screen still finishes.
			MainActivity.onItemClickListner.onIconClick(listAdapter.getItem(position).getString("value"));
		}
		finish();		
	}	
	
}
