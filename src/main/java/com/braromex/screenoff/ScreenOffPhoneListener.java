/*
 * Listens for telephony call-state changes and locks the screen shortly after the phone rings or
 * goes off-hook. Each such change starts a TurnScreenOff thread that sleeps for the delay and then
 * posts ScreenOffActivity.turnScreenOff onto the main thread, which locks only if the device admin
 * is active.
 */
package com.braromex.screenoff;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ScreenOffPhoneListener extends PhoneStateListener {

    private Context context;
    private boolean incomingCall;

    public ScreenOffPhoneListener(Context c) {
        this.context = c;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // No break here: ringing falls through to the off-hook branch with incomingCall set,
            // so a ringing event locks after 400 ms and an off-hook event alone locks after 1200
            // ms.
            case TelephonyManager.CALL_STATE_RINGING:
                incomingCall = true;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                long time;
                if (incomingCall)
                    time = 400;
                else
                    time = 1200;
                turnScreenOff(time);
                incomingCall = false;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                break;

        }
        // Cleared after every state change, so a ringing flag never carries over to a later event.
        incomingCall = false;
    }

    private void turnScreenOff(long delay) {
        new TurnScreenOff(delay).start();
    }

    class TurnScreenOff extends Thread {
        private final long time;

        TurnScreenOff(long delay) {
            this.time = delay;
        }

        @Override
        public void run() {
            try {
                this.sleep(time);
            } catch (InterruptedException e) {
                // ignore
            }

            // Hands the lock to the main thread once the delay has passed, as its toast needs a
            // Looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ScreenOffActivity.turnScreenOff(context);
                }
            });
        }
    }
}
