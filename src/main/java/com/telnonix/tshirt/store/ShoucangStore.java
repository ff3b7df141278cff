/*
 * Keeps a persistent set of int ids in its own private SharedPreferences file, separate from other
 * stores by file name and key prefix. The presence of the key alone marks an id as stored. init
 * must run before me() or any method, since they rely on the static fields it sets.
 */
package com.telnonix.tshirt.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class ShoucangStore {
	

	private static ShoucangStore me;
	
	private static String MY_SHOUCHANG_STORE = "_my_shoucang_";
	private static SharedPreferences sharedPreferences;
	
	/**
	 * Key prefix, so id 42 is kept as "SP_42".
	 */
	private static String FIX = "SP_";
	
	public static ShoucangStore init(Context c){
		me = new ShoucangStore(c);
		return me;
	}
	
	public static ShoucangStore me(){
		return me;
	}
	
	private ShoucangStore(Context c){
		sharedPreferences = c.getSharedPreferences(MY_SHOUCHANG_STORE, Context.MODE_PRIVATE);
	}
	
	/**
	 * 是否收藏
	 */
	public boolean isStore(int spId){
		return	sharedPreferences.contains(FIX + spId);
	}
	
	/**
	 * 收藏
	 */
	public void store(int spId){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FIX + spId, true);
		editor.commit();
	}
	
	/**
	 * 取消收藏
	 */
	public void unStore(int spId){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removing a key that is absent leaves the file unchanged, so unStore on an id that was
		// never stored has no effect.
		editor.remove(FIX + spId);
		editor.commit();
	}
}
