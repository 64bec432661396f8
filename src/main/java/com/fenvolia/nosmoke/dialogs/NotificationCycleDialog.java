package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

/**
 * Picker for the reminder cycle: one choice a cycle that the notification page has a label for.
 * It starts at the stored cycle and never writes it back; the caller reads getCycleMinutes().
 */
public class NotificationCycleDialog extends LinearLayout {

    /** The cycles in minutes, with their labels in the same order. */
    static final int[] CYCLE_MINUTES = {30, 60, 120, 180, 300, 600, 1440};
    static final int[] CYCLE_LABELS = {
            R.string.notification_period_0, R.string.notification_period_1,
            R.string.notification_period_2, R.string.notification_period_23,
            R.string.notification_period_3, R.string.notification_period_4,
            R.string.notification_period_5};

    /** The old period index 0 to 5 in minutes, as the notification_period_0..5 labels read. */
    static final int[] PERIOD_INDEX_MINUTES = {30, 60, 120, 300, 600, 1440};

    RadioGroup mRadioGroup = null;
    int mCycleMinutes = 0;

    public NotificationCycleDialog(Context context) {
        super(context);
        init(context);
    }

    public NotificationCycleDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationCycleDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** Converts the period index of the older settings to the cycle in minutes. */
    public static int getCycleFromPeriodIndex(int periodIndex) {
        return PERIOD_INDEX_MINUTES[periodIndex];
    }

    /** The picked cycle, or the stored one while nothing is picked. */
    public int getCycleMinutes() {
        return mCycleMinutes;
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        View layout = inflater.inflate(R.layout.notification_cycle_dialog, this, true);
        mRadioGroup = (RadioGroup) layout.findViewById(R.id.rg_notification_cycle);

        mCycleMinutes = PreferenceManager.getInstance().getNotificationCycle();
        for (int i = 0; i < CYCLE_MINUTES.length; i++) {
            final int minutes = CYCLE_MINUTES[i];
            RadioButton button = new RadioButton(context);
            button.setText(CYCLE_LABELS[i]);
            button.setTextColor(getResources().getColor(R.color.gray_333));
            button.setTextSize(18);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCycleMinutes = minutes;
                }
            });
            mRadioGroup.addView(button);
            // A stored cycle that is none of the choices leaves them all unchecked.
            button.setChecked(minutes == mCycleMinutes);
        }
    }
}
