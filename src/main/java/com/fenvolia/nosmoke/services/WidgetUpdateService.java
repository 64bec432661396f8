/*
 * Refreshes the app's two home-screen widget sizes by scheduling an inexact repeating
 * ACTION_APPWIDGET_UPDATE broadcast to the provider class of each placed widget. Each alarm's
 * request code is stored in WidgetPreferenceManager under the widget id, so cancelAlarm can
 * rebuild the same PendingIntent later. Starting the service sets alarms for every current widget
 * and queues a one-shot update about a second out. Destroying the service, which also happens
 * after the task is removed, cancels those alarms.
 */
package com.fenvolia.nosmoke.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.appwidget.BasicAppWidgetProvider4x1;
import com.fenvolia.nosmoke.appwidget.BasicAppWidgetProvider4x2;
import com.fenvolia.nosmoke.appwidget.WidgetPreferenceManager;

public class WidgetUpdateService extends Service {
    private static final String TAG = "WidgetUpdateService";
    private static final int ALARM_REQUEST_CODE = 99;
    AlarmManager mAlarmManager = null;

    /**
     * The app widget id in appWidgetId goes out as EXTRA_APPWIDGET_ID. The
     * alarm's own request code is new on each call. It is stored against the widget id so
     * cancelAlarm can rebuild a matching PendingIntent; the widget's earlier alarm is cancelled
     * before its code is replaced.
     */
    public void setAlarm(Context context, Class<?> cls, int appWidgetId) {
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cancelAlarm(context, cls, appWidgetId);

        // The stored interval goes straight to AlarmManager, so it is read as milliseconds.
        long alarmPeriod = WidgetPreferenceManager.getInstance().getWidgetUpdateInterval(appWidgetId);
        Intent intent = new Intent(context, cls);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras don't tell PendingIntents apart: the intent's own URI as its data keeps each
        // widget's alarm distinct from the others' and from enableUpdate's one-shot refreshes,
        // even when their time-based request codes fall in the same millisecond.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        int alarmRequest = WidgetPreferenceManager.getInstance().makeWidgetRequestCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmRequest, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        WidgetPreferenceManager.getInstance().setWidgetRequestCode(appWidgetId, alarmRequest);
        // The first trigger is the current time, so each widget gets an update broadcast soon
        // after scheduling and then about every alarmPeriod ms.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), alarmPeriod, pendingIntent);
    }

    public void cancelAlarm(Context context, Class<?> cls, int appWidgetId) {
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The intent is built exactly as in setAlarm, with the same component, action and data. A
        // PendingIntent only matches one created from an equal intent with the same request code.
        Intent intent = new Intent(context, cls);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        int alarmRequest = WidgetPreferenceManager.getInstance().getWidgetRequestCode(appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmRequest, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent != null) {
            Log.i(TAG, "--- cancelAlarm() : " + appWidgetId + " requestCode : = " + alarmRequest);
            // Cancels the token itself and also removes any alarm in AlarmManager that uses it.
            pendingIntent.cancel();
            mAlarmManager.cancel(pendingIntent);
        }
    }

    public void enableUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, BasicAppWidgetProvider4x2.class));
        for (int id: ids) {
            WidgetPreferenceManager.getInstance().setInitedWidgetLayout(id, false);
            setAlarm(context, BasicAppWidgetProvider4x2.class, id);
        }

        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, BasicAppWidgetProvider4x1.class));
        for (int id: ids) {
            WidgetPreferenceManager.getInstance().setInitedWidgetLayout(id, false);
            setAlarm(context, BasicAppWidgetProvider4x1.class, id);
        }

        try {
            // These one-shot intents carry no widget id and no data, so they differ from every
            // per-widget alarm intent. Their clock-based request codes may be equal, but the two
            // intents name different providers, so their PendingIntents stay separate.
            Intent intent4x2 = new Intent(context, BasicAppWidgetProvider4x2.class);
            Intent intent4x1 = new Intent(context, BasicAppWidgetProvider4x1.class);
            intent4x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent4x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            PendingIntent pendingIntent4x2 = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent4x2, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntent4x1 = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent4x1, PendingIntent.FLAG_UPDATE_CURRENT);

            // When no widgets are placed, neither loop calls setAlarm, so the AlarmManager may
            // still be unset here.
            if (mAlarmManager == null)
                mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // This sends one update broadcast to each provider about a second from now, ahead of
            // the first repeating alarm.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000, pendingIntent4x2);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000, pendingIntent4x1);
        } catch (Exception e) {
        }
    }

    public void disableUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Only widgets that are still placed are found here. The alarm of a widget already removed
        // is not touched by these loops.
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, BasicAppWidgetProvider4x2.class));
        for (int id: ids) {
            cancelAlarm(context, BasicAppWidgetProvider4x2.class, id);
        }

        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, BasicAppWidgetProvider4x1.class));
        for (int id: ids) {
            cancelAlarm(context, BasicAppWidgetProvider4x1.class, id);
        }
    }

    public WidgetUpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "--- onStartCommand()");

        Context context = MainApplication.getContext();
        enableUpdate(context);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and reschedules the alarms through enableUpdate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "--- onDestroy()");

        Context context = MainApplication.getContext();
        disableUpdate(context);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "--- onTaskRemoved()");
        // stopSelf leads to onDestroy, which cancels the alarm of every placed widget when the
        // app's task is removed.
        stopSelf();
    }
}
