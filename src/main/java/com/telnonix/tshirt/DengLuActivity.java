/*
 * Login screen that fills its form from the saved account and opens registration on request. On
 * submit it passes the entered credentials to the shared Accounts session. Accounts sends the
 * request, finishes this screen on success when it is the configured login Activity, and opens any
 * held destination.
 */
package com.telnonix.tshirt;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.service.Accounts;

public class DengLuActivity extends TelnonixActionBarActivity {

	@Gum(resId = R.id.zhuce)
	Button zhuce;
	@Gum(resId = R.id.editText1)
	EditText zhangHaoText;
	@Gum(resId = R.id.editText2)
	EditText passwordText;
	@Gum(resId = R.id.button2)
	Button denglu;
    @Gum(resId = R.id.checkBox1)
    CheckBox remainPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_denglu);

		actionBar.getTitle().setText("用户登录");


        // Registers this screen as the current Activity, so Accounts can show its progress dialog
        // and finish this screen after success.
        Accounts accounts = Accounts.me(this);
        Accounts.AccountInfo accountInfo = accounts.accountInfo();
        if(accountInfo != null){
            zhangHaoText.setText(accountInfo.getAccount());
            // The password field is filled only if the password was saved, which happens only with
            // auto login on.
            passwordText.setText(accountInfo.getPassword());
        }

		zhuce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(ZhuCeActivity.class);
			}
		});

		denglu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String zhangHao = zhangHaoText.getText().toString();
				final String password = passwordText.getText().toString();
				// An empty field stops the submit here, before any request is made.
				if (zhangHao.equals("") || password.equals("")) {
					DengLuActivity.this.showShort("账号密码不能为空");
					return;
				} else {
                    Accounts.AccountInfo accountInfo = new Accounts.AccountInfo();
                    accountInfo.setAccount(zhangHao);
                    accountInfo.setPassword(password);
                    // The checkbox turns auto login on, which also decides whether the password is
                    // kept for next time.
                    accountInfo.setAutoLogin(remainPwd.isChecked());
                    Accounts.me(DengLuActivity.this).login(accountInfo);
				}
			}

		});
	}

}
