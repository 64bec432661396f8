/*
 * A list of one day's records filtered by activity type, with a delete dialog and an edit dialog
 * for each row. selectDate loads that day's records from the database and sums totals per type.
 * setActivityMode then builds the rows, so a date must be loaded before the mode is set for rows
 * to appear. Each DailyItem sends delete taps back here, and a tap on a row opens the edit dialog
 * for its activity. After a confirmed delete or edit, the database is written, some preference
 * values may be updated, and the refresh listener is notified.
 */
package com.fenvolia.nosmoke.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.dialogs.MainDrinkingDialog;
import com.fenvolia.nosmoke.dialogs.MainSmokingDialog;
import com.fenvolia.nosmoke.dialogs.MainWorkoutDialog;

import java.util.Calendar;
import java.util.List;

public class DailyListView extends LinearLayout implements ItemDeleteListener {

    // Activity codes: 1 smoking, 4 drinking, 3 workout
    int                mActivityMode = 1;
    long               mTimeMillis = 0;
    DBSmokingHelper    mDatabaseHelper = null;
    List<Smoking>      mListItems = null;
    /**
     * The record and row being edited. The positive-button callbacks read these fields, not their
     * own arguments, so they act on whichever row's dialog opened last.
     */
    Smoking            mCurSmoking = null;
    DailyItem          mCurItem = null;
    Context            mContext = null;
    DailyListView      mThis = null;
    CalendarRefreshListener mRefreshListener = null;

    /**
     * Totals for the loaded day across all activity types, recomputed by every selectDate call
     * whatever the current mode.
     */
    int mWorkoutMinutes   = 0;
    int mBottleCount      = 0;
    int mGlassCount       = 0;
    int mSmokingCount     = 0;

    LinearLayout mLinearLayoutList = null;
    TextView mTextViewNoRecord = null;

    /**
     * These initialisers run after super(...) returns and before init, so getResources is usable
     * here.
     */
    String mStringTitle = getResources().getString(R.string.setting_dialog_edit);
    String mStringAdd   = getResources().getString(R.string.setting_dialog_add);
    String mStringYes   = getResources().getString(R.string.yes);
    String mStringNo    = getResources().getString(R.string.no);

    /**
     * The row and record waiting for delete confirmation; each onDeleteItem call overwrites them.
     */
    View mTempView = null;
    Smoking mTempSmoking = null;

    MainWorkoutDialog mExerciseDialog = null;
    MainDrinkingDialog mDrinkingDialog = null;
    MainSmokingDialog mSmokingDialog = null;

    public DailyListView(Context context) {
        super(context);
        init(context);
    }

    public DailyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DailyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rebuilds the rows only once a day has been loaded; before the first selectDate, only the
     * mode is stored.
     */
    public void setActivityMode(int activityMode) {
        mActivityMode = activityMode;
        changeMode(mActivityMode);

        if (mListItems != null) {
            updateItemList();
        }
    }

    public int getDayWorkoutMinutes() {
        return mWorkoutMinutes;
    }

    public int getDayBottleCount() {
        return mBottleCount;
    }

    public int getDayGlassCount() {
        return mGlassCount;
    }

    public int getDaySmokingCount() {
        return mSmokingCount;
    }

    /**
     * Replaces the loaded records and resets the totals but does not rebuild the rows;
     * setActivityMode must follow to show them.
     */
    public void selectDate(long timeMllis) {
        mTimeMillis = timeMllis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTimeMillis);
        mListItems = mDatabaseHelper.fetchInfoFromDate(calendar);

        mWorkoutMinutes = 0;
        mBottleCount    = 0;
        mGlassCount     = 0;
        mSmokingCount   = 0;

        // Example: workout records of 20 and 15 minutes plus one smoking record with count 3 give
        // 35 workout minutes and a smoking count of 3.
        for (Smoking smoking : mListItems) {
            if (smoking.getActivity() == 3) {
                mWorkoutMinutes += smoking.getExerciseMinutes();
            }
            else if (smoking.getActivity() == 4) {
                mBottleCount += smoking.getBottleCount();
                mGlassCount  += smoking.getGlassCount();
            }
            else if (smoking.getActivity() == 1) {
                mSmokingCount += smoking.getSmokingCount();
            }
        }
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(
                R.layout.statistics_list, this, true);
        mThis = this;
        mContext = context;
        // One database helper per view, used for reading a day, deleting and updating.
        mDatabaseHelper = new DBSmokingHelper(context);
        mLinearLayoutList = (LinearLayout)layout.findViewById(R.id.ll_list_items);
        mTextViewNoRecord = (TextView)layout.findViewById(R.id.tv_list_no_records);

