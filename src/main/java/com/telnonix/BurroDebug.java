/*
 * Debug logging switches and helpers for each area: bitmap binding, injection, forms, bitmaps,
 * data and cache. Each area has a public static boolean flag and a method that returns it. Callers
 * are expected to check the flag before calling the matching log method, so they skip building the
 * message when logging is off. gumsBind, gumsInject and printDatas start off; the others start on.
 */
package com.telnonix;

import android.util.Log;

/**
 * 调试控制
 */

public abstract class BurroDebug {

	public static boolean gumsBind = false;

	public static boolean gumsBindEable() {
		return gumsBind;
	}

	public static void gumsBind(String info) {
		Log.d("GumsBind", info);
	}

	public static boolean gumsInject = false;

	public static boolean gumsInjectEable() {
		return gumsInject;
	}

	public static void gumsInject(String info) {
		Log.d("GumsInject", info);
	}

	public static boolean gumsForm = true;

	public static boolean gumsFormEable() {
		return gumsForm;
	}

	public static void gumsForm(String info) {
		Log.d("GumsForm", info);
	}

	public static boolean bitmap = true;

	public static boolean bitmapEable() {
		return bitmap;
	}

	public static void bitmap(String info) {
		Log.d("Bitmap", info);
	}

	public static boolean ants = true;

	public static boolean dataEable() {
		return ants;
	}

	/**
	 * data and printDatas both log under the "Ants" tag but are gated by different flags (ants and
	 * printDatas), so turning one on does not turn on the other.
	 */
	public static void data(String info) {
		Log.d("Ants", info);
	}
	
	public static void dataf(String info,Object ... objects) {
		Log.d("Ants", String.format(info,objects));
	}
	
	public static boolean printDatas = false;

	public static boolean printDatasEable() {
		return printDatas;
	}

	public static void printDatas(String info) {
		Log.d("Ants", info);
	}
	
	public static void printDatas(String info,Object ... objects) {
		Log.d("Ants", String.format(info,objects));
	}
	public static boolean cache = true;

	public static boolean cacheEable() {
		return cache;
	}

	public static void cache(String info) {
		Log.d("Cache", info);
	}
	
	public static void cachef(String info,Object ... objects) {
		Log.d("Cache", String.format(info,objects));
	}
}
