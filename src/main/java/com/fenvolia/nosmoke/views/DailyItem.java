/*
 * One row of a daily record list. It inflates a row layout into itself, and setItemInfo fills the
 * icon and text fields from a Smoking record, keeping the record for getItemInfo. A tap on the
 * delete image passes this row and its record to the listener set with setOnDeleteListener.
 * Nothing is removed here; the listener decides what happens.
 */
package com.fenvolia.nosmoke.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.Smoking;

public class DailyItem extends LinearLayout {

    Smoking mSmoking = null;
    /**
     * Holds the row itself so the anonymous click listener can pass the row rather than the
     * listener object.
     */
    DailyItem mThis = null;
    ItemDeleteListener mDeleteListener = null;

    ImageView mImageViewMode = null;
    ImageView mImageViewDelete = null;
    TextView mTextViewType = null;
    TextView mTextViewMemo = null;
    TextView mTextViewTime = null;
    TextView mTextViewActivity = null;
    TextView mTextViewAmount = null;
    LinearLayout mLinearLayout = null;

    public DailyItem(Context context) {
        super(context);
        init(context);
    }

    public DailyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DailyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every field is read straight from the record, so a null argument throws on the first call.
     * Until this runs, a delete tap passes a null record.
     */
    public void setItemInfo(Smoking smoking) {
        mSmoking = smoking;
        changeMode(smoking.getActivity());
        mTextViewType.setText(smoking.getActivityString());
        mTextViewMemo.setText(smoking.getMemo());
        mTextViewTime.setText(smoking.getTimeString());
        mTextViewActivity.setText(smoking.getSubActivityString());
        mTextViewAmount.setText(smoking.getAmountString());
    }

    public Smoking getItemInfo() {
        return mSmoking;
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(
                R.layout.statistics_list_item, this, true);
        mThis = this;

        mImageViewMode = (ImageView)layout.findViewById(R.id.iv_item_image);
        mImageViewDelete = (ImageView)layout.findViewById(R.id.iv_item_delete);
        mTextViewType = (TextView)layout.findViewById(R.id.tv_item_name);
        mTextViewMemo = (TextView)layout.findViewById(R.id.tv_item_memo);
        mTextViewTime = (TextView)layout.findViewById(R.id.tv_item_time);
        mTextViewActivity = (TextView)layout.findViewById(R.id.tv_item_activity);
        mTextViewAmount = (TextView)layout.findViewById(R.id.tv_item_amount);
        mLinearLayout = (LinearLayout)layout.findViewById(R.id.bll_item);

        mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at tap time, so the listener may be set after init; with none set, the
                // tap does nothing.
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteItem(mThis, mSmoking);
                }
            }
        });
    }

    // Activity codes: 1 smoking, 4 drinking, 3 workout
    void changeMode(int activity) {
        // Codes other than 1, 4 and 3 leave whatever image the layout set.
        if (activity == 1) {
            mImageViewMode.setImageResource(R.drawable.ic_item_smoking);
        } else if (activity == 4) {
            mImageViewMode.setImageResource(R.drawable.ic_item_drinking);
        } else if (activity == 3) {
            mImageViewMode.setImageResource(R.drawable.ic_item_exercise);
        }
    }

    public void setOnDeleteListener(ItemDeleteListener listener) {
        mDeleteListener = listener;
    }
}
