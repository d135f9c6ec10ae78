/*
 * Runs the app against a local StationServer through playing, stopping and replaying its stream,
 * then checks station switching in a small list. The test launches the activity and waits for the
 * Buffering status and the sliding loading image, then for RadioController to report playing, and
 * checks the foreground notification of StreamingService. A tap on the page then stops everything.
 * A second tap followed at once by stopPlayback covers a stop during buffering, and a third tap
 * must play again. The server is stopped in finally, so a failed assertion still shuts it down.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.view.animation.TranslateAnimation;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlayStopTest {

    @Test
    public void tapsPlayAndStopTheStream() throws Exception {
        StationServer station = startStation();
        try {
            MainActivity activity = launch().get();
            assertTrue(statusTexts.toString(), driveUntil(() -> statusTexts.contains("Buffering"), 10));
            assertTrue("the loading image slides", HomeFragment.getLoadingImage().getAnimation() instanceof TranslateAnimation);
            assertTrue(driveUntil(RadioController::isPlaying, 15));
            // indexOf returns -1 for a missing text, so this also fails when Sedang Streaming
            // never followed the Buffering already seen.
            assertTrue(statusTexts.indexOf("Sedang Streaming") > statusTexts.indexOf("Buffering"));
            assertNotNull(shadowOf(service(StreamingService.class)).getLastForegroundNotification());

            // The lock is read before the tap because afterwards service(StreamingService.class)
            // is null, as checked below, and the field could no longer be reached.
            WifiManager.WifiLock wifi = ReflectionHelpers.getField(service(StreamingService.class), "wifiLock");
            tapPage(activity);
            assertFalse("the Wi-Fi lock is let go", wifi.isHeld());
            assertNull("the service is stopped", service(StreamingService.class));
            assertFalse(RadioController.isPlaying());

            drive(1000);
            tapPage(activity);
            // Called right after the tap, before playing is reached, so the stop lands while the
            // stream is still buffering.
            RadioController.stopPlayback();
            drive(100);
            assertNull("a stop while buffering stops the service", service(StreamingService.class));
            drive(1000);
            tapPage(activity);
            assertTrue("the next tap plays again", driveUntil(RadioController::isPlaying, 15));

            ArrayList<RadioItemView> items = new ArrayList<>();
            for (String name : new String[] {"A", "B"}) items.add(new RadioItemView(activity, name, name + " Live", ""));
            new RadioListView(activity, items, new TableLayout(activity));
            items.get(1).markPlaying();
            TextView location = new TextView(activity);
            // Item B at index 1 is the one playing, so a step of -1 selects A, whose location text
            // is the second constructor argument, A Live.
            RadioListView.switchRadio(-1, location, new TextView(activity));
            assertEquals("the previous station's location", "A Live", location.getText().toString());
        } finally {
            station.stop();
        }
    }
}
