package com.braromex.screenoff;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The app's start: registers one ScreenOffPhoneListener for the process, whichever entry opens it.
 */
public class ScreenOffApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state changes are requested, so the listener hears ringing, off-hook and idle
        // transitions and nothing else.
        telephonyManager.listen(new ScreenOffPhoneListener(this), PhoneStateListener.LISTEN_CALL_STATE);
    }
}
