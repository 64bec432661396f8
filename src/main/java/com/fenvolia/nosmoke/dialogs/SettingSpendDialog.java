/*
 * Shows the average daily cigarette spending as a number the user adjusts, and lets the caller
 * read it back with getDaySpend(). init() inflates the layout, starts a banner ad request, wires
 * the buttons, loads the stored value from PreferenceManager and displays it. Single taps change
 * the value by 1 and fast buttons by 10, clamped to mMin..mMax. A long press on the single-step
 * buttons sets a flag and starts a RepeatUpdater chain on mRepeatHandler; releasing or cancelling
 * the touch clears the flag, which ends the chain. This view itself never writes the value back to
 * preferences.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

/**
 * 1일 평균 지출 담배값 설정 컨트롤러입니다.
 */
public class SettingSpendDialog extends LinearLayout {

    /**
     * 지출값이 표시되는 텍스트입니다.
     */
    TextView mTextViewCount = null;

    /**
     * 빠른 감소 버튼입니다.
     */
    ImageView mImageViewFastLeft = null;

    /**
     * 감소 버튼입니다.
     */
    ImageView mImageViewLeft = null;

    /**
     * 증가 버튼입니다.
     */
    ImageView mImageViewRight = null;

    /**
     * 빠른 증가 버튼입니다.
     */
    ImageView mImageViewFastRight = null;

    /**
     * 현재 지출값입니다.
     */
    int mCount = 0;

    /**
     * 최소값입니다.
     */
    int mMin = 1;

    /**
     * 최대값입니다.
     */
    int mMax = 100;

    /**
     * 애드몹 광고 표시를 관리하기 위해 최상단 레이아웃 입니다.
     */
    private LinearLayout mLinearLayoutRoot = null;

    /**
     * 광고 뷰 입니다.
     */
    private AdView mAdView = null;

    /**
     * 광고 부착 여부입니다.
     */
    private boolean mIsAttached = false;

    /**
     * 업데이트 핸들러입니다.
     */
    private Handler mRepeatHandler = new Handler();

    /**
     * 증가 플래그입니다.
     */
    private boolean mAutoIncrement = false;

    /**
     * 감소 플래그입니다.
     */
    private boolean mAutoDecrement = false;

    /**
     * Every constructor runs init(), so the view is fully built whether it is created in code or
     * inflated from XML.
     */
    public SettingSpendDialog(Context context) {
        super(context);
        init(context);
    }

    public SettingSpendDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingSpendDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 증가 연산을 수행합니다. 길게 누르면 증가합니다.
     */
    public void increment() {
        // Clamps after stepping, e.g. 100 becomes 101 and is set back to 100; RepeatUpdater calls
        // this every 50 ms while the right button is held.
        mCount++;

        if (mCount > mMax) {
            mCount = mMax;
        }

        updateCount();
    }

    /**
     * 감소 연산을 수행합니다. 길게 누르면 감소합니다.
     */
    public void decrement() {
        // Steps only while above mMin, so 1 stays 1; the left button's repeat chain calls this.
        if (mCount > mMin) {
            mCount--;
        }

        updateCount();
    }

    private void setupLiteVersion(Context context) {

        // The ad view is not added to the layout here; it is inserted only after an ad has loaded,
        // so no empty banner space appears if loading fails.
        mAdView = new AdView(context);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // mIsAttached keeps the view from being added a second time if onAdLoaded fires
                // again.
                if (mIsAttached == false) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Index 0 places the banner above the existing children of the root layout.
                    mLinearLayoutRoot.addView(mAdView, 0, layoutParams);
                    mIsAttached = true;
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns the root passed in, so view is this LinearLayout
        // holding the inflated children.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.setting_spend_dialog, this, true);

        mLinearLayoutRoot = (LinearLayout) view.findViewById(R.id.ll_spend_root);

        // Must come after mLinearLayoutRoot is found, because the ad listener inserts into that
        // layout.
        setupLiteVersion(context);

        mTextViewCount = (TextView) view.findViewById(R.id.tv_dayspend_count);
        mImageViewFastLeft = (ImageView) view.findViewById(R.id.iv_dayspend_left2);
        mImageViewLeft = (ImageView) view.findViewById(R.id.iv_dayspend_left);
        mImageViewRight = (ImageView) view.findViewById(R.id.iv_dayspend_right);
        mImageViewFastRight = (ImageView) view.findViewById(R.id.iv_dayspend_right2);

        initCountControllers();

        // The stored value is shown as is and is not clamped to mMin..mMax here.
        mCount = PreferenceManager.getInstance().getDaySpend();

        // Without this call the text would keep the layout's default until the first button press.
        updateCount();
    }

    /**
     * 1일 지출 금액 컨트롤러 리스너를 초기화 합니다.
     */
    void initCountControllers() {
        mImageViewFastLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps to the minimum, e.g. 5 - 10 = -5 becomes 1.
                mCount -= 10;

                if (mCount < mMin) {
                    mCount = mMin;
                }

                updateCount();
            }
        });

        mImageViewLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mCount--;

                if (mCount < mMin) {
                    mCount = mMin;
                }

                updateCount();
            }
        });

        mImageViewLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                // Starts the repeat chain; the first step runs on the next handler turn, then
                // every 50 ms while mAutoDecrement stays true.
                mRepeatHandler.post(new RepeatUpdater());
                // Returning true consumes the long press, so onClick doesn't add a step on
                // release.
                return true;
            }
        });

        mImageViewLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the flag on UP or CANCEL stops the chain, because the next
                // RepeatUpdater run finds both flags false and posts nothing.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                // Returning false lets the view keep handling the touch, so click and long-click
                // detection still work.
                return false;
            }
        });

        /**
         *  오른쪽 클릭 리스너
         */
        mImageViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCount++;

                if (mCount > mMax) {
                    mCount = mMax;
                }

                updateCount();
            }
        });

        mImageViewRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                mRepeatHandler.post(new RepeatUpdater());
                return true;
            }
        });

        mImageViewRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same release handling as the left button, stopping the auto-increment chain.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        /**
         * 빠른 증가 버튼 리스너
         */
        mImageViewFastRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps to the maximum, e.g. 95 + 10 = 105 becomes 100.
                mCount += 10;

                if (mCount > mMax) {
                    mCount = mMax;
                }

                updateCount();
            }
        });
    }

    /**
     * Returns the value on screen, including any changes the user made that have not been stored.
     */
    public int getDaySpend() {
        return mCount;
    }

    /**
     * Displays the updated count.
     */
    void updateCount() {
        String string = String.format("%d", mCount);
        mTextViewCount.setText(string);
    }

    /**
     * Auto-increment / decrement functionality
     */
    class RepeatUpdater implements Runnable {
        /**
         * Each run makes one step and posts a new instance 50 ms later, about 20 steps per second;
         * increment takes priority if both flags are set.
         */
        public void run() {
            if( mAutoIncrement ) {
                increment();
                mRepeatHandler.postDelayed( new RepeatUpdater(), 50);
            } else if( mAutoDecrement ) {
                decrement();
                mRepeatHandler.postDelayed( new RepeatUpdater(), 50);
            }
        }
    }
}
