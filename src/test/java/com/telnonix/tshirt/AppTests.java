/*
 * Shared base and helpers of the app tests: each test gets a fresh AppHost before it runs and
 * closes it afterwards. The static helpers drive screens as the app would, then wait on AppHost so
 * the requests they cause finish before a test asserts.
 */
package com.telnonix.tshirt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telnonix.service.Accounts;
import com.telnonix.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: each test runs the app against a new backend stand-in through AppHost. */
public abstract class AppTests {

	protected AppHost host;

	@Before
	public void launch() {
		// Subclasses take host.activity() as their starting screen.
		host = AppHost.launch();
	}

	@After
	public void close() {
		host.close();
	}

	/** Logs the demo user in through the app's own Accounts, as the login screen does. */
	public static void login(Activity from) {
		Accounts.AccountInfo info = new Accounts.AccountInfo();
		info.setAccount("demo");
		info.setPassword("123456");
		info.setAutoLogin(true);
		Accounts.me(from).login(info);
		// Login replies asynchronously, so this waits until Accounts reports the user logged in.
		AppHost.waitFor(() -> Accounts.me(from).isLogin());
	}

	/** Starts a screen as another screen of the app would, and lets its first requests finish. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// settle lets the screen's first requests complete before the caller inspects it.
		AppHost.settle();
		return activity;
	}

	/** The screen the app asked to start last, or null. */
	public static Intent started() {
		// Each call pops one intent, so a second call without a new start gives null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen that the app asked for last. */
	public static Activity follow() {
		Intent intent = started();
		try {
			// Opens the class named in the intent's component with that same intent, so its extras
			// reach the new screen; an unknown class fails the test.
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(View view) {
		view.performClick();
		// Settles after the click so any request it caused has finished.
		AppHost.settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
