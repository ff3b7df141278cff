/* Stand-in of the host's launcher, not part of the app: starts the app against the backend stand-in. */
package com.telnonix.stub.host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telnonix.service.ActiveDevice;
import com.telnonix.stub.StubServer;
import com.telnonix.tshirt.DingzhiActivity;
import com.telnonix.tshirt.DingzhiDetail;
import com.telnonix.tshirt.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in of the host's launcher, not part of the app: starts the backend stand-in on a free port,
 * points the app's address setting ("Setting": host, imageHost) at it, registers the device's media
 * provider (MediaProvider), starts MainActivity under Robolectric as a launcher would, tells the app
 * the network is up, and lets the main looper run while the app's requests finish on their own
 * threads.
 */
public final class AppHost {

	/**
	 * Launches the app against a fresh StubServer in a fixed order: statics are reset first, and
	 * the Setting preferences are written before MainActivity is built so that its first requests
	 * reach the server's free port. settle then pumps the main looper until it has stayed idle for
	 * 300 ms or 8 s have passed, and waitFor pumps it until a condition holds.
	 */
	public final StubServer server;

	public final ActivityController<MainActivity> main;

	private AppHost(StubServer server, ActivityController<MainActivity> main) {
		this.server = server;
		this.main = main;
	}

	public static AppHost launch() {
		newProcess();
		StubServer server = StubServer.start(0);
		pointAt(server);
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		return new AppHost(server, main);
	}

	/** The app's singletons start empty, as in a new process (Robolectric keeps statics between runs). */
	private static void newProcess() {
		try {
			Field device = ActiveDevice.class.getDeclaredField("me");
			device.setAccessible(true);
			device.set(null, null);
			Field detail = DingzhiDetail.class.getDeclaredField("detail");
			detail.setAccessible(true);
			detail.set(null, new DingzhiDetail());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DingzhiActivity.ifhelp = false;
	}

	public static void pointAt(StubServer server) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putString("host", "http://127.0.0.1:" + server.port() + "/Tshirtmis")
				.putString("imageHost", "http://127.0.0.1:" + server.port()).commit();
	}

	public MainActivity activity() {
		return main.get();
	}

	public void close() {
		server.stop();
	}

	/** Runs the main looper until it has stayed empty for a while (the app's requests are answered). */
	public static void settle() {
		long end = System.currentTimeMillis() + 8000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				if (System.currentTimeMillis() - quietSince > 300) {
					return;
				}
			} else {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			pause(10);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				pause(10);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
