/*
 * Checks DBSmokingHelper directly against the Robolectric application context, without any UI. The
 * tests cover three things: records of the three activity codes coming back with their fields, day
 * and month queries cutting at midnight and month ends, and update, delete and uuid lookup acting
 * on stored rows. Records are built with Smoking.makeDateTime from Calendars that at() pins to the
 * minute.
 */
package com.fenvolia.nosmoke.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBSmokingHelperTest {

    DBSmokingHelper mHelper;

    @Before
    public void setUp() {
        mHelper = new DBSmokingHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Months are zero-based, so at(2024, 4, 1, 0, 0) is May 1 at midnight; clear() zeroes seconds
     * and milliseconds.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    @Test
    public void recordsComeBackWithTheirAmountsMemoAndTime() {
        Calendar now = Calendar.getInstance();
        Smoking smoking = new Smoking(Smoking.makeDateTime(now), 1);
        smoking.setSmokingInfo(2);
        smoking.setMemo("after lunch");
        // Activity code 4 carries drinking info and code 3 exercise info, as the code paired with
        // setSmokingInfo is 1.
        Smoking drinking = new Smoking(Smoking.makeDateTime(now), 4);
        drinking.setDrinkingInfo("Beer", 1, 3);
        Smoking workout = new Smoking(Smoking.makeDateTime(now), 3);
        workout.setExerciseInfo("Running", 45);
        mHelper.addInfo(smoking);
        mHelper.addInfo(drinking);
        mHelper.addInfo(workout);

        // Rows come back in insertion order: smoking, drinking, workout.
        List<Smoking> today = mHelper.fetchInfoFromDate((Calendar) now.clone());
        assertEquals(3, today.size());
        Smoking first = today.get(0);
        assertEquals("after lunch", first.getMemo());
        assertEquals(Smoking.makeDateTime(now), first.getDateTime());
        assertEquals("Beer", today.get(1).getAlcoholName());
        assertEquals("Running", today.get(2).getExerciseName());
        // The smoke map is keyed by the record's date string.
        assertTrue(mHelper.getSmokeMap().containsKey(first.getDateStringFast()));

        assertEquals(2, mHelper.getTodaySmokingCount());
        assertEquals(1, mHelper.getTodayBottleCount());
        assertEquals(3, mHelper.getTodayGlassCount());
        assertEquals(45, mHelper.getTodayExerciseMinutes());
        // Counts today's records of activity 4: the single drink record.
        assertEquals(1, mHelper.getTodayCount(4));
    }

    @Test
    public void dayRangeTakesTheWholeDayAndNoMore() {
        // Two records fall on May 1, one just after midnight on May 2 and one just before midnight
        // on April 30.
        mHelper.addInfo(new Smoking(Smoking.makeDateTime(at(2024, 4, 1, 0, 0)), 1));
        mHelper.addInfo(new Smoking(Smoking.makeDateTime(at(2024, 4, 1, 23, 59)), 1));
        mHelper.addInfo(new Smoking(Smoking.makeDateTime(at(2024, 4, 2, 0, 1)), 1));
        mHelper.addInfo(new Smoking(Smoking.makeDateTime(at(2024, 3, 30, 23, 59)), 1));

        Calendar day = at(2024, 4, 1, 12, 0);
        // The day count takes only the two May 1 records.
        assertEquals(2, mHelper.getCountFromDate(day, 1));
        // By day, May holds records on May 1 and May 2, so 2 days; April 30 is left out.
        assertEquals(2, mHelper.getMonthlyCountByDay(day, 1));

        mHelper.addInfo(new Smoking(Smoking.makeDateTime(at(2024, 4, 31, 10, 0)), 1));
        // May 31 counts toward May; June 1 at 00:01 does not.
        mHelper.addInfo(new Smoking(Smoking.makeDateTime(at(2024, 5, 1, 0, 1)), 1));
        // May now holds four records: two on May 1, one on May 2 and one on May 31.
        assertEquals(4, mHelper.getMonthlyCount(day, 1));
    }

    @Test
    public void updateDeleteAndUuidBehaveAsWritten() {
        Calendar day = at(2024, 4, 1, 9, 30);
        Smoking synced = new Smoking(Smoking.makeDateTime(day), 3);
        synced.setExerciseInfo("Yoga", 30);
        synced.setUUID("uuid-1");
        mHelper.addInfo(synced);
        mHelper.addInfo(new Smoking(Smoking.makeDateTime(day), 1));
        // hasUUID gives 0 when no row carries the uuid, and the row id when one does.
        assertEquals(0, mHelper.hasUUID("uuid-2"));
        int id = mHelper.hasUUID("uuid-1");
        assertTrue(id > 0);

        // Built with the stored id but activity code 1; the read-back shows the row keeps activity
        // 3 while its minutes become 50.
        Smoking changed = new Smoking(id, Smoking.makeDateTime(day), 1);
        changed.setExerciseInfo("Yoga", 50);
        mHelper.updateInfo(changed);
        List<Smoking> rows = mHelper.fetchInfoFromDate((Calendar) day.clone());
        assertEquals(3, rows.get(0).getActivity());
        assertEquals(50, rows.get(0).getExerciseMinutes());

        // Removes the day's smoking record and leaves the workout.
        mHelper.deleteToday(day, 1);
        rows = mHelper.fetchInfoFromDate((Calendar) day.clone());
        assertEquals(1, rows.size());
        mHelper.deleteInfo(rows.get(0));
        assertEquals(0, mHelper.getCount());
    }
}
