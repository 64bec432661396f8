/*
 * Keeps an ongoing notification that shows the time since the stop date stored in
 * PreferenceManager, with a badge count derived from that time. enable builds the notification
 * once and posts it under NOTIFICATION_BAR_ID. It uses a platform builder on API 26+ and a support
 * builder below that. It then starts a Timer that calls update every second, and update rebuilds
 * from the kept builder and re-posts under the same id. disable stops the timer and removes the
 * notification. All three methods lock the instance because update runs on the Timer's thread, and
 * a null mNotification marks the disabled state.
 */
package com.fenvolia.nosmoke.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.Utils;
import com.fenvolia.nosmoke.appwidget.DrinkingDialogActivity;
import com.fenvolia.nosmoke.appwidget.PurchaseDialogActivity;
import com.fenvolia.nosmoke.appwidget.SmokingDialogActivity;
import com.fenvolia.nosmoke.appwidget.WorkoutDialogActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationBar {
    /**
     * NotificationBarService passes this id to startForeground, so the foreground notification and
     * the timer's re-posts are one and the same entry.
     */
    public static final int NOTIFICATION_BAR_ID = 5;
    public static final String PRIMARY_CHANNEL = "default";

    /**
     * NotificationBarService reads this after enable(). It is null until enable() runs and becomes
     * null again after disable().
     */
    public Notification mNotification = null;
    /**
     * Only one of the two builders is set, chosen by API level in enable(). update() keeps
     * rebuilding from that one, and the other stays null.
     */
    NotificationCompat.Builder mBuilder = null;
    Notification.Builder mNotificationBuilder = null;
    Timer mTimer = null;

    public NotificationBar() {
    }

    public synchronized void enable() {
        Context context = MainApplication.getContext();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is built on the first call and after disable(). Later calls re-post the
        // existing one and restart the timer.
        if (mNotification == null) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationBuilder = new Notification.Builder(context, PRIMARY_CHANNEL);
                mNotificationBuilder.setContentTitle(context.getResources().getString(R.string.nosmoke_time));
                mNotificationBuilder.setContentText("00:00:00");
                mNotificationBuilder.setSmallIcon(R.drawable.ic_smokenote_notification2);
                mNotificationBuilder.setNumber(0);
                mNotificationBuilder.setTicker(context.getResources().getString(R.string.nosmoke_time));
                mNotificationBuilder.setAutoCancel(false);
                mNotificationBuilder.setOngoing(true);
                mNotificationBuilder.setShowWhen(false);
                mNotificationBuilder.setAutoCancel(false);
                mNotificationBuilder.setContentIntent(pendingIntent);
                mNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                mBuilder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL);
                mBuilder.setContentTitle(context.getResources().getString(R.string.nosmoke_time));
                mBuilder.setContentText("00:00:00");
                mBuilder.setSmallIcon(R.drawable.ic_smokenote_notification2);
                mBuilder.setNumber(0);
                mBuilder.setTicker(context.getResources().getString(R.string.nosmoke_time));
                mBuilder.setAutoCancel(false);
                mBuilder.setOngoing(true);
                mBuilder.setShowWhen(false);
                mBuilder.setAutoCancel(false);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                // The timer re-posts every second; only the first post sounds and vibrates.
                mBuilder.setOnlyAlertOnce(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // These request codes come from the clock cut to int, so two of them can be equal
                // within one millisecond. The PendingIntents still stay distinct because each
                // intent names a different activity and action.
                int n = (int)System.currentTimeMillis();

                Intent workoutIntent = new Intent(context, WorkoutDialogActivity.class);
                workoutIntent.setAction("call_workout_dialog");
                // NEW_TASK together with CLEAR_TASK starts the dialog activity as the root of a
                // cleared task.
                workoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent.getActivity(context, n, workoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                n = (int)System.currentTimeMillis();

                Intent drinkingIntent = new Intent(context, DrinkingDialogActivity.class);
                drinkingIntent.setAction("call_drinking_dialog");
                drinkingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent drinkingPendingIntent = PendingIntent.getActivity(context, n, drinkingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                n = (int)System.currentTimeMillis();

                Intent intent = new Intent(context, SmokingDialogActivity.class);
                intent.setAction("call_smoking_dialog");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent smokingPendingIntent = PendingIntent.getActivity(context, n, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                String action1 = context.getResources().getString(R.string.action_purchase);
                context.getResources().getString(R.string.action_workout);
                String action2 = context.getResources().getString(R.string.action_drinking);
                String action3 = context.getResources().getString(R.string.action_smoking);

                n = (int)System.currentTimeMillis();
                Intent purchaseIntent = new Intent(context, PurchaseDialogActivity.class);
                purchaseIntent.setAction("call_purchase_dialog");
                purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent purchasePendingIntent = PendingIntent.getActivity(context, n, purchaseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The button order is purchase, drinking, smoking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The platform Notification.Action needs an Icon, while the support builder
                    // below takes the drawable id directly.
                    Notification.Action act1 = new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_notification_purchase), action1, purchasePendingIntent).build();
                    Notification.Action act2 = new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_notification_drinking), action2, drinkingPendingIntent).build();
                    Notification.Action act3 = new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_notification_smoking), action3, smokingPendingIntent).build();
                    mNotificationBuilder.addAction(act1);
                    mNotificationBuilder.addAction(act2);
                    mNotificationBuilder.addAction(act3);
                } else {
                    mBuilder.addAction(R.drawable.ic_notification_purchase, action1, purchasePendingIntent);
                    mBuilder.addAction(R.drawable.ic_notification_drinking, action2, drinkingPendingIntent);
                    mBuilder.addAction(R.drawable.ic_notification_smoking, action3, smokingPendingIntent);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, only on API 26+
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, context.getResources().getString(R.string.nosmoke_time), importance);
                // The channel has no sound. On API 26+ the channel, not setDefaults, decides the
                // sound, so the re-posts every second stay silent.
                channel.setSound(null,null);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);


                mNotification = mNotificationBuilder.build();
            } else {
                mNotification = mBuilder.build();
            }

            // The flags are assigned rather than OR-ed, so this first notification keeps only the
            // ongoing flag. Notifications rebuilt in update() carry the builder's own flags, which
            // include ongoing from setOngoing(true).
            mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        }

        notificationManager.notify(NOTIFICATION_BAR_ID, mNotification);

        // Cancelling the old timer first keeps only one timer running, so repeated enable() calls
        // don't multiply the updates.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        // The first tick comes after 1000 ms and then every 1000 ms, on the Timer's own background
        // thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, 1000, 1000);
    }

    /**
     * Rebuilds and re-posts the notification under the same id, so the text and badge number
     * change in place. Runs on the timer thread, and does nothing once disable() has run.
     */
    synchronized void update() {
        if (mNotification == null)
            return;
        // unit must be non-zero because count divides by it. Example: with a unit of 3,600,000 and
        // 7,200,000 ms since the stop date, count is 2, and that becomes the badge number.
        long unit =  PreferenceManager.getInstance().getUnitForCount();
        long stopDate = PreferenceManager.getInstance().getStopDate();
        long timeSpace = System.currentTimeMillis()-stopDate;
        Context context = MainApplication.getContext();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String time =  Utils.getTextFromTimeMillis(context.getResources().getString(R.string.space_years), context.getResources().getString(R.string.space_days), timeSpace);
        long count = timeSpace/unit;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder.setContentText(time);
            // count is narrowed to int for the badge, so a value beyond Integer.MAX_VALUE wraps.
            mNotificationBuilder.setNumber((int) count);
            mNotificationBuilder.setAutoCancel(false);

            mNotification = mNotificationBuilder.build();
        } else {
            mBuilder.setContentText(time);
            mBuilder.setNumber((int) count);
            mBuilder.setAutoCancel(false);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            mNotification = mBuilder.build();
        }

        // The id is the same as the first post, so the system updates the existing entry in place,
        // including the foreground one started by NotificationBarService.
        notificationManager.notify(NOTIFICATION_BAR_ID, mNotification);
    }

    public synchronized void disable() {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A tick that is already waiting on this lock still runs after disable() returns. It then
        // returns at once, because mNotification is null by then.
        if (mTimer != null)
            mTimer.cancel();

        // Cancels only if enable() built a notification. On API 26+ it also deletes the channel,
        // so the next enable() builds both again.
        if (mNotification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel(PRIMARY_CHANNEL);
            }
            notificationManager.cancel(NOTIFICATION_BAR_ID);
            mNotification = null;
        }
    }

}
