/*
 * Settings screen that stores the lock screen's options in the preferences file DATA, which
 * ScreenOffActivity reads. onCreate loads banner and interstitial ads, binds the spinner of
 * animation names and the two checkboxes, then restores their state from stored values. A spinner
 * choice is saved twice: its position under KEY_SPINNER_ITEM to restore the spinner, and the
 * mapped animation resource id under KEY_ID to play it. The notification checkbox saves its flag
 * and posts or cancels an ongoing notification that launches ScreenOffActivity.
 */
package com.braromex.screenoff;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {

    Spinner animationsSpinner;
    CheckBox notificationCB;
    CheckBox animCB;
    /**
     * Last resource id chosen in onItemSelected; a position with no switch case leaves the
     * previous id in place.
     */
    public static int animationID;
    SharedPreferences sp;
    ArrayList<String> animations;
    SharedPreferences.Editor editor;
    /**
     * These names must match ScreenOffActivity's constants, or it reads its defaults instead of
     * the user's choices.
     */
    public static final String MY_PREFS_NAME = "DATA";
    public static final String KEY_DEFAULT = "DEFAULT";
    public static final String KEY_CHECK_ANIMA = "ANIMACHECK";
    public static final String KEY_SPINNER_ITEM = "SPINNERITEM";
    public static final String KEY_ID = "ID";
    public static final String KEY_CHECK_NOTIFICATION = "NOTIFICATION";
    private AdView mAdView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().hide();
        // Loading starts here so that the ad may be ready by the time a spinner selection or
        // onResume calls showInterstitialAd.
        loadInterstitialAd();
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        sp = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // One editor is kept in a field and reused by every write in this class; each write is
        // followed by apply, which saves without blocking.
        editor = sp.edit();
        editor.putBoolean(KEY_DEFAULT, true);
        editor.apply();

        animationsSpinner = (Spinner) findViewById(R.id.animaItems);
        animCB = (CheckBox) findViewById(R.id.animaCheckBox);
        notificationCB=(CheckBox) findViewById(R.id.notificaficationCheckBox);

        // Stores the bounce id on every onCreate, before the spinner is set up; on a first run
        // this matches the default spinner position 1, Bounce, until onItemSelected writes the id
        // for the row actually selected.
        write_animation_toPreference(R.anim.bounce);
        int current_spinner_item = read_spinner_item();

        // Order matters: onItemSelected maps each position to a resource by index, for example
        // position 4, Fade, to R.anim.fade, so an entry added here needs a matching case there.
        animations = new ArrayList<String>();
        animations.add("Blink");
        animations.add("Bounce");
        animations.add("Clockwise");
        animations.add("Anti Clockwise");
        animations.add("Fade");
        animations.add("HyperSpace Jump");
        animations.add("Move Left to Right");
        animations.add("Move Right to Left");
        animations.add("Sequential");
        animations.add("Slide down");
        animations.add("Slide up");
        animations.add("Together");
        animations.add("Zoom in");
        animations.add("Zoom out");
        ArrayAdapter<String> animationAdapter = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, animations);

        animationAdapter
                .setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        animationsSpinner.setAdapter(animationAdapter);
        animationsSpinner.setSelection(current_spinner_item);
        animationsSpinner.setOnItemSelectedListener(this);

        notificationCB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox's state after the click decides the action; both branches use
                // notification id 19, so cancel removes exactly the notification posted here.
                if (notificationCB.isChecked()) {
                    editor.putBoolean(KEY_CHECK_NOTIFICATION, true);
                    editor.apply();
                    // Ongoing, so the user cannot swipe it away; tapping it launches
                    // ScreenOffActivity, which locks the screen.
                    Notification notice = new Notification.Builder(
                            SettingActivity.this)
                            .setContentTitle("Screen Off and Lock")
                            .setContentText("Save power save Battery")
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(
                                    PendingIntent.getActivity(
                                            SettingActivity.this,
                                            0,
                                            new Intent(SettingActivity.this,
                                                    ScreenOffActivity.class), 0))
                            .getNotification();
                    NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    noti.notify(19, notice);
                } else {
                    editor.putBoolean(KEY_CHECK_NOTIFICATION, false);
                    editor.apply();
                    Log.d("checkit", ""+sp.getBoolean(KEY_CHECK_NOTIFICATION, false));
                    NotificationManager nManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.cancel(19);
                }

            }
        });

        // Sets the checkboxes from stored values after the click listener is attached; setChecked
        // does not fire a click listener, so no notification is posted or cancelled here.
        checkBoxesEnabled();

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Each selection shows the interstitial if one has finished loading.
        showInterstitialAd();
        switch (position) {
            case 0:
                animationID = R.anim.blink;
                break;
            case 1:
                animationID = R.anim.bounce;
                break;
            case 2:
                animationID = R.anim.clockwise;
                break;
            case 3:
                animationID = R.anim.anti_clockwise;
                break;
            case 4:
                animationID = R.anim.fade;
                break;
            case 5:
                animationID = R.anim.hyperspace_jump;
                break;
            case 6:
                animationID = R.anim.move_left_right;
                break;
            case 7:
                animationID = R.anim.move_right_to_left;
                break;
            case 8:
                animationID = R.anim.sequential_animation;
                break;
            case 9:
                animationID = R.anim.slide_down;
                break;
            case 10:
                animationID = R.anim.slideup;
                break;
            case 11:
                animationID = R.anim.together_animation;
                break;
            case 12:
                animationID = R.anim.zoomin;
                break;
            case 13:
                animationID = R.anim.zoomout;
                break;
        }

        // getSelectedItemPosition equals position here; the position and the id are stored
        // together so the spinner and ScreenOffActivity stay in step.
        write_spinnerItemsToShared(parent.getSelectedItemPosition());
        write_animation_toPreference(animationID);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    public void write_animation_toPreference(int ID) {
        editor.putInt(KEY_ID, ID);
        editor.apply();
    }

    /**
     * Saves the animation flag and hides the spinner when unchecked; INVISIBLE keeps the spinner's
     * space in the layout.
     */
    public void checkBoxAnimation(View v) {
        if (animCB.isChecked()){
            editor.putBoolean(KEY_CHECK_ANIMA, true);
            animationsSpinner.setVisibility(View.VISIBLE);
        }
        else {
            editor.putBoolean(KEY_CHECK_ANIMA, false);
            animationsSpinner.setVisibility(View.INVISIBLE);
        }
        editor.apply();
    }

    public void checkBoxesEnabled() {
        // Only checks the box when the flag is true, default true; a stored false leaves the box
        // in its layout state and does not change the spinner's visibility.
        if (sp.getBoolean(KEY_CHECK_ANIMA, true) == true) {
            animCB.setChecked(true);
        }
        // Defaults to false here when nothing is stored, so a fresh install shows the notification
        // box unchecked.
        if (sp.getBoolean(KEY_CHECK_NOTIFICATION, false) == true) {
            notificationCB.setChecked(true);
            Log.d("checkit", ""+sp.getBoolean(KEY_CHECK_NOTIFICATION, false));

        } else {
            notificationCB.setChecked(false);
            Log.d("checkit", ""+sp.getBoolean(KEY_CHECK_NOTIFICATION, false));
        }
    }

    /**
     * Write the value of selected spinner item in sharedPreferences
     */
    public void write_spinnerItemsToShared(int Value) {
        editor.putInt(KEY_SPINNER_ITEM, Value);
        editor.apply();
    }

    /**
     * Read spinner item for select animation
     */
    public int read_spinner_item() {
        // Defaults to 1, the Bounce row, matching the id written at the start of onCreate.
        return sp.getInt(KEY_SPINNER_ITEM, 1);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        // Finishing on every pause closes the screen when the user leaves it, so each return
        // rebuilds it through onCreate.
        finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
            // Returning to the screen also shows the interstitial when one is loaded.
            showInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");
        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource; loadAd works in the background, so isLoaded
        // turns true only later.
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // If the ad has not finished loading, nothing is shown and no new load is started.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
