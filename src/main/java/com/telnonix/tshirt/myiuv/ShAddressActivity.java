/*
 * Lists the user's shipping addresses from "/user/sendaddr/applist" and works in one of two modes,
 * picked by the SELECT_MODE boolean extra at start. In select mode a tapped row is sent back to
 * the caller as the DATA extra with RESULT_OK, and the screen closes. Otherwise the row opens
 * XiuGaiShAdressActivity with its data for editing. The action bar's right button opens
 * AddShAddressActivity in both modes.
 */
package com.telnonix.tshirt.myiuv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telnonix.app.activity.TelnonixRefreshListActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.annotation.Gum;
import com.telnonix.tshirt.R;

public class ShAddressActivity extends TelnonixRefreshListActivity {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isSelectMode is set in onCreate before any row can be tapped, so it always reflects the
		// launching intent.
		if (isSelectMode) {
			Intent intent = new Intent();
			intent.putExtra(DATA, listAdapter.getItemData(position));
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			startActivity(XiuGaiShAdressActivity.class,
					listAdapter.getItemData(position));
		}
	}

	public static final int SELECT_CODE = 44697;
	public static final String SELECT_MODE = "SELECT_MODE";
	private boolean isSelectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A caller that leaves out the extra gets the default false, which is management mode.
		isSelectMode = getIntent().getBooleanExtra(SELECT_MODE, false);
		if (isSelectMode) {
			actionBar.setTitle("收货地址选择");
		} else {
			actionBar.setTitle("收货地址管理");
		}

		actionBar.getRight().setVisibility(View.VISIBLE);
		actionBar.getRight().setImageResource(R.drawable.icon_add);
		actionBar.getRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShAddressActivity.this.startActivity(AddShAddressActivity.class);
			}
		});

	}

	@Override
	public void config() {
		listAction = "/user/sendaddr/applist";
	}

	@Override
	public MapEntityView bronItemView() {
		return new MapEntityView(this, R.layout.cell_mf_shdzgl, this) {
			// Each row takes its addr, lxr and phone record fields into these three text views,
			// matched by jsonField.
			@Gum(resId = R.id.textView4, jsonField = "addr")
			TextView addrView;
			@Gum(resId = R.id.textView5, jsonField = "lxr")
			TextView lxrView;
			@Gum(resId = R.id.textView6, jsonField = "phone")
			TextView phoneView;

			@Override
			public void onClick(View v) {
			}
		};
	}

}
