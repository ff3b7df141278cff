/*
 * Opens full-size images by removing every ".thumb" from each thumbnail URL, so a.thumb.jpg
 * becomes a.jpg.
 */
package com.telnonix.tshirt.quanzi;

import com.telnonix.app.activity.TelnonixImageViewerActivity;

public class ViewerActivity extends TelnonixImageViewerActivity {

	@Override
	protected String oimageUrl(int position, String ourl) {
		return ourl.replace(".thumb", "");
	}

	@Override
	protected String selfDir() {
		return "Iuv";
	}

}
