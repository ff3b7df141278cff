/* Stand-in of the host (Robolectric), not part of the app: shadows that let Android's real tab code run. */
package com.telnonix.stub.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in adjustments of the host (Robolectric), not part of the app: Robolectric's own shadows of
 * TabActivity, ActivityGroup and TabHost never start a tab's Intent. These empty shadows take their
 * place so that Android's real tab code runs and MainActivity's tabs get their child activities.
 * Registered in robolectric.properties.
 */
public final class HostShadows {

	private HostShadows() {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's Intent is a plain activity Intent, never one of the SDK sandbox. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
