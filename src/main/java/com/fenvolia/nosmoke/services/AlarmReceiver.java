/*
 * Posts a reminder notification with a randomly chosen stored message each time its repeating
 * alarm fires, unless the current time falls inside the quiet window kept in PreferenceManager.
 * setAlarm schedules the alarm as a repeating wake-up broadcast back to this receiver, and
 * cancelAlarm cancels it. Both use one request code and an equal intent, so they address the same
 * PendingIntent.
 */
package com.fenvolia.nosmoke.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * This request code, used with an equal intent, lets cancelAlarm rebuild the PendingIntent
     * that setAlarm created.
     */
    private static final int ALARM_REQUEST_CODE = 99;
    static final String REMINDER_CHANNEL = "reminder";

    AlarmManager mAlarmManager = null;
    PendingIntent mPendingIntent = null;

    /**
     * True when now lies between today's start time and the stop time. When the start hour is
     * later than the stop hour, the stop moves to the next day. Example with start 22:00 and stop
     * 07:00: stop becomes tomorrow 07:00, so 23:00 is in range at once. 06:00 fails the first
     * test, but moved to tomorrow 06:00 it passes the second.
     */
    boolean isExceptionHour() {
        int notificationExceptionStartHour = PreferenceManager.getInstance().getNotificationExceptionStartHour();
        int notificationExceptionStartMinute = PreferenceManager.getInstance().getNotificationExceptionStartMinute();
        int notificationExceptionStopHour = PreferenceManager.getInstance().getNotificationExceptionStopHour();
        int notificationExceptionStopMinute = PreferenceManager.getInstance().getNotificationExceptionStopMinute();

        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar stop = Calendar.getInstance();

        start.set(Calendar.HOUR_OF_DAY, notificationExceptionStartHour);
        start.set(Calendar.MINUTE, notificationExceptionStartMinute);

        stop.set(Calendar.HOUR_OF_DAY, notificationExceptionStopHour);
        if (notificationExceptionStartHour > notificationExceptionStopHour) {
            stop.add(Calendar.HOUR_OF_DAY, 24);
        }
        stop.set(Calendar.MINUTE, notificationExceptionStopMinute);

        boolean inRange = now.after(start) && now.before(stop);
        // Also check the same time one day later, for ranges that pass midnight
        now.add(Calendar.HOUR_OF_DAY, 24);
        return now.after(start) && now.before(stop) || inRange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isExceptionHour ())
            return;
        notify(context);
    }

    void notify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Random generator = new Random();
        final int messageCount = 10;
        // nextInt(10) gives 0 to 9, so index runs from 1 to 10, matching the numbered message
        // slots.
        int index = generator.nextInt(messageCount)+1;

        String message = PreferenceManager.getInstance().getNotificationMessage(index);

        // From Android 8 a notification shows only in a channel; the reminders have their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL,
                    context.getResources().getString(R.string.notification_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.getContext(), REMINDER_CHANNEL)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_smokenote_notification)
                .setTicker(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLights(0xFF4B669E, 300, 100);

        Notification notification = builder.build();
        // The colour given to setLights is also written to the built notification, and the vibrate
        // and sound defaults are added on top of what the builder set.
        notification.ledARGB = 0xFF4B669E;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // The id is fixed at 1, so each reminder replaces the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }

    public void setAlarm(Context context) {
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The cycle is in minutes; a cycle of 30 gives 30 * 60000 = 1,800,000 ms between alarms.
        long alarmPeriod = PreferenceManager.getInstance().getNotificationCycle()*60000L;
        Intent intent = new Intent(context, AlarmReceiver.class);

        // The held PendingIntent is cancelled first, so getBroadcast below creates a fresh one
        // rather than returning the cancelled token.
        if (mPendingIntent != null) {
            mPendingIntent.cancel();
            mPendingIntent = null;
        }
        mPendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is the current time, so a reminder can fire right away. Later ones
        // come about every alarmPeriod ms, since the system may batch inexact alarms.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), alarmPeriod, mPendingIntent);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A held PendingIntent is cancelled directly. Otherwise a matching one is rebuilt from the
        // same request code and intent and then cancelled, so an instance that never called
        // setAlarm can still stop the alarm.
        if (mPendingIntent != null) {
            mPendingIntent.cancel();
            mPendingIntent = null;
        } else {
            mPendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mPendingIntent.cancel();
            mPendingIntent = null;
        }
    }
}
