/*
 * Receives broadcasts but does nothing with them, since onReceive has an empty body.
 */
package com.braromex.screenoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOffEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
