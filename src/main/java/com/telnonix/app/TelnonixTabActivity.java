/*
 * Base tab screen whose TabHost is driven by a row of radio buttons. Subclasses add TabHolder
 * entries in onCreateTab, which runs just after onCreate sets tabIndex to 0, so each holder takes
 * its tab name from that counter. InitialTab then adds one equally weighted radio button and one
 * matching tab for each holder. Checking a button switches the TabHost to that holder's tab by
 * name.
 */
package com.telnonix.app;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telnonix.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TelnonixTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	protected RadioGroup radioGroup;

	protected int tabIndex;

	public class TabHolder {

		public TabHolder(String title, String indicator, int icon, Intent intent) {
			this.title = title;
			this.indicator = indicator;
			this.iconResId = icon;
			// Names run tab0, tab1 and so on in construction order, and onCheckedChanged selects
			// tabs by these names.
			this.tabName = "tab" + TelnonixTabActivity.this.tabIndex;
			this.intent = intent;
			TelnonixTabActivity.this.tabIndex++;
		}

		public String title;

		public String tabName;

		public String indicator;

		public int iconResId;

		public Intent intent;

		public RadioButton radioButton;
	}

	protected TabHost tabHost;

	protected List<TabHolder> tabHolders = new ArrayList<TelnonixTabActivity.TabHolder>();

	/**
	 * Index into tabHolders that is checked at startup. If onCreateTab leaves it at -1, tab 0 is
	 * used.
	 */
	protected int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telnonix___tabs);
		radioGroup = (RadioGroup) findViewById(R.id._tabs_);
		tabIndex = 0;
		onCreateTab();
		currentTab = currentTab == -1 ? 0 : currentTab;
		InitialTab();
		// Checking the button fires onCheckedChanged, and that is what first selects the tab.
		// tabHolders must be non-empty and currentTab must be in range.
		tabHolders.get(currentTab).radioButton.setChecked(true);
	}

	protected void InitialTab() {

		tabHost = getTabHost();

		for (TabHolder holder : tabHolders) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(
					R.layout.telnonix___tabs_radio, null);
			rb.setOnCheckedChangeListener(this);
			rb.setText(holder.title);
			Drawable drawable = null;
			if (holder.iconResId > 0)
				drawable = getResources().getDrawable(holder.iconResId);
			// Keeps the button's existing bottom drawable and puts the icon on top. When iconResId
			// is not positive, no icon is set.
			rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, rb
					.getCompoundDrawables()[3]);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			radioGroup.addView(rb, params);
			holder.radioButton = rb;
			tabHost.addTab(buildTabSpec(holder.tabName, holder.indicator,
					null, holder.intent));
		}
	}

	protected TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			Drawable icon, final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(resLabel, icon)
				.setContent(content);
	}

	protected abstract void onCreateTab();

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previously checked button in the group also calls back here, and that
		// call is ignored.
		if (!isChecked) {
			return;
		}
		for (int i = 0; i < tabHolders.size(); i++) {
			if (tabHolders.get(i).radioButton == buttonView) {
				tabHost.setCurrentTabByTag(tabHolders.get(i).tabName);
				break;
			}
		}
	}

}
