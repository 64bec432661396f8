/*
 * Offers two places for a data copy, Dropbox and local storage, and runs either a backup or a
 * restore depending on one flag. The flag starts false, and setRestoreMode turns it on. It must be
 * called before the user taps a row, because each listener reads the flag at tap time.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.Utils;

public class SettingDataBackupDialog extends LinearLayout {
    LinearLayout mLinearLayoutDropBox = null;
    LinearLayout mLinearLayoutLocal = null;

    private boolean mIsRestore = false;

    public SettingDataBackupDialog(Context context) {
        super(context);
        init(context);
    }

    public SettingDataBackupDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingDataBackupDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This is a one-way switch: nothing resets the flag, so a restore-mode instance stays in
     * restore mode.
     */
    public void setRestoreMode() {mIsRestore = true;}

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.setting_data_backup_dialog, this, true);

        mLinearLayoutDropBox = (LinearLayout)layout.findViewById(R.id.ll_backup_dropbox);
        mLinearLayoutLocal = (LinearLayout)layout.findViewById(R.id.ll_backup_local);
        mLinearLayoutDropBox.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Both branches call initDropBox before startDropBoxAuth; they differ only in the
                // flag, false for backup and true for restore.
                if(!mIsRestore) {
                    MainActivity.getActivity().initDropBox(false);
                    MainActivity.getActivity().startDropBoxAuth();
                } else {
                    MainActivity.getActivity().initDropBox(true);
                    MainActivity.getActivity().startDropBoxAuth();
                }
            }
        });
        mLinearLayoutLocal.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Only the restore branch marks MainActivity dirty; the local backup sets no flag.
                if(!mIsRestore) {
                    Utils.backup();
                } else {
                    Utils.restore();
                    MainActivity.getActivity().setDirty(true);
                }
            }
        });
    }
}
