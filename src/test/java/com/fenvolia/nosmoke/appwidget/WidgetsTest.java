/*
 * Exercises the home-screen widget providers, with ShadowAppWidgetManager acting as the launcher.
 * place binds an id and sends the ENABLED and UPDATE broadcasts a launcher would. text and tap
 * read and click views inflated from the RemoteViews the provider last pushed. add writes records
 * straight to the database, so only a refresh tap shows them. The alarm test builds
 * WidgetUpdateService from the start intent the provider sent, because Robolectric only records
 * startService calls.
 */
package com.fenvolia.nosmoke.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.Utils;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.services.WidgetUpdateService;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * The home-screen widgets with Robolectric's AppWidgetManager as the home screen: widgets are
 * bound and reached by the broadcasts Android sends to the manifest's providers, their views read
 * back from the RemoteViews, their buttons tapped, and WidgetUpdateService's alarms fired.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Milliseconds per hour, used to set stop dates back by whole hours.
     */
    private static final long HOUR = 3600000L;

    Application mApp;
    ShadowAppWidgetManager mHome;
    /**
     * The last id handed out; place pre-increments it, so a test's first widget gets 1.
     */
    int mLastId = 0;

    @Before
    public void setUp() {
        TestState.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Shadow of the real manager, so ids bound here are the ones the providers see through
        // AppWidgetManager.
        mHome = shadowOf(AppWidgetManager.getInstance(mApp));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Places a widget as a home screen does: binds an id, sends ENABLED for the provider's first
     * one, then UPDATE with the ids. Robolectric hands an explicit broadcast to every receiver
     * whose filter takes its action (Android only to the named one), so the other providers are
     * unregistered first: a test places widgets of one provider.
     */
    private int place(Class<? extends AppWidgetProvider> provider) {
        for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            // Receivers of the requested provider class stay registered, so placing a second
            // widget of the same provider still reaches it.
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                mApp.unregisterReceiver(w.broadcastReceiver);
            }
        }
        ComponentName component = new ComponentName(mApp, provider);
        int id = ++mLastId;
        mHome.bindAppWidgetId(id, component);
        // After binding, a count of one means this is the provider's first widget, the only case
        // that gets ENABLED.
        if (AppWidgetManager.getInstance(mApp).getAppWidgetIds(component).length == 1) {
            system(AppWidgetManager.ACTION_APPWIDGET_ENABLED, provider, null);
        }
        system(AppWidgetManager.ACTION_APPWIDGET_UPDATE, provider, new int[] {id});
        return id;
    }

    /** A broadcast from the home screen: UPDATE names its widgets, DELETED its one widget. */
    private void system(String action, Class<?> provider, int[] ids) {
        // An explicit component, so on a device only this provider would receive it.
        Intent intent = new Intent(action).setComponent(new ComponentName(mApp, provider));
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        } else if (ids != null) {
            // DELETED carries its single id; ENABLED and DISABLED pass null and get no id extra.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
        }
        mApp.sendBroadcast(intent);
        idle();
    }

    private String text(int widgetId, int viewId) {
        // getViewFor inflates the widget's current RemoteViews, so this reads what the provider
        // pushed last.
        return ((TextView) mHome.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Taps a widget's view and returns the activity it started, if any. */
    private Intent tap(int widgetId, int viewId) {
        mHome.getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
        // Null when the tap only sends a broadcast, as refresh does.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static void add(int type, int amount) {
        Smoking s = new Smoking(Smoking.makeDateTime(Calendar.getInstance()), type);
        // Type 1 is smoking with a count, 3 is exercise with minutes, and 4 is drinking with
        // bottles and amount+1 glasses: add(4, 1) gives 1 bottle and 2 glasses, as the 4x2 test
        // expects.
        if (type == 1) s.setSmokingInfo(amount);
        if (type == 3) s.setExerciseInfo("Walking", amount);
        if (type == 4) s.setDrinkingInfo("Beer", amount, amount + 1);
        new DBSmokingHelper(RuntimeEnvironment.getApplication()).addInfo(s);
    }

    @Test
    public void placed4x2ShowsTodaysCountsAndItsButtonsCarryTheirIntents() {
        // 50 hours back is 2 days and 2 hours, so the hours field reads 02 and the status is the
        // one for at least a day but under two. At 20 a day that is 50 × 20 / 24 ≈ 41.7, shown as
        // 41.
        PreferenceManager.getInstance().setStopDate(System.currentTimeMillis() - 50 * HOUR);
        int id = place(BasicAppWidgetProvider4x2.class);
        assertEquals("0", text(id, R.id.tv_widget_smoking_count));

        add(1, 2);
        add(3, 30);
        add(4, 1);
        // Refresh is a broadcast back to the provider rather than an activity, so tap returns
        // null; it redraws from the records just added.
        assertNull(tap(id, R.id.iv_widget_refresh));
        assertEquals("2", text(id, R.id.tv_widget_smoking_count));
        assertEquals("30", text(id, R.id.tv_widget_workout_count));
        assertEquals("1", text(id, R.id.tv_widget_bottle_count));
        assertEquals("2", text(id, R.id.tv_widget_glass_count));
        assertEquals("02", text(id, R.id.tv_widget_hours));
        assertEquals(PreferenceManager.getInstance().getResolution(), text(id, R.id.tv_widget_resolution));
        assertEquals(mApp.getString(R.string.level5_msgs), text(id, R.id.tv_widget_status));
        // 50 hours at the default 20 a day.
        assertEquals("41", text(id, R.id.tv_widget_cigs));
        ImageView background = (ImageView) mHome.getViewFor(id).findViewById(R.id.iv_widget_background);
        // Before any resize, the background bitmap is 400 pixels wide.
        assertEquals(400, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());

        // A resize keeps the new size for the background and hides the time rows when low.
        Bundle options = new Bundle();
        // Options sizes are in dp; the new background height is 150 dp converted through
        // Utils.getPixels.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 150);
        AppWidgetManager.getInstance(mApp).updateAppWidgetOptions(id, options);
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(mApp, BasicAppWidgetProvider4x2.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();
        background = (ImageView) mHome.getViewFor(id).findViewById(R.id.iv_widget_background);
        assertEquals(Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 150),
                ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());
        // At 150 dp high, the status row is hidden.
        assertEquals(View.INVISIBLE, mHome.getViewFor(id).findViewById(R.id.tv_widget_status).getVisibility());
        // A refresh keeps the resize, also when the home screen then rebuilds the view.
        assertNull(tap(id, R.id.iv_widget_refresh));
        // A rotation rebuilds the view from the RemoteViews last set, so the status row staying
        // hidden shows that the refresh pushed the resized layout.
        mHome.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(View.INVISIBLE, mHome.getViewFor(id).findViewById(R.id.tv_widget_status).getVisibility());

        assertEquals(MainActivity.class.getName(), tap(id, R.id.ll_widget_title).getComponent().getClassName());
        int[] buttons = {R.id.ll_widget_timer, R.id.ll_widget_workout, R.id.ll_widget_drinking, R.id.ll_widget_smoking};
        Class<?>[] dialogs = {EffectDialogActivity.class, WorkoutDialogActivity.class,
                DrinkingDialogActivity.class, SmokingDialogActivity.class};
        // Each action row must start its dialog activity with NEW_TASK and CLEAR_TASK; other flags
        // are masked off before comparing.
        for (int i = 0; i < buttons.length; i++) {
            Intent started = tap(id, buttons[i]);
            assertEquals(dialogs[i].getName(), started.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                    started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        Intent configure = tap(id, R.id.iv_widget_configuration);
        assertEquals(BasicAppWidgetConfigure4x2.class.getName(), configure.getComponent().getClassName());
        // The configure intent must carry this widget's id, with 0 as the fallback when the extra
        // is absent.
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void enabledWidgetsGetAnAlarmEachAndDeletingOneCancelsIt() {
        int first = place(BasicAppWidgetProvider4x1.class);
        // ENABLED starts WidgetUpdateService; its start intent is kept to build the service below.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), service.getComponent().getClassName());
        int second = place(BasicAppWidgetProvider4x1.class);
        // Only the first widget enables the provider and starts the service.
        assertNull(shadowOf(mApp).getNextStartedService());
        // The second widget gets a one-minute interval while the first keeps the 30-minute
        // default.
        WidgetPreferenceManager.getInstance().setWidgetUpdateInterval(second, 60000);

        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, which is what arms
        // a repeating alarm for each widget.
        ServiceController<WidgetUpdateService> controller =
                Robolectric.buildService(WidgetUpdateService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        assertEquals(30 * 60000, alarmOf(alarms, first).interval);
        ScheduledAlarm secondAlarm = alarmOf(alarms, second);
        assertEquals(60000, secondAlarm.interval);

        // The alarm redraws its own widget.
        ((TextView) mHome.getViewFor(second).findViewById(R.id.tv_widget_days)).setText("x");
        alarms.fireAlarm(secondAlarm);
        idle();
        assertEquals("00", text(second, R.id.tv_widget_days));

        // A second start re-arms each widget's alarm in place of the first.
        controller.startCommand(0, 2);
        // After the re-arm, deleting the first widget must cancel its alarm and leave the second
        // widget's.
        system(AppWidgetManager.ACTION_APPWIDGET_DELETED, BasicAppWidgetProvider4x1.class, new int[] {first});
        assertNull(alarmOf(alarms, first));
        assertNotNull(alarmOf(alarms, second));

        // DISABLED, sent when a provider's last widget goes, stops the service; destroying the
        // service then cancels the alarm that remains.
        system(AppWidgetManager.ACTION_APPWIDGET_DISABLED, BasicAppWidgetProvider4x1.class, null);
        assertEquals(WidgetUpdateService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(alarmOf(alarms, second));
    }

    /** The repeating alarm that updates one widget, or null. */
    private static ScheduledAlarm alarmOf(ShadowAlarmManager alarms, int widgetId) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only repeating alarms count (interval above 0). Intents without an id read as 0,
            // which never matches, since placed ids start at 1.
            if (intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) == widgetId && alarm.interval > 0) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void tapOn1x1OpensTheApp() {
        int id = place(BasicAppWidgetProvider1x1.class);
        assertEquals(MainActivity.class.getName(), tap(id, R.id.ll_widget_1x1).getComponent().getClassName());
    }

    @Test
    public void the2x1ShowsTheTimerRefreshesItAndOpensTheApp() {
        // 3 days 5 hours back is 77 hours, and 77 × 20 / 24 ≈ 64.2, shown as 64.
        PreferenceManager.getInstance().setStopDate(System.currentTimeMillis() - (3 * 24 + 5) * HOUR);
        int id = place(BasicAppWidgetProvider2x1.class);
        assertEquals(PreferenceManager.getInstance().getResolution(), text(id, R.id.tv_widget_resolution));
        assertEquals("03", text(id, R.id.tv_widget_days));
        assertEquals("05", text(id, R.id.tv_widget_hours));
        // 77 hours at the default 20 a day.
        assertEquals("64", text(id, R.id.tv_widget_cigs));

        // The stop date changes without any broadcast, so only the refresh tap redraws the timer.
        PreferenceManager.getInstance().setStopDate(System.currentTimeMillis() - 2 * HOUR);
        assertNull(tap(id, R.id.iv_widget_refresh));
        assertEquals("00", text(id, R.id.tv_widget_days));
        assertEquals("02", text(id, R.id.tv_widget_hours));
        assertEquals(MainActivity.class.getName(), tap(id, R.id.fl_widget_2x1).getComponent().getClassName());
    }

    @Test
    public void bothStatusLinesChangeAtTheSameMoments() {
        long minute = 60000L, day = 24 * HOUR;
        // Moments on both sides of each status boundary: -minute (a stop date in the future) and
        // 19 minutes both give level 1, and 20 minutes gives level 2.
        long[] times = {-minute, 19 * minute, 20 * minute, 48 * minute, day, 2 * day, 3 * day,
                30 * day, 360 * day, 1800 * day, 3600 * day};
        int[] levels = {1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int[] messages = {R.string.level1_msgs, R.string.level2_msgs, R.string.level3_msgs,
                R.string.level4_msgs, R.string.level5_msgs, R.string.level6_msgs, R.string.level7_msgs,
                R.string.level8_msgs, R.string.level9_msgs, R.string.level10_msgs};
        for (int i = 0; i < times.length; i++) {
            // The levels are 1-based while the message array is 0-based, hence the minus one.
            String expected = mApp.getString(messages[levels[i] - 1]);
            // Both providers' getInfoStatus must give the same message at each elapsed time.
            assertEquals("4x1 at " + times[i], expected, new BasicAppWidgetProvider4x1().getInfoStatus(mApp, times[i]));
            assertEquals("4x2 at " + times[i], expected, new BasicAppWidgetProvider4x2().getInfoStatus(mApp, times[i]));
        }
    }
}
