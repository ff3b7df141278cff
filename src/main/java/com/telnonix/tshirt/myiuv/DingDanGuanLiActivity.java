/*
 * Hosts two pager tabs, pending-payment and paid orders, each backed by its own list fragment,
 * added in that order, under the order-management title.
 */
package com.telnonix.tshirt.myiuv;

import android.os.Bundle;

import com.telnonix.app.activity.TelnonixPagerActivity;
import com.telnonix.widget.SimplePagers;

/**
 * 订单管理
 *
 */
public class DingDanGuanLiActivity extends TelnonixPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("订单管理");
	}

	@Override
	protected void onCreatePage(SimplePagers pages) {
		pages.add("待付款", DfkDingDanListFragment.class, null);
		pages.add("已付款", YfkDingDanListFragment.class, null);
	}

}
