/*
 * Changes the password using three fields: the old password, the new password and a repeat of the
 * new one. The button runs its checks in order: new password blank, old password blank, then the
 * two new entries not matching. Only input that passes all three is posted as "oldPassword" and
 * "password" to "/user/account/rePassword". A SUCCESS reply shows a toast and closes the screen.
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
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

public class XiuGaiPasswordActivity extends TelnonixHttpActivity {
	@Gum(resId = R.id.button)
	Button button;
	@Gum(resId = R.id.editText1)
	EditText editText1;
	@Gum(resId = R.id.editText2)
	EditText editText2;
	@Gum(resId = R.id.editText3)
	EditText editText3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaimima);

		actionBar.setTitle("修改密码");

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPassword = editText1.getText().toString();
				String password = editText2.getText().toString();
				String passwordOk = editText3.getText().toString();
				// Only the blank checks trim. The match check compares the raw strings, so "abc"
				// and "abc " count as different.
				if ("".equals(password.trim())) {
					alert("修改密码", "密码不能为空");
				} else if ("".equals(oldPassword.trim())) {
					alert("修改密码", "原密码不能为空");
				} else if (!password.equals(passwordOk)) {
					alert("修改密码", "两次输入密码不同");
					// On a mismatch both new-password fields are cleared so the user retypes the
					// pair, while the old password is kept.
					editText2.setText("");
					editText3.setText("");
				} else {
					AntsParams params = new AntsParams();
					params.put("oldPassword", oldPassword);
					params.put("password", password);

					iData.post("/user/account/rePassword", params, new RecordResponse(
							XiuGaiPasswordActivity.this) {
						@Override
						public void onSuccess(String url, Record r) {
							if (prePost(url, r) == SUCCESS) {
								XiuGaiPasswordActivity.this.showShort("密码修改成功");
								XiuGaiPasswordActivity.this.finish();
							}
						}
					});
				}
			}
		});
	}

}
