/*
 * Runs MainActivity through two launches. The first launch must register the activity as current,
 * give the pager every page, switch pages, and rebuild its fragments once it is marked dirty. The
 * first launch stores the quit moment, and the second launch must keep that moment unchanged.
 */
package com.fenvolia.nosmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void startsWithPagesAndStoresTheQuitMomentOnce() throws Exception {
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        assertSame(activity, MainActivity.getActivity());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
        assertEquals(MainActivity.PAGE_COUNT, pager.getAdapter().getCount());
        activity.selectPage(2);
        assertEquals(2, pager.getCurrentItem());

        // Once dirty, the next page shown rebuilds every page, so each reloads its data.
        List<Fragment> pages = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        activity.setDirty(true);
        activity.selectPage(1);
        // Idling the main looper runs the queued work, so the replacement fragments are attached
        // before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(pages.contains(page));
        }

        // After the first launch the stop date is already stored and the first-launch flag is
        // cleared.
        long stored = PreferenceManager.getInstance().getStopDate();
        assertEquals(false, PreferenceManager.getInstance().getStopDateFirstLaunch());
        first.pause().stop().destroy();

        // The short sleep lets the clock move on, so a second launch that stored a fresh moment
        // would change the value compared below.
        Thread.sleep(5);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(second);
        assertEquals(stored, PreferenceManager.getInstance().getStopDate());
        assertEquals(true, stored >= before);
    }
}
