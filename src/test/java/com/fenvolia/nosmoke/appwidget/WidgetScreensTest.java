/*
 * Drives the activities that widget buttons open through Robolectric. Each test resets the
 * preference singletons, starts one activity with the intent its widget uses, and works its
 * AlertDialog through the latest-dialog shadow. It then checks what landed in the database, in the
 * preferences and in the broadcasts, and whether the activity is finishing. The helpers rely on
 * order: open idles the main looper so the dialog is settled before dialog() fetches it. press and
 * tapInDialog idle afterwards, so posted work such as update broadcasts and finish() has run
 * before the asserts.
 */
package com.fenvolia.nosmoke.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.dialogs.MainEffectDialog;
import com.fenvolia.nosmoke.dialogs.PurchaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The activities the widgets (and the notification bar) open, each started alone as from the home
 * screen: the record and effect dialogs, the configure screens and the purchase page.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    Application mApp;
    DBSmokingHelper mDatabase;

    @Before
    public void setUp() {
        // Must run before anything calls PreferenceManager.getInstance(), or the singleton keeps
        // the previous test's SharedPreferences.
        TestState.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Reads back what the dialogs store, over the same application the activities run in.
        mDatabase = new DBSmokingHelper(mApp);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a dialog activity as its widget button does and returns it with its dialog shown. */
    private <T extends Activity> T open(Class<T> activity, String action) {
        // NEW_TASK and CLEAR_TASK are the flags the widget buttons put on these intents
        // (WidgetsTest checks them), so the activity starts as it would from the home screen.
        Intent intent = new Intent(mApp, activity).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        // Runs whatever the activity posted while creating and showing its dialog, so callers see
        // it settled.
        idle();
        return started;
    }

    private static AlertDialog dialog() {
        // Always the most recently shown alert dialog, so after a second activity opens, this
        // refers to that activity's dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int which) {
        // The click goes through the dialog's own listener as a user tap would, and the idle lets
        // posted finish and broadcast work complete.
        dialog().getButton(which).performClick();
        idle();
    }

    private static void tapInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The widget providers that the broadcasts sent since the test began were addressed to. */
    private List<String> updatedProviders() {
        List<String> providers = new ArrayList<>();
        // The list holds every broadcast sent in this test, so earlier steps' updates remain and a
        // provider appears once per update sent to it.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                // Keeps the addressed class name, so callers compare against Class.getName().
                providers.add(sent.getComponent().getClassName());
            }
        }
        return providers;
    }

    @Test
    public void smokingYesStoresARecordResetsTheQuitMomentAndUpdatesTheWidgets() {
        // A stop date one day (86400000 ms) back lets the test tell that pressing Yes moved it to
        // the present.
        PreferenceManager.getInstance().setStopDate(System.currentTimeMillis() - 86400000L);
        SmokingDialogActivity activity = open(SmokingDialogActivity.class, "call_smoking_dialog");
        assertEquals(mApp.getString(R.string.question_smoke),
                ((TextView) dialog().findViewById(R.id.tv_qustom_title)).getText().toString());
        // The second bubble selects two cigarettes, which the database count and the last-count
        // preference below both expect.
        tapInDialog(R.id.iv_smoking_bubble_2);

        // Taken before the press, so a stop date reset during the press is at least this value.
        long before = System.currentTimeMillis();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, mDatabase.getTodaySmokingCount());
        assertTrue(PreferenceManager.getInstance().getStopDate() >= before);
        assertEquals(2, PreferenceManager.getInstance().getLastSmokingCount());
        // A smoking record must send an UPDATE to both the 4x2 and the 4x1 provider.
        assertTrue(updatedProviders().contains(BasicAppWidgetProvider4x2.class.getName()));
        assertTrue(updatedProviders().contains(BasicAppWidgetProvider4x1.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drinkingAndWorkoutStoreTheirRecordsAndNoJustCloses() {
        DrinkingDialogActivity drinking = open(DrinkingDialogActivity.class, "call_drinking_dialog");
        tapInDialog(R.id.iv_drinking_bubble_2);
        // Read from the dialog rather than fixed, so the checks hold for whatever count the second
        // bubble stands for.
        int bottles = drinking.mDrinkingDialog.getBottleCount();
        long before = System.currentTimeMillis();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(bottles, mDatabase.getTodayBottleCount());
        // Type 4 is the drinking record type, also used by WidgetsTest.add; one press stores
        // exactly one record.
        assertEquals(1, mDatabase.getTodayCount(4));
        assertTrue(PreferenceManager.getInstance().getDrinkingFreeTime() >= before);
        assertEquals(bottles, PreferenceManager.getInstance().getLastBottleCount());
        assertTrue(drinking.isFinishing());

        WorkoutDialogActivity workout = open(WorkoutDialogActivity.class, "call_workout_dialog");
        tapInDialog(R.id.iv_workout_2h);
        // As with drinking, the minutes come from the dialog's own selection.
        int minutes = workout.mWorkoutDialog.getExerciseTime();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(minutes, mDatabase.getTodayExerciseMinutes());
        assertEquals(minutes, PreferenceManager.getInstance().getLastExerciseTime());

        // The No path must leave this exact stop date in place and store no type 1 record.
        long stop = System.currentTimeMillis() - 86400000L;
        PreferenceManager.getInstance().setStopDate(stop);
        SmokingDialogActivity smoking = open(SmokingDialogActivity.class, "call_smoking_dialog");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(smoking.isFinishing());
        assertEquals(0, mDatabase.getTodayCount(1));
        assertEquals(stop, PreferenceManager.getInstance().getStopDate());
    }

    @Test
    public void everyTwentiethSmokingOrDrinkingOpeningAsksForAnAd() {
        // Starting at 18, the smoking opening makes 19, and the drinking opening is the twentieth,
        // which wraps the count to 0.
        PreferenceManager.getInstance().setLiteBarCount(18);
        open(SmokingDialogActivity.class, "call_smoking_dialog");
        assertEquals(19, PreferenceManager.getInstance().getLiteBarCount());
        // The twentieth asks the ad stand-in, which serves none; the dialog is shown all the same.
        open(DrinkingDialogActivity.class, "call_drinking_dialog");
        assertEquals(0, PreferenceManager.getInstance().getLiteBarCount());
        assertTrue(dialog().isShowing());
        // A workout opening is not counted, so the count stays at 0.
        open(WorkoutDialogActivity.class, "call_workout_dialog");
        assertEquals(0, PreferenceManager.getInstance().getLiteBarCount());
    }

    @Test
    public void effectDialogShowsTheEffectsAndClosesWithYes() {
        EffectDialogActivity activity = open(EffectDialogActivity.class, "call_effect_dialog");
        // isShown requires the effect view to be attached and visible inside the shown dialog.
        assertTrue(activity.mEffectDialog.isShown());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configureOkLeadsToThePurchaseDialogAndTheResultStaysCancelled() {
        // Nothing is bound to this id; the configure screen only reads it from the extra.
        int id = 5;
        Intent intent = new Intent(mApp, BasicAppWidgetConfigure4x2.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        BasicAppWidgetConfigure4x2 screen =
                Robolectric.buildActivity(BasicAppWidgetConfigure4x2.class, intent).setup().get();

        // The controls change the preview.
        ((SeekBar) screen.findViewById(R.id.sb_widget_red)).setProgress(255);
        ((SeekBar) screen.findViewById(R.id.sb_widget_alpha)).setProgress(50);
        // Red at 255 with green and blue left at 0, and alpha progress 50 shown as 50%.
        assertEquals("R:255, G:0, B:0",
                ((TextView) screen.findViewById(R.id.tv_widget_config_color_text)).getText().toString());
        assertEquals("50%", ((TextView) screen.findViewById(R.id.tv_widget_config_alpha_text)).getText().toString());
        screen.findViewById(R.id.iv_widget_config_color_gray).performClick();
        // Picking gray recolours the preview text and draws that swatch at full alpha.
        assertEquals(mApp.getResources().getColor(R.color.gray_aaa),
                ((TextView) screen.findViewById(R.id.tv_widget_resolution)).getCurrentTextColor());
        assertEquals(1.0f, screen.findViewById(R.id.iv_widget_config_color_gray).getAlpha(), 0f);
        // The interval bubbles are exclusive: selecting 1m clears the 30m one that is selected by
        // default.
        screen.findViewById(R.id.iv_widget_config_bubble_1m).performClick();
        assertTrue(screen.findViewById(R.id.iv_widget_config_bubble_1m).isSelected());
        assertFalse(screen.findViewById(R.id.iv_widget_config_bubble_30m).isSelected());

        // OK saves nothing here; it opens the purchase dialog instead.
        screen.findViewById(R.id.tv_widget_config_ok).performClick();
        idle();
        // The PurchaseDialog is reached as the grandparent of its pro button inside the alert.
        PurchaseDialog offer = (PurchaseDialog) dialog().findViewById(R.id.buttonLLPro).getParent().getParent();
        assertTrue(offer.isShown());
        // Closing the offer finishes the screen without setting RESULT_OK.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Nothing was saved for the widget.
        assertEquals(30 * 60000, WidgetPreferenceManager.getInstance().getWidgetUpdateInterval(id));
        assertEquals(0xff000000, WidgetPreferenceManager.getInstance().getWidgetColor(id));

        BasicAppWidgetConfigure4x1 small = Robolectric.buildActivity(BasicAppWidgetConfigure4x1.class,
                new Intent(mApp, BasicAppWidgetConfigure4x1.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6))
                .setup().get();
        small.findViewById(R.id.tv_widget_config_ok).performClick();
        idle();
        // Cancelling the dialog, as back would, also finishes the screen with a cancelled result.
        dialog().cancel();
        idle();
        assertTrue(small.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(small).getResultCode());
    }

    @Test
    public void theStoreLinksOpenAsWritten() {
        PurchaseDialogActivity page = Robolectric.buildActivity(PurchaseDialogActivity.class,
                new Intent(mApp, PurchaseDialogActivity.class).setAction("call_purchase_dialog")).setup().get();
        // The page starts the store intent during setup and finishes at once, so that intent is
        // the next started activity.
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.hmyent.nosmoking", store.getDataString());
        assertTrue(page.isFinishing());

        // The purchase dialog's button, as on the configure screens.
        Activity screen = Robolectric.buildActivity(BasicAppWidgetConfigure4x2.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
        // The configure intent here has no component, only the id extra. OK again opens the
        // purchase dialog, and its pro button starts the view intent checked below.
        screen.findViewById(R.id.tv_widget_config_ok).performClick();
        idle();
        tapInDialog(R.id.buttonLLPro);
        assertEquals("market://details?id=com.example.nosmoking",
                shadowOf(mApp).getNextStartedActivity().getDataString());
    }
}
