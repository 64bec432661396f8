/*
 * Robolectric tests of the first-run flow. A fresh TestState makes the first MainActivity start
 * IntroActivity, and the intent it started is then used to build the intro, whose five pages are
 * stepped through with page(). page() sets the pager item and then advances the main looper by one
 * second, so the fades finish before any alpha is read. The other intro tests reuse page().
 */
package com.fenvolia.nosmoke.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() {
        // Resets the shared state before each test; the first-start assertions below depend on it.
        TestState.reset();
    }

    /** Shows the page and lets the fades run. */
    public static void page(IntroActivity intro, int position) {
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(position);
        // One second of looper time lets the fade animations end, so the alpha checks read final
        // values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstStartTakesTheIntroOnceAndItsStartButtonOpensTheMainScreen() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent the first MainActivity started is kept and later used to build the intro, so
        // the intro gets the same extras as on a real first run.
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A second start in the same test expects no intro, so the first start must have been
        // recorded.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        View start = intro.findViewById(R.id.ll_intro_start);
        int[] backgrounds = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5};
        // Starting at 1, each step expects that page's background at 0.43 and the previous one at
        // 0, and the start button enabled only on the last page, position 4.
        for (int position = 1; position < 5; position++) {
            page(intro, position);
            assertEquals(0.43f, intro.findViewById(backgrounds[position]).getAlpha(), 0.001f);
            assertEquals(0f, intro.findViewById(backgrounds[position - 1]).getAlpha(), 0.001f);
            assertEquals(position == 4, start.isEnabled());
        }
        assertEquals(1f, start.getAlpha(), 0.001f);

        // Back does not leave the first-run intro; swiping back hides the button again.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        page(intro, 3);
        assertFalse(start.isEnabled());
        assertEquals(0f, start.getAlpha(), 0.001f);

        page(intro, 4);
        start.performClick();
        // Clicking start on the last page is expected to open MainActivity and finish the intro.
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
