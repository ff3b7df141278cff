/*
 * On open, this screen calls "/sys/appversion/update" and shows the installed and latest versions.
 * If the server's code is higher than the installed versionCode, it offers to download the APK to
 * the public Downloads folder as "_tshirt_.apk". One button acts by its label: "下载" and "继续下载"
 * start the download, "暂停" stops it through the controller, and "安装" installs it. Preferences
 * under UPDATA_INFO remember which versionCode the file in dest belongs to, so a newer release
 * deletes the old file before downloading again.
 */
package com.telnonix.tshirt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonix.ants.Ants;
import com.telnonix.ants.AntsException;
import com.telnonix.ants.IDownLoader;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.FileResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.util.AppUtils;
import com.telnonix.app.util.CommonUtils;

import java.io.File;

public class UpdateActivity extends TelnonixHttpActivity {
	@Gum(resId = R.id.textView1)
	TextView textView1;
	@Gum(resId = R.id.textView2)
	TextView textView2;
	@Gum(resId = R.id.textView3)
	TextView textView3;
	@Gum(resId = R.id.textView4)
	TextView textView4;
	@Gum(resId = R.id.textView5)
	TextView textView5;
	@Gum(resId = R.id.button1)
	Button button;
	@Gum(resId = R.id.progressBar2)
	ProgressBar progressBar;
	/**
	 * Set once in onCreate and reused by dowload and install.
	 */
	File dest = null;
	/**
	 * Holds the response body from update and stays null until that succeeds. The download button
	 * appears only after this is set.
	 */
	Record infoRecord;
	public static final String UPDATA_INFO = "_burro_update_info";
	AntsRequest.Controller controller;
	IDownLoader downLoader;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The action is chosen by the exact label text, so every label set in this class must
		// match one of these strings.
		if (v == button) {
			String btnText = button.getText().toString();
			if (btnText.equals("下载")) {
				dowload();
			} else if (btnText.equals("继续下载")) {
				dowload();
			} else if (btnText.equals("暂停")) {
				controller.stop();
			} else if (btnText.equals("安装")) {
				install();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		actionBar.setTitle("版本更新");
		PackageInfo nPackageInfo = AppUtils.packageInfo(this);
		textView1.setText(String.format("当前版本：%s(%d)",
				nPackageInfo.versionName, nPackageInfo.versionCode));

		dest = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"_tshirt_.apk");

		update();

	}

	public void update() {
		iData.refresh("/sys/appversion/update", new AntsParams(),
				new RecordResponse(this) {
					@Override
					public void onSuccess(String action, Record t) {
						// pre returns the body, or null after it has already reported a failure.
						Record record = pre(action, t);
						if (record != null) {
							infoRecord = record;
							showInfo();
							int code = record.getInt("code");
							boolean shouldUp = check(code);
							checkUi(shouldUp);
							if (!shouldUp)
								showShort("已是最新版本");

						}
					}
				});

	}

	/**
	 * Example: installed 12 and server 13 gives true. Equal codes, or a null PackageInfo, give
	 * false.
	 */
	public boolean check(int code) {
		PackageInfo nPackageInfo = AppUtils.packageInfo(this);
		if (nPackageInfo != null) {
			if (nPackageInfo.versionCode < code) {
				return true;
			}
		}
		return false;
	}

	public void showInfo() {
		textView2.setText(String.format("最新版本：%s(%d)",
				infoRecord.getString("version"), infoRecord.getInt("code")));
		textView3.setText("发布日期：" + infoRecord.getString("inDate"));
		textView4.setText(infoRecord.getString("content"));
	}

	public void checkUi(boolean check) {
		if (check) {
			progressBar.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("下载");
			textView5.setVisibility(View.VISIBLE);
		} else {
			setTitle("已是最新版本");
			progressBar.setVisibility(View.GONE);
			textView5.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
		}
	}

	public void dowload() {
		SharedPreferences prefs = getSharedPreferences(UPDATA_INFO, MODE_PRIVATE);
		// The default of 0 means the first download always deletes dest and records the code.
		int ocode = prefs.getInt("versionCode", 0);
		int code = infoRecord.getInt("code");
		Log.d("--", ocode + "->" + code);
		// 有更新版本时删除旧的安装包
		if (ocode < code) {
			dest.delete();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("versionCode", code);
			editor.commit();
		}

		downLoader = Ants.downLoad(this);
		controller = downLoader.download(
				infoRecord.getString("url"), dest, true,
				new FileResponse() {
					@Override
					public void onSuccess(String action, File t) {
						progressBar.setProgress(100);
						button.setText("安装");
					}

					@Override
					public void onStart(String action) {
						progressBar.setProgress(0);
						button.setText("暂停");
					}

					@Override
					public void onLoading(long count, long current) {
						// The multiply happens in long before the cast: 5,000,000 of 20,000,000
						// bytes gives 25.
						int pro = (int) (100 * current / count);
						progressBar.setProgress(pro);
						textView5.setText(current + "(B)/"
								+ CommonUtils.fomatSize(count));
					}

					@Override
					public void onFailure(String action, Throwable t) {
						if (t instanceof AntsException) {
							// A "user stop" message leaves the label at "继续下载" so the next tap
							// resumes.
							if (!"user stop".equals(((AntsException) t)
									.getMessage()))
								onSuccess(action, null);
							else {
								button.setText("继续下载");
							}
						} else {
							showShort("下载失败");
						}
					}
				});
	}

	public void install() {
		// Only an archive of this app's package, signed as the installed app, goes to the installer.
		if (!UpdateUtil.matchesInstalledPackage(this, dest)) {
			showShort("下载失败");
			return;
		}
		// ACTION_VIEW with the package-archive MIME type passes the file URI to the system package
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(dest),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
