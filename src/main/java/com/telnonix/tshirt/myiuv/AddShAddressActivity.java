/*
 * Collects a delivery address, contact name and phone number and, when the button is tapped,
 * checks and posts them to the server. The checks run in order: first no field may be blank, then
 * the phone must match the pattern. The request is sent only when both pass, and the screen closes
 * after a successful reply.
 */
package com.telnonix.tshirt.myiuv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Forms;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

/**
 * 新增收货地址
 *
 */
public class AddShAddressActivity extends TelnonixHttpActivity {
	@Gum(resId = R.id.editText1)
	EditText editText1;
	@Gum(resId = R.id.editText2)
	EditText editText2;
	@Gum(resId = R.id.editText3)
	EditText editText3;
	@Gum(resId = R.id.button1)
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shdzgl);
		actionBar.getTitle().setText("添加收货地址");
		button.setText("确认添加");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String diZhi = editText1.getText().toString();
				String name = editText2.getText().toString();
				String dianHua = editText3.getText().toString();
				// Trimmed copies are used only for the blank test; the untrimmed text is what gets
				// sent.
				if ("".equals(diZhi.trim()) || "".equals(name.trim())
						|| "".equals(dianHua.trim())) {
					showShort("收货信息都不为空");
				} else {
					// For example, 13812345678 passes, while 15412345678 or a ten-digit number is
					// rejected.
					if (!Forms
							.valid(dianHua,
									"^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$")) {
						showShort("请输入正确的手机号");
					} else {
						AntsParams params = new AntsParams();
						params.put("addr", diZhi);
						params.put("lxr", name);
						params.put("phone", dianHua);
						iData.post("/user/sendaddr/add", params,
								new RecordResponse(AddShAddressActivity.this) {
									@Override
									public void onSuccess(String tag, Record rec) {
										// Only a reply that prePost judges SUCCESS shows the
										// message and finishes; otherwise the form stays open.
										if (prePost(tag, rec) == SUCCESS) {
											AddShAddressActivity.this.showLong("添加成功");
											AddShAddressActivity.this.finish();
										}
									}
								});
					}
				}
			}
		});

	}

}
