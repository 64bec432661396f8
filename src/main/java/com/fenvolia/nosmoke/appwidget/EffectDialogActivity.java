/*
 * Shows a themed dialog that displays how long ago the stored stop date was, then closes the
 * activity. onCreate loads the title and button strings and builds the dialog. The dialog's custom
 * view gets the elapsed milliseconds, computed once when the dialog is built. Pressing Yes or
 * cancelling the dialog does the same two things: it stops the view's animations, then finishes
 * with a fade. The action bar is hidden, so only the dialog is visible over the activity.
 */
package com.fenvolia.nosmoke.appwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.dialogs.MainEffectDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

public class EffectDialogActivity extends AppCompatActivity {
    MainEffectDialog mEffectDialog = null;
    String mStringTitle = null;
    String mStringYes = null;

    private void loadStrings() {
        mStringTitle = getResources().getString(R.string.nosmoke_effect);
        mStringYes = getResources().getString(R.string.yes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding the bar leaves nothing of the host activity on screen behind the dialog.
        getSupportActionBar().hide();
        // Strings must be loaded before showEffectDialog, because the builder reads mStringTitle
        // and mStringYes.
        loadStrings();
        showEffectDialog();
    }

    void showEffectDialog() {
        // Each getDialogContext call returns a new theme wrapper, so the view and the builder get
        // separate wrappers with the same theme.
        mEffectDialog = new MainEffectDialog(getDialogContext());

        long stop = PreferenceManager.getInstance().getStopDate();
        // The elapsed time is measured once, here. For example, a stop date 3,600,000 ms before
        // now gives current = 3,600,000, which is one hour. A stop date later than now gives a
        // negative value.
        long current = System.currentTimeMillis() - stop;
        mEffectDialog.setCurrent(current);

        QustomDialogBuilder eb =
                new QustomDialogBuilder(getDialogContext())
                        .setTitle(mStringTitle)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.food))
                        .setCustomView(mEffectDialog);

        eb.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The view's animations are stopped before the activity goes away, on both the
                // button path and the cancel path.
                mEffectDialog.cancelAnimations();
                finishAnimated();
            }
        });

        eb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mEffectDialog.cancelAnimations();
                finishAnimated();
            }
        });

        eb.show();
    }

    private void finishAnimated() {
        // From API 21, the platform fade animations replace the default close transition. Older
        // versions finish with the default transition.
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
        // API 11 and above get the Holo Light theme. Older versions fall back to the plain dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        else
            return new ContextThemeWrapper(this, android.R.style.Theme_Dialog);
    }
}
