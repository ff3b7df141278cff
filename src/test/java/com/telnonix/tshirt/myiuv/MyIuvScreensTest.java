/*
 * Robolectric screen tests of the profile area: orders split by paid state, order labels, shipping
 * addresses, favourites, settings, the app update download and feedback. Before each test, start()
 * builds the profile screen with profile(host), and most tests log in first. A test reaches each
 * screen by clicking a view and taking the activity that follow() gives. Results are read back
 * through texts, rowTexts, text, toast and started. The addresses and settings tests also query
 * the server directly to see what it kept.
 */
package com.telnonix.tshirt.myiuv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonix.tshirt.AppTests;
import com.telnonix.ants.Ants;
import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.MyIuvActivity;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.UpdateActivity;
import com.telnonix.tshirt.order.Orders;
import com.telnonix.tshirt.shangcheng.SpDetailActivity;
import com.telnonix.tshirt.store.ShoucangStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import static com.telnonix.tshirt.AppTests.*;
import static com.telnonix.tshirt.MyIuvJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyIuvScreensTest extends AppTests {

	MyIuvActivity me;

	@Before
	public void start() {
		me = profile(host);
	}

	/**
	 * Returns the list view of the first attached fragment of the given class, or null when none
	 * is attached; it casts to ListFragment, so the class passed must be one.
	 */
	static ListView page(FragmentActivity a, Class<?> fragment) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				return ((ListFragment) f).getListView();
		return null;
	}

	/** Orders on the 待付款 and 已付款 pages with their labels, and an order's detail. */
	@Test
	public void orders() {
		login(me);
		click(me.findViewById(R.id.ddgl));
		FragmentActivity dd = (FragmentActivity) follow();
		ViewGroup titles = (ViewGroup) dd.findViewById(R.id.pager_titles);
		assertEquals("待付款|已付款|", texts(titles));
		// Each expected field is matched with its trailing '|', the separator seen in the titles'
		// text above. That way a label can't match inside a longer one; for example, 已付款| is not
		// found in 已付款,待发货|.
		List<String> unpaid = rowTexts(page(dd, DfkDingDanListFragment.class));
		assertEquals(2, unpaid.size());
		assertTrue(unpaid.get(0).contains("定制|") && unpaid.get(0).contains("待付款|") && unpaid.get(0).contains("￥55.0|"));
		assertTrue(unpaid.get(1).contains("20240501100001|") && unpaid.get(1).contains("商城|"));
		// Switching to the second title must mark it selected, and the paid page is read only
		// after the switch.
		click(titles.getChildAt(1));
		assertTrue(titles.getChildAt(1).isSelected());
		ListView paid = page(dd, YfkDingDanListFragment.class);
		String all = rowTexts(paid).toString();
		assertTrue(all, all.contains("已收货|") && all.contains("已发货,待收货|") && all.contains("已付款,待发货|"));
		// Builds the second paid row's view from what rows(paid) returns and clicks its button1,
		// which must open that order's detail.
		click(rows(paid).getView(1, null, paid).findViewById(R.id.button1));
		// The detail is read as the text of the whole window, reached through orderNo's root view.
		String detail = texts(follow().findViewById(R.id.orderNo).getRootView());
		assertTrue(detail, detail.contains("订单号：20240320150004|类型：定制|状态：已发货,待收货|") && detail.contains("联系人：张三|"));
	}

	/** Rule: Orders labels of every status and type, and empty for unknown or null. */
	@Test
	public void orderLabels() {
		StringBuilder s = new StringBuilder();
		for (String c : new String[] { "DFK", "YQX", "DFH", "YFH", "YSH", "X", null })
			s.append(Orders.orderStatus(c)).append('|');
		for (String c : new String[] { "SC", "DZ", "X", null })
			s.append(Orders.orderType(c)).append('|');
		// Each lookup is followed by '|', so the unknown code X and null each leave an empty
		// field. The result is five status labels then '||', and two type labels then '||'.
		assertEquals("待付款|已取消|已付款,待发货|已发货,待收货|已收货|||商城|定制|||", s.toString());
	}

	/** Address list, add (with its checks), edit and save; the server keeps both. */
	@Test
	public void addresses() throws Exception {
		login(me);
		click(me.findViewById(R.id.shdzgl));
		Activity list = follow();
		ListView l = (ListView) list.findViewById(R.id.listView1);
		// The two seeded addresses, in the order the list shows them, each as addr|lxr|phone|.
		assertEquals("[上海市浦东新区世纪大道100号|张三|13800000000|, 北京市海淀区中关村大街1号|李四|15900000009|]", rowTexts(l).toString());
		click(list.findViewById(R.id.right));
		Activity add = follow();
		// A save with every field empty is refused first, then a seven-digit phone is refused;
		// only a full number is accepted, and that closes the add screen.
		click(add.findViewById(R.id.button1));
		assertEquals("收货信息都不为空", toast());
		type(add, R.id.editText1, "广州市天河路1号", R.id.editText2, "王五", R.id.editText3, "1380000");
		click(add.findViewById(R.id.button1));
		assertEquals("请输入正确的手机号", toast());
		type(add, R.id.editText3, "13700000000");
		click(add.findViewById(R.id.button1));
		assertEquals("添加成功", toast());
		assertTrue(add.isFinishing());
		// Row 0 opens its edit screen with the stored contact filled in, and only that contact
		// name is changed.
		tap(l, 0);
		Activity edit = follow();
		assertEquals("张三", text(edit, R.id.editText2));
		type(edit, R.id.editText2, "赵六");
		click(edit.findViewById(R.id.button1));
		assertEquals("修改成功", toast());
		// Reads the address list straight from the server. Both the edited contact and the new
		// address must be there with all three fields.
		String rows = server(host, "/user/sendaddr/applist", null).getRecordList("rows").toString();
		assertTrue(rows, rows.contains("lxr=赵六") && rows.contains("addr=广州市天河路1号, lxr=王五, phone=13700000000"));
	}

	/** Favourites list, ShoucangStore follows it, a row opens the product. */
	@Test
	public void favourites() {
		login(me);
		// Product 12 is unmarked before the favourites list loads and marked after it, so
		// ShoucangStore is filled from the loaded list.
		assertFalse(ShoucangStore.me().isStore(12));
		click(me.findViewById(R.id.wodeshoucang));
		Activity fav = follow();
		ListView l = (ListView) fav.findViewById(R.id.listView1);
		List<String> rows = rowTexts(l);
		assertTrue(rows.toString(), rows.size() == 2 && rows.get(0).contains("纯白圆领短袖|") && rows.get(1).contains("简约翻领长袖|"));
		assertTrue(ShoucangStore.me().isStore(1) && ShoucangStore.me().isStore(12) && !ShoucangStore.me().isStore(2));
		// Row 1 holds product 12 (product 2 is not a favourite), and tapping it must start
		// SpDetailActivity with 12 as the int extra id.
		tap(l, 1);
		Intent detail = started();
		assertEquals(SpDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(12, detail.getIntExtra("id", 0));
	}

	/** Settings: logout hidden when logged out; push label, cache clear, version, share, logout. */
	@Test
	public void settings() throws Exception {
		click(me.findViewById(R.id.right));
		// The first visit is logged out, and the logout button1 must be INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, follow().findViewById(R.id.button1).getVisibility());
		login(me);
		click(me.findViewById(R.id.right));
		Activity set = follow();
		assertEquals("接收", text(set, R.id.textView12));
		click(set.findViewById(R.id.tuiSongLayout));
		assertEquals("不接收", text(set, R.id.textView12));
		assertEquals("1.0", text(set, R.id.textView42));
		// The cache must hold something first, so that clearing it shows a change; afterwards both
		// the 0M label and Ants.cacheSize() read zero.
		assertTrue(Ants.cacheSize() > 0);
		click(set.findViewById(R.id.qinChuHuanCunLayout));
		assertEquals("缓存已清理", toast());
		assertEquals("0M", text(set, R.id.textView32));
		assertEquals(0, Ants.cacheSize());
		click(set.findViewById(R.id.tjghyLayout));
		// The share is started as a chooser, whose wrapped intent sits under EXTRA_INTENT; its
		// ACTION_SEND text must carry the shop's site.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("www.shirtshop.example"));
		// Logging out finishes settings and resets the profile name. The same address call that
		// worked before now gives null from the server.
		click(set.findViewById(R.id.button1));
		assertTrue(set.isFinishing());
		assertEquals("未登陆", text(me, R.id.name));
		assertNull(server(host, "/user/sendaddr/applist", null));
	}

	/** Version check and info, download with progress, pause, resume with Range, install. */
	@Test
	public void update() throws Exception {
		// The update screen is reached without logging in, from the settings row with id
		// yhfkLayout.
		click(me.findViewById(R.id.right));
		click(follow().findViewById(R.id.yhfkLayout));
		UpdateActivity up = (UpdateActivity) follow();
		// Four labels are compared at once, joined with '|'; only the first line of the notes in
		// textView4 counts.
		assertEquals("当前版本：1.0(1)|最新版本：1.1(2)|发布日期：2024-06-01|1. 新增图案搜索", text(up, R.id.textView1) + "|" + text(up, R.id.textView2) + "|" + text(up, R.id.textView3) + "|" + text(up, R.id.textView4).split("\n")[0]);
		TextView button = (TextView) up.findViewById(R.id.button1);
		// The download lands in _tshirt_.apk in public downloads. Its final bytes are compared
		// with stubs/files/tshirt-1.1.apk, which is read beforehand.
		File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "_tshirt_.apk");
		byte[] apk = Files.readAllBytes(new File("stubs/files/tshirt-1.1.apk").toPath());
		button.performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time for up to ten seconds, until the button reads 暂停
		// and the file has reached the full length. While the looper is idle, or once 暂停 shows, it
		// only sleeps, so no further main tasks run while the file catches up.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (!"暂停".contentEquals(button.getText()) || dest.length() < apk.length);)
			if (main.isIdle() || "暂停".contentEquals(button.getText()))
				Thread.sleep(5);
			else
				main.runOneTask();
		click(button);
		assertEquals("继续下载", button.getText());
		// The partial file is cut to 5000 bytes, so resuming must ask for the rest from that
		// offset and still end with exactly the expected bytes.
		try (RandomAccessFile cut = new RandomAccessFile(dest, "rw")) {
			cut.setLength(5000);
		}
		click(button);
		AppHost.waitFor(() -> "安装".contentEquals(button.getText()));
		assertEquals(100, ((ProgressBar) up.findViewById(R.id.progressBar2)).getProgress());
		// The size text must start with 13486 bytes, alongside the full byte-for-byte match below.
		assertTrue(text(up, R.id.textView5).startsWith("13486(B)/"));
		assertArrayEquals(apk, Files.readAllBytes(dest.toPath()));
		// This first 安装 tap starts nothing, since no archive info is registered for dest yet.
		click(button);
		assertNull(started());
		ShadowPackageManager pm = shadowOf(up.getPackageManager());
		// The installed app and the archive are given the same package and the same single
		// signature, which is what lets the next tap start the installer.
		pm.getInternalMutablePackageInfo(up.getPackageName()).signatures = new Signature[] { new Signature("a1b2") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = up.getPackageName();
		archive.signatures = new Signature[] { new Signature("a1b2") };
		pm.setPackageArchiveInfo(dest.getAbsolutePath(), archive);
		click(button);
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at the very file that was downloaded.
		assertEquals(dest.getPath(), install.getData().getPath());
	}

	/** Feedback with its empty check, and the about screen, both from settings. */
	@Test
	public void feedbackAndAbout() {
		login(me);
		click(me.findViewById(R.id.right));
		Activity set = follow();
		// Feedback opens from the jcgxLayout row, and an empty submit is refused with a toast
		// before any text is typed.
		click(set.findViewById(R.id.jcgxLayout));
		Activity fb = follow();
		click(fb.findViewById(R.id.button1));
		assertEquals("请写下您宝贵的意见", toast());
		type(fb, R.id.content, "希望多一些图案");
		click(fb.findViewById(R.id.button1));
		assertEquals("提交成功，感谢您的支持。", toast());
		assertTrue(fb.isFinishing());
		// Settings is still there after feedback finishes, and its gywmLayout row opens
		// AboutMyActivity.
		click(set.findViewById(R.id.gywmLayout));
		Activity about = follow();
		assertTrue(about instanceof AboutMyActivity);
		assertEquals("关于我们", text(about, R.id.title));
	}
}
