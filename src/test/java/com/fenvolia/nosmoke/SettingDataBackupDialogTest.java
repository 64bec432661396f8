/*
 * Runs the backup dialog's Dropbox and local rows end to end. Records are written through
 * DBSmokingHelper, then backed up, deleted and restored, and each background job's result is read
 * from the toast it shows. A Dropbox row starts the Dropbox SDK's AuthActivity, so each such click
 * must be followed by signIn before the job runs. Local rows need no sign-in.
 */
package com.fenvolia.nosmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.dialogs.SettingDataBackupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingDataBackupDialogTest {

    ActivityController<MainActivity> mController;
    MainActivity mActivity;

    @Before
    public void setUp() {
        TestState.reset();
        // The controller is kept so signIn can pause and resume the main screen around the sign-in
        // flow.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    private DBSmokingHelper records() {
        return new DBSmokingHelper(mActivity);
    }

    private void addRecords() {
        // Two records at the current moment, so a full restore shows as a count of 2.
        String now = Smoking.makeDateTime(Calendar.getInstance());
        records().addInfo(new Smoking(now, 1));
        records().addInfo(new Smoking(now, 4));
    }

    /** Clicks a row of the backup dialog, or of the restore dialog when restore. */
    private void click(int row, boolean restore) {
        SettingDataBackupDialog dialog = new SettingDataBackupDialog(mActivity);
        // The same dialog class serves both directions, and restore mode switches what its rows
        // do.
        if (restore) {
            dialog.setRestoreMode();
        }
        dialog.findViewById(row).performClick();
    }

    /**
     * Goes through the sign-in as the device would: the SDK's AuthActivity opens the sign-in page
     * (the stand-in the manifest resolves the link to), whose answer comes back to AuthActivity,
     * and the main screen is shown again.
     */
    private void signIn() throws Exception {
        // The click must already have started the AuthActivity intent, which is taken from the
        // main activity's shadow.
        Intent auth = shadowOf(mActivity).getNextStartedActivity();
        // Pausing mirrors the main screen going to the background while sign-in is in front.
        mController.pause();
        ActivityController<AuthActivity> authController =
                Robolectric.buildActivity(AuthActivity.class, auth).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(authController.get()).getNextStartedActivity();
        // The sign-in page's class is found by resolving its intent against the manifest, then
        // loaded by name.
        String pageClass = mActivity.getPackageManager().resolveActivity(page, 0).activityInfo.name;
        Activity signIn = Robolectric.buildActivity(
                Class.forName(pageClass).asSubclass(Activity.class), page).setup().get();
        // Delivering the sign-in page's answer as a new intent lets AuthActivity finish with the
        // result.
        authController.newIntent(shadowOf(signIn).getNextStartedActivity());
        assertTrue(authController.get().isFinishing());
        // Resuming returns to the main screen, as happens after a real sign-in.
        mController.resume();
    }

    /** Lets the background job end and answers the toast it showed. */
    private String awaitToast() throws Exception {
        // Polls for up to about 5 seconds (500 rounds of 10 ms), idling the main looper each round
        // so a toast posted from the background job gets shown.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the toast shadow makes the next call wait for a fresh toast instead of reading
        // this one again.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void dropBoxBackupThenRestoreBringsTheRecordsBack() throws Exception {
        addRecords();
        click(R.id.ll_backup_dropbox, false);
        signIn();
        assertEquals(mActivity.getString(R.string.data_backup_finished), awaitToast());

        records().deleteAll();
        assertEquals(0, records().getCount());

        click(R.id.ll_backup_dropbox, true);
        signIn();
        assertEquals(mActivity.getString(R.string.data_restore_finished), awaitToast());
        assertEquals(2, records().getCount());
        // A successful restore marks the main activity dirty, so its pages reload.
        assertTrue(mActivity.mDirty);
    }

    @Test
    public void dropBoxRestoreWithNothingUploadedSaysSoAndKeepsTheRecords() throws Exception {
        addRecords();
        click(R.id.ll_backup_dropbox, true);
        signIn();
        assertEquals(mActivity.getString(R.string.data_restore_no_backup_file), awaitToast());
        assertEquals(2, records().getCount());
    }

    @Test
    public void localBackupThenRestoreBringsTheRecordsBack() throws Exception {
        click(R.id.ll_backup_local, true);
        assertEquals(mActivity.getString(R.string.data_restore_no_backup_file), awaitToast());

        addRecords();
        click(R.id.ll_backup_local, false);
        assertEquals(mActivity.getString(R.string.data_backup_finished), awaitToast());
        records().deleteAll();

        click(R.id.ll_backup_local, true);
        assertEquals(mActivity.getString(R.string.data_restore_finished), awaitToast());
        assertEquals(2, records().getCount());
    }
}
