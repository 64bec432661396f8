/*
 * A foreground service that keeps the NotificationBar notification on screen. Each start command
 * enables it and promotes the service with that same notification and id. START_STICKY asks the
 * system to recreate the service if it is killed, and onDestroy disables the notification.
 */
package com.fenvolia.nosmoke.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class NotificationBarService extends Service {
    NotificationBar mNotificationBar = new NotificationBar();

    public NotificationBarService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mNotificationBar.enable();
        startForeground(NotificationBar.NOTIFICATION_BAR_ID, mNotificationBar.mNotification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mNotificationBar.disable();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
