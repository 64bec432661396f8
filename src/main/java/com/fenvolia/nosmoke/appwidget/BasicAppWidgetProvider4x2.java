/*
 * Drives a 4x2 home-screen widget that shows a running timer since a stored stop date, a status
 * message, a resolution text and today's workout, drink and smoking counts. Framework callbacks
 * and the widget's own refresh broadcast all lead to onUpdate, which calls updateAppWidget for
 * each widget id. updateAppWidget builds one fresh RemoteViews in a fixed order (optional resize,
 * then colours and background, then click targets, then texts) and pushes it to the
 * AppWidgetManager. Per-widget size, colours and an inited-layout flag live in
 * WidgetPreferenceManager, shared values in PreferenceManager and daily counts in DBSmokingHelper.
 * Enabling and disabling start and stop WidgetUpdateService, and deleting a widget cancels its
 * alarm.
 */
package com.fenvolia.nosmoke.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.Utils;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.services.WidgetUpdateService;

public class BasicAppWidgetProvider4x2 extends AppWidgetProvider {
    private static final String TAG = "BasicAppWidget4x2";
    /**
     * Created lazily by updateAppWidgetCount and then reused for later updates handled by the same
     * provider instance.
     */
    DBSmokingHelper mDatabaseHelper = null;
    Context mContext = null;
    /**
     * True while an update comes from this class's own ACTION_APPWIDGET_UPDATE handling in
     * onReceive. In that case onUpdate keeps the widget's inited-layout flag instead of clearing
     * it, then resets this field to false after the first widget it processes.
     */
    boolean IsArtificial = false;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Log.i(TAG, "--- onAppWidgetOptionChanged()");
        // A resize changes visibility, text sizes and the stored pixel size; onUpdate redoes it
        // from the same options.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG, "--- onDeleted()");

        WidgetUpdateService updateService = new WidgetUpdateService();
        // cancelAlarm takes the provider class and a single id, so each deleted id is cancelled in
        // turn.
        for (int appWidgetId: appWidgetIds)
            updateService.cancelAlarm(context, BasicAppWidgetProvider4x2.class, appWidgetId);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.i(TAG, "--- onDisabled()");

        // Runs when the last instance of this provider is removed: slot 0 of the enabled-widget
        // flags is cleared and the update service is stopped.
        PreferenceManager.getInstance().setWidgetEnabled(0, false);
        context.stopService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.i(TAG, "--- onEnabled()");

