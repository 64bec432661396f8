/*
 * Lets the user pick one of two genders with a pair of check images, starting from the saved
 * choice. The row layout's click handler holds the only toggle logic. Both images forward their
 * clicks to it through performClick, so any click flips mIsMale and both selection states
 * together. getGender returns the current choice to the caller, and a banner ad is inserted at the
 * top when it loads.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.views.CheckImageView;

public class SettingGenderDailog extends LinearLayout {
	
	LinearLayout mLinearLayoutRoot = null;
	LinearLayout mLinearLayout = null;
	
	CheckImageView mViewMale = null;
	CheckImageView mViewFemale = null;
	
	/**
	 * True when the male image is selected; kept in step with the two images' selected states.
	 */
	boolean mIsMale = true;
	
	private AdView mAdView = null;
	private boolean mIsAttached = false;
	
	public SettingGenderDailog(Context context) {
		super(context);
		init(context);
	}

	public SettingGenderDailog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SettingGenderDailog(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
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
	
	void init(Context context) {		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View root = li.inflate(R.layout.setting_gender_dialog, this, true);
		
		// Looked up before the ad request so the listener has a target when the banner arrives.
		mLinearLayoutRoot = (LinearLayout)root.findViewById(R.id.ll_gender_root);
		
		setupLiteVersion(context);
		
		mLinearLayout = (LinearLayout)root.findViewById(R.id.linearLayoutGender);
		mViewMale = (CheckImageView)root.findViewById(R.id.imageViewCheck0);
		mViewFemale = (CheckImageView)root.findViewById(R.id.imageViewCheck1);
		
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click always switches to the other option, even when the clicked image was
				// already the selected one.
				if(mIsMale) {
					mViewMale.setSelected(false);
					mViewFemale.setSelected(true);
					mIsMale = false;
				}
				else {
					mViewMale.setSelected(true);
					mViewFemale.setSelected(false);
					mIsMale = true;
				}
			}
		});
		
		mViewMale.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLinearLayout.performClick();
			}
		});
		
		mViewFemale.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLinearLayout.performClick();
			}
		});
		
		// Replaces the field's default with the stored gender and mirrors it onto both images.
		mIsMale = PreferenceManager.getInstance().getGender();
		if(mIsMale) {
			mViewMale.setSelected(true);
			mViewFemale.setSelected(false);
		}
		else {
			mViewMale.setSelected(false);
			mViewFemale.setSelected(true);
		}
	}
	
	public boolean getGender(){
		return mIsMale;
	}

}
