/*
 * Edits a nickname and picks its display color from five swatch images, each mapped to a fixed
 * gray from the color resources. init fills the text field from the stored nickname and turns the
 * stored color into a swatch index with getIndexFromColor. Swatch clicks set mColorIndex and call
 * selectColor, which shows only the chosen swatch's check and plays a short scale-up animation on
 * it. getName and getColor give the caller the current text and, through getColorFromIndex, the
 * color for mColorIndex. A banner ad is inserted at the top of the root layout once it loads.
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

public class SettingNameDialog extends LinearLayout {
	
	LinearLayout mLinearLayoutRoot = null;
	EditText mEditText = null;
	
	ImageView mImageViewCheck0 = null;
	ImageView mImageViewCheck1 = null;
	ImageView mImageViewCheck2 = null;
	ImageView mImageViewCheck3 = null;
	ImageView mImageViewCheck4 = null;
	
	/**
	 * Selected swatch, 0 to 4; getColor derives its result from this index.
	 */
	int mColorIndex = 0;
	/**
	 * Holds the color read from preferences in init; getColor uses mColorIndex instead of this
	 * value.
	 */
	int mColor = Color.WHITE;
	
	private AdView mAdView = null;
	private boolean mIsAttached = false;
	
	public SettingNameDialog(final Context context) {
		super(context);
		init(context);
	}
	
	public SettingNameDialog(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SettingNameDialog(final Context context, AttributeSet attrs, int defStyle) {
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

	void init(final Context context) {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View root = li.inflate(R.layout.setting_name_dialog, this, true);
		
		// Fetched before setupLiteVersion so the ad listener has a container.
		mLinearLayoutRoot = (LinearLayout)root.findViewById(R.id.ll_name_root);
		
		setupLiteVersion(context);
		
		mEditText = (EditText)root.findViewById(R.id.editTextName);
		
		mImageViewCheck0 = (ImageView)root.findViewById(R.id.iv_setting_name_0);
		mImageViewCheck1 = (ImageView)root.findViewById(R.id.iv_setting_name_1);
		mImageViewCheck2 = (ImageView)root.findViewById(R.id.iv_setting_name_2);
		mImageViewCheck3 = (ImageView)root.findViewById(R.id.iv_setting_name_3);
		mImageViewCheck4 = (ImageView)root.findViewById(R.id.iv_setting_name_4);
		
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
		
		String nickname = PreferenceManager.getInstance().getNickname();
		mEditText.setText(nickname);
		
		mColor = PreferenceManager.getInstance().getNicknameColor();
		// A stored color matching none of the five grays maps to index 0, so the dialog then shows
		// and returns lighter_gray.
		mColorIndex = getIndexFromColor(mColor);
		
		selectColor(mColorIndex);
	}
	
	public String getName() {
		return mEditText.getText().toString();
	}
	
	public int getColor() {
		return getColorFromIndex(mColorIndex);
	}
	
	/**
	 * Compares against each resource color in order and returns the first match, falling back to 0
	 * when none match.
	 */
	int getIndexFromColor(int color) {
		if(color == getResources().getColor(R.color.lighter_gray)){
			return 0;
		}
		else if(color == getResources().getColor(R.color.gray_ddd)) {
			return 1;
		}
		else if(color == getResources().getColor(R.color.gray_aaa)) {
			return 2;
		}
		else if(color == getResources().getColor(R.color.gray_777)) {
			return 3;
		}
		else if(color == getResources().getColor(R.color.gray_333)) {
			return 4;
		}
		return 0;
	}
	
	/**
	 * Inverse of getIndexFromColor for 0 to 4. Any other index returns white, which
	 * getIndexFromColor would map back to 0.
	 */
	int getColorFromIndex(int index) {
		if(index == 0) {
			return getResources().getColor(R.color.lighter_gray);
		}
		else if(index == 1) {
			return getResources().getColor(R.color.gray_ddd);
		}
		else if(index == 2) {
			return getResources().getColor(R.color.gray_aaa);
		}
		else if(index == 3) {
			return getResources().getColor(R.color.gray_777);
		}
		else if(index == 4) {
			return getResources().getColor(R.color.gray_333);
		}
		return Color.WHITE;
	}
	
	void selectColor(int index) {
		// Defaults to the first swatch, so an index outside 0 to 4 hides every check but still
		// animates swatch 0.
		ImageView imageViewSelected = mImageViewCheck0;
		// Each swatch gets alpha 1 if it is the chosen index and 0 otherwise, so for indexes 0 to
		// 4 exactly one check is visible.
		if(index == 0) {
			mImageViewCheck0.setAlpha(1.0f);
		}
		else {
			mImageViewCheck0.setAlpha(0.0f);
		}
		
		if(index == 1) {
			mImageViewCheck1.setAlpha(1.0f);
			imageViewSelected = mImageViewCheck1;
		}
		else {
			mImageViewCheck1.setAlpha(0.0f);
		}
		
		if(index == 2) {
			mImageViewCheck2.setAlpha(1.0f);
			imageViewSelected = mImageViewCheck2;
		}
		else {
			mImageViewCheck2.setAlpha(0.0f);
		}
		
		if(index == 3) {
			mImageViewCheck3.setAlpha(1.0f);
			imageViewSelected = mImageViewCheck3;
		}
		else {
			mImageViewCheck3.setAlpha(0.0f);
		}
		
		if(index == 4) {
			mImageViewCheck4.setAlpha(1.0f);
			imageViewSelected = mImageViewCheck4;
		}
		else {
			mImageViewCheck4.setAlpha(0.0f);
		}
		final ImageView targetView = imageViewSelected;
		// The chosen check grows from 60% to full size over 200 ms. The overshoot interpolator
		// carries it briefly past 1.0 before it settles.
		final float increateScale = 0.6f;
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(
			ObjectAnimator.ofFloat(targetView, "scaleX", increateScale, 1.0f),
			ObjectAnimator.ofFloat(targetView, "scaleY", increateScale, 1.0f)
		);
		animSet.setDuration(200);
		animSet.setInterpolator(new OvershootInterpolator());
		animSet.start();
	}
}
