package com.braromex.screenoff;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver that the user activates, so that ScreenOffActivity can lock the screen
 * with DevicePolicyManager.lockNow.
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
