/*
 * Checks that the status line shows radio_offline when playback cannot start. The first case has
 * no station listening on radio_url; the second points radioUrl at the station's now-playing URL,
 * which answers with text instead of audio.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void unreachableOrNonAudioStreamShowsOffline() throws Exception {
        String offline = app().getString(R.string.radio_offline);
        MainActivity activity = launch().get();
        // statusTexts records every text the status line has shown, so the offline text is found
        // even if a later text has replaced it.
        assertTrue("nothing listens on radio_url", driveUntil(() -> statusTexts.contains(offline), 10));
        assertFalse(RadioController.isPlaying());

        StationServer station = startStation();
        try {
            MainActivity.radioUrl = activity.getString(R.string.currentsong_url);
            // Clearing the list keeps the first attempt's offline text from passing the second
            // check.
            statusTexts.clear();
            // The tap on page 1 starts playback again from the new radioUrl.
            tapPage(activity);
            assertTrue("a text answer is no audio", driveUntil(() -> statusTexts.contains(offline), 10));
            assertFalse(RadioController.isPlaying());
        } finally {
            station.stop();
        }
    }
}
