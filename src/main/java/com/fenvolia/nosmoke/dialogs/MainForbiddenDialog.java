/*
 * Shows a fixed content layout with a banner ad placed above it after the ad loads. Construction
 * inflates the layout, finds the root container and starts the ad request. On the first load the
 * listener puts the ad at index 0 of that root, and a flag stops any later load from adding it
 * again.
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

public class MainForbiddenDialog extends LinearLayout {

	LinearLayout mLinearLayoutRoot = null;

	private AdView mAdView = null;
	/**
	 * Becomes true after the first insert, so a repeated onAdLoaded does not re-add the banner;
	 * adding a view that already has a parent would throw.
	 */
	private boolean mIsAttached = false;

	public MainForbiddenDialog(Context context) {
		super(context);

		init(context);
	}

	public MainForbiddenDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MainForbiddenDialog(Context context, AttributeSet attrs, int defStyle) {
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
		// Because attachToRoot is true, inflate returns this layout itself, so v is this.
		LinearLayout v = (LinearLayout) vi.inflate(
				R.layout.main_smoking_forbidden_dialog, this, true);

		mLinearLayoutRoot = (LinearLayout) v.findViewById(R.id.ll_forbidden_root);

		// Must follow the root lookup, because the ad listener inserts into mLinearLayoutRoot.
		setupLiteVersion(context);
	}
}
