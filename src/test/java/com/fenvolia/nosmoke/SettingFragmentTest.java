/*
 * Runs the settings page of MainActivity as a user would. Values stored through PreferenceManager
 * before launch must appear in the rows. Taps on rows open dialogs and pickers, and after their
 * buttons are pressed both the stored preference and the row text are checked. Further tests clear
 * data and run a local backup through the data dialog, and pass a gallery pick through a test
 * content provider. Each test calls start itself, so preferences set before start are what the
 * page first shows.
 */
package com.fenvolia.nosmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fenvolia.nosmoke.fragments.SettingFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The settings page, page 2 of the main screen, as the user runs it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    MainActivity mActivity;
    PreferenceManager mPrefs;

    @Before
    public void setUp() {
        TestState.reset();
        mPrefs = PreferenceManager.getInstance();
        mPrefs.setShowIntro(false);
    }

    /**
     * Builds the main screen and shows page 2, the settings page, then runs pending work so the
     * page's views exist.
     */
    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mActivity.selectPage(2);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings page's own view: the other pages hold views with the same ids. */
    private View page() {
        // Searching by fragment type confines the lookup to the settings page's own view.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return fragment.getView();
            }
        }
        // Null when no settings fragment is attached; callers then fail on the null view.
        return null;
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /** Taps a row (of the page, or of the given dialog) and answers the dialog it opens. */
    private AlertDialog open(View in, int row) {
        in.findViewById(row).performClick();
        idle();
        // Answers the most recent dialog shown anywhere, so it is the row's dialog only if the tap
        // opened one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog open(int row) {
        return open(page(), row);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static String date(long time) {
        // Uses the default locale and time zone, so the expected text follows the device settings.
        return DateFormat.getDateInstance(DateFormat.LONG).format(time);
    }

    private static String dateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(time);
    }

    @Test
    public void rowsShowTheStoredSettings() {
        // Fixed epoch milliseconds in ascending order: birth, smoking start, quit, and drinking
        // stop.
        long birth = 328000000000L, start = 946000000000L, stop = 1420000000000L, drink = 1430000000000L;
        mPrefs.setNickname("Minsu");
        mPrefs.setResolution("For my kids");
        mPrefs.setGender(false);
        mPrefs.setBirthDate(birth);
        mPrefs.setStartDate(start);
        // With the first-launch flag cleared, the launch is expected to leave this stop date as it
        // was set.
        mPrefs.setStopDateFirstLaunch(false);
        mPrefs.setStopDate(stop);
        mPrefs.setDrinkingFreeTime(drink);
        mPrefs.setDaySpend(12);
        mPrefs.setAverageTime(3);
        // 11 minutes 59 seconds, shown below as 11min, so only whole minutes are shown and the
        // seconds are dropped.
        mPrefs.setReducedTime(11 * 60000L + 59000L);
        mPrefs.setPrice(4.5f);
        // The price row is formatted in this locale's currency.
        mPrefs.setCurrency(Locale.JAPAN);
        start();

        assertEquals("Minsu", text(R.id.textViewNickName));
        assertEquals("For my kids", text(R.id.tv_widget_resolution));
        assertEquals(mActivity.getString(R.string.female), text(R.id.textViewGender));
        assertEquals(date(birth), text(R.id.textViewAge));
        assertEquals(date(start), text(R.id.textViewStartDate));
        // The stop and drinking rows show date and time, while the other date rows show the date
        // alone.
        assertEquals(dateTime(stop), text(R.id.textViewStopDate));
        assertEquals(dateTime(drink), text(R.id.textViewStopDrinking));
        // Counts are shown with an "ea" suffix and minutes with "min".
        assertEquals("12ea", text(R.id.textViewDaySpend));
        assertEquals("3min", text(R.id.textViewAverageTime));
        assertEquals("11min", text(R.id.textViewReducedTime));
        assertEquals(NumberFormat.getCurrencyInstance(Locale.JAPAN).format(4.5f), text(R.id.textViewPrice));
        ImageView picture = (ImageView) page().findViewById(R.id.imageViewPicture);
        // Without a picked picture the row shows the img_card1 resource.
        assertEquals(R.drawable.img_card1, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachDialogRowStoresItsValueAndShowsIt() {
        start();
        AlertDialog dialog = open(R.id.buttonLLName);
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Minsu");
        // Tapping iv_setting_name_3 sets the nickname colour, which is checked below as gray_777.
        dialog.findViewById(R.id.iv_setting_name_3).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Minsu", mPrefs.getNickname());
        // The colour is stored as the resolved colour value, not as the resource id.
        assertEquals(mActivity.getResources().getColor(R.color.gray_777), mPrefs.getNicknameColor());
        assertEquals("Minsu", text(R.id.textViewNickName));

        dialog = open(R.id.buttonLLName);
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Cancelled");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Minsu", mPrefs.getNickname());
        assertEquals("Minsu", text(R.id.textViewNickName));

        dialog = open(R.id.buttonLLResolution);
        ((EditText) dialog.findViewById(R.id.editTextResolution)).setText("For my kids");
        dialog.findViewById(R.id.iv_setting_resolution_1).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("For my kids", mPrefs.getResolution());
        assertEquals(mActivity.getResources().getColor(R.color.gray_ddd), mPrefs.getResolutionColor());
        assertEquals("For my kids", text(R.id.tv_widget_resolution));

        dialog = open(R.id.buttonLLGender);
        dialog.findViewById(R.id.imageViewCheck1).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Tapping imageViewCheck1 stores false, which the row shows as female.
        assertEquals(false, mPrefs.getGender());
        assertEquals(mActivity.getString(R.string.female), text(R.id.textViewGender));

        dialog = open(R.id.buttonLLDaySpend);
        // These two stepper taps bring the count from its default to 29.
        dialog.findViewById(R.id.iv_dayspend_right2).performClick();
        dialog.findViewById(R.id.iv_dayspend_left).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(29, mPrefs.getDaySpend());
        assertEquals("29ea", text(R.id.textViewDaySpend));

        dialog = open(R.id.buttonLLAverageTime);
        // One tap of iv_averagetime_right raises the average time to 6 minutes.
        dialog.findViewById(R.id.iv_averagetime_right).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, mPrefs.getAverageTime());
        assertEquals("6min", text(R.id.textViewAverageTime));

        // Shown in minutes, stored in milliseconds.
        dialog = open(R.id.buttonLLReducedTime);
        // iv_averagetime_right2 is the stepper of the reduced-time dialog, and the result is
        // stored as 15 × 60,000 ms.
        dialog.findViewById(R.id.iv_averagetime_right2).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(15 * 60000L, mPrefs.getReducedTime());
        assertEquals("15min", text(R.id.textViewReducedTime));

        dialog = open(R.id.buttonLLPrice);
        ((EditText) dialog.findViewById(R.id.editTextPriceOld)).setText("2.5");
        ((EditText) dialog.findViewById(R.id.editTextPriceNow)).setText("4.5");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2.5f, mPrefs.getPriceOld(), 0.001f);
        assertEquals(4.5f, mPrefs.getPrice(), 0.001f);
        // The row formats the price with the stored currency's locale.
        assertEquals(NumberFormat.getCurrencyInstance(mPrefs.getCurrency()).format(4.5f), text(R.id.textViewPrice));

        // The fields are written in the device's format: saving them unchanged keeps the prices,
        // whatever the currency's own format.
        mPrefs.setCurrency(Locale.GERMANY);
        press(open(R.id.buttonLLPrice), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2.5f, mPrefs.getPriceOld(), 0.001f);
        assertEquals(4.5f, mPrefs.getPrice(), 0.001f);

        dialog = open(R.id.buttonLLAbout);
        // The about row opens the same about dialog as the navigation drawer's version entry.
        assertNotNull(dialog.findViewById(R.id.tv_version_appname));
    }

    /** Picks a day in the date picker the row opened. */
    private void pickDate(int year, int month, int day) {
        // This tag is used for every date row in this test, not only the start date.
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                mActivity.getSupportFragmentManager().findFragmentByTag("StartDatePickerDialog");
        // The day is set through the picker's callback and confirmed with its done button, as a
        // tap on the calendar would do.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        idle();
    }

    /** Picks a time in the time picker that follows the date picker. */
    private void pickTime(int hour, int minute) {
        DialogFragment picker = (DialogFragment)
                mActivity.getSupportFragmentManager().findFragmentByTag("StartTimePickerDialog");
        // The radial time layout is reached through the dialog's decor view, where the picker's
        // views live.
        View view = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) view.findViewById(com.codetroopers.betterpickers.R.id.time_picker)).setTime(hour, minute);
        view.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        idle();
    }

    private static void assertDay(long time, int year, int month, int day) {
        Calendar calendar = calendar(time);
        assertEquals(year, calendar.get(Calendar.YEAR));
        assertEquals(month, calendar.get(Calendar.MONTH));
        assertEquals(day, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static void assertMoment(long time, int year, int month, int day, int hour, int minute) {
        assertDay(time, year, month, day);
        // The hour is checked in 24-hour form through HOUR_OF_DAY.
        assertEquals(hour, calendar(time).get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, calendar(time).get(Calendar.MINUTE));
    }

    @Test
    public void dateRowsStoreTheDayAndMomentRowsTheDayThenTheTime() {
        start();
        mActivity.findViewById(R.id.buttonLLAge).performClick();
        idle();
        pickDate(1980, Calendar.JUNE, 15);
        assertDay(mPrefs.getBirthDate(), 1980, Calendar.JUNE, 15);
        assertEquals(date(mPrefs.getBirthDate()), text(R.id.textViewAge));

        mActivity.findViewById(R.id.buttonLLStartDate).performClick();
        idle();
        pickDate(2001, Calendar.MARCH, 2);
        assertDay(mPrefs.getStartDate(), 2001, Calendar.MARCH, 2);
        assertEquals(date(mPrefs.getStartDate()), text(R.id.textViewStartDate));

        // Nothing is stored until the time is picked too.
        long stop = mPrefs.getStopDate();
        mActivity.findViewById(R.id.buttonLLStopDate).performClick();
        idle();
        // The stop row opens the date picker first, and opens the time picker only after the
        // date's done button.
        pickDate(2015, Calendar.APRIL, 4);
        assertEquals(stop, mPrefs.getStopDate());
        pickTime(13, 7);
        assertMoment(mPrefs.getStopDate(), 2015, Calendar.APRIL, 4, 13, 7);
        assertEquals(dateTime(mPrefs.getStopDate()), text(R.id.textViewStopDate));

        mActivity.findViewById(R.id.buttonLLStopDrinking).performClick();
        idle();
        pickDate(2016, Calendar.MAY, 5);
        pickTime(22, 45);
        assertMoment(mPrefs.getDrinkingFreeTime(), 2016, Calendar.MAY, 5, 22, 45);
        assertEquals(dateTime(mPrefs.getDrinkingFreeTime()), text(R.id.textViewStopDrinking));
        // Setting the drinking moment must leave the stop moment as it was picked.
        assertMoment(mPrefs.getStopDate(), 2015, Calendar.APRIL, 4, 13, 7);
    }

    private DBSmokingHelper records() {
        return new DBSmokingHelper(mActivity);
    }

    /**
     * Adds a record dated daysAgo days before now, at the current time of day.
     */
    private void addRecord(int daysAgo, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        records().addInfo(new Smoking(Smoking.makeDateTime(calendar), type));
    }

    @Test
    public void clearTodayRemovesTodaysRecordsAndClearAllEveryRecordEachAfterYes() {
        start();
        addRecord(0, 1);
        addRecord(0, 4);
        // Yesterday's record lies outside today, so clearing today leaves exactly this one.
        addRecord(1, 1);
        AlertDialog data = open(R.id.buttonLLInit);

        // The data dialog stays open, so its root is reused to open each confirmation.
        press(open(data.findViewById(R.id.ll_data_root), R.id.buttonLLToday), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, records().getCount());
        // Clearing records marks the main activity dirty, so its pages reload.
        assertTrue(mActivity.mDirty);

        // Reset so that the dirty check after clearing everything proves this step set it again.
        mActivity.setDirty(false);
        press(open(data.findViewById(R.id.ll_data_root), R.id.buttonLLRemove), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, records().getCount());
        press(open(data.findViewById(R.id.ll_data_root), R.id.buttonLLRemove), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, records().getCount());
        assertTrue(mActivity.mDirty);
    }

    /** Taps the local row of the chooser that the data dialog's backup or restore row opens. */
    private String local(AlertDialog data, int row) {
        open(data.findViewById(R.id.ll_data_root), row).findViewById(R.id.ll_backup_local).performClick();
        idle();
        // No polling here: the toast must already be shown after a single idle.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupThenClearThenRestoreBringsTheRecordsBack() {
        start();
        addRecord(0, 1);
        // Two records, so a full restore shows as a count of 2.
        addRecord(3, 3);
        AlertDialog data = open(R.id.buttonLLInit);
        // Opening the data dialog requests the storage read permission first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting both read and write lets the local backup file be written to external storage.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertEquals(mActivity.getString(R.string.data_backup_finished), local(data, R.id.ll_data_backup));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Smokenote/backup.db").exists());
        press(open(data.findViewById(R.id.ll_data_root), R.id.buttonLLRemove), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, records().getCount());

        // Reset so that only the restore can set the flag checked below.
        mActivity.setDirty(false);
        assertEquals(mActivity.getString(R.string.data_restore_finished), local(data, R.id.ll_data_restore));
        assertEquals(2, records().getCount());
        assertTrue(mActivity.mDirty);
    }

    /** The media store as the gallery's picked URI is resolved through: one picture's file. */
    public static class Media extends ContentProvider {
        /**
         * The path returned for every query; it is set before the provider is registered.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { sPath });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A 40x20 camera JPEG whose EXIF says it must be turned a quarter to stand upright. */
    private static String sidewaysPhoto() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 40x20 image encoded by ImageIO; only its size matters.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        // An APP1 segment in the same layout as the one in ExifUtilTest, carrying a quarter-turn
        // orientation.
        byte[] exif = { (byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The segment goes straight after the two-byte start-of-image marker and before the
            // encoder's own segments, as the EXIF standard places it.
            out.write(image, 0, 2);
            out.write(exif);
            out.write(image, 2, image.length - 2);
        }
        return file.getAbsolutePath();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aPickedPictureReachesThePreferencesTheRowAndTheMainBackgroundUpright() throws Exception {
        Media.sPath = sidewaysPhoto();
        // Registered under the media store authority, so the picked content URI resolves through
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        start();
        ShadowActivity activity = shadowOf(mActivity);

        // The picture's file needs the storage permission: the row asks for it first.
        mActivity.findViewById(R.id.linearLayoutPicture).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                activity.getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission the row only requests it, and the permission request is the only
        // activity started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                activity.getNextStartedActivityForResult().intent.getAction());
        assertNull(activity.getNextStartedActivityForResult());
        // Permissions are granted on the application shadow, so the next click finds them held.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        mActivity.findViewById(R.id.linearLayoutPicture).performClick();
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        // The gallery pick is wrapped in a chooser, and the inner intent asks for an image from
        // external media.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The id 7 is arbitrary, since Media answers every query with the same path.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The result is delivered against the chooser intent, the one the page started for a
        // result.
        activity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The stored path is the file the media store reports for the picked URI, not the URI
        // itself.
        assertEquals(Media.sPath, mPrefs.getImagePath());
        Bitmap row = bitmap((ImageView) page().findViewById(R.id.imageViewPicture));
        Bitmap background = bitmap((ImageView) mActivity.findViewById(R.id.iv_main_background));
        // The 40x20 photo comes back as 20x40, so the EXIF quarter turn was applied to both the
        // row and the main background.
        assertEquals(20, row.getWidth());
        assertEquals(40, row.getHeight());
        assertEquals(20, background.getWidth());
        assertEquals(40, background.getHeight());

        // A pick that gives no picture keeps the one shown and says so.
        mActivity.findViewById(R.id.linearLayoutPicture).performClick();
        chooser = activity.getNextStartedActivityForResult().intent;
        // An OK result with no data URI stands for a pick that yields nothing.
        activity.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(mActivity.getString(R.string.setting_cannot_copy_message), ShadowToast.getTextOfLatestToast());
        // The stored path stays that of the first pick.
        assertEquals(Media.sPath, mPrefs.getImagePath());
        // The row still holds the very same bitmap.
        assertEquals(row, bitmap((ImageView) page().findViewById(R.id.imageViewPicture)));
    }
}