        // Runs when the first instance is placed, mirroring onDisabled: slot 0 is set and the
        // update service is started.
        PreferenceManager.getInstance().setWidgetEnabled(0, true);
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    // This method is called for every broadcast and before each update.
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first and, for a system update carrying EXTRA_APPWIDGET_IDS,
        // already dispatches to onUpdate while IsArtificial is still false. The block below
        // handles the broadcasts this class sends to itself.
        super.onReceive(context, intent);
        Log.i(TAG, String.format("--- onReceive() : Action - %s", intent.getAction()));

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            IsArtificial = true;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The refresh button's broadcast carries a single EXTRA_APPWIDGET_ID, so only that
                // widget is redrawn. Extras without that id do nothing here.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Log.i(TAG, String.format("--- onReceive() : appWidgetId is %d", appWidgetId));
                    int[] appWidgetIds = {appWidgetId};
                    onUpdate(context, appWidgetManager, appWidgetIds);
                }
            } else {
                // With no extras at all, every placed instance of this provider is refreshed.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, getClass()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG, "--- onUpdate()");
        mContext = context;

        // update each of the app widgets
        for (int i = 0; i < appWidgetIds.length; i++) {

          // A framework-driven update clears the inited-layout flag; updateAppWidgetConfiguration
          // sets it back to true later in the same pass.
          if (!IsArtificial) {
                WidgetPreferenceManager.getInstance().setInitedWidgetLayout(appWidgetIds[i], false);
            }

            // The widget's stored options redo its last resize; a widget never sized has none.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
            // Passing null skips resizeAppWidget, so the background keeps the pixel size stored by
            // an earlier resize.
            updateAppWidget(context, appWidgetManager, appWidgetIds[i],
                    options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ? options : null);
            // Cleared after the first widget, so in a pass over several ids only the first one
            // skips the flag reset above.
            IsArtificial = false;

            Log.i(TAG, String.format("--- onUpdate() : index %d, appWidgetId : %d", i, appWidgetIds[i]));
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId, Bundle newOptions) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x2);

        // The resize must come before updateAppWidgetConfiguration, because that method reads the
        // width and height stored here to draw the background bitmap.
        if (newOptions != null) {
            resizeAppWidget(views, newOptions, appWidgetId);
        }

        updateAppWidgetConfiguration(context, views, appWidgetId);

        updateAppWidgetButtons(context, views, appWidgetId);
        updateAppWidgetResolution(views);
        // The timer and counts are recomputed from the clock and the database on every call, so
        // each alarm or refresh shows current values.
        updateAppWidgetTimer(context, views);
        updateAppWidgetCount(context, views);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void resizeAppWidget(RemoteViews views, Bundle newOptions, int appWidgetId) {
        // All four sizes are in dp; only the max values feed the thresholds and the stored size
        // below.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Log.i(TAG, String.format("--- resizeAppWidget() : width %d, %d height %d, %d", minWidth, maxWidth, minHeight, maxHeight));

        // Below 190 dp of height the time and status rows are hidden but keep their space
        // (INVISIBLE, not GONE). For example, maxHeight 180 hides them and 200 shows them.
        if (maxHeight < 190) {
            views.setViewVisibility(R.id.tv_widget_time, View.INVISIBLE);
            views.setViewVisibility(R.id.tv_widget_status, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.tv_widget_time, View.VISIBLE);
            views.setViewVisibility(R.id.tv_widget_status, View.VISIBLE);
        }

        // setTextViewTextSize exists only from API 16, so older devices keep the layout's own text
        // sizes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Narrow widgets (max width under 300 dp, e.g. 280) get 14sp resolution text and 12sp
            // counts and units; wider ones get 20sp and 16sp.
            if (maxWidth < 300) {
                views.setTextViewTextSize(R.id.tv_widget_resolution, TypedValue.COMPLEX_UNIT_SP, 14);
                views.setTextViewTextSize(R.id.tv_widget_workout_count, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_workout_unit, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_bottle_count, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_bottle_unit, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_glass_count, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_glass_unit, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_smoking_count, TypedValue.COMPLEX_UNIT_SP, 12);
                views.setTextViewTextSize(R.id.tv_widget_smoking_unit, TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                views.setTextViewTextSize(R.id.tv_widget_resolution, TypedValue.COMPLEX_UNIT_SP, 20);
                views.setTextViewTextSize(R.id.tv_widget_workout_count, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_workout_unit, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_bottle_count, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_bottle_unit, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_glass_count, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_glass_unit, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_smoking_count, TypedValue.COMPLEX_UNIT_SP, 16);
                views.setTextViewTextSize(R.id.tv_widget_smoking_unit, TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        // The size is converted and stored per widget in WidgetPreferenceManager, so later updates
        // that pass no options still draw a background of the last known size.
        int width = Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, maxWidth);
        int height = Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, maxHeight);
        WidgetPreferenceManager.getInstance().setWidgetWidth(appWidgetId, width);
        WidgetPreferenceManager.getInstance().setWidgetHeight(appWidgetId, height);
    }

    public static void updateAppWidgetConfiguration(Context context, RemoteViews views, int appWidgetId) {
        // Colours and size come from per-widget preferences, so two instances of this widget can
        // be styled differently.
        int backgroundColor = WidgetPreferenceManager.getInstance().getWidgetColor(appWidgetId);
        int textColor = WidgetPreferenceManager.getInstance().getWidgetTextColor(appWidgetId);
        int width = WidgetPreferenceManager.getInstance().getWidgetWidth(appWidgetId);
        int height = WidgetPreferenceManager.getInstance().getWidgetHeight(appWidgetId);

        // The background is a rounded-rectangle bitmap of the stored size in the background
        // colour. Its corner radius of 7 goes through the same getPixels conversion as the size.
        Bitmap bitmap = Utils.getRoundRectColorBitmap(width, height, Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 7), backgroundColor);
        views.setImageViewBitmap(R.id.iv_widget_background, bitmap);

        views.setInt(R.id.tv_widget_appname, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_resolution, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_years, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_years_divider, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_days, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_days_divider, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_hours, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_hours_divider, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_minutes, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_minutes_divider, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_seconds, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_workout_count, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_bottle_count, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_glass_count, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_smoking_count, "setTextColor", textColor);
        views.setInt(R.id.tv_widget_cigs, "setTextColor", textColor);

        // Each icon set is tied to the text colour by exact match with one of three palette
        // colours. Any other text colour leaves the icons from the freshly inflated layout.
        if (textColor == context.getResources().getColor(R.color.lighter_gray)) {
            views.setImageViewResource(R.id.iv_widget_refresh, R.drawable.ic_refresh_widget);
            views.setImageViewResource(R.id.iv_widget_configuration, R.drawable.ic_configuration_widget);
            views.setImageViewResource(R.id.iv_widget_cigs, R.drawable.ic_cigs48_white);
        } else if (textColor == context.getResources().getColor(R.color.gray_aaa)) {
            views.setImageViewResource(R.id.iv_widget_refresh, R.drawable.ic_refresh_widget_gray);
            views.setImageViewResource(R.id.iv_widget_configuration, R.drawable.ic_configuration_widget_gray);
            views.setImageViewResource(R.id.iv_widget_cigs, R.drawable.ic_cigs48_gray);
        } else if (textColor == context.getResources().getColor(R.color.gray_333)){
            views.setImageViewResource(R.id.iv_widget_refresh, R.drawable.ic_refresh_widget_black);
            views.setImageViewResource(R.id.iv_widget_configuration, R.drawable.ic_configuration_widget_black);
            views.setImageViewResource(R.id.iv_widget_cigs, R.drawable.ic_cigs48);
        }

        Log.i(TAG, String.format("--- updateAppWidgetConfiguration() : appWidgetId is %d", appWidgetId));
        // Marks this widget's layout as built; onUpdate clears the flag before this call for
        // framework-driven updates.
        WidgetPreferenceManager.getInstance().setInitedWidgetLayout(appWidgetId, true);
    }

    /**
     * Cancelling first means each call re-arms this widget's alarm from scratch. Being public and
     * static, it can be called without a provider instance.
     */
    public static void enableAlarm(Context context, int appWidgetId) {
        WidgetUpdateService updateService = new WidgetUpdateService();
        updateService.cancelAlarm(context, BasicAppWidgetProvider4x2.class, appWidgetId);
        updateService.setAlarm(context, BasicAppWidgetProvider4x2.class, appWidgetId);
    }

    private void updateAppWidgetButtons(Context context, RemoteViews views, int appWidgetId) {
        // The millisecond clock truncated to int is used as a request code, so the PendingIntents
        // built here differ from ones made at other times.
        int requestCode = (int) System.currentTimeMillis();

        Intent mainIntent = new Intent(context, MainActivity.class);
        // With request code 0 and no flags, one PendingIntent to MainActivity serves both the
        // title and the resolution areas.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        views.setOnClickPendingIntent(R.id.ll_widget_title, mainPendingIntent);
        views.setOnClickPendingIntent(R.id.ll_widget_resolution, mainPendingIntent);

        Intent effectIntent = new Intent(context, EffectDialogActivity.class);
        effectIntent.setAction("call_effect_dialog");
        // CLEAR_TASK combined with NEW_TASK clears any task already holding the dialog activity
        // before it starts.
        effectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent effectPendingIntent = PendingIntent.getActivity(context, requestCode, effectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_timer, effectPendingIntent);

        Intent refreshIntent = new Intent(context, BasicAppWidgetProvider4x2.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code, so each widget gets its own refresh PendingIntent.
        // FLAG_UPDATE_CURRENT keeps its extra current, and onReceive reads the id back from it.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_widget_refresh, refreshPendingIntent);
        Log.i(TAG, String.format("--- updateAppWidgetButtons() : appWidgetId is %d", appWidgetId));

        requestCode = (int) System.currentTimeMillis();
        Intent configureIntent = new Intent(context, BasicAppWidgetConfigure4x2.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI, which includes the widget-id extra, into its data makes
        // the intents for different widgets compare unequal. That way one widget's configure
        // PendingIntent does not replace another's.
        configureIntent.setData(Uri.parse(configureIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent configurePendingIntent = PendingIntent.getActivity(context, requestCode, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_widget_configuration, configurePendingIntent);

        requestCode = (int) System.currentTimeMillis();
        Intent workoutIntent = new Intent(context, WorkoutDialogActivity.class);
        workoutIntent.setAction("call_workout_dialog");
        workoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent workoutPendingIntent = PendingIntent.getActivity(context, requestCode, workoutIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_workout, workoutPendingIntent);

        requestCode = (int) System.currentTimeMillis();
        Intent drinkingIntent = new Intent(context, DrinkingDialogActivity.class);
        drinkingIntent.setAction("call_drinking_dialog");
        drinkingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent drinkingPendingIntent = PendingIntent.getActivity(context, requestCode, drinkingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_drinking, drinkingPendingIntent);

        requestCode = (int) System.currentTimeMillis();
        Intent smokingIntent = new Intent(context, SmokingDialogActivity.class);
        smokingIntent.setAction("call_smoking_dialog");
        smokingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent smokingPendingIntent = PendingIntent.getActivity(context, requestCode, smokingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_smoking, smokingPendingIntent);
    }

    private void updateAppWidgetResolution(RemoteViews views) {
        // Shows the resolution text stored in PreferenceManager, which is the same for every
        // widget.
        views.setTextViewText(R.id.tv_widget_resolution, PreferenceManager.getInstance().getResolution());
    }

    private void updateAppWidgetTimer(Context context, RemoteViews views) {
        // Elapsed milliseconds since the stored stop date. This value drives both the timer fields
        // and getInfoStatus.
        long infoDiff = System.currentTimeMillis() - PreferenceManager.getInstance().getStopDate();

        long dayInMSec = 1000L * 60 * 60 * 24;
        long hourInMSec = 1000L * 60 * 60;
        long minuteInMSec = 1000L * 60;
        long secondInMSec = 1000L;

        long differenceDays = infoDiff;
        // The breakdown uses 365-day years and no months. For example, 90,061,000 ms gives 0
        // years, 1 day, 1 hour, 1 minute and 1 second, shown as 00 01 01 01 01.
        long years = differenceDays / (dayInMSec * 365);
        differenceDays %= dayInMSec * 365;
        long days = differenceDays / dayInMSec;
        differenceDays %= dayInMSec;
        long hours = differenceDays / hourInMSec;
        differenceDays %= hourInMSec;
        long minutes = differenceDays / minuteInMSec;
        differenceDays %= minuteInMSec;
        long seconds = differenceDays / secondInMSec;

        // %02d only pads to a minimum of two digits, so 123 days prints as 123.
        views.setTextViewText(R.id.tv_widget_years, String.format("%02d", years));
        views.setTextViewText(R.id.tv_widget_days, String.format("%02d", days));
        views.setTextViewText(R.id.tv_widget_hours, String.format("%02d", hours));
        views.setTextViewText(R.id.tv_widget_minutes, String.format("%02d", minutes));
        views.setTextViewText(R.id.tv_widget_seconds, String.format("%02d", seconds));
        views.setTextViewText(R.id.tv_widget_status, getInfoStatus(context, infoDiff));
        // The cigarette figure is the elapsed milliseconds divided by getUnitForCount(), truncated
        // by long division.
        views.setTextViewText(R.id.tv_widget_cigs, String.format("%d", infoDiff
                / PreferenceManager.getInstance().getUnitForCount()));
    }

    private void updateAppWidgetCount(Context context, RemoteViews views) {
        // Counts are read for the current day on every update; the helper is built once per
        // provider instance.
        if (mDatabaseHelper == null) mDatabaseHelper = new DBSmokingHelper(context);
        int workout = mDatabaseHelper.getTodayExerciseMinutes();
        int bottle = mDatabaseHelper.getTodayBottleCount();
        int glass = mDatabaseHelper.getTodayGlassCount();
        int smoking = mDatabaseHelper.getTodaySmokingCount();

        views.setTextViewText(R.id.tv_widget_workout_count, String.format("%d", workout));
        views.setTextViewText(R.id.tv_widget_bottle_count, String.format("%d", bottle));
        views.setTextViewText(R.id.tv_widget_glass_count, String.format("%d", glass));
        views.setTextViewText(R.id.tv_widget_smoking_count, String.format("%d", smoking));
    }

    /**
     * Picks one of ten string levels by elapsed time, with upper bounds of 20 min, 48 min, 24 h,
     * 48 h, 72 h, 30 days, 360 days, and 5 and 10 times 360 days. For example, 3 days (259,200,000
     * ms) lands in level 6.
     */
    public String getInfoStatus(Context context, long infoDiff) {
        final String titleMessage = "";
        // This default also covers a negative difference (stop date in the future), which no
        // branch below matches.
        String statusMsg = context.getResources().getString(R.string.level1_msgs);

        // Friendly-like message
        if ((infoDiff >= 0) && (infoDiff < 20 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level1_msgs);
        } else if ((infoDiff >= 20 * 60 * 1000) && (infoDiff < 48 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level2_msgs);
        } else if ((infoDiff >= 48 * 60 * 1000) && (infoDiff < 24 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level3_msgs);
        } else if ((infoDiff >= 24 * 60 * 60 * 1000) && (infoDiff < 48 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level4_msgs);
        } else if ((infoDiff >= 48 * 60 * 60 * 1000) && (infoDiff < 72 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level5_msgs);
        } else if ((infoDiff >= 72 * 60 * 60 * 1000) && (infoDiff < 30L * 24 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level6_msgs);
        } else if ((infoDiff >= 30L * 24 * 60 * 60 * 1000) && (infoDiff < 360L * 24 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level7_msgs);
        } else if ((infoDiff >= 360L * 24 * 60 * 60 * 1000) && (infoDiff < 5 * 360L * 24 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level8_msgs);
        } else if ((infoDiff >= 5 * 360L * 24 * 60 * 60 * 1000) && (infoDiff < 10 * 360L * 24 * 60 * 60 * 1000)) {
            statusMsg = context.getResources().getString(R.string.level9_msgs);
        } else if (infoDiff >= 10 * 360L * 24 * 60 * 60 * 1000) {
            statusMsg = context.getResources().getString(R.string.level10_msgs);
        }

        return (titleMessage + statusMsg);
    }
}
