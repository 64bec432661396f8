/*
 * Shows a whole-number count, loaded from the stored average time, which the user changes with
 * four arrow images. The inner arrows step by 1 and repeat while held, and the outer arrows step
 * by 10. Each change goes through a clamp against mMin..mMax and then updateCount, and the caller
 * reads the result through getAverageTime. Long-press listeners set a direction flag and start
 * RepeatUpdater on the shared Handler, and touch listeners clear that flag on release, which ends
 * the repeat chain. A banner ad is requested at construction and inserted at the top of the root
 * layout when it loads.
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

public class SettingDurationDialog extends LinearLayout {

	TextView mTextViewCount = null;
	ImageView mImageViewFastLeft = null;
	ImageView mImageViewLeft = null;
	ImageView mImageViewRight = null;
	ImageView mImageViewFastRight = null;
	
	/**
	 * Current value, shown in mTextViewCount and returned by getAverageTime.
	 */
	int mCount = 0;
	int mMin = 1;
	int mMax = 10;
	
	private LinearLayout mLinearLayoutRoot = null;
	
	private AdView mAdView = null;
	private boolean mIsAttached = false;
	
	/**
	 * Created with the constructing thread's looper, so RepeatUpdater runs on the same thread as
	 * the click handlers and never races them.
	 */
	private Handler mRepeatHandler = new Handler();
    /**
     * Direction flags for the hold-to-repeat loop. A long press sets one, and the matching touch
     * listener clears it on release or cancel.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

	public SettingDurationDialog(final Context context) {
		super(context);
		init(context);
	}

	public SettingDurationDialog(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SettingDurationDialog(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Steps up, then clamps: at mCount 10 with mMax 10 it goes to 11 and back to 10, so holding
	 * the right arrow stops at the top.
	 */
	public void increment() {
		mCount++;
		if(mCount > mMax) {
			mCount = mMax;
		}
		
		updateCount();
	}
	
	/**
	 * Steps down only while above mMin, so at 1 the hold loop keeps redrawing 1 without going
	 * lower.
	 */
	public void decrement() {
		if(mCount > mMin){
			mCount--;
		}
		updateCount();
	}
	
	private void setupLiteVersion(Context context) {
		mAdView = new AdView(context);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				// Insert the banner at the top of the dialog once.
				if(!mIsAttached) {
					LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mLinearLayoutRoot.addView(mAdView, 0, param);
					mIsAttached = true;
				}
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
	}
	
	void init(final Context context) {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View root = li.inflate(R.layout.setting_duration_dialog, this, true);
		
		mLinearLayoutRoot = (LinearLayout)root.findViewById(R.id.ll_duration_root);
		
		// mLinearLayoutRoot is looked up first because the ad listener inserts the banner into it.
		setupLiteVersion(context);
		
		mTextViewCount = (TextView)root.findViewById(R.id.tv_averagetime_count);
		mImageViewFastLeft = (ImageView)root.findViewById(R.id.iv_averagetime_left2);
		mImageViewLeft = (ImageView)root.findViewById(R.id.iv_averagetime_left);
		mImageViewRight = (ImageView)root.findViewById(R.id.iv_averagetime_right);
		mImageViewFastRight = (ImageView)root.findViewById(R.id.iv_averagetime_right2);
		
		initCountControllers();
		
		// Read before the first updateCount, so the dialog opens showing the saved value.
		mCount = PreferenceManager.getInstance().getAverageTime();
		
		updateCount();
	}
	
	void initCountControllers() {
		mImageViewFastLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fast step down: from 7, 7 - 10 = -3 is raised to mMin 1.
				mCount -= 10;
				if(mCount < mMin) {
					mCount = mMin;
				}
				updateCount();
			}
		});
		mImageViewLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCount--;
				if(mCount < mMin) {
					mCount = mMin;
				}
				updateCount();
			}
		});
		mImageViewLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	mAutoDecrement = true;
            	mRepeatHandler.post(new RepeatUpdater());
                // Returning true keeps the click listener from adding a step on release.
                return true;
            }
        });
		mImageViewLeft.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Returning false leaves the event to the view, so its click and long-click
				 // detection still runs while this only watches for the finger lifting.
				 if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
					 && mAutoDecrement ){
			        	mAutoDecrement = false;
		        }
				return false;
			}
		});
		mImageViewRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCount++;
				if(mCount > mMax) {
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
				 if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
					 && mAutoIncrement ){
			        	mAutoIncrement = false;
		        }
				return false;
			}
		});
		mImageViewFastRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fast step up: from 5, 5 + 10 = 15 is cut to mMax 10.
				mCount += 10;
				if(mCount > mMax) {
					mCount = mMax;
				}
				updateCount();
			}
		});
	}
	
	public int getAverageTime() {
		return mCount;
	}
	
	void updateCount() {
		String str = String.format("%d", mCount);
		mTextViewCount.setText(str);
	}
	
	// Repeats the step every 50 ms while a button is held down.
	class RepeatUpdater implements Runnable {
        /**
         * Each run does one step and, only while its flag is still set, schedules a fresh instance
         * 50 ms later. Once the touch listener clears the flag, the next run does nothing and the
         * chain ends.
         */
        public void run() {
            if( mAutoIncrement ){
                increment();
                mRepeatHandler.postDelayed( new RepeatUpdater(), 50 );
            } else if( mAutoDecrement ){
            	decrement();
            	mRepeatHandler.postDelayed( new RepeatUpdater(), 50 );
            }
        }
    }
}
