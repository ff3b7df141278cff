/*
 * Edits one shipping address that is passed in as the activity's data. On creation, Gums.dumpData
 * is given that record and this activity, whose fields carry the jsonField keys addr, lxr and
 * phone. On confirm, the edited values are checked and posted to "/user/sendaddr/save". A SUCCESS
 * reply shows a toast and closes the screen.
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
import com.telnonix.app.gum.Gums;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

import java.util.Map;

public class XiuGaiShAdressActivity extends TelnonixHttpActivity {

	@Gum(jsonField = "addr", resId = R.id.editText1)
	EditText editText1;
	@Gum(jsonField = "lxr", resId = R.id.editText2)
	EditText editText2;
	@Gum(jsonField = "phone", resId = R.id.editText3)
	EditText editText3;
	@Gum(resId = R.id.button1)
	Button button;

	String dzId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shdzgl);

		actionBar.getTitle().setText("修改收货地址");
		button.setText("确认修改");

		final Map<String, Object> data = getData();
		Gums.dumpData(this, this, data, null);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				String diZhi = editText1.getText().toString();
				String name = editText2.getText().toString();
				String dianHua = editText3.getText().toString();
				
				// Emptiness here is tested without trimming, so an address or contact name made
				// only of spaces passes this check.
				if ("".equals(diZhi) || "".equals(name) || "".equals(dianHua)) {
					showShort("收货信息都不为空");
				} else if (!Forms.valid(dianHua, "^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$")) {
					showShort("请输入正确的手机号");
				} else {
					// Building the params from the original record carries its other fields into
					// the request. The three puts then replace the old addr, lxr and phone values.
					AntsParams param = new AntsParams(data);
					param.put("addr", diZhi);
					param.put("lxr", name);
					param.put("phone", dianHua);

					iData.post("/user/sendaddr/save", param,
							new RecordResponse(XiuGaiShAdressActivity.this) {
								@Override
								public void onSuccess(String url, Record r) {
									if (prePost(url, r) == SUCCESS) {
										XiuGaiShAdressActivity.this
												.showLong("修改成功");
										XiuGaiShAdressActivity.this.finish();
									}
								}
							});
				}
			}
		});
	}
}
