/*
 * Locks the device screen when launched, optionally after a short full-screen animation. onCreate
 * first calls read to load the animation flag and animation resource id from the preferences file
 * that SettingActivity writes. It then either plays showAnimation and locks 2000 ms later, or
 * locks at once. The static turnScreenOff calls DevicePolicyManager.lockNow only while
 * ScreenOffAdminReceiver is an active device admin, and the activity finishes itself right after
 * each lock attempt.
 */
package com.braromex.screenoff;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ScreenOffActivity extends Activity {

    public static final String MY_PREFS_NAME = "DATA";
    public static final String KEY_ID = "ID";
    public static final String KEY_CHECK_ANIMA = "ANIMACHECK";
    public static final String KEY_CHECK_NOTIFICATION = "NOTIFICATION";
    boolean isEnabledAnima;
    boolean isNotificationEnabled;
    int choiceAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read must run before the branch below, since isEnabledAnima and choiceAnim are only set
        // there.
        read();

        if (isEnabledAnima) {
            showAnimation();
            // 2000 ms delay lock
            Handler h = new Handler();
            // The Handler is created on the main thread here, so the delayed lock and finish run
            // on the main thread after the animation has had 2000 ms to play.
            h.postDelayed(new Runnable() {
                public void run() {
                    turnScreenOffAndExit();
                    finish();
                }
            }, 2000);
        } else {
            turnScreenOffAndExit();
            finish();
        }
    }

    /**
     * Turn screen off and close activity
     */
    private void turnScreenOffAndExit() {
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Checked first so that a missing admin grant leads to the system activation screen rather
        // than only the toast that turnScreenOff would show.
        boolean active = mDevicePolicyManager.isAdminActive(new ComponentName(getApplicationContext(), ScreenOffAdminReceiver.class));
        if (active) {
            turnScreenOff(getApplicationContext());
        } else {
            try {
                // Opens the system screen for granting device admin to ScreenOffAdminReceiver,
                // with the given explanation shown to the user.
                Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                ComponentName cn = new ComponentName(this, ScreenOffAdminReceiver.class);
                i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
                i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Turn on to use Screen Off");
                startActivityForResult(i, 0);
                Toast.makeText(getApplicationContext(), R.string.device_admin_not_enabled, Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                // Reached if the admin request cannot be started; the user is pointed to the
                // settings path instead.
                Toast.makeText(getApplicationContext(), "Please check Settings> Security> Device Administrators. Screen Off is not marked as Device Administrators.", Toast.LENGTH_LONG).show();
            }
        }
        // Runs on both branches: a second finish 500 ms later from a worker thread, on top of the
        // finish each caller makes right after this method returns.
        new TurnScreenOff(this).start();
    }

    /**
     * Turn screen of if installed Device Administrator, otherwise display message asking to install DA
     */
    static void turnScreenOff(Context context) {
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean active = mDevicePolicyManager.isAdminActive(new ComponentName(context, ScreenOffAdminReceiver.class));
        if (active) {
            mDevicePolicyManager.lockNow();
        } else {
            Toast.makeText(context, "Please check Settings > Security > Device Administrators. Screen Off is not marked as Device Administrators.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delay closing activity to turn screen off
     */
    class TurnScreenOff extends Thread {
        private final Activity activity;

        TurnScreenOff(Activity a) {
            this.activity = a;
        }

        @Override
        public void run() {
            try {
                // Sleeps 500 ms before finishing; an interrupt just ends the wait early and the
                // activity still finishes.
                this.sleep(500);
            } catch (InterruptedException e) {
                // ignore
            }

            activity.finish();
        }
    }

    public void showAnimation() {
        // A black view filling the window is laid over the content, so the animation plays on a
        // black screen before the lock.
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        img.setLayoutParams(t);
        img.setMaxHeight(50);
        img.setMaxWidth(50);
        img.setBackgroundColor(Color.BLACK);
        addContentView(img, t);

        // choiceAnim is an animation resource id stored by SettingActivity, not a spinner
        // position. An id saved by an older build may name no animation now; blink plays then.
        Animation animation;
        try {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), choiceAnim);
        } catch (Exception e) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        }

        img.setVisibility(View.VISIBLE);
        img.startAnimation(animation);
    }

    public void read() {
        // Same file and keys as SettingActivity; defaults are animation on, notification on and
        // the blink animation when nothing has been stored yet.
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        isEnabledAnima = prefs.getBoolean(KEY_CHECK_ANIMA, true);
        isNotificationEnabled = prefs.getBoolean(KEY_CHECK_NOTIFICATION, true);
        choiceAnim = prefs.getInt(KEY_ID, R.anim.blink);
    }
}
