/*
 * Hosts the drinking-entry dialog that the widget's drinking area opens; the activity itself sets
 * no content view and acts only as the dialog's host. onCreate loads strings, opens the database
 * and bumps a persisted counter that loads an interstitial ad on every 20th open, then shows the
 * dialog. Yes saves the dialog's values as a database entry plus last-used preferences, refreshes
 * the widgets and closes the database. Every way out of the dialog finishes the activity, with a
 * fade on newer platforms.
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
import com.fenvolia.nosmoke.dialogs.MainDrinkingDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.util.Calendar;

public class DrinkingDialogActivity extends AppCompatActivity {

    DBSmokingHelper mDatabaseHelper = null;
    MainDrinkingDialog mDrinkingDialog = null;

    private InterstitialAd mInterstitial;

    /**
     * Filled by loadStrings, which must run before loadInterstitial and showDrinkingDialog read
     * these strings.
     */
    private String mStringInterstitial = null;
    private String mStringTitle   = null;
    private String mStringYes     = null;
    private String mStringNo      = null;

    private void loadStrings() {
        mStringInterstitial = getResources().getString(R.string.ad_interstitial_id);
        mStringTitle   = getResources().getString(R.string.question_beer);
        mStringYes     = getResources().getString(R.string.yes);
        mStringNo      = getResources().getString(R.string.no);
    }

    private void loadInterstitial() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(mStringInterstitial);

        // The ad is shown as soon as it finishes loading, over the dialog; a failed load leaves
        // just the dialog.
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

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        loadStrings();
        mDatabaseHelper = new DBSmokingHelper(getDialogContext());

        // Load Interstitial
        int lite_bar_count = PreferenceManager.getInstance().getLiteBarCount();

        // For example, a stored count of 19 becomes 20, which loads an ad and is saved as 0; any
        // count below 20 is simply saved incremented.
        lite_bar_count++;
        if (lite_bar_count >= 20) {
            loadInterstitial();
            lite_bar_count = 0;
        }
        PreferenceManager.getInstance().setLiteBarCount(lite_bar_count);

        showDrinkingDialog();
    }

    void showDrinkingDialog() {
        // MainDrinkingDialog is the custom view inside the builder's dialog, and the Yes listener
        // reads all entered values back from it.
        mDrinkingDialog = new MainDrinkingDialog(getDialogContext());
        mDrinkingDialog.setActivity(DrinkingDialogActivity.this);

        QustomDialogBuilder builder = new QustomDialogBuilder(getDialogContext())
                .setIcon(R.drawable.ic_drinking_64)
                .setTitleColor("white")
                .setTitleBackgroundColor(getResources().getColor(R.color.drinking))
                .setTitle(mStringTitle)
                .setCustomView(mDrinkingDialog);
        builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager.getInstance().setDrinkingFreeTime(System.currentTimeMillis());

                Calendar calendar = mDrinkingDialog.getCalendar();
                String memo = mDrinkingDialog.getMemo();
                String alcoholType = mDrinkingDialog.getAlcoholTypeName();
                int alcoholIndex = mDrinkingDialog.getAlcoholTypeIndex();
                int bottle = mDrinkingDialog.getBottleCount();
                int glass = mDrinkingDialog.getGlassCount();

                // Builds an entry of type 4, dated from the dialog's calendar, carrying the memo,
                // alcohol name and bottle and glass counts.
                Smoking info = new Smoking(Smoking.makeDateTime(calendar), 4);
                info.setMemo(memo);
                info.setDrinkingInfo(alcoholType, bottle, glass);
                mDatabaseHelper.addInfo(info);

                // update preferences
                PreferenceManager.getInstance().setLastDrinkingMemo(memo);
                PreferenceManager.getInstance().setLastAlcoholType(alcoholIndex);
                PreferenceManager.getInstance().setLastBottleCount(bottle);
                PreferenceManager.getInstance().setLastGlassCount(glass);

                // update widgets
                WidgetUpdateIntents.updateWidgets();

                // Closed only on this path, after the last database use and just before the
                // activity ends.
                mDatabaseHelper.close();

                finishAnimated();
            }
        });
        builder.setNegativeButton(mStringNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Because the activity sets no content view, No and cancel also finish it rather
                // than leave an empty screen.
                finishAnimated();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finishAnimated();
            }
        });

        builder.show();
    }

    private void finishAnimated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finish();
            // Called right after finish so the exit uses a fade instead of the default transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            finish();
        }
    }


    // Themed context for the dialog, depending on the platform version
    private Context getDialogContext() {
        // Each call wraps the activity in a new themed context: Holo Light from API 11 and
        // Theme_Dialog below that.
        Context context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context = new ContextThemeWrapper(DrinkingDialogActivity.this, android.R.style.Theme_Holo_Light);
        } else {
            context = new ContextThemeWrapper(DrinkingDialogActivity.this, android.R.style.Theme_Dialog);
        }
        return context;
    }
}
