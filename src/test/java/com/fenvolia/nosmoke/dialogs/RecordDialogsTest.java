/*
 * Exercises MainSmokingDialog, MainDrinkingDialog and MainWorkoutDialog on their own, outside the
 * statistics page. Each test builds the views over a started MainActivity and hosts them with
 * host(). It then taps their rows, bubbles and arrows, answers the sub-dialogs these open, and
 * reads back the getters, the texts shown and the preferences written. Sub-dialogs are reached
 * through the latest AlertDialog or, for the time picker, the fragment manager, so each must be
 * read right after the tap that opens it. idle runs only the main-looper tasks already due and
 * does not advance the clock.
 */
package com.fenvolia.nosmoke.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The record dialogs as the statistics page and the widget dialogs use them: each view shown in
 * a QustomDialogBuilder over MainActivity, driven through its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDialogsTest {

    MainActivity mActivity;

    @Before
    public void setUp() {
        TestState.reset();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Shows the view inside a QustomDialogBuilder and hands back the same object typed as passed,
     * so the test can keep calling its getters.
     */
    private <T extends View> T host(T dialogView) {
        new QustomDialogBuilder(mActivity).setTitle("record").setCustomView(dialogView).show();
        idle();
        return dialogView;
    }

    private static void idle() {
        // Runs tasks due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog a row of the record dialog opened last. */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * which is one of the DialogInterface.BUTTON_ constants.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void timeRowSetsTheTimeThroughTheRadialPicker() {
        MainSmokingDialog dialog = host(new MainSmokingDialog(mActivity, true));
        click(dialog, R.id.ll_smoking_time);

        // The time row opens the radial picker as a fragment under this tag.
        DialogFragment picker = (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("SmokingTimePickerDialog");
        assertNotNull(picker);
        // The picker's views live in its dialog window, so they are searched from the decor view.
        View pickerView = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) pickerView.findViewById(
                com.codetroopers.betterpickers.R.id.time_picker)).setTime(13, 7);
        click(pickerView, com.codetroopers.betterpickers.R.id.done_button);

        // The dialog keeps the 24-hour value 13 but shows it on a 12-hour face: "01:07" with the
        // pm label.
        assertEquals(13, dialog.getCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(7, dialog.getCalendar().get(Calendar.MINUTE));
        assertEquals(mActivity.getString(R.string.pm), text(dialog, R.id.tv_smoking_ampm));
        assertEquals("01:07", text(dialog, R.id.tv_smoking_time));
    }

    @Test
    public void bubblesPickACountAndMoreUnlocksTheStepper() {
        MainSmokingDialog dialog = host(new MainSmokingDialog(mActivity, true));
        click(dialog, R.id.iv_smoking_bubble_2);
        assertEquals(2, dialog.getSmokingCount());
        assertTrue(dialog.findViewById(R.id.iv_smoking_bubble_2).isSelected());
        // While a preset bubble is selected the arrows are disabled.
        assertFalse(dialog.findViewById(R.id.iv_smoking_right).isEnabled());

        click(dialog, R.id.iv_smoking_bubble_more);
        assertTrue(dialog.findViewById(R.id.iv_smoking_right).isEnabled());
        click(dialog, R.id.iv_smoking_right2);
        click(dialog, R.id.iv_smoking_left);
        // From 2, the fast-right step and one left tap end at 11.
        assertEquals(11, dialog.getSmokingCount());
        assertEquals("11", text(dialog, R.id.tv_smoking_count));

        // Drinking: a tap on a count picks which one the bubbles set, and is remembered.
        MainDrinkingDialog drinking = host(new MainDrinkingDialog(mActivity));
        click(drinking, R.id.tv_drinking_bottle);
        click(drinking, R.id.iv_drinking_bubble_2);
        assertEquals(2, drinking.getBottleCount());
        // The glass count keeps its starting value of 1.
        assertEquals(1, drinking.getGlassCount());
        // Picking the bottle counter is stored in preferences.
        assertTrue(PreferenceManager.getInstance().getLastBottleMode());
    }

    @Test
    public void memoRowEditsTheMemoAndItsRowClearsIt() {
        // The last workout memo is loaded into a newly built dialog.
        PreferenceManager.getInstance().setLastWorkoutMemo("park");
        MainWorkoutDialog dialog = host(new MainWorkoutDialog(mActivity));
        assertEquals("park", dialog.getMemo());

        click(dialog, R.id.ll_workout_memo);
        // The memo dialog opens with the dialog's current memo in its field.
        AlertDialog memoDialog = latest();
        EditText field = (EditText) memoDialog.findViewById(R.id.et_memo);
        assertEquals("park", field.getText().toString());
        field.setText("river run");
        press(memoDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("river run", dialog.getMemo());

        click(dialog, R.id.ll_workout_memo);
        memoDialog = latest();
        // Tapping the delete row and then the negative button leaves the memo as it was.
        click(memoDialog.getWindow().getDecorView(), R.id.ll_memo_delete);
        press(memoDialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("river run", dialog.getMemo());

        click(dialog, R.id.ll_workout_memo);
        memoDialog = latest();
        click(memoDialog.getWindow().getDecorView(), R.id.ll_memo_delete);
        // Tapping the delete row and then the positive button clears the memo to an empty string.
        press(memoDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", dialog.getMemo());
    }

    @Test
    public void messageRowShowsAMessageOfItsMode() {
        MainDrinkingDialog dialog = host(new MainDrinkingDialog(mActivity));
        List<String> messages = Arrays.asList(
                mActivity.getResources().getString(R.string.drinking_message1),
                mActivity.getResources().getString(R.string.drinking_message2),
                mActivity.getResources().getString(R.string.drinking_message3),
                mActivity.getResources().getString(R.string.drinking_message4),
                mActivity.getResources().getString(R.string.drinking_message5));
        assertTrue(messages.contains(text(dialog, R.id.textViewMessage)));
        // Ten taps, each of which must land on one of the five drinking messages.
        for (int i = 0; i < 10; i++) {
            click(dialog, R.id.ll_drinking_message);
            assertTrue(messages.contains(text(dialog, R.id.textViewMessage)));
        }
    }

    @Test
    public void drinkingTypeNamesAreRenamedSavedAndPicked() {
        MainDrinkingDialog dialog = host(new MainDrinkingDialog(mActivity));
        click(dialog, R.id.iv_drinking_setting);
        AlertDialog editor = latest();
        // The third field edits slot index 2, as the preference read below shows.
        EditText third = (EditText) editor.findViewById(R.id.et_drinking_type3);
        assertEquals(mActivity.getString(R.string.drinking_type3), third.getText().toString());
        third.setText("Cider");
        press(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cider", PreferenceManager.getInstance().getAlcoholTypeName(2));

        click(dialog, R.id.ll_drinking_type);
        // Picks the third entry of the type list, which now carries the new name.
        shadowOf(latest()).clickOnItem(2);
        idle();
        assertEquals("Cider", dialog.getAlcoholTypeName());
        assertEquals(2, dialog.getAlcoholTypeIndex());
        assertEquals("Cider", text(dialog, R.id.tv_drinking_name));

        // Renaming the picked slot renames what the record is saved with.
        click(dialog, R.id.iv_drinking_setting);
        editor = latest();
        ((EditText) editor.findViewById(R.id.et_drinking_type3)).setText("Perry");
        press(editor, DialogInterface.BUTTON_POSITIVE);
        // The dialog keeps the picked slot index, so renaming that slot changes the name it
        // reports.
        assertEquals("Perry", dialog.getAlcoholTypeName());
    }

    @Test
    public void workoutTypeNamesAreRenamedAndSavedInAWidgetThemedDialog() {
        // The widget dialog activities build the views in a Holo-themed context.
        ContextThemeWrapper holo = new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light);
        // Last type 1 makes the second slot the current one, so renaming its field changes what
        // the dialog shows.
        PreferenceManager.getInstance().setLastExerciseType(1);
        MainWorkoutDialog dialog = host(new MainWorkoutDialog(holo));
        // The views get the themed wrapper as their context, so the activity is passed separately
        // before any row is tapped.
        dialog.setActivity(mActivity);
        click(dialog, R.id.iv_exercise_setting);
        AlertDialog editor = latest();
        EditText second = (EditText) editor.findViewById(R.id.et_workout_type2);
        assertEquals(mActivity.getString(R.string.exercise_type2), second.getText().toString());
        second.setText("Hiking");
        press(editor, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Hiking", PreferenceManager.getInstance().getExerciseTypeName(1));
        // Slot 0 keeps its default name.
        assertEquals(mActivity.getString(R.string.exercise_type1),
                PreferenceManager.getInstance().getExerciseTypeName(0));
        assertEquals("Hiking", text(dialog, R.id.tv_workout_name));
        assertEquals("Hiking", dialog.getExerciseName());
        // A newly built type dialog reads the saved name back.
        assertEquals("Hiking", new MainWorkoutTypeDialog(holo).getExerciseTypeName(1));
    }

    @Test
    public void steppersStayWithinTheirBounds() {
        MainSmokingDialog smoking = host(new MainSmokingDialog(mActivity, true));
        click(smoking, R.id.iv_smoking_bubble_more);
        // Eleven fast-right taps stop at the cap of 100.
        for (int i = 0; i < 11; i++) click(smoking, R.id.iv_smoking_right2);
        assertEquals(100, smoking.getSmokingCount());
        // Eleven fast-left taps and one more left tap still end at 1, the smoking floor.
        for (int i = 0; i < 11; i++) click(smoking, R.id.iv_smoking_left2);
        click(smoking, R.id.iv_smoking_left);
        assertEquals(1, smoking.getSmokingCount());

        MainDrinkingDialog drinking = host(new MainDrinkingDialog(mActivity));
        click(drinking, R.id.tv_drinking_bottle);
        click(drinking, R.id.iv_drinking_bubble_more);
        // Four fast-right taps reach the bottle cap of 30, and a further right tap keeps it there.
        for (int i = 0; i < 4; i++) click(drinking, R.id.iv_drinking_bottle_right2);
        assertEquals(30, drinking.getBottleCount());
        click(drinking, R.id.iv_drinking_bottle_right);
        assertEquals(30, drinking.getBottleCount());
        // Bottles bottom out at 0.
        for (int i = 0; i < 4; i++) click(drinking, R.id.iv_drinking_bottle_left2);
        assertEquals(0, drinking.getBottleCount());
        click(drinking, R.id.tv_drinking_glass);
        // Glasses cap at 100 and bottom out at 1; bottles stay at 0 while the glass counter is
        // used.
        for (int i = 0; i < 11; i++) click(drinking, R.id.iv_drinking_bottle_right2);
        assertEquals(100, drinking.getGlassCount());
        for (int i = 0; i < 11; i++) click(drinking, R.id.iv_drinking_bottle_left2);
        assertEquals(1, drinking.getGlassCount());
        assertEquals(0, drinking.getBottleCount());

        MainWorkoutDialog workout = host(new MainWorkoutDialog(mActivity));
        // The custom bubble unlocks the arrows; minutes cap at 990 and bottom out at 1.
        click(workout, R.id.iv_workout_custom);
        for (int i = 0; i < 100; i++) click(workout, R.id.iv_control_fast_right);
        assertEquals(990, workout.getExerciseTime());
        click(workout, R.id.iv_control_right);
        assertEquals(990, workout.getExerciseTime());
        for (int i = 0; i < 100; i++) click(workout, R.id.iv_control_fast_left);
        assertEquals(1, workout.getExerciseTime());
        // A preset bubble sets its value and locks the arrows again.
        click(workout, R.id.iv_workout_2h);
        assertEquals(90, workout.getExerciseTime());
        assertFalse(workout.findViewById(R.id.iv_control_left).isEnabled());
    }

    @Test
    public void editingARecordFillsTheDialogFromIt() {
        // A drink record at 21:40 with 3 bottles and 5 glasses, loaded as if a row were being
        // edited.
        Smoking record = new Smoking("2024-03-05 21:40:00.000", 4);
        record.setMemo("party");
        record.setDrinkingInfo(mActivity.getString(R.string.drinking_type2), 3, 5);
        MainDrinkingDialog dialog = host(new MainDrinkingDialog(mActivity));
        dialog.setSmokingInfo(record);

        assertEquals(5, dialog.getCalendar().get(Calendar.DAY_OF_MONTH));
        // 21:40 is shown on the 12-hour face as "09:40".
        assertEquals("09:40", text(dialog, R.id.tv_drinking_time_time));
        assertEquals("party", dialog.getMemo());
        assertEquals(mActivity.getString(R.string.drinking_type2), text(dialog, R.id.tv_drinking_name));
        assertEquals(3, dialog.getBottleCount());
        assertEquals(5, dialog.getGlassCount());
        // Glass mode (the default) with 5 glasses: the "more" bubble, arrows unlocked.
        assertTrue(dialog.findViewById(R.id.iv_drinking_bubble_more).isSelected());
        assertTrue(dialog.findViewById(R.id.iv_drinking_bottle_left).isEnabled());
    }

    @Test
    @Config(qualifiers = "ko")
    public void inKoreanTheFoodAndForbiddenLinksOpenTheirDialogs() {
        MainSmokingDialog dialog = host(new MainSmokingDialog(mActivity, true));
        click(dialog, R.id.buttonLLFood);
        // Each link opens a dialog recognised by its root view.
        assertNotNull(latest().findViewById(R.id.ll_food_root));
        click(dialog, R.id.buttonLLForbidden);
        assertNotNull(latest().findViewById(R.id.ll_forbidden_root));
    }

    @Test
    public void otherLanguagesDropTheLinksAndOnlyANewRecordShowsTheAlert() {
        MainSmokingDialog edit = host(new MainSmokingDialog(mActivity, true));
        // In the default locale the food link and the life divider are absent.
        assertNull(edit.findViewById(R.id.buttonLLFood));
        assertNull(edit.findViewById(R.id.ll_smoking_divider_life));
        // With true as the second argument the alert row is absent, and with false it is present.
        assertNull(edit.findViewById(R.id.ll_smoking_alert));

        MainSmokingDialog widget = host(new MainSmokingDialog(mActivity, false));
        assertNotNull(widget.findViewById(R.id.ll_smoking_alert));
    }
}
