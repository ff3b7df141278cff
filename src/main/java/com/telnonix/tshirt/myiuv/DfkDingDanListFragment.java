/*
 * Lists the user's orders from the flag=Y order endpoint as spaced cards. Each card fills its text
 * views from JSON fields. Status and type codes are turned into text through Orders. The card's
 * button opens the detail screen with that row's data.
 */
package com.telnonix.tshirt.myiuv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.fragment.TelnonixListFragmet;
import com.telnonix.app.util.AppUtils;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.order.Orders;

/**
 * 待付款
 *
 */
public class DfkDingDanListFragment extends TelnonixListFragmet {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View createView = super.onCreateView(inflater, container,
				savedInstanceState);
		listView.setDivider(null);
		// setDivider(null) resets the divider height to zero, so the 10dp height must be set
		// afterwards to keep the gap between cards.
		listView.setDividerHeight(AppUtils.dip2px(getActivity(), 10.0F));
		return createView;
	}

	/**
	 * Sets the list endpoint, including its flag=Y query, in listAction.
	 */
	@Override
	public void config() {
		// 设置请求的路径
		listAction = "/od/order/my?flag=Y";
	}

	@Override
	public MapEntityView bronItemView() {
		return new MapEntityView(getActivity(), R.layout.cell_dingdanguanli, null) {
			@Gum(resId = R.id.textView2, jsonField = "orderNo")
			TextView orderNo;
			@Gum(resId = R.id.textView3, jsonField = "content")
			TextView content;
			@Gum(resId = R.id.textView4, jsonField = "status")
			TextView status;
			@Gum(resId = R.id.textView7, jsonField = "inDate")
			TextView inDate;
			// The format puts a yuan sign before the value, so a price of 25 shows as ￥25.
			@Gum(format = "￥%s", resId = R.id.textView6, jsonField = "price")
			TextView price;
			@Gum(resId = R.id.button1)
			Button button;
			@Gum(resId = R.id.imageView1, jsonField = "type")
			TextView type;

			@Override
			public boolean preInject(View v, String value) {
				// Status and type get readable text from Orders instead of the raw value and
				// return false; any other view uses the default injection.
				if (v == status) {
					status.setText(Orders.orderStatus(value));
				} else if (v == type) {
					type.setText(Orders.orderType(value));
				} else {
					return super.preInject(v, value);
				}
				return false;
			}

			@Override
			public void onClick(View v) {
				// Only the button reacts; it hands this row's data to the detail screen under the
				// DATA key.
				if (v == button) {
					Intent intent = new Intent(DfkDingDanListFragment.this.getActivity(),
							DzDingDanDetailActivity.class);
					intent.putExtra(TelnonixActionBarActivity.DATA, getData());
					DfkDingDanListFragment.this.startActivity(intent);
				}
			}
		};
	}

}
