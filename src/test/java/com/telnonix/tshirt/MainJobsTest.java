/*
 * Robolectric tests that drive MainActivity, the tabbed first screen, through its tab bar, the
 * sliding side menu of the customize tab, the first-run guide, the double back-press exit and the
 * re-login on an expired session. A @Before method takes the activity from the host inherited from
 * AppTests. Each test then clicks views, lets the host settle and reads texts, visibilities and
 * shared preferences. text and texts read views; frames is needed wherever the side pane animates,
 * because its open state only changes as frames are drawn and the main looper's clock moves.
 */
package com.telnonix.tshirt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.ants.Ants;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DebugResponse;
import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.myiuv.ShAddressActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.telnonix.tshirt.AppTests.click;
import static com.telnonix.tshirt.AppTests.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AppTests {

	/**
	 * Set again before every test, so each test starts from the first screen with the first tab
	 * selected.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		main = host.activity();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if the activity has no view with that id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps only the direct TextView children, in order, and skips all other children. An index
	 * into the result can therefore differ from a child index in the group.
	 */
	static List<String> texts(ViewGroup group) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView)
				out.add(((TextView) group.getChildAt(i)).getText().toString());
		return out;
	}

	/** Draws frames while the clock runs, so that the side pane can slide, until the condition holds. */
	static void frames(MainActivity main, Callable<Boolean> until) throws Exception {
		// The bitmap is only a drawing target, so its size does not affect the views being drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// At most 200 frames of 16 ms each, so up to 3.2 s of looper time, and it stops as soon as
		// the condition holds.
		for (int i = 0; i < 200 && !until.call(); i++) {
			// Drawing the whole window runs any animation that steps forward on draw, such as the
			// pane's slide.
			main.getWindow().getDecorView().draw(canvas);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		// Checks again after the loop, so a condition still false after 200 frames fails here
		// instead of passing silently.
		assertTrue(until.call());
	}

	/** Start shows four tabs, switches them, and remembers the device activation. */
	@Test
	public void startShowsTabsAndActivatesDevice() {
		// The four tab labels are joined in order, textView1 to textView4, with single spaces.
		assertEquals("我要定制 商城 圈子 我的iuv", text(main, R.id.textView1) + " " + text(main, R.id.textView2) + " "
				+ text(main, R.id.textView3) + " " + text(main, R.id.textView4));
		assertTrue(main.getCurrentActivity() instanceof DingzhiActivity);
		// Starting the app alone, with no click, has already set the activation flag in the
		// "_active_info_" preferences.
		assertTrue(main.getSharedPreferences("_active_info_", Context.MODE_PRIVATE).getBoolean("_is_actived_", false));
		click(main.findViewById(R.id.radioButton3));
		assertTrue(main.getCurrentActivity() instanceof QuanziActivity);
		// After a switch, the selected tab's label is white and the others are black, as shown for
		// tabs 3 and 1.
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.textView3)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.textView1)).getCurrentTextColor());
		click(main.findViewById(R.id.radioButton2));
		assertTrue(main.getCurrentActivity() instanceof ShangchengActivity);
	}

	/** Side menu: categories, a category's styles into the customize tab, icon types, back. */
	@Test
	public void sideMenuLoadsStyleAndIcons() throws Exception {
		DingzhiActivity dz = (DingzhiActivity) main.getCurrentActivity();
		SlideView pane = (SlideView) main.findViewById(R.id.slidingpanellayout);
		click(dz.findViewById(R.id.left));
		// The pane opens only as frames are drawn, so this waits on isOpen rather than asserting
		// at once.
		frames(main, pane::isOpen);
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.linearLayout1);
		assertEquals("[短袖T恤, 长袖T恤, 卫衣]", texts(categories).toString());
		// getChildAt counts every child of the group, not only the TextViews that texts lists.
		click(categories.getChildAt(2));
		ListView styles = (ListView) main.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals(2, styles.getAdapter().getCount());
		assertEquals("翻领长袖", ((Map<?, ?>) styles.getAdapter().getItem(1)).get("name"));
		// A click on child 4 and an item click come before category 2 is chosen again. The pane
		// must still close, and the title must still show the style picked last.
		categories.getChildAt(4).performClick();
		styles.performItemClick(null, 1, 1);
		AppHost.settle();
		click(categories.getChildAt(2));
		styles.performItemClick(null, 1, 1);
		AppHost.settle();
		// After a style is chosen the pane slides shut, so frames waits for it to close before the
		// customize screen is read.
		frames(main, () -> !pane.isOpen());
		assertEquals("长袖T恤 翻领长袖", text(dz, R.id.title));
		assertEquals("单价：￥69.00", text(dz, R.id.price));
		assertEquals(2, dz.colorGallery.getCount());
		// Back leaves the style list and shows scrollView1 again, which holds the icon type table.
		click(main.findViewById(R.id.back));
		assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView1).getVisibility());
		ViewGroup types = (ViewGroup) main.findViewById(R.id.tableLayout1);
		assertEquals("[卡通图案, 文字标语]", texts(types).toString());
		click(types.getChildAt(1));
		assertEquals(3, dz.iconGallery.getCount());
		// The delta of 0 demands the exact price held by the first icon record.
		assertEquals(15.0, dz.iconAdapter.getRecord(0).getDouble("price"), 0);
	}

	/** The guide shows until tapped and starts the tips; help shows it again and records read_share. */
	@Test
	public void guideShowsUntilTappedAndOnHelp() {
		DingzhiActivity dz = (DingzhiActivity) main.getCurrentActivity();
		View mask = main.findViewById(R.id.linearLayout_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		// The guide's sixth web view was filled through loadDataWithBaseURL, and the data it was
		// given holds the sixth step.
		assertTrue(shadowOf((WebView) main.findViewById(R.id.webView6)).getLastLoadDataWithBaseURL().data.contains("第六步"));
		click(mask);
		assertEquals(View.GONE, mask.getVisibility());
		assertEquals("第一步：点击左上角按钮，选择款式", text(dz, R.id.tips));
		// The right button shows the guide again and stores read_share in the "Setting"
		// preferences.
		click(dz.findViewById(R.id.right));
		assertEquals(View.VISIBLE, mask.getVisibility());
		assertTrue(main.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("read_share", false));
	}

	/** Presses and lets go of the back key in MainActivity's window. */
	void back() {
		View window = main.getWindow().getDecorView();
		// A full press is a DOWN followed by an UP. Both go to the decor view, so the activity's
		// own key handling runs.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** One back press on the first screen warns, a second within 2 s closes. */
	@Test
	public void backTwiceExits() {
		back();
		assertEquals("再按一次退出Iuv", AppTests.toast());
		assertFalse(main.isFinishing());
		// The second press follows at once, well within the 2 s window, so the activity finishes.
		back();
		assertTrue(main.isFinishing());
	}

	/** A 302 to nosession opens the login screen, or logs in again with the remembered account. */
	@Test
	public void expiredSessionLogsIn() {
		Intent it = new Intent();
		// With no login, opening a screen that needs a session starts the login screen instead.
		AppTests.open(ShAddressActivity.class, it);
		assertEquals(DengLuActivity.class.getName(), started().getComponent().getClassName());
		AppTests.login(main);
		// Logs out on the server only, while the app still keeps the remembered account.
		Ants.data(main).post("/userlogout", new AntsParams(), new DebugResponse());
		AppHost.settle();
		AppTests.open(ShAddressActivity.class, it);
		// No screen starts, because the remembered account logs in again without the login screen.
		assertNull(started());
		// A third open has a session again, so its address list loads. Row 2 holds the address the
		// test expects.
		ListView list = (ListView) AppTests.open(ShAddressActivity.class, it).findViewById(R.id.listView1);
		assertEquals("北京市海淀区中关村大街1号", ((Map<?, ?>) list.getAdapter().getItem(2)).get("addr"));
	}
}
