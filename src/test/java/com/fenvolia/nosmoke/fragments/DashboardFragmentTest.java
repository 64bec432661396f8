/*
 * Runs the dashboard page in a started MainActivity, with a quit moment set a chosen span before
 * now. It checks the elapsed days, hours and minutes, the cigarettes not smoked and the money
 * saved, and that the timer keeps re-reading the stored quit moment. It also checks that the
 * figures reload after a pause and resume, or after setDirty followed by a page switch. Last, a
 * tap on the timer opens the effect dialog, whose rings reach given percentages. Looper time is
 * moved forward with idleFor.
 */
package com.fenvolia.nosmoke.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Millisecond spans in long; quit moments are built as now minus sums of these.
     */
    static final long HOUR = 3600 * 1000L;
    static final long DAY = 24 * HOUR;

    PreferenceManager mPreferences;

    @Before
    public void setUp() {
        TestState.reset();
        mPreferences = PreferenceManager.getInstance();
        mPreferences.setStopDateFirstLaunch(false);
        // With a price of 5000 and 20 a day, each whole day since the quit adds 5000 saved: 3 days
        // → 15000, 2 days → 10000.
        mPreferences.setPrice(5000f);
        mPreferences.setDaySpend(20);
        mPreferences.setCurrency(Locale.GERMANY);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String euros(long amount) {
        // Expected amounts come from the same German currency format, so the symbol, separators
        // and decimals match what the page prints.
        return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(amount);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheTimeSinceTheQuitAndTheSavedMoneyAndTicks() {
        // Quit 3 days, 2 hours and 5 minutes ago gives the labels 03, 02 and 05.
        mPreferences.setStopDate(System.currentTimeMillis() - 3 * DAY - 2 * HOUR - 5 * 60 * 1000L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("03", text(activity, R.id.textViewDays));
        assertEquals("02", text(activity, R.id.textViewHours));
        assertEquals("05", text(activity, R.id.textViewMinutes));
        // 20 a day for 3 days and 2 hours, the saved money in the stored currency for 3 whole days.
        assertEquals("61 ea", text(activity, R.id.tv_dashboard_cigs));
        assertEquals(euros(15000), text(activity, R.id.tv_dashboard_save_price));

        // The timer keeps reading the quit moment while the page shows.
        mPreferences.setStopDate(System.currentTimeMillis() - HOUR);
        // One second of looper time lets the timer run again and pick up the new quit moment.
        idle(1000);
        assertEquals("01", text(activity, R.id.textViewHours));
        // Under a day the days block is taken out of the timer.
        assertNull(activity.findViewById(R.id.ll_days));
    }

    @Test
    public void reloadsWhenResumedAndAfterSetDirty() {
        mPreferences.setStopDate(System.currentTimeMillis() - 2 * DAY);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(euros(10000), text(activity, R.id.tv_dashboard_save_price));

        mPreferences.setPrice(6000f);
        // Pause and resume must reload the figures: 2 days × 6000 = 12000.
        controller.pause().resume();
        assertEquals(euros(12000), text(activity, R.id.tv_dashboard_save_price));

        mPreferences.setPrice(7000f);
        // With the activity marked dirty, selecting page 1 reloads the dashboard: 2 days × 7000 =
        // 14000.
        activity.setDirty(true);
        activity.selectPage(1);
        idle(0);
        assertEquals(euros(14000), text(activity, R.id.tv_dashboard_save_price));
    }

    @Test
    public void tappingTheTimerOpensTheEffectRings() {
        mPreferences.setStopDate(System.currentTimeMillis() - 12 * HOUR);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.timer_dashboard).performClick();
        // The timer tap shows an AlertDialog; the most recent one is taken as the effect dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.nosmoke_effect),
                ((TextView) dialog.findViewById(R.id.tv_qustom_title)).getText().toString());

        // Every ring has run its animation after 2.25 s of delays and 300 ms each.
        idle(3000);
        // The values expected for a quit 12 hours ago, ring 1 to ring 10.
        String[] expected = {"100%", "100%", "50%", "25%", "16%", "1%", "0%", "0%", "0%", "0%"};
        int[] rings = {R.id.ev_level_1, R.id.ev_level_2, R.id.ev_level_3, R.id.ev_level_4,
                R.id.ev_level_5, R.id.ev_level_6, R.id.ev_level_7, R.id.ev_level_8,
                R.id.ev_level_9, R.id.ev_level_10};
        for (int i = 0; i < rings.length; i++) {
            View ring = dialog.findViewById(rings[i]);
            TextView percentage = (TextView) ring.findViewById(R.id.tv_circle_percentage);
            assertEquals("ring " + (i + 1), expected[i], percentage.getText().toString());
        }

        // The positive button must close the effect dialog once posted work has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }
}
