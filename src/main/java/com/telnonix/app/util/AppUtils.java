/*
 * Static helpers that read app, device, display and network facts from the platform on every call.
 * The one exception is deviceId, which may create a value and store it in the app's private
 * preferences.
 */
package com.telnonix.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

/**
 * 应用与设备信息
 */
public abstract class AppUtils {

	private static final String DEVICE_PREFS = "_burro_device_";

	private static final String DEVICE_ID = "_device_id_";

	/**
	 * 系统版本，如 "Android 15"
	 */
	public static String androidVersionString() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * 机型，如 "Xiaomi MI 2"
	 */
	public static String androidPhoneTypeString() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 本应用的包信息，找不到时为 null
	 */
	public static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 设备标识：ANDROID_ID；系统没有时用首次生成并保存的 UUID
	 */
	public static String deviceId(Context context) {
		// Uses ANDROID_ID whenever the platform returns one; only a null triggers the stored-UUID
		// fallback.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() writes synchronously, so later calls read the same generated ID for as long
			// as the preferences last.
			prefs.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * 单个应用可用内存(MB)
	 */
	public static int getMemoryClass(Context context) {
		// The per-app heap limit in megabytes, for example 64.
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/**
	 * 图片占用的字节数
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		// Bytes per row times rows. For example, 100x100 ARGB_8888 gives 400 * 100 = 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 外部缓存目录，没有时用内部缓存目录
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, hence the
		// fallback.
		return dir != null ? dir : context.getCacheDir();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 15 dip at density
		// 1.5 is 22.5, which becomes 23.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 当前可用网络，没有时为 null
	 */
	public static NetworkInfo activeNetworkInfo(Context context) {
		// A non-null result does not by itself mean the network is connected.
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
