/*
 * Sends user feedback. A blank text area is refused with a toast; otherwise the text is posted as
 * "content" to "/sys/feedback/add". A SUCCESS reply thanks the user and closes the screen.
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
import com.telnonix.service.Accounts;
import com.telnonix.service.UnLoginException;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

import org.nutz.lang.Strings;

public class YongHuFanKuaiActivity extends TelnonixHttpActivity {
	@Gum(resId = R.id.button1)
	Button button;
	@Gum(resId = R.id.content)
	EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yonghufankuai);

		actionBar.setTitle("用户反馈");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String leiRong = content.getText().toString();
				if (Strings.isBlank(leiRong)) {
					showShort("请写下您宝贵的意见");
				} else {
					AntsParams antsParams = new AntsParams();
					antsParams.put("content", leiRong);
					// 添加用户参数
					try {
						// If userView throws UnLoginException, the empty catch leaves userId and
						// userName out of the request.
						Accounts.UserView userView = Accounts.me(
								YongHuFanKuaiActivity.this).userView();
						antsParams.put("userId", userView.userId());
						antsParams.put("userName", userView.userName());
					} catch (UnLoginException e) {
					}

					// The post runs whether or not the user fields were added, so this screen also
					// sends feedback without them.
					iData.post("/sys/feedback/add", antsParams,
							new RecordResponse(YongHuFanKuaiActivity.this) {
								@Override
								public void onSuccess(String url, Record r) {
									if (prePost(url, r) == SUCCESS) {
										YongHuFanKuaiActivity.this.showShort("提交成功，感谢您的支持。");
										YongHuFanKuaiActivity.this.finish();
									}
								}
							});
				}
			}
		});
	}

}
