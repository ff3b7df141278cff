/*
 * Tests the session rules of Accounts against the app run by AppHost: the wrong-password toast,
 * the 20-minute login lifetime read back across restarts from the stored last-login time, the
 * blank-field messages, and smartLogin with and without a saved password.
 */
package com.telnonix.service;

import android.content.SharedPreferences;

import com.telnonix.tshirt.AppTests;
import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.DengLuActivity;
import com.telnonix.tshirt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telnonix.tshirt.AppTests.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTests {

	static Accounts restart() {
		// Opening MainActivity anew makes Accounts reload its state from storage, as a restart
		// would.
		return Accounts.me(open(MainActivity.class, null));
	}

	/** Rule: a login lasts 20 minutes, across restarts too; then smartLogin logs in alone while auto login is on, else opens the login screen. */
	@Test
	public void expiryAndAutoLogin() {
		login(host.activity());
		Accounts me = Accounts.me(host.activity());
		// Logged in, the check lets DengLuActivity start; started() consumes that intent so the
		// later assertNull sees only new starts.
		me.forwordWithLoginCheck(DengLuActivity.class);
		started();
		Accounts.AccountInfo wrong = new Accounts.AccountInfo();
		wrong.setAccount("demo");
		wrong.setPassword("654321");
		me.login(wrong);
		AppHost.waitFor(() -> "账号或密码错误".equals(toast()));
		SharedPreferences user = host.activity().getSharedPreferences(Accounts.USER_INFO_STORE, 0);
		// Back-dating the stored login time by 19 minutes keeps the login; 21 minutes expires it.
		user.edit().putLong("_last_login_time_", System.currentTimeMillis() - 19 * 60000).commit();
		assertTrue(restart().isLogin());
		user.edit().putLong("_last_login_time_", System.currentTimeMillis() - 21 * 60000).commit();
		Accounts a = restart();
		assertFalse(a.isLogin());
		Accounts.AccountInfo blank = new Accounts.AccountInfo();
		assertEquals("请输入帐号", a.login(blank));
		blank.setAccount("demo");
		assertEquals("请输入密码", a.login(blank));
		// Auto login is on and the password is stored, so smartLogin logs in without starting any
		// screen.
		a.smartLogin();
		AppHost.waitFor(a::isLogin);
		assertNull(started());
		a.logOut();
		assertFalse(a.isLogin());
		// logOut clears the stored password, so the next smartLogin cannot log in and opens
		// DengLuActivity.
		assertNull(a.accountInfo().getPassword());
		restart().smartLogin();
		assertEquals(DengLuActivity.class.getName(), started().getComponent().getClassName());
	}
}
