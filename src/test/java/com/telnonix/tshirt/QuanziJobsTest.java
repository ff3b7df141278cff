/*
 * Robolectric tests of the 圈子 share tab: the share list, liking, the image viewer with pinch zoom
 * and saving, and posting a share with photos. shares opens the tab and stores its list in the
 * field list, which share then scrolls. Helpers imported from ShangchengJobsTest (tab, text, see,
 * pull, choose, http) drive the screens and read the server. Checks wait with see, because images
 * and list pages load in the background.
 */
package com.telnonix.tshirt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnonix.ants.Ants;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DebugResponse;
import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.store.QuanziStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telnonix.tshirt.AppTests.*;
import static com.telnonix.tshirt.ShangchengJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuanziJobsTest extends AppTests {

	/**
	 * Set by shares(). share() and pull use it, so every test calls shares() first.
	 */
	ListView list;

	/** The shares tab. */
	Activity shares() {
		// Tab 3 is the share tab.
		Activity q = tab(host, 3);
		list = (ListView) q.findViewById(R.id.listView1);
		return q;
	}

	/** Scrolls share i (0 newest) into sight and returns its row. */
	View share(int i) {
		// Position i + 1 skips the one leading row, so share 0 is position 1. share(-1) selects
		// position 0, the top of the list, which pull needs.
		list.setSelection(i + 1);
		AppHost.settle();
		// Children are indexed from the first visible position: with share 2 and first visible
		// position 3, this is child 0.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	static String shown(ImageView v) {
		// Robolectric bitmaps carry a text description of how they were made, which tells which
		// file was loaded. Gives "" when nothing is shown, and throws ClassCastException for a
		// drawable that is not a BitmapDrawable.
		return v.getDrawable() == null ? "" : shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getDescription();
	}

	static String icon(View r) {
		// Joins the count text with the resource id the like icon was made from, for example "4:"
		// followed by R.drawable.shoucang2.
		return text(r, R.id.textView2) + ":" + shadowOf(((ImageView) r.findViewById(R.id.imageButton1)).getDrawable()).getCreatedFromResId();
	}

	/** Shares: names, "x分钟前" times, round portraits, up to three images, pull to refresh. */
	@Test
	public void sharesList() throws Exception {
		login(host.activity());
		shares();
		// The list fills in the background, so this waits until its count reaches 8.
		see(8, list::getCount);
		View r = share(0);
		assertEquals("演示用户 5分钟前 推荐大家试试文字标语图案", text(r, R.id.textView1) + " " + text(r, R.id.textView3) + " " + text(r, R.id.textView4));
		see(true, () -> shown(r.findViewById(R.id.imageView1)).startsWith("Bitmap (96 x 96)draw color 0\nBitmap for file"));
		assertEquals("", shown(r.findViewById(R.id.imageView4)));
		View r2 = share(2);
		assertEquals("3小时前", text(r2, R.id.textView3));
		see(true, () -> shown(r2.findViewById(R.id.imageView4)).contains("share4_2.thumb.png"));
		// Share 3 has no images, so its image row is gone.
		assertEquals(View.GONE, share(3).findViewById(R.id.linearLayout1).getVisibility());
		File photo = new File(host.activity().getCacheDir(), "s.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
		AntsParams four = new AntsParams("content", "新来的分享");
		for (int i = 0; i < 4; i++)
			four.put("photo@" + i, photo, null);
		Ants.data(host.activity()).post("/qz/share/add", four, new DebugResponse());
		AppHost.settle();
		// Scrolls to the top first, because pull only refreshes from there.
		share(-1);
		pull(list, 400);
		// After the refresh the count grows by one, and the new share is at the top.
		see(9, list::getCount);
		assertEquals("新来的分享", text(share(0), R.id.textView4));
	}

	/** Like/unlike a share: login first; count and icon follow; QuanziStore and the server keep it. */
	@Test
	public void likeShare() throws Exception {
		Activity q = shares();
		click(share(1).findViewById(R.id.imageButton1));
		// Liking before login opens the login screen.
		assertEquals(DengLuActivity.class.getName(), started().getComponent().getClassName());
		login(q);
		// Each tap toggles the like: 4 with the liked icon, then 3 with the plain icon, then 4
		// again.
		for (String want : new String[] { "4:" + R.drawable.shoucang2, "3:" + R.drawable.shoucang1, "4:" + R.drawable.shoucang2 }) {
			click(share(1).findViewById(R.id.imageButton1));
			see(want, () -> icon(share(1)));
		}
		// The local store keeps share "5" liked.
		assertTrue(QuanziStore.me().isStore("5"));
		share(-1);
		// A refresh reloads from the server, which must show the same like.
		pull(list, 400);
		see("4:" + R.drawable.shoucang2, () -> icon(share(1)));
	}

	/** Two fingers span apart around the middle of a view, as a pinch to zoom. */
	static MotionEvent pinch(int action, int span) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Pointer 0 keeps id 0 and pointer 1 gets id 1.
		p[1].id = 1;
		// The fingers lie on x = 160 ± span/2 at y = 200: span 100 gives 110 and 210.
		c[0].x = 160 - span / 2;
		c[1].x = 160 + span / 2;
		c[0].y = c[1].y = 200;
		// After the pointer arrays come: meta and button state 0, precision 1, then device, edge
		// flags, source and flags 0.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Image viewer: the share's images, full image in place of the thumb, pinch to zoom, 保存 into Iuv. */
	@Test
	public void imageViewer() throws Exception {
		shares();
		click(share(0).findViewById(R.id.linearLayout1));
		Activity v = follow();
		Gallery g = (Gallery) v.findViewById(com.telnonix.R.id.gallery);
		// Item 1 of the viewer's gallery is the share's second thumb.
		assertEquals("/images/share/6_1.thumb.png", g.getAdapter().getItem(1));
		// The selected image is replaced in the background by the full image share6_0.png.
		see(true, () -> shadowOf(((BitmapDrawable) ((ImageView) g.getSelectedView()).getDrawable()).getBitmap()).getDescription().contains("share6_0.png"));
		View image = g.getSelectedView();
		for (int span = 100; span <= 300; span += 25)
			image.dispatchTouchEvent(pinch(span == 100 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8 : MotionEvent.ACTION_MOVE, span));
		assertTrue(image.getScaleX() > 1.5f);
		click(v.findViewById(R.id.right));
		// The toast text from its seventh character on is the path of the saved file.
		File saved = new File(toast().substring(6));
		assertTrue(saved.isFile());
		assertEquals("Iuv", saved.getParentFile().getName());
	}

	/** Post a share: 未添加图片; three photos from gallery and camera, compressed; delete one; upload. */
	@Test
	public void postShare() throws Exception {
		login(host.activity());
		click(shares().findViewById(R.id.right));
		Activity f = follow();
		click(f.findViewById(R.id.button1));
		// Posting with no photo is refused.
		assertEquals("未添加图片", toast());
		File png = new File(f.getCacheDir(), "p.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		ViewGroup area = (ViewGroup) f.findViewById(R.id.linearLayout1);
		for (int i = 0; i < 3; i++) {
			click(f.findViewById(R.id.imageView1));
			// Alternates the choice: entry 0 for i = 0 and 2, and entry 1, the camera, for i = 1.
			choose(f, i % 2);
			Intent in = shadowOf(f).getNextStartedActivityForResult().intent;
			File out = new File(in.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
			// A camera result has no data, so the photo is copied into the output file first.
			// Gallery results instead return the PNG's URI.
			if (i == 1)
				Files.copy(png.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(f).receiveResult(in, Activity.RESULT_OK, i == 1 ? null : new Intent().setData(Uri.fromFile(png)));
			// The output file differs in length from the source PNG, which shows it was written
			// again rather than copied.
			assertTrue(out.length() > 0 && out.length() != png.length());
			assertNotEquals("", shown((ImageView) area.getChildAt(i)));
		}
		// After three photos the add button is hidden.
		assertEquals(View.INVISIBLE, f.findViewById(R.id.imageView1).getVisibility());
		click(area.getChildAt(0));
		// Tapping a photo offers three choices, and entry 2 deletes it.
		assertEquals("相册,拍照,删除,", choose(f, 2));
		assertEquals(3, area.getChildCount());
		// Deleting a photo shows the add button again.
		assertEquals(View.VISIBLE, f.findViewById(R.id.imageView1).getVisibility());
		((EditText) f.findViewById(R.id.editText1)).setText("两张新图");
		click(f.findViewById(R.id.button1));
		assertEquals("分享成功", toast());
		assertTrue(f.isFinishing());
		// The server's list holds the new content with two uploaded thumbs, so one of the three
		// photos was removed.
		assertTrue(http(host, "/qz/share/applist", null).contains("\"content\":\"两张新图\",\"imgs\":\"/upload/share/7_0.thumb.jpg,/upload/share/7_1.thumb.jpg\""));
	}
}
