/*
 * Robolectric tests of the 商城 mall tab: the product waterfall with paging, refresh and filter,
 * product detail and favourite, and buying with quantity, address and order. The static helpers
 * are also imported by QuanziJobsTest. tab picks a tab, choose answers the "choice" dialog, pull
 * drags a list, see waits for a value, row finds a product row by text, and http reads the server
 * with the app's session cookie. Results are checked on screen and against the server.
 */
package com.telnonix.tshirt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.myiuv.DzDingDanDetailActivity;
import com.telnonix.tshirt.myiuv.ShAddressActivity;
import com.telnonix.tshirt.shangcheng.SpDetailActivity;
import com.telnonix.tshirt.store.ShoucangStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.telnonix.tshirt.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShangchengJobsTest extends AppTests {

	/** Opens tab i (1-based) and returns its activity. */
	static Activity tab(AppHost host, int i) {
		// Valid for 1 to 4. Any other value throws ArrayIndexOutOfBoundsException.
		click(host.activity().findViewById(new int[] { R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4 }[i - 1]));
		return host.activity().getCurrentActivity();
	}

	/** Taps row pos of the open choice dialog and returns the labels it offered. */
	static String choose(Activity a, int pos) {
		DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("choice");
		ListView l = (ListView) ((ViewGroup) d.getView().findViewById(com.telnonix.R.id.alert_content)).getChildAt(0);
		String s = "";
		// Labels are gathered before the tap, each followed by a comma, so four entries give
		// "全部,短袖T恤,长袖T恤,卫衣,".
		for (int i = 0; i < l.getCount(); i++)
			s += l.getAdapter().getItem(i) + ",";
		// pos is passed as both position and id.
		l.performItemClick(null, pos, pos);
		AppHost.settle();
		return s;
	}

	/** Drags down by dy then lets go, as pulling a list to refresh. */
	static void pull(View v, int dy) {
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 2 }, { MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } })
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0));
		AppHost.settle();
	}

	/** The server's answer to a GET (form null) or POST with the app's session cookie. */
	static String http(AppHost host, String path, String form) throws Exception {
		// Unlike server in MyIuvJobsTest, this connection follows redirects.
		URLConnection c = new URL("http://127.0.0.1:" + host.server.port() + "/Tshirtmis" + path).openConnection();
		c.setRequestProperty("Cookie", RuntimeEnvironment.getApplication().getSharedPreferences("_burro_cookies_", Context.MODE_PRIVATE).getString("_cookie_", ""));
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// Reads the whole body as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks up through the decor view, so it shares the View overload.
		return text(a.getWindow().getDecorView(), id);
	}

	static int cells(ViewGroup list) {
		// The list's first child has, at index 1, a group of two columns. The cells are the
		// children of both columns added together, for example 10 + 10 = 20.
		ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		return ((ViewGroup) row.getChildAt(0)).getChildCount() + ((ViewGroup) row.getChildAt(1)).getChildCount();
	}

	/** Waits until got() equals want, then asserts it. */
	static void see(Object want, Callable<Object> got) throws Exception {
		try {
			AppHost.waitFor(() -> want.equals(got.call()));
		} catch (AssertionError e) {
			// If waiting fails, compares again so the failure reports the expected and actual
			// values.
			assertEquals(want, got.call());
		}
	}

	/** The tappable row that shows text. */
	static View row(Activity a, String text) {
		ArrayList<View> o = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(o, text, View.FIND_VIEWS_WITH_TEXT);
		// The row is the grandparent of the first view showing the text. An absent text throws
		// IndexOutOfBoundsException.
		return (View) o.get(0).getParent().getParent();
	}

	/** Product waterfall, its pages, pull to refresh, the 服装分类 filter and 全部. */
	@Test
	public void productWaterfall() throws Exception {
		Activity mall = tab(host, 2);
		ViewGroup list = (ViewGroup) mall.findViewById(android.R.id.list);
		assertEquals("全部 服装分类", text(mall, com.telnonix.R.id.title) + " " + text(mall, R.id.right));
		// The first page shows 20 cells. Scrolling to the bottom loads 5 more, and a pull resets
		// to 20.
		see(20, () -> cells(list));
		assertEquals("￥49.0", text(mall, R.id.textView2));
		list.scrollTo(0, 100000);
		see(25, () -> cells(list));
		list.scrollTo(0, 0);
		pull(list, 400);
		see(20, () -> cells(list));
		click(mall.findViewById(R.id.right));
		// Entry 3 is the last category, which shows 8 products. Entry 0 (全部) brings back 20.
		assertEquals("全部,短袖T恤,长袖T恤,卫衣,", choose(mall, 3));
		see(8, () -> cells(list));
		click(mall.findViewById(R.id.right));
		choose(mall, 0);
		see(20, () -> cells(list));
		click(row(mall, "撞色拼接长袖"));
		// The product's row starts the detail screen with id 11.
		assertEquals(11, started().getIntExtra("id", 0));
	}

	/** Product detail, its 推荐 badge and description, favourite (login first), 已收藏. */
	@Test
	public void productDetail() throws Exception {
		click(row(tab(host, 2), "撞色拼接长袖"));
		Activity d = follow();
		// The detail fields load in the background, so their joined texts are waited for together.
		see("撞色拼接长袖 79.9 407 35", () -> text(d, R.id.textView1) + " " + text(d, R.id.textView3) + " " + text(d, R.id.textView8) + " " + text(d, R.id.textView10));
		assertEquals(View.VISIBLE, d.findViewById(R.id.imageView3).getVisibility());
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("<p>撞色拼接长袖，100%纯棉"));
		ImageView fav = (ImageView) d.findViewById(R.id.imageView2);
		click(fav);
		assertEquals(DengLuActivity.class.getName(), started().getComponent().getClassName());
		login(d);
		click(fav);
		// Once logged in, a tap shows the favourite icon and the local store keeps id 11.
		see(R.drawable.shoucang2, () -> shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertTrue(ShoucangStore.me().isStore(11));
		click(fav);
		// A second tap on a favourite only shows a toast.
		assertEquals("已收藏", toast());
		assertTrue(http(host, "/sp/sc/soucang", null).contains("撞色拼接长袖"));
	}

	/** Buy with quantity ±, 库存不足, no address, address picked, order on the server. */
	@Test
	public void buy() throws Exception {
		login(host.activity());
		click(open(SpDetailActivity.class, new Intent().putExtra("id", 999)).findViewById(R.id.button1));
		// For an unknown product id, 999, the buy button starts nothing.
		assertNull(started());
		click(row(tab(host, 2), "复古字母短袖"));
		click(follow().findViewById(R.id.button1));
		Activity b = follow();
		// Quantity goes from 1 up, up, down and up to 3, so the total is 3 × 79.90 = 239.70.
		for (int id : new int[] { R.id.jia, R.id.jia, R.id.jian, R.id.jia })
			click(b.findViewById(id));
		assertEquals("3 ￥239.70", text(b, R.id.shuliang) + " " + text(b, R.id.textView15));
		click(b.findViewById(R.id.tjdd));
		assertEquals("库存不足，请修改购买数量", toast());
		// 3 exceeds the stock, so one is taken off, leaving 2.
		click(b.findViewById(R.id.jian));
		click(b.findViewById(R.id.tjdd));
		assertEquals("请选择收货地址", toast());
		click(b.findViewById(R.id.xuanze));
		Intent pick = started();
		// The address screen is opened with the intent the buy screen started, so it returns a
		// pick.
		Activity a = open(ShAddressActivity.class, pick);
		ListView l = (ListView) a.findViewById(R.id.listView1);
		see(4, l::getCount);
		// Position 2 picks 李四's address.
		l.performItemClick(null, 2, 0);
		shadowOf(b).receiveResult(pick, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("李四", text(b, R.id.textView11));
		click(b.findViewById(R.id.tjdd));
		// The order submit is asynchronous, so this waits for its toast.
		see("提交成功，请及时处理", AppTests::toast);
		assertTrue(b.isFinishing());
		Activity o = follow();
		assertEquals(DzDingDanDetailActivity.class, o.getClass());
		assertEquals("内容：复古字母短袖 数量：2 总价：￥159.8 收货地址：北京市海淀区中关村大街1号",
				text(o, R.id.content) + " " + text(o, R.id.num) + " " + text(o, R.id.price) + " " + text(o, R.id.addr));
		// The order number is the text after its first four characters, and the server's list of
		// the user's orders must contain it.
		String no = text(o, R.id.orderNo).substring(4);
		assertTrue(http(host, "/od/order/my?flag=Y", null).contains(no));
	}
}
