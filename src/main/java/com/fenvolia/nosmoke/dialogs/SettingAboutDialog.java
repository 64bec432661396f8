/*
 * Builds the About panel of the settings. Tapping the app name replays the intro screens, and
 * tapping the license row opens a second dialog with the open-source license text. init loads the
 * two strings it needs before inflating, then wires both listeners; the fields keep the views and
 * labels that the listeners use later.
 */
package com.fenvolia.nosmoke.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.intro.IntroActivity;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

public class SettingAboutDialog extends LinearLayout {
    TextView mTextViewAppName = null;
    LinearLayout mLLLicense = null;
    String mStringOpenSourceLicense = null;
    String mStringOK = null;

    public SettingAboutDialog(Context context) {
        super(context);
        init(context);
    }

    public SettingAboutDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingAboutDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Strings are read through the passed context before inflation, so they are ready when the
        // listeners fire.
        mStringOpenSourceLicense = context.getResources().getString(R.string.verson_opensource_license);
        mStringOK = context.getResources().getString(R.string.ok);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.setting_about_dialog, this, true);
        mTextViewAppName = (TextView)layout.findViewById(R.id.tv_version_appname);
        // Starts IntroActivity with viewmode set to show, then swaps the window transition for a
        // fade. The cast requires this view to be created with an Activity context; otherwise it
        // throws ClassCastException.
        mTextViewAppName.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent introIntent = new Intent(getContext(), IntroActivity.class);
                introIntent.putExtra("viewmode", "show");
                getContext().startActivity(introIntent);
                ((Activity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });
        mLLLicense = (LinearLayout)layout.findViewById(R.id.buttonLLLicense);
        // Each tap builds a fresh dialog titled with the license label, in white on the workout
        // color. Its body is inflated from setting_license_dialog with the row's context.
        mLLLicense.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The OK button gets no listener, so it only closes the dialog.
                QustomDialogBuilder licenseDialog = new QustomDialogBuilder(mLLLicense.getContext())
                        .setTitle(mStringOpenSourceLicense)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(R.layout.setting_license_dialog, mLLLicense.getContext());
                licenseDialog.setPositiveButton(mStringOK,null);
                licenseDialog.show();

            }
        });
    }
}
