/*
 * Registration screen. The submit button checks five text fields, in order, for emptiness,
 * matching passwords, account format and phone format. The first failing check shows one message
 * and stops. If all pass, name, account, password and phone are posted to the server, and the
 * screen closes when prePost reports SUCCESS.
 */
package com.telnonix.tshirt;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Forms;

public class ZhuCeActivity extends TelnonixHttpActivity {

	@Gum(resId = R.id.editText3)
	EditText nameText;
	@Gum(resId = R.id.editText)
	EditText zhangHaoText;
	@Gum(resId = R.id.editText1)
	EditText passwordText;
	@Gum(resId = R.id.editText2)
	EditText passwordOkText;
	@Gum(resId = R.id.editText4)
	EditText dianHuaText;

	@Gum(resId = R.id.button1)
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);

		actionBar.setTitle("快速注册");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = nameText.getText().toString();
				String zhangHao = zhangHaoText.getText().toString();
				String password = passwordText.getText().toString();
				String passwordOk = passwordOkText.getText().toString();
				String dianHua = dianHuaText.getText().toString();
				// Only exactly empty strings fail here. Text made only of spaces passes this
				// check.
				if (name.equals("") || zhangHao.equals("") || password.equals("") || passwordOk.equals("")
						|| dianHua.equals("")) {
					showShort("注册信息不能为空");
				} else if (password.equals(passwordOk) == false) {
					showShort("两次输入密码不同");
					// On a mismatch both password fields are cleared, so the user types them
					// again.
					passwordText.setText("");
					passwordOkText.setText("");
				} else if (Forms.valid(zhangHao, "^[a-zA-Z]{1}[a-zA-Z0-9]{5,}$") == false) {
					showShort("账号必须以字母开头，至少6位");
				} else if (Forms.valid(dianHua, "^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$") == false) {
					showShort("请输入正确的手机号");
				} else {

					AntsParams params = new AntsParams();
					params.put("name", name);
					params.put("account", zhangHao);
					params.put("password", password);
					params.put("phone", dianHua);

					iData.post("/user/account/add", params, new RecordResponse(ZhuCeActivity.this) {

						@Override
						public void onSuccess(String action, Record record) {

							// The screen closes only when prePost returns SUCCESS.
							if (prePost(action, record) == SUCCESS) {
								showLong("注册成功");
								finish();
							}
						}
					});

				}
			}
		});
	}

}
