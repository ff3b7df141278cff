/*
 * Builds the settings screen. On creation it shows the app version name and the current cache
 * size, and hides the logout button when no account is logged in. One shared onClick compares the
 * tapped view with each bound field. A match sets the push text, clears the cache, opens the
 * update screen, opens a share chooser, opens the feedback screen, opens the about screen, or logs
 * out.
 */
package com.telnonix.tshirt.myiuv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonix.ants.Ants;
import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.util.AppUtils;
import com.telnonix.app.util.CommonUtils;
import com.telnonix.service.Accounts;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.UpdateActivity;

public class SheZhiActivity extends TelnonixActionBarActivity {

	public static final String SET_STORE = "_thirt_setting_info_";

	@Gum(resId = R.id.textView12)
	TextView pushStatusView;
	@Gum(resId = R.id.textView42)
	TextView versionView;
	@Gum(resId = R.id.textView32)
	TextView cacheSizeView;
	@Gum(resId = R.id.button1)
	Button button;

	@Gum(resId = R.id.tuiSongLayout)
	RelativeLayout tuiSongLayout;
	@Gum(resId = R.id.qinChuHuanCunLayout)
	RelativeLayout qinChuHuanCunLayout;
	@Gum(resId = R.id.yhfkLayout)
	RelativeLayout yhfkLayout;
	@Gum(resId = R.id.gywmLayout)
	RelativeLayout gywmLayout;
	@Gum(resId = R.id.tjghyLayout)
	RelativeLayout tjghyLayout;
	@Gum(resId = R.id.jcgxLayout)
	RelativeLayout jcgxLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shezhi);

		actionBar.setTitle("设置");

		tuiSongLayout.setOnClickListener(this);
		qinChuHuanCunLayout.setOnClickListener(this);
		yhfkLayout.setOnClickListener(this);
		tjghyLayout.setOnClickListener(this);
		jcgxLayout.setOnClickListener(this);
		gywmLayout.setOnClickListener(this);

		// 没有登录就不显示安全退出按钮
		if (!Accounts.me(this).isLogin()) {
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the rows
			// around it do not shift.
			button.setVisibility(View.INVISIBLE);
		}

		// 版本号
		versionView.setText(AppUtils.packageInfo(this).versionName);

		// 缓存计算
		long cacheSize = Ants.cacheSize();
		cacheSizeView.setText(CommonUtils.fomatSize(cacheSize));

	}

	@Override
	public void onClick(View v) {
		// The superclass sees the click first. The checks below are separate ifs, each comparing v
		// with a different field, so only one branch can match a given view.
		super.onClick(v);

		// 推送
		if (v == tuiSongLayout) {
			pushStatusView.setText("不接收");
		}

		// 清除缓存
		if (v == qinChuHuanCunLayout) {
			Ants.clearCache();
			showShort("缓存已清理");
			// The label is set to "0M" directly instead of measuring the cache again after
			// clearing.
			cacheSizeView.setText("0M");
		}

		// 版本更新
		if (v == yhfkLayout) {
			startActivity(UpdateActivity.class);
		}

		// 推荐给好友中的分享
		if (v == tjghyLayout) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, "我在这定制了一件不错的战袍，你也来吧。www.shirtshop.example");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser lists the apps that accept plain text and uses this activity's title as
			// its heading.
			startActivity(Intent.createChooser(intent, getTitle()));
		}

		// 用户反馈
		if (v == jcgxLayout) {
			startActivity(YongHuFanKuaiActivity.class);
		}

		// 关于我们
		if (v == gywmLayout) {
			startActivity(AboutMyActivity.class);
		}
		
		if (v == button) {
			Accounts.me(SheZhiActivity.this).logOut();
			// After logOut, finish closes the settings screen.
			finish();
		}

	}
}
