package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            assertTrue(statusTexts.indexOf("Sedang Streaming") > statusTexts.indexOf("Buffering"));
            assertNotNull(shadowOf(service(StreamingService.class)).getLastForegroundNotification());

            tapPage(activity);
            assertNull("the service is stopped", service(StreamingService.class));
            assertFalse(RadioController.isPlaying());

            drive(1000);
            tapPage(activity);
            assertTrue("the next tap plays again", driveUntil(RadioController::isPlaying, 15));
        } finally {
            station.stop();
        }
    }
}
