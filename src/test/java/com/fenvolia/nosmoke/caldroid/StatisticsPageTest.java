/*
 * Drives the statistics page of MainActivity under Robolectric by clicking its views, tapping
 * calendar cells and answering the dialogs these open, then checks three things: the page's texts,
 * the flags on CaldroidFragment cells and the rows held by DBSmokingHelper. setUp builds the
 * activity, opens page 1 and finds the page view and calendar fragment, so every helper depends on
 * it having run. Each action helper idles the main looper afterwards so posted redraws land before
 * the next assertion. The sync tests install a HealthStandInService through HealthHost, seed it
 * with exercise records and then run the menu's sync flow.
 */
package com.fenvolia.nosmoke.caldroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolia.nosmoke.HealthHost;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.fragments.StatisticFragment;
import com.fenvolia.nosmoke.views.DailyItem;
import com.samsung.android.sdk.healthdata.HealthData;
import com.sec.android.app.shealth.HealthStandInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The statistics page as page 1 of MainActivity: its calendar, day list, add, edit and delete,
 * the menu's today and the S Health sync, all through the page's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsPageTest {

    MainActivity mActivity;
    /**
     * Root view of the StatisticFragment, found in setUp; all page lookups go through it.
     */
    View mPage;
    /**
     * Set in setUp only if a CaldroidFragment is attached; cell lookups read its grid directly.
     */
    CaldroidFragment mCalendar;
    /**
     * A separate helper over the same activity, used both to seed records and to read back what
     * the page stored.
     */
    DBSmokingHelper mDatabase;

    @Before
    public void setUp() {
        // Runs before the activity is built so the activity starts from the state TestState sets
        // up.
        TestState.reset();
        PreferenceManager.getInstance().setShowIntro(false);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to page 1 and idling before the scan lets the page's fragments attach, or the
        // loop below would find neither fragment.
        mActivity.selectPage(1);
        idle();
        // Keeps the last match of each type if more than one is attached.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatisticFragment) mPage = fragment.getView();
            if (fragment instanceof CaldroidFragment) mCalendar = (CaldroidFragment) fragment;
        }
        mDatabase = new DBSmokingHelper(mActivity);
    }

    private static void idle() {
        // idleFor advances the looper clock by 500 ms, so tasks posted with delays up to that
        // length run too, not just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        mPage.findViewById(id).performClick();
        idle();
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(int id) {
        return ((TextView) mPage.findViewById(id)).getText().toString();
    }

    private CalendarCellTextView cell(int day) {
        // Reads the grid of the current month's date fragment, so the result depends on the month
        // the calendar shows.
        ViewGroup grid = mCalendar.mDateGridFragment.mGridView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Compares the cell's text with the plain day number and returns the first child in
            // grid order that matches.
            if (child instanceof CalendarCellTextView && ((TextView) child).getText().toString().equals("" + day)) {
                return (CalendarCellTextView) child;
            }
        }
        // Fails the test when no cell carries that number rather than returning null.
        throw new AssertionError("no cell " + day);
    }

    /** A finger down and up on the day's cell. */
    private void tap(int day) {
        CalendarCellTextView cell = cell(day);
        // Both events share one down time and the up comes 50 ms later, so the cell sees a single
        // short press at (5, 5) inside its bounds.
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent runs the cell's touch handling itself rather than a click listener.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private ViewGroup rows() {
        return (ViewGroup) mPage.findViewById(R.id.ll_list_items);
    }

    private DailyItem row(int index) {
        return (DailyItem) rows().getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Calendar at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so seconds and milliseconds are 0 and the month
        // argument is zero-based, as Calendar.set expects.
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar;
    }

    private static String title(Calendar month) {
        // Month is shifted to one-based, for example zero-based month 2 of 2025 gives "2025.03".
        return String.format("%d.%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
    }

    @Test
    public void recordsAddedOnAChosenDayShowInTheListTotalsAndCalendar() {
        // Next month's 10th: later than the quit moment, so the stop date follows the record.
        click(R.id.iv_calendar_next);
        // Mirrors the calendar's move: the current date plus one month, with the day set to 10.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 10);
        assertEquals(title(day), text(R.id.tv_calendar_month));
        tap(10);
        // The header reads month then day, e.g. a zero-based month of 4 gives "05.10".
        assertEquals(String.format("%02d.10", day.get(Calendar.MONTH) + 1), text(R.id.tv_statistics_today));
        assertTrue(cell(10).mIsSelected);

        click(R.id.tv_statistics_add);
        AlertDialog smoking = latest();
        click(smoking, R.id.iv_smoking_bubble_2);
        yes(smoking);
        // The same count must appear in the row, the day total and the summary text.
        assertEquals("2 ea", text(row(0), R.id.tv_item_amount));
        assertEquals("2 ea", text(R.id.tv_statistics_today_value));
        assertEquals("2 ea", text(R.id.textViewSmoke));
        // One day of the month holds a smoking record.
        assertEquals("1", text(R.id.tv_monthly_smoke_day));
        assertTrue(cell(10).mHasAction);
        Calendar stop = Calendar.getInstance();
        // The stop date is read back from preferences and must land on the tapped day of next
        // month.
        stop.setTimeInMillis(PreferenceManager.getInstance().getStopDate());
        assertEquals(10, stop.get(Calendar.DAY_OF_MONTH));
        assertEquals(day.get(Calendar.MONTH), stop.get(Calendar.MONTH));

        // Drinking mode: the smoking row and mark go, the drink is added.
        click(R.id.fl_beer);
        // Switching to the drink tab drops the smoking row and clears the cell's mark, though the
        // smoking record stays stored.
        assertEquals(0, rows().getChildCount());
        assertFalse(cell(10).mHasAction);
        click(R.id.tv_statistics_add);
        AlertDialog drinking = latest();
        // Choosing the bottle counter first makes the bubble set bottles to 2, while glasses keep
        // their starting count of 1.
        click(drinking, R.id.tv_drinking_bottle);
        click(drinking, R.id.iv_drinking_bubble_2);
        yes(drinking);
        assertEquals("2 bottle 1 glass", text(row(0), R.id.tv_item_amount));
        assertEquals("2 bottle 1 glass", text(R.id.tv_statistics_today_value));
        assertEquals("2 bottle 1 glass", text(R.id.textViewBeer));
        assertTrue(cell(10).mHasAction);
        // The cell records which kind of activity it marks: 4 here, matching the drink record's
        // activity code.
        assertEquals(4, cell(10).mActivity);
        // Integer division by 60000 drops seconds and milliseconds, so the two times need only
        // fall in the same minute.
        assertEquals(PreferenceManager.getInstance().getStopDate() / 60000,
                PreferenceManager.getInstance().getDrinkingFreeTime() / 60000);

        click(R.id.fl_exercise);
        click(R.id.tv_statistics_add);
        AlertDialog workout = latest();
        // The 2h bubble records 90 minutes.
        click(workout, R.id.iv_workout_2h);
        yes(workout);
        // Only the workout row shows in exercise mode.
        assertEquals(1, rows().getChildCount());
        assertEquals("90 min", text(row(0), R.id.tv_item_amount));
        assertEquals("90 min", text(R.id.tv_statistics_today_value));
        assertEquals("90 min", text(R.id.textViewFitness));
        assertEquals("1", text(R.id.tv_monthly_fitness_day));
        assertEquals(3, cell(10).mActivity);
        // Two mode taps before the list is redrawn still show each row once.
        mPage.findViewById(R.id.fl_beer).performClick();
        mPage.findViewById(R.id.fl_exercise).performClick();
        idle();
        assertEquals(1, rows().getChildCount());

        // All three records stay stored in the order added, with activity codes 1, 4 and 3.
        List<Smoking> stored = mDatabase.fetchInfoFromDate(day);
        assertEquals(3, stored.size());
        assertEquals(1, stored.get(0).getActivity());
        assertEquals(4, stored.get(1).getActivity());
        assertEquals(3, stored.get(2).getActivity());
    }

    @Test
    public void aRowIsEditedAndDeletedAndTheCalendarFollows() {
        Calendar today = Calendar.getInstance();
        // Seeded straight into the database with a count of 1, then shown by tapping today's cell.
        Smoking record = new Smoking(Smoking.makeDateTime(today), 1);
        record.setSmokingInfo(1);
        mDatabase.addInfo(record);
        tap(today.get(Calendar.DAY_OF_MONTH));
        assertEquals("1 ea", text(row(0), R.id.tv_item_amount));

        // A tap on the row opens the edit dialog filled from that record.
        row(0).performClick();
        idle();
        AlertDialog edit = latest();
        click(edit, R.id.iv_smoking_bubble_3);
        yes(edit);
        assertEquals("3 ea", text(row(0), R.id.tv_item_amount));
        assertEquals("3 ea", text(R.id.tv_statistics_today_value));
        assertEquals("3 ea", text(R.id.textViewSmoke));
        // A clone is passed so the test's own today Calendar is not handed to the query.
        assertEquals(3, mDatabase.fetchInfoFromDate((Calendar) today.clone()).get(0).getSmokingCount());

        // The row's delete icon asks for confirmation before the record is removed.
        row(0).findViewById(R.id.iv_item_delete).performClick();
        idle();
        yes(latest());
        assertEquals(0, rows().getChildCount());
        // Full alpha on the empty-list text means it is visible.
        assertEquals(1f, mPage.findViewById(R.id.tv_list_no_records).getAlpha(), 0.001f);
        assertEquals("0 ea", text(R.id.tv_statistics_today_value));
        assertEquals("0", text(R.id.tv_monthly_smoke_day));
        assertFalse(cell(today.get(Calendar.DAY_OF_MONTH)).mHasAction);
        assertEquals(0, mDatabase.getCount());
    }

    @Test
    public void todayInTheMenuMovesTheCalendarBackToToday() {
        Calendar today = Calendar.getInstance();
        // Two steps back, then the 1st of that month is tapped.
        click(R.id.iv_calendar_prev);
        click(R.id.iv_calendar_prev);
        tap(1);
        // The month two before today in one-based form, e.g. zero-based January (0) gives (0 + 10)
        // % 12 + 1 = 11.
        assertEquals(String.format("%02d.01", (today.get(Calendar.MONTH) + 10) % 12 + 1), text(R.id.tv_statistics_today));

        // The menu item is clicked through the activity's shadow, the same route the options menu
        // takes.
        shadowOf(mActivity).clickMenuItem(R.id.action_today);
        idle();
        assertEquals(title(today), text(R.id.tv_calendar_month));
        assertEquals(String.format("%02d.%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                text(R.id.tv_statistics_today));
        assertTrue(cell(today.get(Calendar.DAY_OF_MONTH)).mIsSelected);
        assertTrue(cell(today.get(Calendar.DAY_OF_MONTH)).mIsToday);
    }

    private static HealthData exercise(String uuid, long start, int type, long duration) {
        // The keys match the field names the sync reads from an exercise record.
        HealthData data = new HealthData();
        data.putString("datauuid", uuid);
        data.putLong("start_time", start);
        data.putInt("exercise_type", type);
        data.putLong("duration", duration);
        return data;
    }

    private void sync() {
        // Opens the sync dialog, picks its Samsung Health row and confirms.
        shadowOf(mActivity).clickMenuItem(R.id.action_sync);
        idle();
        AlertDialog dialog = latest();
        click(dialog, R.id.ll_sync_shealth);
        yes(dialog);
    }

    @Test
    public void syncAddsTheExercisesOfSamsungHealthOnce() {
        HealthStandInService health = HealthHost.install();
        health.setUserProfile("19800615", 1, 175f, 70f);
        long now = System.currentTimeMillis();
        // Both start seconds ago so they fall on today; 1800000 ms is 30 minutes and 2700000 ms is
        // 45 minutes.
        health.insert("com.samsung.health.exercise", exercise("run-1", now - 2000, 1002, 1800000));
        health.insert("com.samsung.health.exercise", exercise("swim-1", now - 1000, 14001, 2700000));

        sync();
        assertEquals(mActivity.getString(R.string.shealth_sync_completed), ShadowToast.getTextOfLatestToast());
        // Both workouts are stored as activity 3 in start order, each named from an app string.
        List<Smoking> workouts = mDatabase.fetchInfoFromDate(Calendar.getInstance());
        assertEquals(2, workouts.size());
        assertEquals(3, workouts.get(0).getActivity());
        assertEquals(mActivity.getString(R.string.common_running), workouts.get(0).getExerciseName());
        // 1800000 ms divided by 60000 gives 30 minutes.
        assertEquals(30, workouts.get(0).getExerciseMinutes());
        assertEquals(mActivity.getString(R.string.tracker_sport_others_swimming_name), workouts.get(1).getExerciseName());
        click(R.id.fl_exercise);
        // The day total sums both workouts: 30 + 45 = 75 minutes.
        assertEquals("75 min", text(R.id.tv_statistics_today_value));

        // A second sync over the same uuids adds nothing, so the count stays at 2.
        sync();
        assertEquals(2, mDatabase.getCount());
    }

    @Test
    public void syncWithoutSamsungHealthFails() {
        // No HealthHost install here, so the sync shows its failure toast and stores nothing.
        sync();
        assertEquals(mActivity.getString(R.string.shealth_sync_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, mDatabase.getCount());
    }

    @Test
    public void monthCountsEndWithTheMonth() {
        // Zero-based months: each pair is a month's last day next to the next month's first days,
        // so the counts show where a month ends.
        int[][] days = {{Calendar.APRIL, 30}, {Calendar.MAY, 1}, {Calendar.FEBRUARY, 28}, {Calendar.MARCH, 3}};
        for (int[] day : days) {
            Smoking record = new Smoking(Smoking.makeDateTime(at(2025, day[0], day[1], 9)), 1);
            record.setSmokingInfo(1);
            mDatabase.addInfo(record);
        }

        // April counts only April 30, not May 1; February counts only February 28, not March 3.
        assertEquals(1, mDatabase.getMonthlyCountByDay(at(2025, Calendar.APRIL, 15, 0), 1));
        assertEquals(1, mDatabase.getMonthlyCountByDay(at(2025, Calendar.FEBRUARY, 15, 0), 1));

        // Moving the calendar straight to April should refresh the month total, the summary and
        // the mark on the 30th.
        mCalendar.moveToDate(at(2025, Calendar.APRIL, 15, 0).getTime());
        idle();
        assertEquals("1", text(R.id.tv_monthly_smoke_day));
        assertEquals("1 ea", text(R.id.textViewSmoke));
        assertTrue(cell(30).mHasAction);
    }
}
