/*
 * Handles app self-update. check compares the installed version code with a given one, confirm
 * shows a dialog whose confirm button calls update, and update downloads an APK into the public
 * Downloads folder while a progress dialog shows progress. A finished file goes to the package
 * installer only when matchesInstalledPackage finds the same package name and the same signature
 * set as the running app. A private SharedPreferences entry records the last requested version
 * code, so a file left from an older code is deleted before a newer one downloads.
 */
package com.telnonix.tshirt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.telnonix.ants.Ants;
import com.telnonix.ants.AntsException;
import com.telnonix.ants.IDownLoader;
import com.telnonix.ants.INetService;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.FileResponse;
import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.app.dialog.TelnonixConfirm;
import com.telnonix.app.dialog.TelnonixProgress;
import com.telnonix.app.dialog.OnAction;
import com.telnonix.app.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateUtil {
	/**
	 * 检测
	 */
	public static boolean check(int versionCode, TelnonixActionBarActivity activity) {

		boolean okUpdate = false;

		PackageInfo pi = null;
		try {
			Application app = activity.getApplication();
			// Only versionCode is read from the result. If the package is not found, pi stays null
			// and check returns false.
			pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (pi != null)
			if (pi.versionCode < versionCode) {
				okUpdate = true;
			}

		return okUpdate;
	}

	public static void confirm(final FragmentActivity activity, final String url, String desc, final int code) {
		TelnonixConfirm telnonixAlert = new TelnonixConfirm();
		telnonixAlert.setTitle("版本更新");
		telnonixAlert.setMsg(desc);
		telnonixAlert.setOnConfirm(new TelnonixConfirm.OnConfirm() {
			@Override
			public void confirmed() {
				UpdateUtil.update(activity, url, code);
			}
		});
		telnonixAlert.show(activity.getSupportFragmentManager(), "confirm");
	}
	/**
	 * Builds the same dialog, with the same confirm action, as confirm.
	 */
	public static void confirmss(final FragmentActivity activity, final String url, String desc, final int code) {
		TelnonixConfirm telnonixAlert = new TelnonixConfirm();
		telnonixAlert.setTitle("版本更新");
		telnonixAlert.setMsg(desc);
		telnonixAlert.setOnConfirm(new TelnonixConfirm.OnConfirm() {
			@Override
			public void confirmed() {
				UpdateUtil.update(activity, url, code);
			}
		});
		telnonixAlert.show(activity.getSupportFragmentManager(), "confirm");
	}
	public static void update(final FragmentActivity activity, final String url, final int code) {

		// 下载
		IDownLoader downloader = Ants.downLoad((INetService.Damon) activity);

		// 启动进度框
		final TelnonixProgress telnonixProgress = new TelnonixProgress();
		telnonixProgress.setTitle("下载中...");

		// 下载路径
		final File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"_yzxy_.apk");

		// 初始化版本记录信息的信息
		SharedPreferences pres = activity.getSharedPreferences("_burro_update_info", Context.MODE_PRIVATE);
		// The default of 0 means the first update with any positive code deletes the file and
		// stores the code.
		int oCode = pres.getInt("versionCode", 0);
		Log.d("--", oCode + "->" + code);
		// Only a requested code newer than the stored one clears the old file. A file from the
		// same code is kept and downloaded into again.
		if (oCode < code) {
			dest.delete();
			SharedPreferences.Editor editor = pres.edit();
			editor.putInt("versionCode", code);
			editor.commit();
		}

		// 判断是否要重新文件
		if (!dest.exists())
			try {
				// Makes sure the target file exists before the download starts. A failure to
				// create it is ignored here.
				dest.createNewFile();
			} catch (IOException e) {
			}

		// 开始下载
		final AntsRequest.Controller controller = downloader.download(url, dest, true, new FileResponse() {
			// 已经成功
			@Override
			public void onSuccess(String result, File file) {
				// Checks dest, not the callback's file argument, so the same check also applies
				// when onFailure calls this with null.
				if (!matchesInstalledPackage(activity, dest)) {
					telnonixProgress.getTitle().setText("下载失败");
					return;
				}
				telnonixProgress.getTitle().setText("下载完成");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(dest), "application/vnd.android.package-archive");
				activity.startActivity(intent);
			}

			// 开始加载
			@Override
			public void onStart(String msg) {
				telnonixProgress.showNow(activity.getSupportFragmentManager(), "progress");
			}

			// 加载过程中
			@Override
			public void onLoading(long size, long loaded) {
				// For example, 512 bytes loaded of 2048 gives 25.
				int percent = (int) (loaded * 100 / size);
				// 更新下载进度
				telnonixProgress.getTitle().setText("下载" + percent + "%");
				telnonixProgress.getProgressBar().setProgress(percent);
				telnonixProgress.getInfo().setText(loaded + "(B)/" + CommonUtils.fomatSize(size));
			}

			// 加载失败
			@Override
			public void onFailure(String msg, Throwable e) {
				// An AntsException with message "user stop" returns without touching the dialog.
				// Any other AntsException is passed on to onSuccess, where the signature check on
				// dest decides the outcome.
				if (e instanceof AntsException) {
					AntsException ae = (AntsException) e;
					if ("user stop".equals(ae.getMessage())) {
						return;
					}
					Log.d("--", ae.getMessage());
					onSuccess(msg, null);
				} else
					telnonixProgress.getTitle().setText("下载失败");

			}
		});

		// 暂停，结束相关下载
		telnonixProgress.setOnAction(new OnAction() {

			@Override
			public void onDidAction(View view, int which) {
				// 关闭
				Log.d("--", "stop");
				// Stops the transfer first and then closes the dialog.
				controller.stop();

				telnonixProgress.dismiss();
			}
		});
	}

	/**
	 * Returns true only if the archive parses, has at least one signature, names this app's
	 * package, and its signature set equals the installed one. HashSet comparison ignores order
	 * and duplicates. Any failed step returns false.
	 */
	static boolean matchesInstalledPackage(FragmentActivity activity, File apk) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !activity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
