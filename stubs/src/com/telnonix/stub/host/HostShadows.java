/* Stand-in of the host (Robolectric), not part of the app: shadows that let Android's real tab and back-key code run. */
package com.telnonix.stub.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in adjustments of the host (Robolectric), not part of the app: Robolectric's own shadows of
 * TabActivity, ActivityGroup and TabHost never start a tab's Intent. These empty shadows take their
 * place so that Android's real tab code runs and MainActivity's tabs get their child activities.
 * Robolectric's back press only marks its own activity finished; BackAsAndroid hands it on as Android
 * up to 12 does. Registered in robolectric.properties.
 */
public final class HostShadows {

	/**
	 * Shadows that Robolectric loads in place of its own; those with empty bodies add nothing, so
	 * the real Android methods of their classes run.
	 */
	private HostShadows() {
	}

	/**
	 * Back runs the activity's own finish(); an embedded activity's finish() goes to its parent's
	 * finishFromChild(), as Android's Activity.finish() does with mParent.
	 */
	@Implements(Activity.class)
	public static class BackAsAndroid extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		@Override
		protected void onBackPressed() {
			// Unlike Android's Activity.onBackPressed, no fragment back stack is popped first.
			activity.finish();
		}

		@Implementation
		@Override
		protected void finish() {
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent == null) {
				super.finish();
			} else {
				parent.finishFromChild(activity);
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends BackAsAndroid {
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
