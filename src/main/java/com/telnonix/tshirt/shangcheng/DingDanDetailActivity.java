/*
 * Purchase screen for one product. It takes the product's id, name, price, stock and image from
 * the launching intent, lets the user change the quantity and pick a delivery address, and then
 * posts the order. The quantity text view holds the only copy of the count; plus, minus and submit
 * all read it back from the view. The address picker returns a record whose addr, lxr and phone
 * values fill the matching views. A successful order opens the order detail screen with the
 * returned body and closes this one.
 */
package com.telnonix.tshirt.shangcheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Gums;
import com.telnonix.service.Accounts;
import com.telnonix.service.UnLoginException;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;
import com.telnonix.tshirt.myiuv.DzDingDanDetailActivity;
import com.telnonix.tshirt.myiuv.ShAddressActivity;

import java.util.Map;

import org.nutz.lang.Strings;

public class DingDanDetailActivity extends TelnonixHttpActivity {
	@Gum(resId = R.id.imageView1)
	ImageView imageView;
	@Gum(resId = R.id.textView2)
	TextView name;
	@Gum(resId = R.id.textView7)
	TextView price;
	@Gum(resId = R.id.textView9, jsonField = "addr")
	TextView addrTextView;
	@Gum(resId = R.id.textView11, jsonField = "lxr")
	TextView lxrTextView;
	@Gum(resId = R.id.textView13, jsonField = "phone")
	TextView phoneTextView;
	@Gum(resId = R.id.textView9)
	TextView dress;
	@Gum(resId = R.id.textView11)
	TextView dzName;
	@Gum(resId = R.id.textView13)
	TextView dzPhone;
	@Gum(resId = R.id.textView8)
	EditText shengGao;
	@Gum(resId = R.id.textView10)
	EditText tiZhong;
	@Gum(resId = R.id.textView15)
	TextView zongJia;
	@Gum(resId = R.id.tjdd)
	Button tjdd;
	@Gum(resId = R.id.xuanze)
	Button xuanze;
	@Gum(resId = R.id.liuyan)
	EditText liuyan;
	@Gum(resId = R.id.shuliang)
	TextView shuliang;
	@Gum(resId = R.id.jia)
	Button jia;
	@Gum(resId = R.id.jian)
	Button jian;
	/**
	 * Unit price from the intent; every total is quantity times this value, so a missing price
	 * extra makes each total show ￥0.00.
	 */
	double sPrice;
	/**
	 * Stock from the kcno extra; submit refuses any quantity above it, so with 0 every quantity of
	 * 1 or more is refused.
	 */
	int kc = 0;
	String image, nameString;
	int spId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goumaishangpin);
		actionBar.setTitle("购买");
		Intent intent = getIntent();
		spId = intent.getIntExtra("id", 0);
		nameString = intent.getStringExtra("name");
		sPrice = intent.getDoubleExtra("price", 0);
		kc = intent.getIntExtra("kcno", 0);
		image = intent.getStringExtra("image");
		name.setText(nameString);
		price.setText(String.format("￥%.2f", sPrice));
		zongJia.setText(String.format("￥%.2f", sPrice));
		iBitmap.display(imageView, image);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == jia) {
			String shu = shuliang.getText().toString();
			int shu1 = Integer.valueOf(shu);
			shu1 = shu1 + 1;
			// Example: a quantity of 2 at price 39.5 becomes 3, with a total of ￥118.50.
			double zj = shu1 * sPrice;
			shuliang.setText(String.valueOf(shu1));
			zongJia.setText(String.format("￥%.2f", zj));
		}
		if (v == jian) {
			String shu = shuliang.getText().toString();
			int shu1 = Integer.valueOf(shu);
			// The count never drops below 1; at 1, a minus press changes neither the quantity nor
			// the total.
			if (shu1 > 1) {
				shu1 = shu1 - 1;
				double zj = shu1 * sPrice;
				zongJia.setText(String.format("￥%.2f", zj));
				shuliang.setText(String.valueOf(shu1));
			}
		}
		if (v == tjdd) {
			submit();
		}
		if (v == xuanze) {
			selectAddr();
		}
	}

	private void submit() {
		// Stock is checked before the address, so a quantity above stock is reported even when no
		// address has been chosen.
		int num = Integer.parseInt(shuliang.getText().toString());
		if (num > kc) {
			showShort("库存不足，请修改购买数量");
			return;
		}
		String addr = addrTextView.getText().toString();
		// An empty or whitespace-only address stops the submit before any request is made.
		if (Strings.isBlank(addr)) {
			showShort("请选择收货地址");
			return;
		}
		try {
			// Throws UnLoginException when no user is signed in. That path starts a login instead
			// of posting, so the order has to be submitted again afterwards.
			Accounts.UserView userView = Accounts.me(this).userView();
			AntsParams params = new AntsParams();
			params.put("userId", userView.userId());
			params.put("userName", userView.userName());
			params.put("addr", addrTextView.getText());
			params.put("lxr", lxrTextView.getText());
			params.put("phone", phoneTextView.getText());
			params.put("spId", spId);
			// The count is sent as the view's text, which is the same value checked against stock
			// above.
			params.put("num", shuliang.getText());
			params.put("shengao", shengGao.getText());
			params.put("tizhong", tiZhong.getText());
			params.put("remark", liuyan.getText());
			iData.post("/od/order/newScOrder", params, new RecordResponse(this) {

				@Override
				public void onSuccess(String actionName, Record t) {
					if (prePost(actionName, t) == SUCCESS) {
						DingDanDetailActivity.this.showShort("提交成功，请及时处理");
						Intent intent = new Intent(DingDanDetailActivity.this, DzDingDanDetailActivity.class);
						// The response's body record is passed to the order detail screen under
						// the DATA key.
						intent.putExtra(DingDanDetailActivity.DATA, t.getRecord("body"));
						DingDanDetailActivity.this.startActivity(intent);
						DingDanDetailActivity.this.finish();
					}
				}
			});
		} catch (UnLoginException e) {
			Accounts.me(this).smartLogin();
		}
	}

	private void selectAddr() {
		Intent intent = new Intent();
		intent.setClass(this, ShAddressActivity.class);
		// SELECT_MODE asks the address list to return a choice; the choice arrives in
		// onActivityResult.
		intent.putExtra("SELECT_MODE", true);
		startActivityForResult(intent, ShAddressActivity.SELECT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent rsData) {
		// Any result other than RESULT_OK, such as backing out of the picker, leaves the current
		// address fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Map<String, Object> data = getData(rsData);
			// fill the address fields bound by jsonField from the selected address
			Gums.dumpData(this, this, findViewById(R.id.relativeLayout1), data, null);
		}
	}
}
