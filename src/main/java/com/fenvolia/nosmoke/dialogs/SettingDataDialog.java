/*
 * Builds the data settings panel: a banner ad at the top once it loads, rows that open backup and
 * restore dialogs, and two confirm dialogs that clear either today's records or the whole
 * database. init loads the strings, inflates the layout, starts the ad request, creates one
 * DBSmokingHelper and wires the four row listeners. The delete confirmations run on the shared
 * helper and then flag MainActivity as dirty. The backup and restore rows hand off to
 * SettingDataBackupDialog.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.util.Calendar;

public class SettingDataDialog extends LinearLayout {

    LinearLayout mLinearLayoutBackup = null;
    LinearLayout mLinearLayoutRestore = null;
    LinearLayout mLinearLayoutToday = null;
    LinearLayout mLinearLayoutDelete = null;
    /**
     * Created once in init and shared by both delete listeners.
     */
    DBSmokingHelper mDatabaseHelper = null;

    private LinearLayout mLinearLayoutRoot = null;
    private AdView mAdView = null;
    /**
     * Guards the ad insertion so the AdView is added to the root only once. onAdLoaded can fire
     * again when the banner refreshes, and adding a view that already has a parent throws
     * IllegalStateException.
     */
    private boolean mIsAttached = false;

    String mStringRemoveToday = null;
    String mStringRemoveDB = null;
    String mStringYes = null;
    String mStringOK = null;
    String mStringNo = null;

    public SettingDataDialog(Context context) {
        super(context);
        init(context);
    }

    public SettingDataDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingDataDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called first in init, so every confirmation label exists before any listener can build a
     * dialog.
     */
    void loadStrings()
    {
        mStringRemoveToday = getResources().getString(R.string.data_question_clear_today);
        mStringRemoveDB = getResources().getString(R.string.data_question_clear_all_record);
        mStringYes = getResources().getString(R.string.yes);
        mStringNo = getResources().getString(R.string.no);
        mStringOK = getResources().getString(R.string.ok);
    }

    /**
     * The AdView is created and the request is sent at once, but the view joins the layout only
     * from onAdLoaded. If loading never succeeds, no empty banner slot appears.
     */
    private void setupLiteVersion(Context context) {
        mAdView = new AdView(context);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(!mIsAttached) {
                    LayoutParams adLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Index 0 places the banner above the inflated rows, at the root's full width.
                    mLinearLayoutRoot.addView(mAdView, 0, adLayout);
                    mIsAttached = true;
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    void init(Context context) {

        loadStrings();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.setting_data_dialog, this, true);
        // The root must be found before setupLiteVersion, because the ad listener adds the banner
        // to it.
        mLinearLayoutRoot = (LinearLayout)layout.findViewById(R.id.ll_data_root);
        setupLiteVersion(context);
        mDatabaseHelper = new DBSmokingHelper(context);

        mLinearLayoutBackup = (LinearLayout)layout.findViewById(R.id.ll_data_backup);
        mLinearLayoutRestore = (LinearLayout)layout.findViewById(R.id.ll_data_restore);
        // Each tap creates a fresh SettingDataBackupDialog in its default backup mode and shows it
        // inside a titled dialog. OK has no listener, so it only closes the dialog; the work
        // happens in the embedded rows.
        mLinearLayoutBackup.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                SettingDataBackupDialog backupDialog = new SettingDataBackupDialog(mLinearLayoutBackup.getContext());
                QustomDialogBuilder customDialog = new QustomDialogBuilder(mLinearLayoutBackup.getContext())
                        .setTitle(getResources().getString(R.string.data_backup_title))
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(backupDialog);
                customDialog.setPositiveButton(mStringOK, null);
                customDialog.show();
            }
        });

        mLinearLayoutRestore.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                SettingDataBackupDialog backupDialog = new SettingDataBackupDialog(mLinearLayoutRestore.getContext());
                // Must be set before the dialog is shown, because the embedded rows read the flag
                // when tapped.
                backupDialog.setRestoreMode();
                QustomDialogBuilder customDialog = new QustomDialogBuilder(mLinearLayoutRestore.getContext())
                        .setTitle(getResources().getString(R.string.data_restore_title))
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(backupDialog);
                customDialog.setPositiveButton(mStringOK, null);
                customDialog.show();
            }
        });

        mLinearLayoutToday = (LinearLayout)layout.findViewById(R.id.buttonLLToday);
        mLinearLayoutToday.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                QustomDialogBuilder customDialog = new QustomDialogBuilder(mLinearLayoutToday.getContext())
                        .setTitle(mStringRemoveToday)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(R.layout.setting_data_today_dialog, mLinearLayoutToday.getContext());
                // Yes deletes through deleteToday and then flags MainActivity dirty; No has no
                // listener and only closes the dialog.
                customDialog.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The Calendar is taken when Yes is pressed, not when the row is tapped,
                        // so it holds the moment of confirmation.
                        Calendar cal = Calendar.getInstance();
                        mDatabaseHelper.deleteToday(cal, -1);
                        MainActivity.getActivity().setDirty(true);
                    }
                });

                customDialog.setNegativeButton(mStringNo, null);
                customDialog.show();
            }
        });

        mLinearLayoutDelete = (LinearLayout)layout.findViewById(R.id.buttonLLRemove);
        mLinearLayoutDelete.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Follows the same confirm pattern as the today row, but the title uses the
                // smoking color and Yes calls deleteAll.
                QustomDialogBuilder customDialog = new QustomDialogBuilder(mLinearLayoutDelete.getContext())
                    .setTitle(mStringRemoveDB)
                    .setTitleColor(Color.WHITE)
                    .setTitleBackgroundColor(getResources().getColor(R.color.smoking))
                    .setCustomView(R.layout.setting_data_clearall_dialog, mLinearLayoutDelete.getContext());
                customDialog.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDatabaseHelper.deleteAll();
                        MainActivity.getActivity().setDirty(true);
                    }
                });

                customDialog.setNegativeButton(mStringNo, null);
                customDialog.show();
            }
        });
    }
}
