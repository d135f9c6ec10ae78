/*
 * Builds the foreground media notification for RadioService and keeps the service in the
 * foreground while it is shown. The constructor loads a default station name and title from
 * resources. Each showNotification call replaces them with the caller's values. It then builds a
 * play-or-pause toggle and a stop action as intents back to RadioService, plus a tap intent that
 * opens MainActivity, and posts the result through startForeground. stopForeground takes the
 * notification down again.
 */
package com.lorvemex.mandalikafm.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lorvemex.mandalikafm.MainActivity;
import com.lorvemex.mandalikafm.R;

public class NotificationHelper {

    private NotificationManagerCompat notificationManager;
    private RadioService service;
    private String stationName, title;
    private Bitmap largeIcon;
    private Resources resources;

    /**
     * The name and title read here only last until the first showNotification call overwrites
     * them.
     */
    public NotificationHelper(RadioService service) {
        this.service = service;
        resources = service.getResources();
        stationName = resources.getString(R.string.app_name);
        title = resources.getString(R.string.live_broadcast);
        notificationManager = NotificationManagerCompat.from(service);
    }

    /**
     * Passing true also removes the notification that startForeground posted.
     */
    public void stopForeground() {
        service.stopForeground(true);
    }

    public void showNotification(String playbackStatus,
                                 String stationName,
                                 String title,
                                 Bitmap artWork) {

        // The builder below reads these fields rather than the parameters, so the stored values
        // and the shown text stay in step.
        this.stationName = stationName;
        this.title = title;

        // A null artwork falls back to decoding the image_logo drawable, which happens again on
        // every such call.
        if (artWork == null)
            largeIcon = BitmapFactory.decodeResource(resources,
                    R.drawable.image_logo);
        else
            largeIcon = artWork;

        int icon;
        Intent playIntent;
        PendingIntent pendingIntent;

        PendingIntent playbackAction;

        // Defaults to a pause button on request code 1. Only the exact status
        // "PlaybackStatus_PAUSED" switches it to a play button, so for example LOADING or PLAYING
        // both show "pause".
        icon = R.drawable.ic_btn_pause_notification;
        playIntent = new Intent(service, RadioService.class);
        playIntent.setAction("com.lorvemex.mandalikafm.player.ACTION_PAUSE");
        playbackAction = PendingIntent.getService(service, 1, playIntent, 0);

        // playbackStatus must be non-null here, since equals is called on it.
        if (playbackStatus.equals("PlaybackStatus_PAUSED")) {
            icon = R.drawable.ic_btn_play_notification;
            playIntent.setAction("com.lorvemex.mandalikafm.player.ACTION_PLAY");
            // Request code 2 keeps the play PendingIntent distinct from the pause one made with
            // code 1.
            playbackAction = PendingIntent.getService(service, 2, playIntent, 0);
        }

        // Each action gets a fresh Intent and its own request code, so the system keeps them as
        // separate PendingIntents instead of merging them.
        playIntent = new Intent(service, RadioService.class);
        playIntent.setAction("com.lorvemex.mandalikafm.player.ACTION_STOP");
        PendingIntent stopAction = PendingIntent.getService(service, 3, playIntent, 0);

        playIntent = new Intent(service, RadioService.class);
        playIntent.setAction("com.lorvemex.mandalikafm.player.ACTION_PREV");
        PendingIntent.getService(service, 4, playIntent, 0);

        playIntent = new Intent(service, RadioService.class);
        playIntent.setAction("com.lorvemex.mandalikafm.player.ACTION_NEXT");
        PendingIntent.getService(service, 5, playIntent, 0);

        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity at the top of the task
        // instead of stacking a new copy.
        Intent notificationIntent = new Intent(service, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);


        // Uses the same id as the startForeground call below, so the cancel only affects this
        // helper's own notification.
        notificationManager.cancel(5 * 111); //Cancel notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notification channels exist from Android O on
            NotificationManager mNotificationManager = (NotificationManager) service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The platform allows this call to repeat on every update, and IMPORTANCE_LOW keeps
            // the updates from making a sound.
            NotificationChannel mChannel = new NotificationChannel("PRIMARY_CHANNEL_ID", "PRIMARY", NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        // The channel id must match the one created above; versions before O ignore it.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(service, "PRIMARY_CHANNEL_ID");

        notification.setAutoCancel(false);
        notification.setContentTitle(this.title);
        notification.setContentText(this.stationName);
        notification.setLargeIcon(largeIcon);
        notification.setContentIntent(pendingIntent);
        notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notification.setSmallIcon(android.R.drawable.stat_sys_headset);
        // The label follows the chosen icon, so "play" appears only in the paused case.
        notification.addAction(icon, icon == R.drawable.ic_btn_play_notification ? "play" : "pause", playbackAction);
        notification.addAction(R.drawable.ic_btn_stop_notification, "stop", stopAction);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification.setWhen(System.currentTimeMillis());

        // Posts the notification and marks the service as foreground in one step; reusing the id
        // makes each call replace the previous notification.
        service.startForeground(5 * 111, notification.build());
    }

}
