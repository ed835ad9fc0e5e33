package com.seltania.android.free.activities.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec keep tabs in a list
 * and never start their activities. HomeAct and EditAct need the platform's classes, which put the
 * indicators into the TabWidget and start each tab's activity through LocalActivityManager. These
 * shadows replace Robolectric's (robolectric.properties names them) and shadow nothing.
 * Not a test: the host that the tests and the start command run the app on.
 */
public final class RealTabs {
    private RealTabs() {
    }

    /**
     * Keeps the activity shadow for ActivityGroup while shadowing none of its methods.
     */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /**
     * No methods, so the platform's TabSpec runs unchanged.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** LocalActivityManager launches through ActivityThread, whose system context Robolectric leaves unset. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class Sandbox {
        /**
         * No intent counts as an SDK sandbox intent, so the check never needs the system context.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
