/*
 * Checks how the polled song title appears on page 1 and in notification 1. The station serves the
 * temp file's text as the current song. show() writes a title to that file and also puts it
 * straight into RadioController's songTitle, so the updater uses it without waiting for a poll,
 * and each case then reads back the status line.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    private Path nowPlaying;

    @Test
    public void pollShowsTitleByItsRules() throws Exception {
        nowPlaying = Files.createTempFile("nowplaying", ".txt");
        Files.writeString(nowPlaying, "Dewa Lombok - Gending -");
        StationServer station = startStation(nowPlaying);
        try {
            launch();
            // The first title arrives only through the real poll, so up to 20 s are allowed for
            // it.
            assertTrue("the poll brings the title, one trailing dash dropped",
                    driveUntil(() -> "Dewa Lombok - Gending".equals(status()), 20));
            assertEquals("Dewa Lombok - Gending", text(notification(1)));

            assertEquals("COMMERCIAL BREAK", show("Spot ~+ 30"));
            assertEquals("COMMERCIAL BREAK", show("iklan sponsor"));
            assertEquals("Gending \n(Live)", show("Gending (Live)"));
            assertEquals("A (1) (2)", show("A (1) (2)"));
            assertEquals(app().getString(R.string.radio_title), show(""));

            NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            show("Same");
            // Cancelling, then showing the same title again, shows that an unchanged title posts
            // nothing: notification 1 stays absent until a different title arrives.
            manager.cancel(1);
            show("Same");
            assertNull("an unchanged title is not reposted", notification(1));
            show("Other");
            assertEquals("Other", text(notification(1)));
        } finally {
            station.stop();
        }
    }

    /** Sets the title the station answers, as the next poll would bring it, and lets the updater run. */
    private String show(String title) throws Exception {
        Files.writeString(nowPlaying, title);
        Field songTitle = RadioController.class.getDeclaredField("songTitle");
        songTitle.setAccessible(true);
        // songTitle is static, so the object argument is null.
        songTitle.set(null, title);
        // Gives the updater 1.3 s of real time to pick up the new title.
        drive(1300);
        return status();
    }

    private static String status() {
        return HomeFragment.getLocationView().getText().toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
