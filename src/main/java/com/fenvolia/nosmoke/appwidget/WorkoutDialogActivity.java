/*
 * Asks whether the user exercised and, on Yes, stores a workout entry and refreshes the widgets.
 * onCreate loads the strings, opens the database helper and shows the dialog. The Yes handler
 * reads the date, exercise name, index, duration and memo from MainWorkoutDialog, then saves a
 * Smoking row built from them. It keeps the memo, index and duration in PreferenceManager as the
 * latest values, broadcasts a widget update and finishes. No and cancel only finish. Unlike the
 * smoking dialog, it shows no ads and does not change the stop date.
 */
package com.fenvolia.nosmoke.appwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.dialogs.MainWorkoutDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.util.Calendar;

public class WorkoutDialogActivity extends AppCompatActivity {
    DBSmokingHelper mDatabaseHelper = null;
    MainWorkoutDialog mWorkoutDialog = null;

    String mStringTitle = null;
    String mStringYes = null;
    String mStringNo = null;

    private void loadStrings() {
        mStringTitle = getResources().getString(R.string.question_fitness);
        mStringYes = getResources().getString(R.string.yes);
        mStringNo = getResources().getString(R.string.no);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        loadStrings();

        // The helper is opened here. The Yes handler closes it after its single insert.
        mDatabaseHelper = new DBSmokingHelper(getDialogContext());

        showWorkoutDialog();
    }

    void showWorkoutDialog() {
        mWorkoutDialog = new MainWorkoutDialog(getDialogContext());
        // The view keeps a reference to this activity through setActivity.
        mWorkoutDialog.setActivity(this);

        QustomDialogBuilder eb =
                new QustomDialogBuilder(getDialogContext())
                        .setIcon(R.drawable.ic_exercise_64)
                        .setTitleColor("white")
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setTitle(mStringTitle)
                        .setCustomView(mWorkoutDialog);

        eb.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = mWorkoutDialog.getCalendar();
                String exerciseName = mWorkoutDialog.getExerciseName();
                String memo = mWorkoutDialog.getMemo();
                // The index is what gets remembered as the last exercise type, while the database
                // row stores the name.
                int type = mWorkoutDialog.getExerciseNameIndex();
                int exerciseTime = mWorkoutDialog.getExerciseTime();

                // The entry's date and time come from the dialog's calendar, not from the current
                // clock.
                Smoking s = new Smoking(Smoking.makeDateTime(calendar), 3);
                s.setMemo(memo);
                s.setExerciseInfo(exerciseName, exerciseTime);

                mDatabaseHelper.addInfo(s);
                // Closing right after the insert is fine because the activity finishes below and
                // makes no further writes.
                mDatabaseHelper.close();

                // The memo, type index and duration are kept in preferences alongside the database
                // row.
                PreferenceManager.getInstance().setLastWorkoutMemo(memo);
                PreferenceManager.getInstance().setLastExerciseType(type);
                PreferenceManager.getInstance().setLastExerciseTime(exerciseTime);

                // The widgets are told to refresh only after the row is written.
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
        // From API 21, finishing uses the platform fade. Older versions use the default
        // transition.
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