        // The no-records text is hidden by alpha, so it still takes its layout space.
        mTextViewNoRecord.setAlpha(0.0f);
    }

    void updateItemList() {
        // Old rows go at once, but new rows are added in a posted runnable, so they appear on a
        // later loop pass and read mListItems as it is then. The runnable clears the list again,
        // so when two are posted the rows are added once.
        mLinearLayoutList.removeAllViews();

        // A Handler built this way binds to the calling thread's looper, so this method must run
        // on a thread that has one.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLinearLayoutList.removeAllViews();
                // The message shows only when the day has no records at all; a day that has
                // records of other types shows neither rows nor message.
                if (mListItems.size() == 0) {
                    mTextViewNoRecord.setAlpha(1.0f);
                } else {
                    mTextViewNoRecord.setAlpha(0.0f);
                    for (Smoking smoking : mListItems) {
                        if (smoking.getActivity() == mActivityMode) {
                            DailyItem item = new DailyItem(mContext);
                            item.setItemInfo(smoking);
                            item.setOnDeleteListener(mThis);
                            // Each click listener is attached to a DailyItem, so the cast to
                            // DailyItem holds.
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DailyItem curItem = (DailyItem)view;
                                    Smoking curSmoking = curItem.getItemInfo();
                                    popupModifyDialog(curSmoking, curItem);
                                }
                            });
                            mLinearLayoutList.addView(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only asks for confirmation; Yes removes the row and the record, No closes the dialog with
     * nothing changed.
     */
    public void onDeleteItem(View view, Smoking smoking) {
        mTempView = view;
        mTempSmoking = smoking;

        QustomDialogBuilder builder = new QustomDialogBuilder(mLinearLayoutList.getContext())
                .setTitle(getResources().getString(R.string.statistics_delete_question))
                .setTitleColor(Color.WHITE)
                .setTitleBackgroundColor(getResources().getColor(R.color.smoking))
                .setCustomView(R.layout.statistics_delete_dialog, mLinearLayoutList.getContext());
        builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The day totals and the loaded list stay as they were; they change only on the
                // next selectDate.
                mLinearLayoutList.removeView(mTempView);
                mDatabaseHelper.deleteInfo(mTempSmoking);
                if (mRefreshListener != null) {
                    mRefreshListener.onCalendarRefresh();
                }
            }
        });
        builder.setNegativeButton(mStringNo, null);
        builder.show();
    }

    /**
     * Chooses the dialog by activity code; for any other code, nothing opens.
     */
    void popupModifyDialog(final Smoking smoking, final DailyItem item) {
        mCurSmoking = smoking; mCurItem = item;
        if (smoking.getActivity() == 1) {
            mSmokingDialog = new MainSmokingDialog(mLinearLayoutList.getContext(), true);
            mSmokingDialog.setSmokingInfo(mCurSmoking);
            QustomDialogBuilder builder = new QustomDialogBuilder
                    (mLinearLayoutList.getContext())
                    .setIcon(R.drawable.ic_smoking_64)
                    .setTitleColor("white")
                    .setTitleBackgroundColor(getResources().getColor(R.color.smoking))
                    .setTitle(mStringTitle)
                    .setCustomView(mSmokingDialog);
            builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Calendar calendar = mSmokingDialog.getCalendar();
                    String memo = mSmokingDialog.getMemo();
                    int smokingCount = mSmokingDialog.getSmokingCount();
                    // The edited values are written into the same record object, so the row
                    // refresh below shows them.
                    mCurSmoking.setDateTime(Smoking.makeDateTime(calendar));
                    mCurSmoking.setSmokingInfo(smokingCount);
                    mCurSmoking.setMemo(memo);

                    mDatabaseHelper.updateInfo(mCurSmoking);
                    mCurItem.setItemInfo(mCurSmoking);

                    // The stop date only moves later: with 1000 stored, an edited time of 2000
                    // stores 2000, while 500 leaves 1000.
                    long stopTime = PreferenceManager.getInstance().getStopDate();
                    long time = calendar.getTimeInMillis();
                    if (stopTime < time) PreferenceManager.getInstance().setStopDate(time);
                    PreferenceManager.getInstance().setLastSmokingMemo(memo);
                    if (mRefreshListener != null) {
                        mRefreshListener.onCalendarRefresh();
                    }
                }
            });
            builder.setNegativeButton(mStringNo, null);
            builder.show();
        } else if (smoking.getActivity() == 4) {
            mDrinkingDialog = new MainDrinkingDialog(mLinearLayoutList.getContext());
            mDrinkingDialog.setSmokingInfo(mCurSmoking);
            QustomDialogBuilder builder = new QustomDialogBuilder
                    (mLinearLayoutList.getContext())
                    .setIcon(R.drawable.ic_drinking_64)
                    .setTitleColor("white")
                    .setTitleBackgroundColor(getResources().getColor(R.color.drinking))
                    .setTitle(mStringTitle)
                    .setCustomView(mDrinkingDialog);
            builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Calendar calendar = mDrinkingDialog.getCalendar();
                    String memo = mDrinkingDialog.getMemo();
                    String alcoholTypeName = mDrinkingDialog.getAlcoholTypeName();
                    int bottleCount = mDrinkingDialog.getBottleCount();
                    int glassCount = mDrinkingDialog.getGlassCount();
                    mCurSmoking.setDateTime(Smoking.makeDateTime(calendar));
                    mCurSmoking.setMemo(memo);
                    mCurSmoking.setDrinkingInfo(alcoholTypeName, bottleCount, glassCount);

                    mDatabaseHelper.updateInfo(mCurSmoking);
                    mCurItem.setItemInfo(mCurSmoking);
                    PreferenceManager.getInstance().setLastDrinkingMemo(memo);
                    // The drinking-free time follows the same rule: it is replaced only by a later
                    // time.
                    long drinkingTime = PreferenceManager.getInstance().getDrinkingFreeTime();
                    long time = calendar.getTimeInMillis();
                    if (drinkingTime < time) PreferenceManager.getInstance()
                            .setDrinkingFreeTime(time);
                    if (mRefreshListener != null) {
                        mRefreshListener.onCalendarRefresh();
                    }
                }
            });
            builder.setNegativeButton(mStringNo, null);
            builder.show();
        } else if (smoking.getActivity() == 3) {
            mExerciseDialog = new MainWorkoutDialog(mLinearLayoutList.getContext());
            mExerciseDialog.setSmokingInfo(mCurSmoking);
            QustomDialogBuilder builder = new QustomDialogBuilder
                    (mLinearLayoutList.getContext())
                    .setIcon(R.drawable.ic_exercise_64)
                    .setTitleColor("white")
                    .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                    .setTitle(mStringTitle)
                    .setCustomView(mExerciseDialog);
            builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Calendar calendar = mExerciseDialog.getCalendar();
                    String exerciseName = mExerciseDialog.getExerciseName();
                    String memo = mExerciseDialog.getMemo();
                    mExerciseDialog.getExerciseNameIndex();
                    int exerciseTime = mExerciseDialog.getExerciseTime();
                    mCurSmoking.setDateTime(Smoking.makeDateTime(calendar));
                    mCurSmoking.setMemo(memo);
                    mCurSmoking.setExerciseInfo(exerciseName, exerciseTime);

                    mDatabaseHelper.updateInfo(mCurSmoking);
                    mCurItem.setItemInfo(mCurSmoking);
                    // A workout edit changes no stored time, only the last workout memo.
                    PreferenceManager.getInstance().setLastWorkoutMemo(memo);
                    if (mRefreshListener != null) {
                        mRefreshListener.onCalendarRefresh();
                    }
                }
            });
            builder.setNegativeButton(mStringNo, null);
            builder.show();
        }
    }

    void changeMode(int activityMode) {}

    /**
     * Called after every confirmed delete or edit; with no listener set, the changes are still
     * saved.
     */
    public void setCalendarRefreshListener(CalendarRefreshListener listener) {
        mRefreshListener = listener;
    }
}
