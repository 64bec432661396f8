/*
 * Asks whether the user smoked and, on Yes, records a smoking entry and refreshes the widgets.
 * onCreate loads the strings, opens the database helper and advances a counter kept in
 * PreferenceManager. On every twentieth opening it requests an interstitial ad. The Yes handler
 * resets the stop date to now, saves a Smoking row built from the dialog's calendar, memo and
 * count, and remembers the memo and count as the latest values. It then broadcasts a widget update
 * and finishes. No and cancel only finish.
 */
package com.fenvolia.nosmoke.appwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.dialogs.MainSmokingDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.util.Calendar;

public class SmokingDialogActivity extends AppCompatActivity {
    DBSmokingHelper mDatabaseHelper = null;
    MainSmokingDialog mSmokingDialog = null;
    /**
     * Created only when the counter reaches its threshold. Otherwise it stays null.
     */
    private InterstitialAd mInterstitial;

    private String mStringInterstitial = null;

    String mStringTitle = null;
    String mStringYes = null;
    String mStringNo = null;

    private void loadStrings() {
        mStringInterstitial = getResources().getString(R.string.ad_interstitial_id);

        mStringTitle = getResources().getString(R.string.question_smoke);
        mStringYes = getResources().getString(R.string.yes);
        mStringNo = getResources().getString(R.string.no);
    }

    private void loadInterstitial() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(mStringInterstitial);

        // The ad is shown as soon as it loads. A load failure only calls the base listener, so
        // nothing is shown and the activity carries on.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        mInterstitial.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        loadStrings();

        // The helper is opened here. The Yes handler closes it after its single write.
        mDatabaseHelper = new DBSmokingHelper(getDialogContext());

        // Show an interstitial ad every 20th opening
        int count = PreferenceManager.getInstance().getLiteBarCount() + 1;
        // Worked through: a stored value of 19 becomes 20, so an ad is requested and 0 is stored.
        // The next opening then stores 1. The counter is reset even if the ad later fails to load.
        if(count >= 20) {
            loadInterstitial();
            count = 0;
        }
        PreferenceManager.getInstance().setLiteBarCount(count);

        showSmokeDialog();
    }

    void showSmokeDialog() {
        // The view keeps a reference to this activity through setActivity.
        mSmokingDialog = new MainSmokingDialog(getDialogContext(), false);
        mSmokingDialog.setActivity(this);

        QustomDialogBuilder eb =
                new QustomDialogBuilder(getDialogContext())
                        .setIcon(R.drawable.ic_smoking_64)
                        .setTitleColor("white")
                        .setTitleBackgroundColor(getResources().getColor(R.color.smoking))
                        .setTitle(mStringTitle)
                        .setCustomView(mSmokingDialog);

        eb.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting the stop date to now restarts the elapsed time that
                // EffectDialogActivity measures from it.
                PreferenceManager.getInstance().setStopDate(System.currentTimeMillis());

                Calendar calendar = mSmokingDialog.getCalendar();
                String memo = mSmokingDialog.getMemo();
                int count = mSmokingDialog.getSmokingCount();

                // The entry's date and time come from the calendar chosen in the dialog, not from
                // the current clock.
                Smoking s = new Smoking(Smoking.makeDateTime(calendar), 1);
                s.setMemo(memo);
                s.setSmokingInfo(count);

                mDatabaseHelper.addInfo(s);
                // Closing right after the insert is fine here because the activity finishes below
                // and makes no further writes.
                mDatabaseHelper.close();

                // The memo and count are kept in preferences alongside the database row.
                PreferenceManager.getInstance().setLastSmokingMemo(memo);
                PreferenceManager.getInstance().setLastSmokingCount(count);

                // The widgets are told to refresh after the write completes, so they can show the
                // new entry.
                WidgetUpdateIntents.updateWidgets();
                finishAnimated();
            }
        });

        eb.setNegativeButton(mStringNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAnimated();
            }
        });

        eb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishAnimated();
            }
        });

        eb.show();
    }

    private void finishAnimated() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else
        {
            finish();
        }
    }

    private Context getDialogContext() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        else
            return new ContextThemeWrapper(this, android.R.style.Theme_Dialog);
    }
}
