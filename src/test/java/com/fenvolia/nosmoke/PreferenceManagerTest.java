/*
 * Checks the figures PreferenceManager derives from stored dates, prices and counts: totals for
 * the smoking years, savings since the quit moment, and age. Each test resets shared state and
 * works on the singleton instance.
 */
package com.fenvolia.nosmoke;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    static final long DAY = 24 * 3600 * 1000L;

    PreferenceManager mPreferences;

    @Before
    public void setUp() {
        TestState.reset();
        mPreferences = PreferenceManager.getInstance();
    }

    private static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the date built below is midnight in the
        // default time zone.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void figuresOfTheSmokingYearsSplitThePriceAt2015() {
        // 22 December to 11 January spans 20 days: 10 before the start of 2015 and 10 after it.
        mPreferences.setStartDate(date(2014, Calendar.DECEMBER, 22));
        mPreferences.setStopDate(date(2015, Calendar.JANUARY, 11));
        mPreferences.setPriceOld(4000f);
        mPreferences.setPrice(5000f);
        mPreferences.setDaySpend(10);

        // 10 days at half of 4000 and 10 days at half of 5000 (10 of a 20-cigarette pack a day).
        assertEquals(45000, mPreferences.getLostPriceEx(), 1);
        // 10 cigarettes a day over 20 days.
        assertEquals(200, mPreferences.getTotalSmokeCount());
        // 5 minutes a cigarette, the default.
        assertEquals(200 * 5 * 60 * 1000L, mPreferences.getLostTime(), 1000);
        assertEquals(200 * PreferenceManager.DEFAULT_REDUCED_TIME, mPreferences.getReduceLifeSpan());
        // A day split by 10 cigarettes gives 8,640,000 ms for each one.
        assertEquals(86400000L / 10, mPreferences.getUnitForCount());
    }

    @Test
    public void figuresSinceTheQuitMomentCountWholeDays() {
        mPreferences.setPrice(5000f);
        mPreferences.setDaySpend(10);
        // The extra hour keeps whole-day counting at exactly 3 even if some time passes before the
        // figures are read.
        mPreferences.setStopDate(System.currentTimeMillis() - 3 * DAY - 3600 * 1000L);

        // The price is that of a pack of 20: half a pack a day for 3 days.
        assertEquals(7500, mPreferences.getSavePrice());
        assertEquals(3 * 10 * 5 * 60 * 1000L, mPreferences.getSaveTime());
    }

    @Test
    public void ageCountsOnlyBirthdaysAlreadyReached() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -34);
        // The 34th birthday falls tomorrow, so it has not yet been reached.
        birth.add(Calendar.DAY_OF_YEAR, 1);
        mPreferences.setBirthDate(birth.getTimeInMillis());
        assertEquals(33, mPreferences.getAge());
    }
}
