/*
 * Robolectric tests of ScreenOffActivity and of the app's manifest declarations. The static
 * helpers set the conditions the activity meets: they grant the device admin through the shadow
 * DevicePolicyManager, store the animation switch in the activity's preferences, and read the lock
 * state from KeyguardManager. ScreenOffPhoneListenerTest reuses them. Each test sets its
 * conditions before it builds the activity and asserts straight after the lifecycle calls.
 */
package com.braromex.screenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffActivityTest {

    /**
     * The Robolectric application for the current test; every helper gets its system services and
     * preferences from it.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stands for the user activating ScreenOffAdminReceiver in the system's settings. */
    static void grantAdmin() {
        // Only the shadow's active-admin list changes here, so the receiver is granted without any
        // settings screen.
        shadowOf(context().getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(context(), ScreenOffAdminReceiver.class));
    }

    static boolean locked() {
        // The tests read isDeviceLocked as the sign that the screen was locked.
        return context().getSystemService(KeyguardManager.class).isDeviceLocked();
    }

    static void setAnimation(boolean on) {
        // commit writes the value synchronously, so it is stored before the activity is built on
        // the next line.
        context().getSharedPreferences(ScreenOffActivity.MY_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(ScreenOffActivity.KEY_CHECK_ANIMA, on).commit();
    }

    static ViewGroup content(ScreenOffActivity activity) {
        // The activity's root content frame, which holds any view the activity adds.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void locksAtOnceAndFinishesWithAdminAndAnimationOff() {
        grantAdmin();
        setAnimation(false);
        // setup drives the activity through create, start and resume.
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();

        assertTrue(locked());
        assertTrue(activity.isFinishing());
        // With the animation off, no cover view is added.
        assertEquals(0, content(activity).getChildCount());
    }

    @Test
    public void asksForDeviceAdminWhenNotGranted() {
        setAnimation(false);
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();

        // The next intent the activity started, which is the admin request.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        assertEquals(new ComponentName(context(), ScreenOffAdminReceiver.class),
                asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(context().getString(R.string.device_admin_not_enabled), ShadowToast.getTextOfLatestToast());
        assertFalse(locked());
        assertTrue(activity.isFinishing());
    }

    /**
     * No setAnimation call here, so the test covers the case where the preference was never
     * written.
     */
    @Test
    public void playsTheAnimationOnABlackViewThenLocksAfterTwoSeconds() {
        grantAdmin();
        // Checked right after onCreate: Robolectric runs the animation to its end once the looper idles.
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).create().get();

        // The cover is the first and only child that the activity adds to the content frame.
        ImageView cover = (ImageView) content(activity).getChildAt(0);
        assertEquals(Color.BLACK, ((ColorDrawable) cover.getBackground()).getColor());
        assertNotNull(cover.getAnimation());
        assertFalse(locked());

        // Advancing the main looper clock by 2000 ms runs the delayed work; the lock is checked
        // both before and after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(locked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminReceiverIsDeclaredWithTheForceLockPolicy() throws Exception {
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(context().getPackageName());
        List<ResolveInfo> receivers = context().getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);
        // get(0) expects at least one receiver for ACTION_DEVICE_ADMIN_ENABLED in this package.
        // DeviceAdminInfo parses that receiver's admin meta-data and throws if the meta-data is
        // missing or malformed.
        DeviceAdminInfo info = new DeviceAdminInfo(context(), receivers.get(0));

        assertEquals(ScreenOffAdminReceiver.class.getName(), info.getReceiverName());
        // lockNow needs the force-lock policy in the receiver's declaration.
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void bothScreensAreLauncherEntries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        Set<String> names = new HashSet<>();
        for (ResolveInfo info : context().getPackageManager().queryIntentActivities(launcher, 0)) {
            names.add(info.activityInfo.name);
        }
        // Comparing whole sets means these two activities must be the only launcher entries.
        assertEquals(Set.of(ScreenOffActivity.class.getName(), SettingActivity.class.getName()), names);
    }
}
