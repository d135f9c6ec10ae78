/*
 * Runs the app against the local station for a set number of seconds and reports its state. The
 * station starts before launch so that the first play request finds a listener on the port
 * radio_url names. Each pass of the loop drives the looper and services for one real second, and
 * then screen() turns the views and the notification manager into one line. After the loop the
 * window's decor view is drawn into a bitmap of its own size and written as a PNG, and only then
 * is the station stopped.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import station.StationServer;

/**
 * The start command (see README): runs the stand-in station and MainActivity under Robolectric in
 * real time for -Dseconds (30), printing what the screen shows each second, then saves a screenshot
 * to target/screenshot.png. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StationServer station = AndroidSystem.startStation();
        ActivityController<MainActivity> controller = AndroidSystem.launch();
        MainActivity activity = controller.get();
        // Integer.getInteger reads the system property and falls back to 30 when it is absent or
        // not a number, so -Dseconds=5 prints five lines.
        int seconds = Integer.getInteger("seconds", 30);
        for (int second = 1; second <= seconds; second++) {
            AndroidSystem.drive(1000);
            System.out.println("[" + second + "s] " + screen(activity));
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap refuses a width
        // or height of zero, so the window must already be laid out by launch().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to target/screenshot.png");
        station.stop();
    }

    private static String screen(MainActivity activity) {
        StringBuilder rows = new StringBuilder();
        TableLayout table = activity.findViewById(R.id.radioListUi);
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each child of the station table is cast to RadioItemView, so a row of any other type
            // would end the run with a ClassCastException.
            RadioItemView item = (RadioItemView) table.getChildAt(i);
            rows.append(item.getName()).append(" / ").append(item.getFrequency())
                    .append(item.isPlaying() ? " (playing)" : "");
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Because the test is >=, a notification whose time equals the current newest replaces
            // it, so among ties the one met last wins.
            if (newest == null || notification.when >= newest.when) {
                newest = notification;
            }
        }
        // With no notification yet this part reads "-", and a missing title or text prints as null
        // through string concatenation.
        String note = newest == null ? "-" : newest.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + newest.extras.getCharSequence(Notification.EXTRA_TEXT);
        // Newlines in the status are written as the two characters \n, which keeps each second's
        // report on one printed line.
        return "title=\"" + text(activity, R.id.radioTitle) + "\" name=\"" + text(activity, R.id.mainRadioName)
                + "\" status=\"" + text(activity, R.id.mainRadioLocation).replace("\n", "\\n")
                + "\" stations=[" + rows + "] notification=[" + note + "]";
    }
}
