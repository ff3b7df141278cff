/*
 * Shows the user's orders, loaded from "/od/order/my" with flag=N, as cards separated by 10dp
 * gaps. Each row binds order fields by jsonField and turns the raw status and type codes into
 * display text through Orders. Its button opens DzDingDanDetailActivity with that row's record.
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

public class YfkDingDanListFragment extends TelnonixListFragmet {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// ListView's setDivider(null) also resets the divider height to zero, so the height has to
		// be set afterwards for the gap to appear.
		listView.setDivider(null);
		listView.setDividerHeight(AppUtils.dip2px(getActivity(), 10));
		return view;
	}

	@Override
	public void config() {
		listAction = "/od/order/my?flag=N";
	}

	@Override
	public MapEntityView bronItemView() {
		return new MapEntityView(getActivity(), R.layout.cell_dingdanguanli,
				null) {
			@Gum(resId = R.id.textView2, jsonField = "orderNo")
			TextView orderNo;
			@Gum(resId = R.id.textView4, jsonField = "status")
			TextView status;
			@Gum(resId = R.id.imageView1, jsonField = "type")
			TextView type;
			@Gum(resId = R.id.textView7, jsonField = "inDate")
			TextView inDate;
			@Gum(resId = R.id.textView3, jsonField = "content")
			TextView content;
			// The format puts a yuan sign before the value, so a price of 128 shows as "￥128".
			@Gum(resId = R.id.textView6, jsonField = "price", format = "￥%s")
			TextView price;
			@Gum(resId = R.id.button1)
			Button button;

			@Override
			public boolean preInject(View v, String data) {
				// For status and type, the view is filled here with the translated text and false
				// is returned. Every other view is passed to the superclass.
				if (v == status) {
					status.setText(Orders.orderStatus(data));
				} else if (v == type) {
					type.setText(Orders.orderType(data));
				} else {
					return super.preInject(v, data);
				}
				return false;
			}

			@Override
			public void onClick(View v) {
				if (v == button) {
					Intent intent = new Intent(YfkDingDanListFragment.this.getActivity(),
							DzDingDanDetailActivity.class);
					intent.putExtra(TelnonixActionBarActivity.DATA, getData());
					YfkDingDanListFragment.this.startActivity(intent);
				}
			}
		};
	}

}
