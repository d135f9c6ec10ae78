/*
 * Checks the app's notifications. showNotification posts under id 1, with either the status text
 * or a fixed text, and tapTarget reads the intent that a tap would send. After the activity is
 * stopped and started again, the notification from KillNotificationsService points at
 * NotificationTargetActivity, which reopens MainActivity and finishes.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The shadow keeps the intent the PendingIntent was built from.
     */
    private static Intent tapTarget(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationsShowPageTextAndReopenTheApp() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        HomeFragment.setLocationText(activity.getString(R.string.radio_title));
        // With false, the text is title_notification rather than the status text, and a tap
        // reopens MainActivity with CLEAR_TOP and SINGLE_TOP so that the running instance is
        // reused.
        MainActivity.showNotification("Mandalika FM", false);
        Notification note = notification(1);
        assertEquals(activity.getString(R.string.title_notification), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), tapTarget(note).getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tapTarget(note).getFlags());
        HomeFragment.setLocationText("Lagu Sasak");
        MainActivity.showNotification("Mandalika FM", true);
        assertEquals("Lagu Sasak", notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With true, the notification carries the status text and its tap intent names no
        // component.
        assertNull("a swipeable one opens nothing", tapTarget(notification(1)).getComponent());

        // Cycling the activity through stop and start, then driving, lets the notification under
        // KillNotificationsService's id be posted.
        controller.pause().stop().start();
        drive(100);
        Intent target = tapTarget(notification(KillNotificationsService.notificationId));
        assertEquals(NotificationTargetActivity.class.getName(), target.getComponent().getClassName());
        startedActivities();
        // Builds the target activity with the notification's own intent, as a tap would. The drain
        // just before it leaves the MainActivity intent as the first started activity.
        NotificationTargetActivity opened = Robolectric.buildActivity(NotificationTargetActivity.class, target).setup().get();
        Intent back = startedActivities().get(0);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(opened.isFinishing());
    }
}
