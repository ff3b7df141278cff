/*
 * A BitmapDisplay whose preDisplay hands back the given bitmap unchanged.
 */
package com.telnonix.ants.impl.display;

import android.graphics.Bitmap;

import com.telnonix.ants.IBitmap;

public class VoidDisplay extends  IBitmap.BitmapDisplay {

	@Override
	public Bitmap preDisplay(Bitmap in) {
		return in;
	}

}
