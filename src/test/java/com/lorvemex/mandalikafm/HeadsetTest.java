/*
 * Checks the headset receiver: unplugging stops the stream and shows a muted-speaker toast, and
 * plugging back in shows a toast and plays again.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

    private static void headset(int state) {
        // The "state" extra of ACTION_HEADSET_PLUG is 0 for unplugged and 1 for plugged, and 100
        // ms of driving lets the receiver and any service stop run.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        drive(100);
    }

    @Test
    public void unplugStopsAndPlugRestarts() throws Exception {
        startStation();
        launch();
        assertTrue(driveUntil(RadioController::isPlaying, 15));
        // The first unplug event is skipped, so the stream keeps playing until the second one.
        headset(0);
        assertNotNull("the first event after registering is skipped", service(StreamingService.class));

        headset(0);
        assertNull("unplugging stops the stream", service(StreamingService.class));
        assertEquals("Headset unplugged", ShadowToast.getTextOfLatestToast());
        LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
        // The toast's custom layout holds the icon as its first child.
        assertEquals(R.drawable.volume_muted_light, imageOf((ImageView) toast.getChildAt(0)));

        headset(1);
        assertEquals("Headset plugged", ShadowToast.getTextOfLatestToast());
        assertTrue("plugging restarts it", driveUntil(RadioController::isPlaying, 15));
    }
}
