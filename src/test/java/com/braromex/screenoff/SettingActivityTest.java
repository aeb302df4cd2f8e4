package com.braromex.screenoff;

import static com.braromex.screenoff.ScreenOffActivityTest.content;
import static com.braromex.screenoff.ScreenOffActivityTest.context;
import static com.braromex.screenoff.ScreenOffActivityTest.grantAdmin;
import static com.braromex.screenoff.ScreenOffActivityTest.locked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(SettingActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idle once more so work posted during setup, such as the spinner's selection callback,
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensWithHiddenActionBarBannerAndSpinnerAtTheSavedPosition() {
        // Stored before opening, so the activity restores this position as it starts.
        prefs().edit().putInt(SettingActivity.KEY_SPINNER_ITEM, 4).commit();
        SettingActivity activity = open();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        Spinner spinner = (Spinner) activity.findViewById(R.id.animaItems);
        // 14 animations to choose from, at positions 0 to 13.
        assertEquals(14, spinner.getCount());
        assertEquals(4, spinner.getSelectedItemPosition());
        // Restoring position 4 also stores its animation resource, so fade must sit at that
        // position.
        assertEquals(R.anim.fade, prefs().getInt(SettingActivity.KEY_ID, 0));
    }

    @Test
    public void freshSettingsShowTheAnimationBoxCheckedAsTheLockPlaysIt() {
        // With nothing stored, the box reads as checked, matching the lock, which plays an
        // animation unless told otherwise.
        assertTrue(((CheckBox) open().findViewById(R.id.animaCheckBox)).isChecked());
    }

    @Test
    public void chosenAnimationIsStoredAndPlayedByTheLock() {
        Spinner spinner = (Spinner) open().findViewById(R.id.animaItems);
        spinner.setSelection(2);
        // The spinner delivers the selection through a posted message, so idle before reading the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, prefs().getInt(SettingActivity.KEY_SPINNER_ITEM, -1));
        // Position 2 maps to clockwise, which the lock then loads as a RotateAnimation.
        assertEquals(R.anim.clockwise, prefs().getInt(SettingActivity.KEY_ID, 0));
        ScreenOffActivity lock = Robolectric.buildActivity(ScreenOffActivity.class).create().get();
        ImageView cover = (ImageView) content(lock).getChildAt(0);
        assertTrue(cover.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void animationBoxStoresItsStateAndHidesTheSpinner() {
        SettingActivity activity = open();
        CheckBox box = (CheckBox) activity.findViewById(R.id.animaCheckBox);
        Spinner spinner = (Spinner) activity.findViewById(R.id.animaItems);

        box.performClick();
        assertFalse(prefs().getBoolean(SettingActivity.KEY_CHECK_ANIMA, true));
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        // Admin is granted only now, so this lock shows the unchecked box makes it lock at once
        // without a cover.
        grantAdmin();
        ScreenOffActivity lock = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();
        assertEquals(0, content(lock).getChildCount());
        assertTrue(locked());

        box.performClick();
        assertTrue(prefs().getBoolean(SettingActivity.KEY_CHECK_ANIMA, false));
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void notificationBoxPostsAnOngoingNotificationThatOpensTheLockAndCancelsIt() {
        CheckBox box = (CheckBox) open().findViewById(R.id.notificaficationCheckBox);
        NotificationManager manager = context().getSystemService(NotificationManager.class);

        box.performClick();
        // 19 is the id the notification is posted under; unchecking the box cancels that same id.
        Notification notice = shadowOf(manager).getNotification(19);
        // Ongoing, so the user cannot swipe the notification away.
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(ScreenOffActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs().getBoolean(SettingActivity.KEY_CHECK_NOTIFICATION, false));

        box.performClick();
        assertNull(shadowOf(manager).getNotification(19));
        assertFalse(prefs().getBoolean(SettingActivity.KEY_CHECK_NOTIFICATION, true));
    }

    @Test
    public void bannerRequestsItsAdAndTheScreenWorksOnWithoutAnAdServer() {
        SettingActivity activity = open();
        AdView banner = (AdView) activity.findViewById(R.id.adView);

        assertEquals(context().getString(R.string.admob_banner_ad_unit_id), banner.getAdUnitId());
        assertEquals(AdSize.BANNER, banner.getAdSize());
        // With no ad server, a failed ad load must neither start another screen nor close this
        // one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
