/*
 * Robolectric tests of the intro's last page (index 4). Its rows open a date picker, a price
 * dialog and a Samsung Health connection, and each test checks what the row stores in
 * PreferenceManager and shows as its text. setUp resets TestState, builds IntroActivity with a
 * viewmode extra and moves to page 4 through IntroActivityTest.page, so every test starts there.
 * click and save run the main looper until it is idle, so dialogs, toasts and stored values are in
 * place before the assertions.
 */
package com.fenvolia.nosmoke.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fenvolia.nosmoke.HealthHost;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.sec.android.app.shealth.HealthStandInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IntroPageFragment5Test {

    IntroActivity mIntro;
    PreferenceManager mPreferences;

    @Before
    public void setUp() {
        TestState.reset();
        // The tests read values back through this instance after the dialogs have saved them.
        mPreferences = PreferenceManager.getInstance();
        mIntro = Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("viewmode", "")).setup().get();
        IntroActivityTest.page(mIntro, 4);
    }

    private void click(int id) {
        mIntro.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AlertDialog dialog) {
        // The positive button is where the dialog saves; idling afterwards runs anything the click
        // posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) mIntro.findViewById(id)).getText().toString();
    }

    /**
     * Turns a stored millisecond time into a Calendar in the default time zone, so year, month and
     * day can be checked one by one.
     */
    private static Calendar day(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    @Test
    public void theDatePickerSetsTheStartDate() {
        click(R.id.ll_intro_startdate);
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                mIntro.getSupportFragmentManager().findFragmentByTag("StartDatePickerDialog");
        // Picks 15 May 2010 and presses done. The row is expected to show that date in the default
        // locale's long date format.
        picker.onDayOfMonthSelected(2010, Calendar.MAY, 15);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();

        Calendar stored = day(mPreferences.getStartDate());
        assertEquals(2010, stored.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, stored.get(Calendar.MONTH));
        assertEquals(15, stored.get(Calendar.DAY_OF_MONTH));
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(stored.getTime()), text(R.id.tv_intro_startdate));
    }

    @Test
    public void thePriceDialogStoresPricesAndCurrency() {
        // Unparsable text: the dialog's toast, and the price its code falls back to.
        click(R.id.ll_intro_price);
        // The latest alert dialog is the price dialog the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextPriceNow)).setText("abc");
        save(dialog);
        // "abc" cannot be parsed as a price. The dialog is expected to show a toast naming the
        // text and to store a price of 10.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("abc"));
        assertEquals(10f, mPreferences.getPrice(), 0.001f);

        click(R.id.ll_intro_price);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextPriceOld)).setText("2.5");
        ((EditText) dialog.findViewById(R.id.editTextPriceNow)).setText("4.5");
        // The custom row opens a second, currency list dialog. That dialog becomes the latest one,
        // while dialog still refers to the price dialog that is saved afterwards.
        dialog.findViewById(R.id.ll_price_custom).performClick();
        AlertDialog currencies = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = currencies.getListView();
        int japan = 0;
        // Searches the list instead of using a fixed index. It stops at the first item whose text
        // ends with Japan's display name.
        while (!list.getAdapter().getItem(japan).toString().endsWith(Locale.JAPAN.getDisplayName())) {
            japan++;
        }
        shadowOf(list).performItemClick(japan);
        save(dialog);

        assertEquals(2.5f, mPreferences.getPriceOld(), 0.001f);
        assertEquals(4.5f, mPreferences.getPrice(), 0.001f);
        assertEquals(Locale.JAPAN, mPreferences.getCurrency());
        // The row shows the current price formatted in the chosen currency.
        assertEquals(NumberFormat.getCurrencyInstance(Locale.JAPAN).format(4.5f), text(R.id.tv_intro_price));
    }

    @Test
    public void theHealthRowStoresTheProfileOfSamsungHealth() {
        HealthStandInService health = HealthHost.install();
        health.setUserProfile("19800615", 2, 165f, 55f);
        // Gender is set to true first, so the false read later must come from the profile.
        mPreferences.setGender(true);

        click(R.id.ll_intro_shealth);

        Calendar birth = day(mPreferences.getBirthDate());
        assertEquals(1980, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, birth.get(Calendar.MONTH));
        assertEquals(15, birth.get(Calendar.DAY_OF_MONTH));
        assertEquals(false, mPreferences.getGender());
        // The check icon turns fully opaque once the profile is stored.
        assertEquals(1f, mIntro.findViewById(R.id.iv_intro_check).getAlpha(), 0.001f);
    }

    @Test
    public void withoutSamsungHealthTheRowAsksToInstallItAndFails() {
        // Kept to show that a failed connection leaves the birth date unchanged.
        long birthDate = mPreferences.getBirthDate();
        click(R.id.ll_intro_shealth);

        assertEquals(mIntro.getString(R.string.shealth_connect_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Please install S Health", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0f, mIntro.findViewById(R.id.iv_intro_check).getAlpha(), 0.001f);
        // Compared in whole minutes (60000 ms), so a difference of a few seconds still passes.
        assertEquals(birthDate / 60000, mPreferences.getBirthDate() / 60000);
    }
}
