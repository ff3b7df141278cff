/*
 * Robolectric tests of the 我的iuv profile tab and the screens reached from it: login, register,
 * avatar, nickname, phone, password and the user's own shares, plus the RecordResponse rules. Each
 * test clicks through the app and reads toasts and texts. It then checks the result against the
 * test server through server, which sends HTTP calls carrying the cookie the app stored, so the
 * app's session is reused. The public static helpers, such as type, texts, rows, dialog and
 * answer, read or feed screens and dialogs, and other test classes can import them.
 */
package com.telnonix.tshirt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.ants.response.Record;
import com.telnonix.app.ProgressAble;
import com.telnonix.service.Accounts;
import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.myiuv.MyQuanziActivity;
import com.telnonix.widget.adapter.ItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.nutz.lang.Streams;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.telnonix.tshirt.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyIuvJobsTest extends AppTests {

	/** The 我的iuv tab's screen. */
	public static MyIuvActivity profile(AppHost host) {
		// radioButton4 is the fourth tab, so the current child activity is the profile screen.
		click(host.activity().findViewById(R.id.radioButton4));
		return (MyIuvActivity) host.activity().getCurrentActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types texts into views: id, text, id, text... */
	public static void type(Activity a, Object... idText) {
		// Arguments are taken in pairs. An odd count throws ArrayIndexOutOfBoundsException, and an
		// argument of the wrong type throws ClassCastException.
		for (int i = 0; i < idText.length; i += 2)
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	/** All texts shown under a view, joined by '|'. */
	public static String texts(View v) {
		// EditTexts and Buttons are TextViews too, so their texts are included. Every text is
		// followed by '|', the last one as well: a single TextView "a" gives "a|".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		// Walks children depth-first. A view that is neither a TextView nor a ViewGroup adds
		// nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The rows of a list screen (RefreshListView with header and footer). */
	@SuppressWarnings("unchecked")
	public static ItemAdapter<Record> rows(ListView l) {
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// This cast fails for a list with neither.
		return (ItemAdapter<Record>) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Texts of each row of a list. */
	public static List<String> rowTexts(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(l).getCount(); i++)
			out.add(texts(rows(l).getView(i, null, l)));
		return out;
	}

	public static void tap(ListView l, int row) {
		// Positions count header views, so row 0 of a list with one header is clicked at position
		// 1.
		l.performItemClick(null, row + l.getHeaderViewsCount(), 0);
		AppHost.settle();
	}

	/** A part (R.id.alert_content or alert_actionbar) of the dialog shown under tag. */
	public static ViewGroup dialog(FragmentActivity a, String tag, int part) {
		// Throws NullPointerException if no fragment is shown under the tag.
		return (ViewGroup) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(part);
	}

	/** Hands the result a screen set back to the screen that started it for result. */
	public static void answer(Activity to, Activity from) {
		// Passes the from screen's starting intent, result code and result data to the to screen's
		// result handler, as the system would once from finishes.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppHost.settle();
	}

	/** The server's answer to a call sent with the app's session cookie (GET when form is null); null for 302. */
	public static Record server(AppHost host, String path, String form) throws Exception {
		// App calls go under "/Tshirtmis" on the local test server's port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.port() + "/Tshirtmis" + path).openConnection();
		// Redirects are not followed, so a 302 is seen as a status and turned into null, which
		// shows the session was not accepted.
		c.setInstanceFollowRedirects(false);
		// Sends the cookie the app stored in "_burro_cookies_", so the call runs in the app's
		// session. With no stored cookie, an empty Cookie header is sent.
		c.setRequestProperty("Cookie", RuntimeEnvironment.getApplication().getSharedPreferences("_burro_cookies_", Context.MODE_PRIVATE).getString("_cookie_", ""));
		if (form != null) {
			c.setDoOutput(true);
			// Writing a body makes the call a POST. The form must already be URL-encoded.
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Any other status reads the body as JSON. For an HTTP status of 400 or above,
		// getInputStream throws IOException.
		return c.getResponseCode() == 302 ? null : Json.fromJson(Record.class, new InputStreamReader(c.getInputStream(), "UTF-8"));
	}

	static byte[] served(AppHost host, String path) throws Exception {
		// No "/Tshirtmis" prefix, so this fetches files the server hands out as they are, such as
		// images.
		try (InputStream in = new URL("http://127.0.0.1:" + host.server.port() + path).openStream()) {
			return Streams.readBytes(in);
		}
	}

	static Record demo(AppHost host, String password) throws Exception {
		// Logs the demo account in on the server. This proves which password is now valid and
		// returns the user record under "body".
		return server(host, "/userlogin", "account=demo&password=" + password);
	}

	/** Login from the profile: empty check, server message on 400, success updates the profile, remembered. */
	@Test
	public void loginJob() throws Exception {
		MyIuvActivity me = profile(host);
		assertEquals("未登陆", text(me, R.id.name));
		click(me.findViewById(R.id.denglu));
		// The login screen is the activity started by the click.
		Activity login = follow();
		assertTrue(login instanceof DengLuActivity);
		click(login.findViewById(R.id.button2));
		assertEquals("账号密码不能为空", toast());
		type(login, R.id.editText1, "demo", R.id.editText2, "000000");
		click(login.findViewById(R.id.button2));
		// A wrong password produces the server's error message as a toast.
		assertEquals("账号或密码错误", toast());
		type(login, R.id.editText2, "123456");
		// Ticking the checkbox makes the app remember the password, which the reopened login
		// screen shows at the end.
		click(login.findViewById(R.id.checkBox1));
		click(login.findViewById(R.id.button2));
		assertEquals("登陆成功", toast());
		assertTrue(login.isFinishing());
		assertEquals("演示用户", text(me, R.id.name));
		assertEquals("13800000000", text(me, R.id.textView1));
		// A non-null answer means the server did not redirect, so the cookie the app now holds is
		// a logged-in session.
		assertNotNull(server(host, "/user/sendaddr/applist", null));
		assertEquals("123456", text(open(DengLuActivity.class, null), R.id.editText2));
	}

	/** Register from the login screen, every check in turn, then the new account logs in. */
	@Test
	public void register() throws Exception {
		Activity login = open(DengLuActivity.class, null);
		click(login.findViewById(R.id.zhuce));
		Activity reg = follow();
		View ok = reg.findViewById(R.id.button1);
		click(ok);
		assertEquals("注册信息不能为空", toast());
		// Each check is met by the values in turn. First the passwords differ: abc123 against
		// abc124.
		type(reg, R.id.editText3, "小红", R.id.editText, "1hong", R.id.editText1, "abc123", R.id.editText2, "abc124", R.id.editText4, "12345");
		click(ok);
		assertEquals("两次输入密码不同", toast());
		// A password mismatch clears both password fields, so they must be typed again.
		assertEquals("", text(reg, R.id.editText1) + text(reg, R.id.editText2));
		type(reg, R.id.editText1, "abc123", R.id.editText2, "abc123");
		click(ok);
		// The account "1hong" starts with a digit, so this check fails next.
		assertEquals("账号必须以字母开头，至少6位", toast());
		type(reg, R.id.editText, "xiaohong1");
		click(ok);
		// The phone "12345" fails the phone number check.
		assertEquals("请输入正确的手机号", toast());
		type(reg, R.id.editText4, "13912345678");
		click(ok);
		assertEquals("注册成功", toast());
		assertTrue(reg.isFinishing());
		// The new account is proven by logging it in directly on the server.
		Record me = server(host, "/userlogin", "account=xiaohong1&password=abc123").getRecord("body");
		assertEquals("小红13912345678", me.getString("name") + me.getString("phone"));
	}

	/** Profile logged out and in; avatar taken with the camera, cropped, uploaded and shown. */
	@Test
	public void avatar() throws Exception {
		MyIuvActivity me = profile(host);
		click(me.findViewById(R.id.touxiang));
		// Before login, tapping the avatar shows only a toast, with the login button visible and
		// include3 hidden.
		assertEquals("点你妹啊", toast());
		assertEquals(View.VISIBLE, me.findViewById(R.id.denglu).getVisibility());
		assertEquals(View.INVISIBLE, me.findViewById(R.id.include3).getVisibility());
		login(me);
		AppHost.settle();
		assertEquals(View.INVISIBLE, me.findViewById(R.id.denglu).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.include3).getVisibility());
		click(me.findViewById(R.id.touxiang));
		// The choice dialog's list is the first child of its alert_content.
		ListView choice = (ListView) dialog(me, "choice", R.id.alert_content).getChildAt(0);
		assertEquals("拍照", choice.getAdapter().getItem(1));
		// Item 1 is the camera entry.
		choice.performItemClick(null, 1, 0);
		Intent camera = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] png = served(host, "/images/portrait/2.png");
		// No camera runs, so the test writes the server's PNG into the file the app named in
		// EXTRA_OUTPUT before it answers RESULT_OK.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png);
		// Null data is enough, because the app reads the photo from its own output file and then
		// starts the crop.
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered the same way: the PNG is written to its output file.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png);
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, null);
		AppHost.settle();
		assertEquals("头像修改成功", toast());
		assertTrue(((ImageView) me.findViewById(R.id.touxiang)).getDrawable() instanceof BitmapDrawable);
		// After the upload, the server's portrait path must match the one the app stored, and
		// serve exactly the bytes written.
		String portrait = demo(host, "123456").getRecord("body").getString("portrait");
		assertEquals(portrait, Accounts.me(me).userView().getUserInfo().getString("portrait"));
		assertArrayEquals(png, served(host, portrait));
	}

	/** Nickname and phone changed from the profile (after a cancelled avatar pick); results shown there and kept by the server. */
	@Test
	public void nameAndPhone() throws Exception {
		MyIuvActivity me = profile(host);
		login(me);
		click(me.findViewById(R.id.touxiang));
		((ListView) dialog(me, "choice", R.id.alert_content).getChildAt(0)).performItemClick(null, 0, 0);
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(me.findViewById(R.id.ggnc));
		Activity name = follow();
		// Takes the for-result start of the nickname screen off the queue, so the later assertNull
		// sees only starts made after the change.
		shadowOf(me).getNextStartedActivityForResult();
		click(name.findViewById(R.id.qrxg));
		assertEquals("昵称不能为空", toast());
		type(name, R.id.srnc, "新昵称");
		click(name.findViewById(R.id.qrxg));
		assertEquals("昵称修改成功", toast());
		// Delivers the nickname screen's result to the profile, which updates the name from it.
		answer(me, name);
		assertEquals("新昵称", text(me, R.id.name));
		assertNull(shadowOf(me).getNextStartedActivityForResult());
		click(me.findViewById(R.id.phoneLayout));
		Activity phone = follow();
		// "15412345678" is rejected by the phone check, while "18912345678" passes.
		type(phone, R.id.srnc, "15412345678");
		click(phone.findViewById(R.id.qrxg));
		assertEquals("请输入正确的手机号", toast());
		type(phone, R.id.srnc, "18912345678");
		click(phone.findViewById(R.id.qrxg));
		answer(me, phone);
		assertEquals("18912345678", text(me, R.id.textView1));
		// The server keeps both changes.
		Record user = demo(host, "123456").getRecord("body");
		assertEquals("新昵称18912345678", user.getString("name") + user.getString("phone"));
	}

	/** Change password: mismatch alert, success closes, the new password logs in on the server. */
	@Test
	public void password() throws Exception {
		MyIuvActivity me = profile(host);
		login(me);
		click(me.findViewById(R.id.ggmm));
		FragmentActivity pw = (FragmentActivity) follow();
		// The fields hold the old password, the new password and its confirmation. The
		// confirmation differs by one digit.
		type(pw, R.id.editText1, "123456", R.id.editText2, "654321", R.id.editText3, "654320");
		click(pw.findViewById(R.id.button));
		// The mismatch shows in the "alert" dialog, not as a toast; its content holds only this
		// one text.
		assertEquals("两次输入密码不同|", texts(dialog(pw, "alert", R.id.alert_content)));
		// Tapping the first action button closes the alert, and the new password field is then
		// empty.
		click(dialog(pw, "alert", R.id.alert_actionbar).getChildAt(0));
		assertEquals("", text(pw, R.id.editText2));
		type(pw, R.id.editText2, "654321", R.id.editText3, "654321");
		click(pw.findViewById(R.id.button));
		assertEquals("密码修改成功", toast());
		assertTrue(pw.isFinishing());
		// The JSON code is 1 for a good login and 400 for a refused one, so only the new password
		// now works.
		assertEquals(1, demo(host, "654321").getInt("code"));
		assertEquals(400, demo(host, "123456").getInt("code"));
	}

	/** 分享记录 lists the user's own shares. */
	@Test
	public void myShares() {
		MyIuvActivity me = profile(host);
		login(me);
		click(me.findViewById(R.id.fxjl));
		Activity mine = follow();
		assertTrue(mine instanceof MyQuanziActivity);
		List<String> rows = rowTexts((ListView) mine.findViewById(R.id.listView1));
		assertEquals(2, rows.size());
		// Row 0 is the newest share, by the demo user; texts of a row are joined with '|'.
		assertTrue(rows.get(0).contains("演示用户|") && rows.get(0).contains("推荐大家试试文字标语图案"));
		assertTrue(rows.get(1).contains("试了下新图案，效果不错"));
	}

	/** Rule: RecordResponse pre gives the body or tips the error; prePost gives the code and tips msg on 400. */
	@Test
	public void recordResponse() {
		final List<String> seen = new ArrayList<String>();
		// A ProgressAble that records every tip, so the test can check which messages
		// RecordResponse shows and in what order.
		RecordResponse r = new RecordResponse(new ProgressAble() {
			public void progressBar(boolean hide) {
			}

			public void tip(String text) {
				seen.add(text);
			}
		}) {
			public void onSuccess(String action, Record t) {
			}
		};
		Record body = Json.fromJson(Record.class, "{code:1,body:{id:7}}");
		// Code 1 with a body returns that body.
		assertEquals(7, r.pre("a", body).getInt("id"));
		// Code 1 with no body returns null and tips the no-data message.
		assertNull(r.pre("a", Json.fromJson(Record.class, "{code:1}")));
		// Code 400 returns null and tips the server's msg.
		assertNull(r.pre("a", Json.fromJson(Record.class, "{code:400,msg:'坏了'}")));
		// prePost returns the code itself, and on 400 it also tips msg.
		assertEquals(400, r.prePost("a", Json.fromJson(Record.class, "{code:400,msg:'又坏了'}")));
		assertEquals(1, r.prePost("a", body));
		// Only three tips were shown. The successful prePost showed none.
		assertEquals("[您请求的数据不存在或已删除, 坏了, 又坏了]", seen.toString());
	}
}
