/*
 * Shows one order's fields by injecting the order record from getData() into the annotated
 * TextViews. Gums.dumpData reads each @Gum field's jsonField from the record and, for each view,
 * first calls preInject with the raw value. The format strings add the Chinese labels around the
 * values.
 */
package com.telnonix.tshirt.myiuv;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Gums;
import com.telnonix.app.gum.OnInjectedValueListener;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.order.Orders;

/**
 * 订单详情，商城和定制订单共用，DATA为订单
 */
public class DzDingDanDetailActivity extends TelnonixHttpActivity implements OnInjectedValueListener {
	@Gum(resId = R.id.orderNo, jsonField = "orderNo", format = "订单号：%s")
	TextView orderNo;
	@Gum(resId = R.id.type, jsonField = "type")
	TextView type;
	@Gum(resId = R.id.status, jsonField = "status")
	TextView status;
	@Gum(resId = R.id.content, jsonField = "content", format = "内容：%s")
	TextView content;
	@Gum(resId = R.id.num, jsonField = "num", format = "数量：%s")
	TextView num;
	@Gum(resId = R.id.price, jsonField = "price", format = "总价：￥%s")
	TextView price;
	@Gum(resId = R.id.inDate, jsonField = "inDate", format = "下单时间：%s")
	TextView inDate;
	@Gum(resId = R.id.addr, jsonField = "addr", format = "收货地址：%s")
	TextView addr;
	@Gum(resId = R.id.lxr, jsonField = "lxr", format = "联系人：%s")
	TextView lxr;
	@Gum(resId = R.id.phone, jsonField = "phone", format = "联系电话：%s")
	TextView phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_detail);
		actionBar.setTitle("订单详情");
		Gums.dumpData(this, this, getData(), this);
	}

	@Override
	public boolean preInject(View v, String value) {
		// Type and status arrive as codes; Orders maps them to readable text, which is written
		// here with its label.
		if (v == type) {
			type.setText("类型：" + Orders.orderType(value));
		} else if (v == status) {
			status.setText("状态：" + Orders.orderStatus(value));
		} else {
			// Every other view returns true, while the two views filled here return false.
			return true;
		}
		return false;
	}

	@Override
	public void onInjected(View v, String value) {
	}
}
