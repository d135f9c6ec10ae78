/*
 * A started, sticky service whose creation cancels notification id 1. StreamingService posts its
 * playback notification with the same id, so bringing this service up clears that notification.
 * Binding returns a LocalBinder that exposes the service instance.
 */
package com.lorvemex.mandalikafm;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KillNotificationsService extends Service {

    public static int notificationId = 1;
    private final IBinder binder = new LocalBinder(this);
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent i) { return binder; }

    @Override
    public void onCreate() { notificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel previous notification
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        public final Service service;
        public LocalBinder(Service service) {
            this.service = service;
        }
    }

}
