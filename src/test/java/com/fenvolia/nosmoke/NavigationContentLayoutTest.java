/*
 * Drives the navigation drawer entries of MainActivity. Page entries must switch the pager and
 * mark only their own entry as selected, bold and in the accent colour. The other entries must
 * start share, mail and store intents and open the about dialog. Each click is followed by idling
 * the main looper, and the activity it started is read from the activity's shadow. Setup turns the
 * intro off before the activity is built, so the main screen is what the tests drive.
 */
package com.fenvolia.nosmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenvolia.nosmoke.intro.IntroActivity;
import com.fenvolia.nosmoke.intro.IntroActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationContentLayoutTest {

    MainActivity mActivity;

    @Before
    public void setUp() {
        TestState.reset();
        PreferenceManager.getInstance().setShowIntro(false);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Performs the click, runs queued main-thread work, then takes the next started activity
     * intent, which is null if the click started none.
     */
    private Intent click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** The intent a chooser offers. */
    private static Intent offered(Intent chooser) {
        // Fails unless the intent is a chooser; the inner intent is the one the user would pick a
        // target for.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pageEntriesSwitchThePageAndHighlightTheirEntry() {
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.vp_main);
        int[] entries = {R.id.ll_nav_dashboard, R.id.ll_nav_statistics, R.id.ll_nav_setting, R.id.ll_nav_notification};
        int[] labels = {R.id.tv_nav_dashboard, R.id.tv_nav_statistic, R.id.tv_nav_setting, R.id.tv_nav_notification};
        // The pages are visited out of order and end on 0, so across the loop each entry is
        // checked both while selected and while unselected.
        for (int page : new int[] {2, 1, 3, 0}) {
            click(entries[page]);
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < labels.length; i++) {
                TextView label = (TextView) mActivity.findViewById(labels[i]);
                assertEquals(i == page, mActivity.findViewById(entries[i]).isSelected());
                assertEquals(mActivity.getResources().getColor(i == page ? R.color.workout : R.color.gray_333),
                        label.getCurrentTextColor());
                // Bold is judged by the typeface style, and a null typeface counts as not bold.
                assertEquals(i == page, label.getTypeface() != null && label.getTypeface().getStyle() == Typeface.BOLD);
            }
        }
        // A swipe moves the highlight too.
        pager.setCurrentItem(3);
        assertTrue(mActivity.findViewById(R.id.ll_nav_notification).isSelected());
    }

    @Test
    public void otherEntriesFireTheirIntents() {
        Intent share = offered(click(R.id.ll_nav_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.fenvolia.nosmoke"));

        Uri mail = Uri.fromParts("mailto", mActivity.getString(R.string.nav_developer_email), null);
        Intent feedback = offered(click(R.id.ll_nav_feedback));
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(mail, feedback.getData());
        Intent report = offered(click(R.id.ll_nav_translation_report));
        assertEquals(mail, report.getData());
        // Feedback and translation report go to the same address and differ only in their subject.
        assertFalse(report.getStringExtra(Intent.EXTRA_SUBJECT).equals(feedback.getStringExtra(Intent.EXTRA_SUBJECT)));

        assertEquals(Uri.parse("market://details?id=com.fenvolia.nosmoke"), offered(click(R.id.ll_nav_rate)).getData());
        assertEquals(Uri.parse("market://search?q=pub:Fenvolia"), offered(click(R.id.ll_nav_apps)).getData());
        // The pro entry starts a plain view intent with no chooser around it, so the intent is
        // read directly.
        Intent pro = click(R.id.ll_nav_pro);
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.nosmoking"), pro.getData());
    }

    @Test
    public void versionShowsTheAboutDialogWithTheTourAndTheLicences() {
        click(R.id.ll_nav_version);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());

        // Tapping the app name in the about dialog opens the intro tour.
        about.findViewById(R.id.tv_version_appname).performClick();
        Intent tour = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), tour.getComponent().getClassName());

        about.findViewById(R.id.buttonLLLicense).performClick();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // The licence dialog must be a second dialog opened over the about dialog, not the about
        // dialog itself.
        assertTrue(licence != about && licence.isShowing());
        assertEquals(mActivity.getString(R.string.verson_opensource_license),
                ((TextView) licence.findViewById(R.id.tv_qustom_title)).getText().toString());

        // The look-only tour never offers the start button, and back closes it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, tour).setup().get();
        IntroActivityTest.page(intro, 4);
        assertFalse(intro.findViewById(R.id.ll_intro_start).isEnabled());
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }
}
