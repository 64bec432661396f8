/*
 * Shows a fixed content layout and adds a banner ad above it once the ad loads. Construction
 * inflates the layout, finds the root container and then starts the ad request. The loaded ad goes
 * in at index 0 of that root, and a flag keeps a later load from adding it a second time.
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

public class MainFoodDialog extends LinearLayout {

	LinearLayout mLinearLayoutRoot = null;

	private AdView mAdView = null;
	/**
	 * Set on the first onAdLoaded so the banner is added only once; re-adding a view that already
	 * has a parent would throw.
	 */
	private boolean mIsAttached = false;

	public MainFoodDialog(Context context) {
		super(context);

		init(context);
	}

	public MainFoodDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MainFoodDialog(Context context, AttributeSet attrs, int defStyle) {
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
		LinearLayout v = (LinearLayout) vi.inflate(
				R.layout.main_smoking_food_dialog, this, true);

		mLinearLayoutRoot = (LinearLayout) v.findViewById(R.id.ll_food_root);

		// Called after the root lookup, because the ad listener adds into mLinearLayoutRoot.
		setupLiteVersion(context);
	}
}
