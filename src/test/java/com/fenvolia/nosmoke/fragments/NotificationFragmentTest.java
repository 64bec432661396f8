/*
 * Runs page 3 of MainActivity, the notification settings, through its own fragment view, because
 * other pages reuse the same view ids. It checks that the reminders switch arms a repeating
 * AlarmReceiver alarm and cancels it again, and that a saved cycle is stored, shown and re-armed.
 * It covers quiet hours picked in a radial time picker and stored in 24-hour form. It also checks
 * that the custom-message row opens the purchase dialog. The notification bar test starts
 * NotificationBarService from the intent the page sends. It then checks the foreground
 * notification and its actions, waits in real time for the bar text to refresh, and checks that
 * turning the bar off stops the service and removes the notification.
 */
package com.fenvolia.nosmoke.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.appwidget.DrinkingDialogActivity;
import com.fenvolia.nosmoke.appwidget.PurchaseDialogActivity;
import com.fenvolia.nosmoke.appwidget.SmokingDialogActivity;
import com.fenvolia.nosmoke.dialogs.PurchaseDialog;
import com.fenvolia.nosmoke.services.AlarmReceiver;
import com.fenvolia.nosmoke.services.NotificationBar;
import com.fenvolia.nosmoke.services.NotificationBarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** The notification page, page 3 of the main screen, as the user runs it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    /**
     * Set only by start(), so each test sets preferences first and starts the activity after.
     */
    MainActivity mActivity;
    PreferenceManager mPrefs;
    Application mApp;

    @Before
    public void setUp() {
        TestState.reset();
        mPrefs = PreferenceManager.getInstance();
        mPrefs.setShowIntro(false);
        // Alarm and notification managers, and the record of started services, are all read
        // through this application.
        mApp = RuntimeEnvironment.getApplication();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notification page is page 3; idling lets the switch finish before the page is
        // queried.
        mActivity.selectPage(3);
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The notification page's own view: the other pages hold views with the same ids. */
    private View page() {
        // The fragment whose view is returned is found by type; if none is attached, null comes
        // back and callers fail on their next findViewById.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * Only the dialog shown last is returned, so this assumes the row tap is what showed one.
     */
    private AlertDialog open(int row) {
        page().findViewById(row).performClick();
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void theRemindersSwitchArmsTheAlarmAtTheCycleAndOffCancelsIt() {
        start();
        // With reminders off, the settings block below the switch is fully transparent.
        assertEquals(0f, page().findViewById(R.id.linearLayoutNotification).getAlpha(), 0f);

        page().findViewById(R.id.ll_notification_check).performClick();
        // 300 ms of looper time is enough for the switch's fade to end at alpha 1.
        idle(300);
        assertTrue(page().findViewById(R.id.checkNotification).isSelected());
        assertTrue(mPrefs.getCheckNotification());
        assertEquals(1f, page().findViewById(R.id.linearLayoutNotification).getAlpha(), 0f);
        // With no cycle saved, the alarm repeats every 60 minutes, wakes the device, and targets
        // AlarmReceiver.
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * 60000L, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        page().findViewById(R.id.ll_notification_check).performClick();
        idle(300);
        assertFalse(page().findViewById(R.id.checkNotification).isSelected());
        assertFalse(mPrefs.getCheckNotification());
        assertEquals(0f, page().findViewById(R.id.linearLayoutNotification).getAlpha(), 0f);
        // The system drops an alarm whose PendingIntent is cancelled.
        assertTrue(shadowOf(alarm.operation).isCanceled());
    }

    @Test
    public void savingACycleStoresAndShowsItAndReArmsTheAlarm() {
        // The first load converts the older period index (3: every 5 hours) once.
        mPrefs.setPeriodIndex(3);
        mPrefs.setCheckNotification(true);
        start();
        assertEquals(mApp.getString(R.string.notification_period_3), text(R.id.textViewPeriod));
        // 300 minutes is the 5 hours that old index 3 stood for; the flag records that the
        // conversion ran.
        assertEquals(300, mPrefs.getNotificationCycle());
        assertTrue(mPrefs.getNotificationCycleFlag());

        AlertDialog dialog = open(R.id.buttonLLPeriod);
        RadioGroup choices = (RadioGroup) dialog.findViewById(R.id.rg_notification_cycle);
        // Seven cycle choices; the one shown checked matches the stored 300 minutes.
        assertEquals(7, choices.getChildCount());
        assertEquals(mApp.getString(R.string.notification_period_3),
                ((RadioButton) choices.findViewById(choices.getCheckedRadioButtonId())).getText().toString());
        // The fourth choice is 180 minutes, labelled notification_period_23.
        choices.getChildAt(3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(180, mPrefs.getNotificationCycle());
        assertEquals(mApp.getString(R.string.notification_period_23), text(R.id.textViewPeriod));
        // Re-arming replaces the alarm, so one stays, now every 180 × 60000 = 10800000 ms.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(180 * 60000L, alarms().peekNextScheduledAlarm().getIntervalMs());
    }

    /** Picks a time in the quiet-hours dialog's picker. */
    private void pick(AlertDialog dialog, int row, int hour, int minute) {
        dialog.findViewById(row).performClick();
        idle(0);
        // The picker is a support DialogFragment found by its tag; its window's decor view holds
        // the picker widgets.
        DialogFragment picker = (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("WorkoutTimePickerDialog");
        View view = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) view.findViewById(com.codetroopers.betterpickers.R.id.time_picker)).setTime(hour, minute);
        view.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        idle(0);
    }

    @Test
    public void quietHoursArePickedSavedAndShown() {
        start();
        // The default quiet hours are 22:00 to 08:00; the dialog shows the start in 12-hour form,
        // 10:00 PM.
        assertEquals("22:00 ~ 08:00", text(R.id.textViewNight));

        AlertDialog dialog = open(R.id.buttonLLNight);
        assertEquals("10:00", ((TextView) dialog.findViewById(R.id.tv_exception_start_time)).getText().toString());
        assertEquals(mApp.getString(R.string.pm),
                ((TextView) dialog.findViewById(R.id.tv_exception_start_ampm)).getText().toString());
        pick(dialog, R.id.ll_exception_start, 23, 30);
        pick(dialog, R.id.ll_exception_stop, 6, 5);
        // 6:05 is in the morning, so the stop shows as 06:05.
        assertEquals("06:05", ((TextView) dialog.findViewById(R.id.tv_exception_stop_time)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(23, mPrefs.getNotificationExceptionStartHour());
        assertEquals(30, mPrefs.getNotificationExceptionStartMinute());
        assertEquals(6, mPrefs.getNotificationExceptionStopHour());
        assertEquals(5, mPrefs.getNotificationExceptionStopMinute());
        // The page shows both ends in 24-hour form.
        assertEquals("23:30 ~ 06:05", text(R.id.textViewNight));
    }

    @Test
    public void theCustomMessagesRowShowsThePurchaseDialog() {
        start();
        AlertDialog dialog = open(R.id.buttonLLText);
        View offer = dialog.findViewById(R.id.buttonLLPro);
        // The offer button's grandparent is the PurchaseDialog view, and no message editor is in
        // the dialog.
        assertTrue(offer.getParent().getParent() instanceof PurchaseDialog);
        assertEquals(mApp.getString(R.string.purchase_dialog_title),
                ((TextView) dialog.findViewById(R.id.tv_qustom_title)).getText().toString());
        assertNull(dialog.findViewById(R.id.editTextMsg1));
    }

    @Test
    public void theNotificationBarShowsTheQuitTimeWhileOn() throws Exception {
        start();
        // 24 a day is one an hour, and the quit was 2 hours 5 minutes ago.
        mPrefs.setDaySpend(24);
        mPrefs.setStopDate(System.currentTimeMillis() - (2 * 3600 + 5 * 60) * 1000L);
        page().findViewById(R.id.ll_notibar).performClick();
        assertTrue(mPrefs.getUseNotificationBar());
        // Robolectric records the start without running the service, so the test builds the
        // service from that intent and delivers two starts (ids 1 and 2).
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(NotificationBarService.class.getName(), started.getComponent().getClassName());

        ServiceController<NotificationBarService> service =
                Robolectric.buildService(NotificationBarService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(mApp.getString(R.string.nosmoke_time),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The bar's three actions, in order, open the purchase, drinking and smoking dialog
        // activities.
        Class<?>[] targets = {PurchaseDialogActivity.class, DrinkingDialogActivity.class, SmokingDialogActivity.class};
        for (int i = 0; i < targets.length; i++) {
            assertEquals(targets[i].getName(), shadowOf(notification.actions[i].actionIntent)
                    .getSavedIntent().getComponent().getClassName());
        }

        // The timer redraws it after a second: 2 hours 5 minutes, one cigarette an hour not smoked.
        Notification shown = null;
        // The wait uses real sleeps, not the paused looper. It stops once the text starts with
        // 02:05, or after 40 tries of 100 ms, about 4 s.
        for (int i = 0; i < 40 && (shown == null || !shown.extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().startsWith("02:05")); i++) {
            Thread.sleep(100);
            shown = notifications().getNotification(NotificationBar.NOTIFICATION_BAR_ID);
        }
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("02:05:"));
        // Two full hours at one an hour gives 2 cigarettes not smoked.
        assertEquals(2, shown.number);

        // Turning the bar off stops the service; the test then destroys its own instance and waits
        // 1.5 s for the notification to go.
        page().findViewById(R.id.ll_notibar).performClick();
        assertFalse(mPrefs.getUseNotificationBar());
        assertEquals(NotificationBarService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Thread.sleep(1500);
        assertNull(notifications().getNotification(NotificationBar.NOTIFICATION_BAR_ID));

        // Turned on again, the bar has its channel back.
        NotificationBar bar = new NotificationBar();
        // Enable, disable, then enable again checks that a disable does not leave the channel
        // missing for the next enable.
        bar.enable();
        bar.disable();
        bar.enable();
        assertNotNull(((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(NotificationBar.PRIMARY_CHANNEL));
        bar.disable();
    }
}
