/*
 * Robolectric tests of AlarmReceiver. setAlarm schedules an alarm that the shadow alarm manager
 * fires by hand, and isExceptionHour is queried directly. clockAt steers the local time by
 * replacing the default time zone with one whose offset makes the current instant read the wanted
 * hour and minute. setUp saves the original zone and tearDown restores it, so later tests see the
 * real zone.
 */
package com.fenvolia.nosmoke.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.TestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The reminder alarm when it fires, and the quiet hours it keeps. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;

    TimeZone mZone;
    Application mApp;

    @Before
    public void setUp() {
        TestState.reset();
        mZone = TimeZone.getDefault();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** Makes the local clock read hour:minute (and half a minute) now, by the default time zone. */
    private static void clockAt(int hour, int minute) {
        // The offset is the wanted time of day minus the current UTC time of day, plus 30 s so the
        // reading keeps its minute. For example, wanting 12:00 when UTC reads 09:15:00 gives
        // 43,230,000 − 33,300,000 = 9,930,000 ms, or 2 h 45.5 min. Java's % keeps the sign, so the
        // result lies strictly between −DAY and DAY.
        long offset = ((hour * 60 + minute) * 60000L + 30000L - System.currentTimeMillis() % DAY) % DAY;
        // Folds the offset into −12 h to +12 h. For example, wanting 23:00 at 01:00 UTC gives
        // 79,230,000 ms, which becomes −7,170,000.
        if (offset > DAY / 2) offset -= DAY;
        if (offset < -DAY / 2) offset += DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    @Test
    public void theFiredAlarmPostsAReminderAtNoonAndNoneInTheQuietHours() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // setAlarm schedules the alarm that is fired by hand below.
        new AlarmReceiver().setAlarm(mApp);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        // Noon lies outside the default quiet hours, so a reminder is expected with id 1.
        clockAt(12, 0);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(manager).getNotification(1);
        assertNotNull(reminder);
        List<String> messages = new ArrayList<>();
        // The reminder's text must be one of messages 1 to 10; the test does not fix which one.
        for (int i = 1; i <= 10; i++) {
            messages.add(PreferenceManager.getInstance().getNotificationMessage(i));
        }
        assertTrue(messages.contains(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        // Android 8 on shows a notification only in an existing channel.
        assertNotNull(manager.getNotificationChannel(reminder.getChannelId()));

        // Cleared so that the count afterwards covers only what the 23:00 firing posts.
        manager.cancelAll();
        clockAt(23, 0);
        // The repeating alarm stands again for its next turn.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }

    private static boolean quietAt(int hour, int minute) {
        clockAt(hour, minute);
        // A fresh receiver is made for each reading; between calls only the time zone changes.
        return new AlarmReceiver().isExceptionHour();
    }

    @Test
    public void quietHoursRunAcrossMidnightOrWithinADay() {
        // 22:00 to 08:00 (the default) takes in the late evening and the early morning.
        assertTrue(quietAt(23, 0));
        assertTrue(quietAt(3, 0));
        assertFalse(quietAt(21, 30));
        assertFalse(quietAt(8, 30));

        // With 13:00 to 14:15 the quiet span lies within one day: 14:10 is inside it, 14:20 is
        // past the stop, and 03:00 no longer counts.
        PreferenceManager.getInstance().setNotificationExceptionStartTime(13, 0);
        PreferenceManager.getInstance().setNotificationExceptionStopTime(14, 15);
        assertTrue(quietAt(14, 10));
        assertFalse(quietAt(14, 20));
        assertFalse(quietAt(3, 0));
    }
}
