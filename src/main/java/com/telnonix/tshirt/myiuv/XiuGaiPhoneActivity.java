/*
 * Changes the account phone number, reusing the nickname layout. The entry must be non-blank and
 * must match the mobile-number pattern before it is posted as "phone" to "/user/account/rePhone".
 * On a SUCCESS reply the number is stored in the cached user info and saved, then handed back to
 * the caller as "_value_" with RESULT_OK.
 */
package com.telnonix.tshirt.myiuv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Forms;
import com.telnonix.service.Accounts;
import com.telnonix.service.UnLoginException;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

import org.nutz.lang.Strings;

public class XiuGaiPhoneActivity extends TelnonixHttpActivity {

	@Gum(resId = R.id.qrxg)
	Button button;
	@Gum(resId = R.id.srnc)
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugainicheng);

		actionBar.setTitle("修改手机号");

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String dianHua = editText.getText().toString();

				if (Strings.isBlank(dianHua)) {
					showShort("手机号不可为空");
				} else if (!Forms.valid(dianHua, "^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$")) {
					showShort("请输入正确的手机号");
				} else {
					AntsParams params = new AntsParams();
					params.put("phone", dianHua);

					iData.post("/user/account/rePhone", params,
							new RecordResponse(XiuGaiPhoneActivity.this) {
								@Override
								public void onSuccess(String url, Record r) {
									if (prePost(url, r) == SUCCESS) {
										XiuGaiPhoneActivity.this.showShort("手机号修改成功");
										try {
											Accounts accounts = Accounts
													.me(XiuGaiPhoneActivity.this);
											accounts.userView().getUserInfo()
													.put("phone", dianHua);
											accounts.saveUserInfo();
										} catch (UnLoginException e) {

										}
										// If no one is logged in, only the cache update is
										// skipped; the number is still returned to the caller.
										Intent data = new Intent();
										data.putExtra("_value_", dianHua);
										XiuGaiPhoneActivity.this.setResult(Activity.RESULT_OK, data);
										XiuGaiPhoneActivity.this.finish();
									}
								}
							});
				}
			}
		});

	}

}
