/*
 * Lets the user change their nickname. The button handler refuses a blank entry and otherwise
 * posts it as "name" to "/user/account/reName". On a successful reply the new name is written into
 * the cached user info and saved. It is then returned to the caller under the "_value_" extra with
 * RESULT_OK, and the screen closes.
 */
package com.telnonix.tshirt.myiuv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.service.Accounts;
import com.telnonix.service.UnLoginException;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

import org.nutz.lang.Strings;

public class XiuGaiNameActivity extends TelnonixHttpActivity {

	@Gum(resId = R.id.qrxg)
	Button button;
	@Gum(resId = R.id.srnc)
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugainicheng);

		actionBar.setTitle("修改昵称");

		editText.setInputType(InputType.TYPE_CLASS_TEXT);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String nc = editText.getText().toString();

				// Strings.isBlank treats whitespace-only input as empty, so "   " is refused with
				// a toast and nothing is sent.
				if (Strings.isBlank(nc)) {
					showShort("昵称不能为空");
				} else {
					AntsParams params = new AntsParams();
					params.put("name", nc);

					iData.post("/user/account/reName", params,
							new RecordResponse(XiuGaiNameActivity.this) {
								@Override
								public void onSuccess(String url, Record r) {
									// Only a reply that prePost judges SUCCESS changes local
									// state; any other outcome leaves the screen open.
									if (prePost(url, r) == SUCCESS) {
										XiuGaiNameActivity.this.showShort("昵称修改成功");
										try {
											Accounts accounts = Accounts
													.me(XiuGaiNameActivity.this);
											accounts.userView().getUserInfo()
													.put("name", nc);
											accounts.saveUserInfo();
										} catch (UnLoginException e) {

										}
										// If the UnLoginException above is thrown, it is
										// swallowed, and the caller still gets the new name.
										Intent data = new Intent();
										data.putExtra("_value_", nc);
										XiuGaiNameActivity.this.setResult(Activity.RESULT_OK, data);
										XiuGaiNameActivity.this.finish();
									}
								}
							});
				}
			}
		});

	}

}
