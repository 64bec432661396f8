/*
 * Checks each settings dialog (name, resolution, gender, daily count, smoking time, life lost per
 * cigarette) the way the settings page uses it. Each dialog is put into a QustomDialogBuilder
 * dialog, and a Save listener copies the dialog's getters into PreferenceManager. A fresh dialog
 * is then opened to confirm it reads the stored value back. Marks, check images and stepper counts
 * are read straight from the dialog views. Steppers are driven by taps and by long presses, with
 * Robolectric's paused main looper advanced by hand.
 */
package com.fenvolia.nosmoke.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The setting dialogs as the settings page runs them: each view shown in a QustomDialogBuilder,
 * and its Save storing what SettingFragment's Save handler stores, through the dialog's getters.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogsTest {

    /**
     * Check-mark view ids of the name dialog's five swatches; index i pairs with COLORS[i], and
     * shownMark returns an index into this array.
     */
    private static final int[] NAME_MARKS = { R.id.iv_setting_name_0, R.id.iv_setting_name_1,
            R.id.iv_setting_name_2, R.id.iv_setting_name_3, R.id.iv_setting_name_4 };
    /**
     * Same layout for the resolution dialog: mark i belongs to the swatch whose colour is
     * COLORS[i].
     */
    private static final int[] RESOLUTION_MARKS = { R.id.iv_setting_resolution_0,
            R.id.iv_setting_resolution_1, R.id.iv_setting_resolution_2,
            R.id.iv_setting_resolution_3, R.id.iv_setting_resolution_4 };
    /** The swatches' colours, in the order of their marks. */
    private static final int[] COLORS = { R.color.lighter_gray, R.color.gray_ddd, R.color.gray_aaa,
            R.color.gray_777, R.color.gray_333 };

    /**
     * Built again in each setUp so no test sees another's views.
     */
    private MainActivity mActivity;
    private PreferenceManager mPrefs;

    @Before
    public void setUp() {
        // The reset runs before the activity is built, so the activity and the PreferenceManager
        // fetched next start from the state it leaves.
        TestState.reset();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests both seed values through this instance before opening a dialog and read back what
        // Save stored.
        mPrefs = PreferenceManager.getInstance();
    }

    /** Shows the view with Save and Cancel, as SettingFragment does. */
    private AlertDialog show(View view, DialogInterface.OnClickListener onSave) {
        // The dialog is only a view with getters; nothing is stored unless the onSave listener
        // passed here writes it, as the settings page's handler does.
        AlertDialog dialog = new QustomDialogBuilder(mActivity).setTitle("setting")
                .setTitleColor(Color.WHITE).setCustomView(view)
                .setPositiveButton(R.string.save, onSave)
                .setNegativeButton(R.string.cancel, null).show();
        // The main looper is paused under Robolectric, so the work posted by show() only runs
        // here; the buttons are used only after that.
        idle();
        return dialog;
    }

    private static void save(AlertDialog dialog) {
        // The positive button calls onSave, then the dialog closes itself; idling afterwards runs
        // anything that click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a colour resource to the ARGB int that the dialogs store and return, so both sides
     * of each assertion use the same form.
     */
    private int color(int res) {
        return mActivity.getResources().getColor(res);
    }

    /** The index of the one mark shown (alpha 1) among the five; the others are hidden. */
    private static int shownMark(View dialog, int[] marks) {
        // -1 means no mark is shown yet; a second mark at alpha 1 fails the first assert, and any
        // alpha other than exactly 0 or 1 fails the second. If no mark is shown, -1 comes back and
        // the caller's index check fails.
        int shown = -1;
        for (int i = 0; i < marks.length; i++) {
            float alpha = dialog.findViewById(marks[i]).getAlpha();
            if (alpha == 1f) {
                assertEquals(-1, shown);
                shown = i;
            } else {
                assertEquals(0f, alpha, 0f);
            }
        }
        return shown;
    }

    @Test
    public void nameDialogStoresTheNameAndTheTappedColour() {
        final SettingNameDialog dialog = new SettingNameDialog(mActivity);
        // The getters are read when Save is tapped, so the text typed and the swatch tapped below
        // are what get stored.
        AlertDialog shown = show(dialog, (d, which) -> {
            mPrefs.setNickname(dialog.getName());
            mPrefs.setNicknameColor(dialog.getColor());
        });
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Minsu");
        // Swatch 3 is gray_777 (COLORS[3]); tapping it moves the single visible mark to index 3.
        dialog.findViewById(R.id.iv_setting_name_3).performClick();
        assertEquals(3, shownMark(dialog, NAME_MARKS));
        save(shown);

        assertEquals("Minsu", mPrefs.getNickname());
        assertEquals(color(R.color.gray_777), mPrefs.getNicknameColor());
        // A new dialog loads its name and mark from the stored values, so this checks the round
        // trip through preferences.
        SettingNameDialog again = new SettingNameDialog(mActivity);
        assertEquals("Minsu", ((EditText) again.findViewById(R.id.editTextName)).getText().toString());
        assertEquals(3, shownMark(again, NAME_MARKS));
    }

    @Test
    public void resolutionDialogStoresTheTextAndTheTappedColour() {
        final SettingResolutionDialog dialog = new SettingResolutionDialog(mActivity);
        AlertDialog shown = show(dialog, (d, which) -> {
            mPrefs.setResolution(dialog.getResolution());
            mPrefs.setResolutionColor(dialog.getColor());
        });
        ((EditText) dialog.findViewById(R.id.editTextResolution)).setText("For my kids");
        // Swatch 1 stands for gray_ddd, which is what the colour assertion after Save expects.
        dialog.findViewById(R.id.iv_setting_resolution_1).performClick();
        save(shown);

        assertEquals("For my kids", mPrefs.getResolution());
        assertEquals(color(R.color.gray_ddd), mPrefs.getResolutionColor());
        SettingResolutionDialog again = new SettingResolutionDialog(mActivity);
        assertEquals("For my kids",
                ((EditText) again.findViewById(R.id.editTextResolution)).getText().toString());
        assertEquals(1, shownMark(again, RESOLUTION_MARKS));
    }

    /**
     * Each stored swatch colour opens with its own mark and is given back unchanged; a colour that
     * is none of them (the stored default, white) opens on the first swatch and gives its colour.
     */
    @Test
    public void colourDialogsMapEachSwatchToItsColourAndBack() {
        // For each of the five swatch colours, both dialogs must open on mark i and give back
        // exactly COLORS[i].
        for (int i = 0; i < COLORS.length; i++) {
            mPrefs.setNicknameColor(color(COLORS[i]));
            mPrefs.setResolutionColor(color(COLORS[i]));
            SettingNameDialog name = new SettingNameDialog(mActivity);
            SettingResolutionDialog resolution = new SettingResolutionDialog(mActivity);
            assertEquals(i, shownMark(name, NAME_MARKS));
            assertEquals(i, shownMark(resolution, RESOLUTION_MARKS));
            assertEquals(color(COLORS[i]), name.getColor());
            assertEquals(color(COLORS[i]), resolution.getColor());
        }
        // White and red are neither of the five swatch colours; both dialogs fall back to mark 0,
        // and getColor then gives lighter_gray, not the stored value.
        mPrefs.setNicknameColor(Color.WHITE);
        mPrefs.setResolutionColor(Color.RED);
        SettingNameDialog name = new SettingNameDialog(mActivity);
        SettingResolutionDialog resolution = new SettingResolutionDialog(mActivity);
        assertEquals(0, shownMark(name, NAME_MARKS));
        assertEquals(0, shownMark(resolution, RESOLUTION_MARKS));
        assertEquals(color(R.color.lighter_gray), name.getColor());
        assertEquals(color(R.color.lighter_gray), resolution.getColor());
    }

    private static int image(View dialog, int id) {
        // Robolectric's drawable shadow records the resource the drawable was loaded from, so the
        // check compares resource ids, not pixels.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Asserts which of the two gender checks shows the check mark. */
    private static void assertMaleChecked(View dialog, boolean male) {
        // Male true means check0 shows ic_check and check1 shows ic_uncheck; false is the mirror.
        assertEquals(male ? R.drawable.ic_check : R.drawable.ic_uncheck, image(dialog, R.id.imageViewCheck0));
        assertEquals(male ? R.drawable.ic_uncheck : R.drawable.ic_check, image(dialog, R.id.imageViewCheck1));
    }

    @Test
    public void genderDialogStoresTheCheckedGender() {
        final SettingGenderDailog dialog = new SettingGenderDailog(mActivity);
        AlertDialog shown = show(dialog, (d, which) -> mPrefs.setGender(dialog.getGender()));
        // Before any tap the dialog opens with the first check, the male one, marked.
        assertMaleChecked(dialog, true);
        dialog.findViewById(R.id.imageViewCheck1).performClick();
        assertMaleChecked(dialog, false);
        save(shown);

        // false is the state in which the second check is marked.
        assertEquals(false, mPrefs.getGender());
        assertMaleChecked(new SettingGenderDailog(mActivity), false);
    }

    /** Every tap, on either check or on the row, flips the choice, and one check stays marked. */
    @Test
    public void genderChecksFlipTogetherOnEveryTap() {
        SettingGenderDailog dialog = new SettingGenderDailog(mActivity);
        // Tapping the check that is already marked still flips it, so a tap toggles rather than
        // selects.
        dialog.findViewById(R.id.imageViewCheck0).performClick();
        assertMaleChecked(dialog, false);
        assertEquals(false, dialog.getGender());
        dialog.findViewById(R.id.imageViewCheck1).performClick();
        assertMaleChecked(dialog, true);
        // The whole row flips the choice too, here from male back to false.
        dialog.findViewById(R.id.linearLayoutGender).performClick();
        assertMaleChecked(dialog, false);
        assertEquals(false, dialog.getGender());
    }

    /** A stepper's views: ten down, one down, one up, ten up, then the count. */
    private static final int[] SPEND = { R.id.iv_dayspend_left2, R.id.iv_dayspend_left,
            R.id.iv_dayspend_right, R.id.iv_dayspend_right2, R.id.tv_dayspend_count };
    /**
     * Both the duration and the reduced-time dialogs use these same view ids.
     */
    private static final int[] MINUTES = { R.id.iv_averagetime_left2, R.id.iv_averagetime_left,
            R.id.iv_averagetime_right, R.id.iv_averagetime_right2, R.id.tv_averagetime_count };
    /**
     * Indexes into SPEND and MINUTES; index 4 is the count label that count() reads.
     */
    private static final int TEN_DOWN = 0, DOWN = 1, UP = 2, TEN_UP = 3;

    private static int count(View dialog, int[] ids) {
        // The label must hold a plain integer; any other text makes parseInt throw and the test
        // fail.
        return Integer.parseInt(((TextView) dialog.findViewById(ids[4])).getText().toString());
    }

    private static void tap(View dialog, int[] ids, int button, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(ids[button]).performClick();
        }
    }

    /** Taps the stepper past both ends; it stops at max and at min, ending on min. */
    private static void assertBounds(View dialog, int[] ids, int min, int max) {
        // max / 10 + 1 ten-steps move more than max from any start of 1 or more, so the count must
        // clamp. For max 100 that is 11 taps, for 10 it is 2, and for 60 it is 7. The same number
        // of ten-down taps then clamps at min.
        tap(dialog, ids, TEN_UP, max / 10 + 1);
        assertEquals(max, count(dialog, ids));
        tap(dialog, ids, UP, 1);
        assertEquals(max, count(dialog, ids));
        tap(dialog, ids, TEN_DOWN, max / 10 + 1);
        assertEquals(min, count(dialog, ids));
        tap(dialog, ids, DOWN, 1);
        assertEquals(min, count(dialog, ids));
    }

    @Test
    public void spendDialogStoresTheCountWithin1To100() {
        final SettingSpendDialog dialog = new SettingSpendDialog(mActivity);
        AlertDialog shown = show(dialog, (d, which) -> mPrefs.setDaySpend(dialog.getDaySpend()));
        assertEquals(PreferenceManager.DEFAULT_DAYSPEND, count(dialog, SPEND));
        // assertBounds leaves the count at 1.
        assertBounds(dialog, SPEND, 1, 100);
        // From 1, ten up gives 11 and one up gives 12, the value expected after Save.
        tap(dialog, SPEND, TEN_UP, 1);
        tap(dialog, SPEND, UP, 1);
        save(shown);

        assertEquals(12, mPrefs.getDaySpend());
        assertEquals(12, count(new SettingSpendDialog(mActivity), SPEND));
    }

    @Test
    public void durationDialogStoresTheMinutesWithin1To10() {
        final SettingDurationDialog dialog = new SettingDurationDialog(mActivity);
        AlertDialog shown = show(dialog, (d, which) -> mPrefs.setAverageTime(dialog.getAverageTime()));
        assertEquals(PreferenceManager.DEFAULT_AVERAGE_TIME, count(dialog, MINUTES));
        assertBounds(dialog, MINUTES, 1, 10);
        // From 1, two single steps give 3.
        tap(dialog, MINUTES, UP, 2);
        save(shown);

        assertEquals(3, mPrefs.getAverageTime());
        assertEquals(3, count(new SettingDurationDialog(mActivity), MINUTES));
    }

    /** The life lost a cigarette is stored in milliseconds and shown in minutes. */
    @Test
    public void reducedDialogStoresTheMinutesWithin1To60() {
        // 15 minutes stored as 15 × 60000 = 900000 ms; the dialog shows it as 15.
        mPrefs.setReducedTime(15 * 60000L);
        final SettingReducedDialog dialog = new SettingReducedDialog(mActivity);
        AlertDialog shown = show(dialog,
                (d, which) -> mPrefs.setReducedTime(((long) dialog.getReducedMinutes()) * 60 * 1000));
        assertEquals(15, count(dialog, MINUTES));
        assertBounds(dialog, MINUTES, 1, 60);
        // From 1 these taps give 11, then 12, so 12 × 60000 ms is stored.
        tap(dialog, MINUTES, TEN_UP, 1);
        tap(dialog, MINUTES, UP, 1);
        save(shown);

        assertEquals(12 * 60000L, mPrefs.getReducedTime());
        assertEquals(12, count(new SettingReducedDialog(mActivity), MINUTES));
    }

    private static void hold(View dialog, int[] ids, int button, long millis) {
        // The long click starts the repeat; idleFor moves the looper's clock forward so the
        // repeated steps posted in that time run.
        dialog.findViewById(ids[button]).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void release(View dialog, int[] ids, int button) {
        // A bare ACTION_UP (zero times, point 0,0) stands for lifting the finger; the button's
        // touch handling must end the repeat on it.
        dialog.findViewById(ids[button]).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Holding a one-step button repeats the step up to the bound; lifting the finger stops it.
     */
    @Test
    public void heldStepButtonsRepeatWithinTheBoundsUntilReleased() {
        // Each stepper starts from its stored default before being held.
        View[] dialogs = { new SettingSpendDialog(mActivity), new SettingDurationDialog(mActivity),
                new SettingReducedDialog(mActivity) };
        int[][] ids = { SPEND, MINUTES, MINUTES };
        int[] max = { 100, 10, 60 };
        for (int i = 0; i < dialogs.length; i++) {
            // A 6 s hold must reach each stepper's max (100, 10, 60) and stay there.
            hold(dialogs[i], ids[i], UP, 6000);
            assertEquals(max[i], count(dialogs[i], ids[i]));
            release(dialogs[i], ids[i], UP);
            // A 100 ms hold of down must take at least one step below max before release.
            hold(dialogs[i], ids[i], DOWN, 100);
            release(dialogs[i], ids[i], DOWN);
            int released = count(dialogs[i], ids[i]);
            assertEquals(true, released < max[i]);
            // After release, another second of looper time must not change the count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(released, count(dialogs[i], ids[i]));
            // A 6 s hold of down must reach the minimum, 1, for all three steppers.
            hold(dialogs[i], ids[i], DOWN, 6000);
            assertEquals(1, count(dialogs[i], ids[i]));
            release(dialogs[i], ids[i], DOWN);
        }
    }
}
