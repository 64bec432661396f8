/*
 * Provides a view for choosing a whole number of minutes, stepped by four arrow buttons and
 * clamped to the range 1 to 60. The single-step arrows also repeat while held down, driven by a
 * chain of RepeatUpdater runnables on a Handler. The start value comes from the stored reduced
 * time in milliseconds, and the caller reads the result with getReducedMinutes. A banner ad is
 * requested during init and inserted at the top of the root layout once it loads.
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

public class SettingReducedDialog extends LinearLayout {
	public SettingReducedDialog(Context context) {
		super(context);
		this.init(context);
	}
	
	public SettingReducedDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public SettingReducedDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	/**
	 * Root of the inflated layout, and the parent the ad banner is inserted into.
	 */
	private LinearLayout mLinearLayoutRoot = null;

	TextView mTextViewCount = null;
	ImageView mImageViewFastLeft = null;
	ImageView mImageViewLeft = null;
	ImageView mImageViewRight = null;
	ImageView mImageViewFastRight = null;
	
	/**
	 * Current value in minutes. The fast arrows step by 10 and the others by 1, and each button
	 * result is clamped to [mMin, mMax].
	 */
	int mCount = 0;
	int mMin = 1;	// 1 minute
	int mMax = 60;	// 60 minutes = 1 hour
	
	private AdView mAdView = null;
	private boolean mIsAttached = false;	// Whether the AdView has already been added to the dialog
	/**
	 * Created at construction, so it runs its posted runnables on the looper of the thread that
	 * builds the view.
	 */
	private Handler mRepeatHandler = new Handler();
	/**
	 * mAutoIncrement and mAutoDecrement are set by a long press and cleared when the touch ends.
	 * While either one is set, the RepeatUpdater chain keeps going.
	 */
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;
	
	/**
	 * The banner is added only after onAdLoaded, at index 0 so that it sits above the other
	 * children. mIsAttached stops a second load from adding the view again, which would throw
	 * because the view already has a parent.
	 */
	private void setupLiteVersion(final Context context) {
		mAdView = new AdView(context);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				if (mIsAttached == false) {
					LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mLinearLayoutRoot.addView(mAdView, 0, linearLayoutParams);
					mIsAttached = true;
				}
			}
		});
		mAdView.loadAd(new AdRequest.Builder().build());
	}	
	
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.setting_duration_dialog, this, true);

		// Assigned before setupLiteVersion because the ad listener inserts the banner into this
		// layout.
		mLinearLayoutRoot = (LinearLayout)linearLayout.findViewById(R.id.ll_duration_root);
		setupLiteVersion(context);
	
		mTextViewCount = (TextView)linearLayout.findViewById(R.id.tv_averagetime_count);
		mImageViewFastLeft = (ImageView)linearLayout.findViewById(R.id.iv_averagetime_left2);
		mImageViewLeft = (ImageView)linearLayout.findViewById(R.id.iv_averagetime_left);
		mImageViewRight = (ImageView)linearLayout.findViewById(R.id.iv_averagetime_right);
		mImageViewFastRight = (ImageView)linearLayout.findViewById(R.id.iv_averagetime_right2);
		
		initCountControllers();
		
		// The stored time is in milliseconds, and integer division truncates it, so 150000 gives 2
		// minutes. This start value is not clamped until a button is pressed.
		mCount = (int)(PreferenceManager.getInstance().getReducedTime() / 60000);
		updateCount();
	}
	
	void initCountControllers() {
   		mImageViewFastLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: a value of 7 minus 10 gives -3, which clamps to 1.
				mCount -= 10;
        		if (mCount < mMin)
        			mCount = mMin;
        		
        		updateCount();
			}
		});

   		mImageViewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCount--;
        		if (mCount < mMin)
        			mCount = mMin;
        		
        		updateCount();
			}
		});

   		mImageViewLeft.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Starts the repeat chain. Returning true keeps the click listener from adding a
				// step on release.
				mAutoDecrement = true;
				mRepeatHandler.post(new RepeatUpdater());
				return true;
			}
		});
    			
   		mImageViewLeft.setOnTouchListener(new View.OnTouchListener() {
   			@Override
   			public boolean onTouch(View v, MotionEvent event) {
   				// Returning false leaves the event to the view, so clicks and long presses still
   				// fire. Clearing the flag on UP or CANCEL makes the next RepeatUpdater run stop
   				// the chain.
   				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
   						&&  mAutoDecrement ){
   					mAutoDecrement = false;
   				}
   				return false;
   			}
   		});
		
   		mImageViewRight.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View view) {
   				mCount++;
        		if (mCount > mMax)
        			mCount = mMax;
        		
        		updateCount();
   			}
   		});
   		
   		// Works like the left arrow's long press, but it drives increment through the repeat
   		// chain.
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
   				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
   						&&  mAutoIncrement ){
   					mAutoIncrement = false;
   				}
   				return false;
   			}
   		});	
   		
   		mImageViewFastRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: 55 plus 10 gives 65, which clamps to 60.
				mCount += 10;
        		if (mCount > mMax)
        			mCount = mMax;
        		
        		updateCount();
			}
		});		
	}
	
	/**
	 * Returns minutes; the stored preference is in milliseconds.
	 */
	public int getReducedMinutes() {
		return mCount;
	}
	
	void updateCount() {
		String strText = String.format("%d", mCount);
		mTextViewCount.setText(strText);
	}
	
	public void increment()
	{
		mCount++;
        if (mCount > mMax)		mCount = mMax;
        
        updateCount();
	}
	
	public void decrement()
	{
		// Checks before subtracting, so the value never drops below mMin once it is at or above
		// it.
		if (mCount > mMin)
			mCount--;
		
        updateCount();
	}

	// Repeats increment/decrement while a long press is held
	class RepeatUpdater implements Runnable {
        public void run() {
            if( mAutoIncrement ){
                increment();
                mRepeatHandler.postDelayed( new RepeatUpdater(), 50);
            }
            else if( mAutoDecrement ){
                decrement();
				mRepeatHandler.postDelayed( new RepeatUpdater(), 50);
            }
        }
    }			
}
