/*
 * Checks that an incoming call ends playback. Once playback has started, Robolectric's telephony
 * shadow reports a ringing call to the registered listener. Driving for 1.5 s lets the app's stop
 * request reach runServices, which destroys the service, and the status line then offers to
 * resume.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Test
    public void ringingStopsStreamAndShowsResume() throws Exception {
        startStation();
        launch();
        assertTrue(driveUntil(RadioController::isPlaying, 15));
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // "123" is only the incoming number that the shadow reports along with the state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        drive(1500);
        assertNull("the call stops the stream", service(StreamingService.class));
        assertTrue(CallStateListener.wasInterrupted);
        assertEquals(app().getString(R.string.resume), HomeFragment.getLocationView().getText().toString());
    }
}
