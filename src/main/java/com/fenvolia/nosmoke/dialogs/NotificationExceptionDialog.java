/*
 * Shows and edits a daily time window for notification exceptions, as a start time and a stop
 * time, each shown in 12-hour form with an AM/PM label. Construction inflates the layout, loads
 * the four stored values from PreferenceManager, binds the views and paints both times. Tapping
 * either row opens a radial time picker seeded with the held values, and the picker's result comes
 * back through updateStartTime or updateStopTime. Those two methods are the only places the held
 * hours and minutes change, and the public getters expose them. Nothing in this class writes the
 * values back to preferences.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

public class NotificationExceptionDialog extends LinearLayout {

    LinearLayout mLinearLayoutStartTime = null;
    TextView mTextViewStartTime = null;
    TextView mTextViewStartAMPM = null;

    LinearLayout mLinearLayoutStopTime = null;
    TextView mTextViewStopTime = null;
    TextView mTextViewStopAMPM = null;

    /**
     * Hours are kept as hour of day, as onTimeSet delivers them; the 12-hour form exists only in
     * the text views.
     */
    int mStartHours = 0;
    int mStartMinutes = 0;
    int mStopHours = 0;
    int mStopMinutes = 0;

    /**
     * Field initializers run after the LinearLayout super constructor returns and before the
     * constructor body calls init, so getResources() already works here and the labels are ready
     * when init paints the times.
     */
    String mStringAM = getResources().getString(R.string.am);
    String mStringPM = getResources().getString(R.string.pm);
    String mStringOK = getResources().getString(R.string.ok);

    public NotificationExceptionDialog(Context context) {
        super(context);
        init(context);
    }

    public NotificationExceptionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationExceptionDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns the value last set by loadPreferences or by a picker choice, so it can differ from
     * what is stored.
     */
    public int getExceptionStartHours() {
        return mStartHours;
    }

    public int getExceptionStartMinutes() {
        return mStartMinutes;
    }

    public int getExceptionStopHours() {
        return mStopHours;
    }

    public int getExceptionStopMinutes() {
        return mStopMinutes;
    }

    void loadPreferences() {
        mStartHours = PreferenceManager.getInstance().getNotificationExceptionStartHour();
        mStartMinutes = PreferenceManager.getInstance().getNotificationExceptionStartMinute();
        mStopHours = PreferenceManager.getInstance().getNotificationExceptionStopHour();
        mStopMinutes = PreferenceManager.getInstance().getNotificationExceptionStopMinute();
    }

    /**
     * The order matters: loadPreferences runs first so the paint calls show stored values, and
     * setupLayout must bind the text views before updateStartTime and updateStopTime write into
     * them.
     */
    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.notification_exception_dialog, this, true);
        loadPreferences();
        setupLayout(layout);
        updateStartTime(mStartHours, mStartMinutes);
        updateStopTime(mStopHours, mStopMinutes);
    }

    void setupLayout(View view) {
        mLinearLayoutStartTime = (LinearLayout)view.findViewById(R.id.ll_exception_start);
        mTextViewStartTime = (TextView)view.findViewById(R.id.tv_exception_start_time);
        mTextViewStartAMPM = (TextView)view.findViewById(R.id.tv_exception_start_ampm);
        // Each tap builds a new picker seeded with the current start values. It is shown through
        // MainActivity's support fragment manager, so MainActivity.getActivity() must return a
        // live activity at tap time.
        mLinearLayoutStartTime.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                RadialTimePickerDialogFragment radialTimePickerDialog = RadialTimePickerDialogFragment
                        .newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                updateStartTime(hourOfDay, minute);
                            }
                        }, mStartHours, mStartMinutes, false);
                radialTimePickerDialog.setThemeCustom(R.style.WorkoutTimePickerDialog);
                radialTimePickerDialog.setDoneText(mStringOK);
                radialTimePickerDialog.show(
                        MainActivity.getActivity().getSupportFragmentManager(),
                        "WorkoutTimePickerDialog");
            }
        });

        mLinearLayoutStopTime = (LinearLayout)view.findViewById(R.id.ll_exception_stop);
        mTextViewStopTime = (TextView)view.findViewById(R.id.tv_exception_stop_time);
        mTextViewStopAMPM = (TextView)view.findViewById(R.id.tv_exception_stop_ampm);
        // Mirrors the start row, but seeds the picker with the stop values and routes the choice
        // to updateStopTime.
        mLinearLayoutStopTime.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                RadialTimePickerDialogFragment radialTimePickerDialog = RadialTimePickerDialogFragment
                        .newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                updateStopTime(hourOfDay, minute);
                            }
                        }, mStopHours, mStopMinutes, false);
                radialTimePickerDialog.setThemeCustom(R.style.WorkoutTimePickerDialog);
                radialTimePickerDialog.setDoneText(mStringOK);
                radialTimePickerDialog.show(
                        MainActivity.getActivity().getSupportFragmentManager(),
                        "WorkoutTimePickerDialog");
            }
        });
    }

    /**
     * Stores the given time, then formats it for display. Hours above 12 drop by 12 and take the
     * PM label, 12 keeps its number with PM, and anything lower stays AM. For example 13:05 shows
     * 01:05 PM, 12:30 shows 12:30 PM, and 0:15 shows 00:15 AM.
     */
    void updateStartTime(int hours, int minutes) {
        String ampmString, timeString;

        mStartHours = hours;
        mStartMinutes = minutes;
        ampmString = mStringAM;
        // hours is reused here as the display hour; the value to keep is already in mStartHours.
        hours = mStartHours;
        if(mStartHours == 12) {
            ampmString = mStringPM;
        }
        if (mStartHours > 12) {
            hours = mStartHours - 12;
            ampmString = mStringPM;
        }
        timeString = String.format("%02d:%02d", hours, mStartMinutes);
        mTextViewStartAMPM.setText(ampmString);
        mTextViewStartTime.setText(timeString);
    }

    /**
     * Applies the same conversion as updateStartTime to the stop fields and views; for example
     * 23:45 shows 11:45 PM.
     */
    void updateStopTime(int hours, int minutes) {
        String ampmString, timeString;

        mStopHours = hours;
        mStopMinutes = minutes;
        ampmString = mStringAM;
        hours = mStopHours;
        if(mStopHours == 12) {
            ampmString = mStringPM;
        }
        if (mStopHours > 12) {
            hours = mStopHours - 12;
            ampmString = mStringPM;
        }
        timeString = String.format("%02d:%02d", hours, mStopMinutes);
        mTextViewStopAMPM.setText(ampmString);
        mTextViewStopTime.setText(timeString);
    }
}
