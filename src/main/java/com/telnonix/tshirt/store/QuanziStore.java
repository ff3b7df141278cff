/*
 * Keeps a persistent set of string ids in a private SharedPreferences file. An id counts as stored
 * when its prefixed key exists, whatever its value. init must run before me() or any method,
 * because the instance and the preferences are static and set only there.
 */
package com.telnonix.tshirt.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class QuanziStore {
	
	
	private static QuanziStore me;
	
	private static String MY_QUANZI_STORE = "_my_quanzi_";
	private static SharedPreferences sharedPreferences;
	
	/**
	 * Prefix that turns an id into its key, so "42" becomes "QZ_42".
	 */
	private static String FIX = "QZ_";
	
	public static QuanziStore init(Context c){
		me = new QuanziStore(c);
		return me;
	}
	
	public static QuanziStore me(){
		return me;
	}
	
	private QuanziStore(Context c){
		sharedPreferences = c.getSharedPreferences(MY_QUANZI_STORE, Context.MODE_PRIVATE);
	}
	
	/**
	 * 是否收藏
	 */
	public boolean isStore(String spId){
		return	sharedPreferences.contains(FIX + spId);
	}
	
	/**
	 * 收藏
	 */
	public void store(String spId){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FIX + spId, true);
		// commit writes the change synchronously before returning.
		editor.commit();
	}
	
	/**
	 * 取消收藏
	 */
	public void unStore(String spId){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(FIX + spId);
		editor.commit();
	}
}
