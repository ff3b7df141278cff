/*
 * Robolectric tests of UpdateUtil, which first checks a version code against the running app and
 * then uses a confirm dialog to download an archive behind a progress dialog. The tests expect the
 * install view intent only when the archive's package name and signature set match the installed
 * app's. Each test starts its own StubServer and points Ants at its port. The shadow package
 * manager holds signatures A and B for the installed package. update() registers the archive's
 * package info at the download path, so each test changes only the archive side.
 */
package com.telnonix.tshirt;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.telnonix.ants.Ants;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.dialog.TelnonixProgress;
import com.telnonix.stub.StubServer;
import com.telnonix.stub.host.AppHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static com.telnonix.app.FrameworkPartsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	/**
	 * Two fixed signatures for the installed app; the tests reorder them or mix in a third to vary
	 * the archive's set.
	 */
	static final Signature A = new Signature("a1b2"), B = new Signature("c3d4");

	StubServer server;

	ShadowPackageManager pm;

	@Before
	public void start() {
		server = StubServer.start(0);
		// The URLs use server.port() rather than the 0 passed to start; Ants gets the /Tshirtmis
		// data root and the bare host.
		Ants.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.port() + "/Tshirtmis",
				"http://127.0.0.1:" + server.port());
		pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The installed package's signatures are set here once, so every comparison in update() is
		// against the set {A, B}.
		pm.getInternalMutablePackageInfo("com.telnonix.tshirt").signatures = new Signature[] { A, B };
		// Makes sure the public downloads folder exists; update() registers archive info for
		// _yzxy_.apk inside it.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Downloads the archive named by the url with a progress dialog; the title is what a user sees at the end. */
	String update(String pkg, Signature... sigs) {
		// The shadow answers getPackageArchiveInfo for this absolute path with this info, so the
		// package name and signatures compared are the ones given here, whatever bytes are
		// downloaded.
		PackageInfo archive = new PackageInfo();
		archive.packageName = pkg;
		archive.signatures = sigs;
		pm.setPackageArchiveInfo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"_yzxy_.apk").getAbsolutePath(), archive);
		TelnonixHttpActivity a = Robolectric.buildActivity(TelnonixHttpActivity.class).setup().get();
		UpdateUtil.confirm(a, "/files/tshirt-1.1.apk", "修复已知问题", 2);
		assertNotNull(find(dialog(a, "confirm"), "修复已知问题"));
		tap(dialog(a, "confirm"), "确定");
		// A one-slot array lets the lambda hand the title out, since a captured local must be
		// effectively final.
		TextView[] title = new TextView[1];
		// The condition is false while the progress fragment is absent, so it can't fail before
		// the dialog appears; it becomes true once the title reads 下载完成 or 下载失败.
		AppHost.waitFor(() -> {
			TelnonixProgress p = (TelnonixProgress) a.getSupportFragmentManager().findFragmentByTag("progress");
			return p != null && (title[0] = p.getTitle()).getText().toString().matches("下载(完成|失败)");
		});
		return title[0].getText().toString();
	}

	/** UpdateUtil: a newer code counts as update; confirm downloads with progress and opens the installer. */
	@Test
	public void confirmDownloadInstall() {
		TelnonixHttpActivity a = Robolectric.buildActivity(TelnonixHttpActivity.class).setup().get();
		assertTrue(UpdateUtil.check(2, a));
		assertFalse(UpdateUtil.check(1, a));
		// The archive lists B then A, so order doesn't matter; only the set must equal the
		// installed {A, B}.
		assertEquals("下载完成", update("com.telnonix.tshirt", B, A));
		Intent install = AppTests.started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("_yzxy_.apk"));
	}

	/** UpdateUtil installs nothing when the archive's package or signature set differs from the installed app. */
	@Test
	public void packageAndSignaturesMustMatch() {
		// Three mismatches each end in 下载失败: another package name, a set holding an unknown
		// signature, and the subset {A}, which shows that sharing one signature is not enough.
		assertEquals("下载失败", update("com.other.shop", A, B));
		assertEquals("下载失败", update("com.telnonix.tshirt", A, new Signature("e5f6")));
		assertEquals("下载失败", update("com.telnonix.tshirt", A));
		// No intent was started across all three failures, so nothing reached the installer.
		assertNull(AppTests.started());
	}
}
