/*
 * Shows ten circular progress views and fills each one by how far a single value has reached that
 * view's own limit, then starts their animations. setCurrent divides the value by ten increasing
 * limits, caps each percentage at 100, passes it to its view and starts the views with rising
 * offsets; cancelAnimations stops them. Construction inflates the layout and finds the root. It
 * then starts a banner ad request that adds the ad at the top of the root once it loads, and only
 * then looks up the ten views. setCurrent is therefore usable only after the constructor returns.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.views.CircleEffectView;

public class MainEffectDialog extends LinearLayout {

	LinearLayout mLinearLayoutRoot = null;

	CircleEffectView mCircleEffectView1 = null;
	CircleEffectView mCircleEffectView2 = null;
	CircleEffectView mCircleEffectView3 = null;
	CircleEffectView mCircleEffectView4 = null;
	CircleEffectView mCircleEffectView5 = null;
	CircleEffectView mCircleEffectView6 = null;
	CircleEffectView mCircleEffectView7 = null;
	CircleEffectView mCircleEffectView8 = null;
	CircleEffectView mCircleEffectView9 = null;
	CircleEffectView mCircleEffectView10 = null;

	/**
	 * The limits rise from mLimit1 to mLimit10 and share the unit of the value passed to
	 * setCurrent, so a growing value fills the earlier views first.
	 */
	long mLimit1 = 1200000;
	long mLimit2 = 28800000;
	long mLimit3 = 86400000;
	long mLimit4 = 172800000;
	long mLimit5 = 259200000;
	long mLimit6 = 2592000000L;
	long mLimit7 = 31104000000L;
	long mLimit8 = 155520000000L;
	long mLimit9 = 311040000000L;
	long mLimit10 = 622080000000L;

	private AdView mAdView = null;
	/**
	 * Set on the first onAdLoaded so the banner is inserted into the root only once; re-adding a
	 * view that already has a parent would throw.
	 */
	private boolean mIsAttached = false;

	public MainEffectDialog(Context context) {
		super(context);

		init(context);
	}

	public MainEffectDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MainEffectDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}
	
	private void setupLiteVersion(Context context) {
		mAdView = new AdView(context);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if(mIsAttached == false) {
                	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                			LayoutParams.WRAP_CONTENT);
    				// Index 0 places the banner above the ten effect views.
    				mLinearLayoutRoot.addView(mAdView, 0, lp);
    				mIsAttached = true;
                }
            }
        });
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	void init(Context context) {
		// inflate
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view, so v is this layout.
		LinearLayout v = (LinearLayout) vi.inflate(R.layout.main_effect_dialog,
				this, true);

		mLinearLayoutRoot = (LinearLayout) v.findViewById(R.id.ll_effect_root);

		// Follows the root lookup, because the ad listener adds into mLinearLayoutRoot.
		setupLiteVersion(context);
		
		mCircleEffectView1 = (CircleEffectView) v
				.findViewById(R.id.ev_level_1);
		mCircleEffectView2 = (CircleEffectView) v
				.findViewById(R.id.ev_level_2);
		mCircleEffectView3 = (CircleEffectView) v
				.findViewById(R.id.ev_level_3);
		mCircleEffectView4 = (CircleEffectView) v
				.findViewById(R.id.ev_level_4);
		mCircleEffectView5 = (CircleEffectView) v
				.findViewById(R.id.ev_level_5);
		mCircleEffectView6 = (CircleEffectView) v
				.findViewById(R.id.ev_level_6);
		mCircleEffectView7 = (CircleEffectView) v
				.findViewById(R.id.ev_level_7);
		mCircleEffectView8 = (CircleEffectView) v
				.findViewById(R.id.ev_level_8);
		mCircleEffectView9 = (CircleEffectView) v
				.findViewById(R.id.ev_level_9);
		mCircleEffectView10 = (CircleEffectView) v
				.findViewById(R.id.ev_level_10);
	}

	/**
	 * Skips any view whose lookup found nothing, so it runs even when the layout lacks a level id.
	 */
	public void cancelAnimations() {

		if (mCircleEffectView1 != null)
			mCircleEffectView1.cancelAnimation();
		if (mCircleEffectView2 != null)
			mCircleEffectView2.cancelAnimation();
		if (mCircleEffectView3 != null)
			mCircleEffectView3.cancelAnimation();
		if (mCircleEffectView4 != null)
			mCircleEffectView4.cancelAnimation();
		if (mCircleEffectView5 != null)
			mCircleEffectView5.cancelAnimation();
		if (mCircleEffectView6 != null)
			mCircleEffectView6.cancelAnimation();
		if (mCircleEffectView7 != null)
			mCircleEffectView7.cancelAnimation();
		if (mCircleEffectView8 != null)
			mCircleEffectView8.cancelAnimation();
		if (mCircleEffectView9 != null)
			mCircleEffectView9.cancelAnimation();
		if (mCircleEffectView10 != null)
			mCircleEffectView10.cancelAnimation();

	}

	/**
	 * Worked example: current = 600000 gives ratio1 = 600000 / 1200000 * 100 = 50 and ratio2 =
	 * 600000 / 28800000 * 100, about 2.08. Any current at or above a limit sets that view's ratio
	 * to 100.
	 */
	public void setCurrent(long current) {

		double ratio1, ratio2, ratio3, ratio4, ratio5, ratio6, ratio7, ratio8, ratio9, ratio10;

		ratio1 = ((double) current / (double) mLimit1) * 100;
		ratio2 = ((double) current / (double) mLimit2) * 100;
		ratio3 = ((double) current / (double) mLimit3) * 100;
		ratio4 = ((double) current / (double) mLimit4) * 100;
		ratio5 = ((double) current / (double) mLimit5) * 100;
		ratio6 = ((double) current / (double) mLimit6) * 100;
		ratio7 = ((double) current / (double) mLimit7) * 100;
		ratio8 = ((double) current / (double) mLimit8) * 100;
		ratio9 = ((double) current / (double) mLimit9) * 100;
		ratio10 = ((double) current / (double) mLimit10) * 100;
		
		// Only the upper bound is clamped, so a negative current gives negative percentages.
		if (ratio1 > 100)
			ratio1 = 100;
		if (ratio2 > 100)
			ratio2 = 100;
		if (ratio3 > 100)
			ratio3 = 100;
		if (ratio4 > 100)
			ratio4 = 100;
		if (ratio5 > 100)
			ratio5 = 100;
		if (ratio6 > 100)
			ratio6 = 100;
		if (ratio7 > 100)
			ratio7 = 100;
		if (ratio8 > 100)
			ratio8 = 100;
		if (ratio9 > 100)
			ratio9 = 100;
		if (ratio10 > 100)
			ratio10 = 100;
		
		// Unlike cancelAnimations, these calls do not check for null, so every ev_level id must
		// exist in the layout.
		mCircleEffectView1.setPercent(ratio1);
		mCircleEffectView2.setPercent(ratio2);
		mCircleEffectView3.setPercent(ratio3);
		mCircleEffectView4.setPercent(ratio4);
		mCircleEffectView5.setPercent(ratio5);
		mCircleEffectView6.setPercent(ratio6);
		mCircleEffectView7.setPercent(ratio7);
		mCircleEffectView8.setPercent(ratio8);
		mCircleEffectView9.setPercent(ratio9);
		mCircleEffectView10.setPercent(ratio10);
		
		// Each view gets 300 as its first argument and a second argument that rises by 250 per
		// view, from 0 for the first view to 2250 for the tenth.
		mCircleEffectView1.startAnimation(300, 0);
		mCircleEffectView2.startAnimation(300, 250);
		mCircleEffectView3.startAnimation(300, 500);
		mCircleEffectView4.startAnimation(300, 750);
		mCircleEffectView5.startAnimation(300, 1000);
		mCircleEffectView6.startAnimation(300, 1250);
		mCircleEffectView7.startAnimation(300, 1500);
		mCircleEffectView8.startAnimation(300, 1750);
		mCircleEffectView9.startAnimation(300, 2000);
		mCircleEffectView10.startAnimation(300, 2250);
	}

}
