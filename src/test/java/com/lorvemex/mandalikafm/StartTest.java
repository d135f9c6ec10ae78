/*
 * Launches the activity as the launcher would and checks its first screen: the title, the welcome
 * string as the first status text, a single station row, a notification with id 1 titled with the
 * station name, the scrolling wallpaper, the web view's page and the streaming service that
 * autostart brings up.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.webkit.WebView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsMainScreen() {
        MainActivity activity = launch().get();

        assertEquals(activity.getString(R.string.title_1), text(activity, R.id.radioTitle));
        // Index 0 holds the earliest status, so the welcome text must be posted before any stream
        // status.
        assertEquals(activity.getString(R.string.welcome_small), statusTexts.get(0));
        TableLayout stations = activity.findViewById(R.id.radioListUi);
        assertEquals(1, stations.getChildCount());
        assertEquals(activity.getString(R.string.radio_name), ((RadioItemView) stations.getChildAt(0)).getName());
        Notification notification = notification(1);
        assertEquals(activity.getString(R.string.radio_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("the wallpaper scrolls", activity.findViewById(R.id.wallpaper).getAnimation());
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.web_url), shadowOf(web).getLastLoadedUrl());
        assertNotNull("autostart starts the stream", service(StreamingService.class));
    }
}
