/*
 * Builds and posts the app's single notification under id 1, taking its body text from
 * HomeFragment's location view. cancelNotification removes it again. The NotificationManager is
 * stored in a static field that only showNotification sets, so cancelNotification must not run
 * before the first showNotification call.
 */
package com.lorvemex.mandalikafm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

public class NotificationHelper {
    private static NotificationManager notificationManager;
    private Context context;
    private androidx.core.app.NotificationCompat.Builder builder;

    public NotificationHelper(Context context){
        this.context = context;
    }

    public static void cancelNotification() {
        notificationManager.cancel(1);
    }

    public void showNotification(String title, boolean swipeable){
        int icon = R.drawable.ic_stat_transmission4;
        Intent resultIntent;

        // A non-swipeable notification reopens MainActivity with CLEAR_TOP and SINGLE_TOP. A
        // swipeable one gets an empty intent.
        if(!swipeable) {
            resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else{
            resultIntent = new Intent();
        }

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        String content;
        TextView textView = HomeFragment.getLocationView();
        // If the location view still shows the radio_title text, the body becomes
        // title_notification; any other text is used as is. This needs HomeFragment.onCreateView
        // to have run, or getLocationView returns null.
        if(textView.getText().toString().equals(context.getString(R.string.radio_title))) {
            content = context.getString(R.string.title_notification);
        } else {
            content = HomeFragment.getLocationView().getText().toString();
        }

        builder = new androidx.core.app.NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        builder.setContentIntent(resultPendingIntent);
        builder.setWhen(0);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = builder.build();
        // FLAG_NO_CLEAR is added unless the notification is swipeable.
        if (!swipeable)
            note.flags |= Notification.FLAG_NO_CLEAR;

        // Using id 1 means each call replaces the earlier notification instead of adding another
        // one, and cancelNotification removes it by the same id.
        notificationManager.notify(1, note);
    }

}
