/*
 * Checks two formatting helpers of CommonUtils: relative time text for a timestamp string, and a
 * human-readable byte size.
 */
package com.telnonix.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	/** Rule eazyTime: 1分钟前 (also for a future time), x分钟前, x小时前, 昨天/前天 HH:mm, else the date to the minute. */
	@Test
	public void eazyTime() {
		long now = System.currentTimeMillis();
		String[] want = { "1分钟前", "1分钟前", "5分钟前", "3小时前", "昨天", "前天", "" };
		// Seconds before now per case; -600 is ten minutes ahead yet still reads 1分钟前, and 10810 s
		// is 3 h 10 s, so 3小时前.
		long[] ago = { 20, -600, 305, 10810, 30 * 3600, 50 * 3600, 10 * 86400 };
		for (int i = 0; i < ago.length; i++) {
			String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - ago[i] * 1000));
			// Cases 4 and 5 expect HH:mm after the day word, case 6 the date to the minute; the
			// first four have no suffix.
			String hm = i < 4 ? "" : i < 6 ? t.substring(11, 16) : t.substring(0, 16);
			assertEquals(want[i] + hm, CommonUtils.eazyTime(t));
		}
	}

	/** Rule fomatSize: bytes below 1K, then K and M with up to two decimals. */
	@Test
	public void fomatSize() {
		// 1536 is 1.5K; 1234567 / 1048576 ≈ 1.177, shown as 1.18M; trailing zeros are dropped, so
		// 1024 is 1K.
		assertEquals("1023B 1K 1.5K 1M 1.18M", CommonUtils.fomatSize(1023) + " " + CommonUtils.fomatSize(1024) + " " + CommonUtils.fomatSize(1536) + " "
				+ CommonUtils.fomatSize(1048576) + " " + CommonUtils.fomatSize(1234567));
	}
}
