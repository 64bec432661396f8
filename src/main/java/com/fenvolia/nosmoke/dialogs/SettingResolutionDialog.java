/*
 * Provides a view for editing a resolution text and picking one of five gray shades by tapping
 * check images. The pick is held as an index from 0 to 4. getIndexFromColor and getColorFromIndex
 * translate between that index and the color resources, and selectColor shows and animates the
 * matching check. Init loads the stored text and color, and the caller reads getResolution and
 * getColor. A banner ad is requested during init and added at the top of the root layout once it
 * loads.
 */
package com.fenvolia.nosmoke.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

public class SettingResolutionDialog extends LinearLayout {
	public SettingResolutionDialog(Context context) {
		super(context);
		this.init(context);
	}
	
	public SettingResolutionDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public SettingResolutionDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	LinearLayout mLinearLayoutRoot = null;
	
	EditText mEditText = null;
	ImageView mImageViewCheck0 = null;
	ImageView mImageViewCheck1 = null;
	ImageView mImageViewCheck2 = null;
	ImageView mImageViewCheck3 = null;
	ImageView mImageViewCheck4 = null;
	/**
	 * This index determines the result: getColor derives the color from it. mColor only holds the
	 * value read from preferences during init.
	 */
	int mColorIndex = 0;
	int mColor = Color.WHITE;
	
	private AdView mAdView = null;
	private boolean mIsAttached = false;	// Whether the AdView has already been added to the dialog

	/**
	 * The banner is added once, at index 0 of the root, when the ad first loads. mIsAttached
	 * prevents a second addView of a view that already has a parent.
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
					LayoutParams linearLayoutParams = 
							new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mLinearLayoutRoot.addView(mAdView, 0, linearLayoutParams);
					mIsAttached = true;
				}
			}
		});
		mAdView.loadAd(new AdRequest.Builder().build());
	}	
	
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.setting_resolution_dialog, this, true);
		
		mLinearLayoutRoot = (LinearLayout)linearLayout.findViewById(R.id.ll_resolution_root);
		// Runs after mLinearLayoutRoot is assigned, because the ad listener adds the banner to it.
		setupLiteVersion(context);
		
		mEditText = (EditText)linearLayout.findViewById(R.id.editTextResolution);
		mImageViewCheck0 = (ImageView)linearLayout.findViewById(R.id.iv_setting_resolution_0);
		mImageViewCheck1 = (ImageView)linearLayout.findViewById(R.id.iv_setting_resolution_1);
		mImageViewCheck2 = (ImageView)linearLayout.findViewById(R.id.iv_setting_resolution_2);
		mImageViewCheck3 = (ImageView)linearLayout.findViewById(R.id.iv_setting_resolution_3);
		mImageViewCheck4 = (ImageView)linearLayout.findViewById(R.id.iv_setting_resolution_4);
	
		// Each of the five checks stores its own fixed index and then redraws the selection, so
		// the last tap decides getColor.
		mImageViewCheck0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorIndex = 0;
				selectColor(mColorIndex);
			}
		});
		
		mImageViewCheck1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorIndex = 1;
				selectColor(mColorIndex);
			}
		});
		
		mImageViewCheck2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorIndex = 2;
				selectColor(mColorIndex);
			}
		});
		
		mImageViewCheck3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorIndex = 3;
				selectColor(mColorIndex);
			}
		});
		
		mImageViewCheck4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorIndex = 4;
				selectColor(mColorIndex);
			}
		});
		
		String resolution = PreferenceManager.getInstance().getResolution();
		mEditText.setText(resolution);
		mColor = PreferenceManager.getInstance().getResolutionColor();
		// A stored color that matches none of the five shades maps to index 0. getColor then
		// returns lighter_gray for it, not the stored value.
		mColorIndex = getIndexFromColor(mColor);

		selectColor(mColorIndex);
	}

	public String getResolution() {
		return mEditText.getText().toString();
	}
	
	public int getColor() {
		return getColorFromIndex(mColorIndex);
	}
	
	/**
	 * Compares against the resolved resource colors in order, and the first match wins. Any other
	 * value falls back to 0.
	 */
	int getIndexFromColor(int color) {
		if (color == getResources().getColor(R.color.lighter_gray)) {
			return 0;
		}
		else if (color == (getResources().getColor(R.color.gray_ddd))) {
			return 1;
		}		
		else if (color == (getResources().getColor(R.color.gray_aaa))) {
			return 2;
		}
		else if (color == (getResources().getColor(R.color.gray_777))) {
			return 3;
		}		
		else if (color == (getResources().getColor(R.color.gray_333))) {
			return 4;
		}		
		else
			return 0;
	}
	
	/**
	 * Any index outside 0 to 4 yields white. In this class mColorIndex is only ever set to 0
	 * through 4.
	 */
	int getColorFromIndex(int index) {
		if (index == 0) {
			return getResources().getColor(R.color.lighter_gray);
		}
		else if (index == 1) {
			return getResources().getColor(R.color.gray_ddd);
		}		
		else if (index == 2) {
			return getResources().getColor(R.color.gray_aaa);
		}
		else if (index == 3) {
			return getResources().getColor(R.color.gray_777);
		}		
		else if (index == 4) {
			return getResources().getColor(R.color.gray_333);
		}		
		else
			return Color.WHITE;
	}	
	
	void selectColor(int index) {
		// Starts as check 0 and is replaced only when a later index matches. For an index outside
		// 0 to 4, every check is hidden but check 0 is still animated.
		ImageView selectedImageView = mImageViewCheck0;
		
		if (index == 0) {
			mImageViewCheck0.setAlpha(1.0f);
		}
		else {
			mImageViewCheck0.setAlpha(0.0f);
		}
		
		if (index == 1) {
			mImageViewCheck1.setAlpha(1.0f);
			selectedImageView = mImageViewCheck1;
		}
		else {
			mImageViewCheck1.setAlpha(0.0f);
		}		
		
		if (index == 2) {
			mImageViewCheck2.setAlpha(1.0f);
			selectedImageView = mImageViewCheck2;
		}
		else {
			mImageViewCheck2.setAlpha(0.0f);
		}
		
		if (index == 3) {
			mImageViewCheck3.setAlpha(1.0f);
			selectedImageView = mImageViewCheck3;
		}
		else {
			mImageViewCheck3.setAlpha(0.0f);
		}
		
		if (index == 4) {
			mImageViewCheck4.setAlpha(1.0f);
			selectedImageView = mImageViewCheck4;
		}
		else {
			mImageViewCheck4.setAlpha(0.0f);
		}		
		
		
		// Scales the chosen check from 60% to full size over 200 ms. The overshoot interpolator
		// makes it pass full size briefly before settling.
		AnimatorSet as = new AnimatorSet();
		as.playTogether(
		    ObjectAnimator.ofFloat(selectedImageView, "scaleX", 0.6f, 1.0f), // from 60% to 100%
		    ObjectAnimator.ofFloat(selectedImageView, "scaleY", 0.6f, 1.0f));
		as.setDuration(200);
        as.setInterpolator(new OvershootInterpolator());
		as.start();		
	}
}
