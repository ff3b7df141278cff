/*
 * Formats byte sizes and turns a timestamp string into a short relative time label.
 */
package com.telnonix.app.util;

import java.text.NumberFormat;
import java.util.Date;

import org.nutz.castor.Castors;

public abstract class CommonUtils {
	public static String fomatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);

		// Between 1024 and 1048575 bytes the size shows in K; for example, 1536 becomes 1.5K.
		if (size < 1048576) {
			return nf.format(size / 1024f) + "K";
		}
		return nf.format(size / 1024f / 1024f) + "M";
	}

	public static String eazyTime(String timeStr) {
		String temp = timeStr;
		long time = Castors.me().castTo(timeStr, Date.class).getTime();
		long diff = System.currentTimeMillis() - time;
		if (diff < 60000) {
			temp = "1分钟前";
		} else if (diff < 3600000) {
			// Integer division rounds down, so 150000 ms shows as 2 minutes.
			temp = String.format("%d分钟前", diff / 60000l);
		} else if (diff < 3600000 * 24) {
			temp = String.format("%d小时前", diff / 3600000l);
		} else if (diff < 3600000 * 24 * 2) {
			// substring(11, 16) keeps characters 11 to 15 of timeStr, so it must be at least 16
			// characters long.
			temp = String.format("昨天%s", temp.substring(11, 16));
		} else if (diff < 3600000 * 24 * 3) {
			temp = String.format("前天%s", temp.substring(11, 16));
		} else {
			temp = temp.substring(0, 16);
		}
		return temp;
	}
}
