/*
 * Keeps one BitmapDisplay per class, built on first request through its no-argument constructor
 * and reused on later calls.
 */
package com.telnonix.ants.impl.display;

import com.telnonix.ants.IBitmap;
import com.telnonix.ants.IBitmap.BitmapDisplay;

import java.util.HashMap;
import java.util.Map;

public abstract class Displays {
	private static Map<Class<? extends BitmapDisplay>, BitmapDisplay> displays = new HashMap<Class<? extends BitmapDisplay>, IBitmap.BitmapDisplay>();

	public static BitmapDisplay get(Class<? extends BitmapDisplay> clazz) {
		BitmapDisplay ret = null;
		if (displays.containsKey(clazz)) {
			ret = displays.get(clazz);
		} else {
			try {
				ret = clazz.newInstance();
				displays.put(clazz, ret);
			} catch (Exception e) {
				ret = null;
				e.printStackTrace();
			}

		}
		return ret;

	}
}
