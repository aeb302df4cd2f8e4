/*
 * Tests how the listener that ScreenOffApplication.onCreate registers reacts to call states,
 * without creating it directly. Each test sets a call state on the shadow TelephonyManager, which
 * hands it to the registered listener. The test then polls with waitFor until a lock or a toast
 * appears, because that effect shows up only after main-looper tasks run.
 */
package com.braromex.screenoff;

import static com.braromex.screenoff.ScreenOffActivityTest.context;
import static com.braromex.screenoff.ScreenOffActivityTest.grantAdmin;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start registers the listener; these calls reach it through the TelephonyManager. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffPhoneListenerTest {

    private static void callState(int state) {
        // The shadow stores the state and passes it, with the number, to the listeners registered
        // for call state.
        shadowOf(context().getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
    }

    /** Idles the main looper in short steps until the condition holds, for 3 s at most. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polling stops at 60 rounds of 50 ms, which gives the 3 s limit.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is read once more, so a change that happens on the last round still
        // counts.
        return condition.getAsBoolean();
    }

    @Test
    public void ringingCallLocksTheScreen() throws Exception {
        grantAdmin();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(waitFor(ScreenOffActivityTest::locked));
    }

    @Test
    public void offHookCallWithoutRingingLocksTheScreen() throws Exception {
        grantAdmin();
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(waitFor(ScreenOffActivityTest::locked));
    }

    @Test
    public void ringingWithoutAdminShowsTheToastOnTheMainThread() throws Exception {
        callState(TelephonyManager.CALL_STATE_RINGING);
        // The toast exists only after the main looper has run the posted work.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check Settings"));
        assertFalse(ScreenOffActivityTest.locked());
    }

    @Test
    public void idleStateLocksNothing() throws Exception {
        grantAdmin();
        callState(TelephonyManager.CALL_STATE_IDLE);
        // Since the lock never happens, this waits the full 3 s before the assertion passes.
        assertFalse(waitFor(ScreenOffActivityTest::locked));
    }
}
