/*
 * Despite its field names, this activity shows no dialog. onCreate hides the action bar, loads
 * strings, opens the store listing through a market: URI and finishes straight away with a fade.
 * The dialog field and the loaded strings are not read by any of the shown methods.
 */
package com.fenvolia.nosmoke.appwidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.dialogs.PurchaseDialog;

public class PurchaseDialogActivity extends AppCompatActivity {
    PurchaseDialog mPurchaseDialog = null;
    String mStringTitle = null;
    String mStringOK = null;

    private void loadStrings() {
        mStringTitle = getResources().getString(R.string.purchase_dialog_title);
        mStringOK = getResources().getString(R.string.ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        loadStrings();

        showPurchaseDialog();
    }

    void showPurchaseDialog() {
        // Opens the store page of the full app
        Context ctx = getDialogContext();
        String packName = "com.hmyent.nosmoking";
        // The intent is started from a theme wrapper around this activity. If no installed app
        // handles the market: scheme, startActivity throws ActivityNotFoundException, and
        // finishAnimated below is not reached.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));

        // The activity finishes right after launching the store, so returning from the store does
        // not bring it back.
        finishAnimated();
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
        // API level 11 is Honeycomb, the same cut-off the other dialog activities check by its
        // constant name.
        if (Build.VERSION.SDK_INT >= 11)
            return new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        else
            return new ContextThemeWrapper(this, android.R.style.Theme_Dialog);
    }
}
