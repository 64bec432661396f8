/*
 * Shows five editable drink-type name fields and prefills them with the stored names for indices 0
 * to 4. A caller reads each field back by the same index. Construction inflates the layout and
 * finds the root. It then starts a banner ad request whose result is put at the top of the root
 * once it loads, and only after that looks up and fills the fields. Edits are not written back
 * here, so the host has to call getDrinkingTypeName for each index and store the results.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

public class MainDrinkingTypeDialog extends LinearLayout {

	LinearLayout mLinearLayoutRoot = null;
	
	EditText mEditTextName0 = null;
	EditText mEditTextName1 = null;
	EditText mEditTextName2 = null;
	EditText mEditTextName3 = null;
	EditText mEditTextName4 = null;
	
	private AdView mAdView = null;
	/**
	 * Set on the first onAdLoaded so the banner is added to the root at most once, even if
	 * onAdLoaded fires again later. Adding a view that already has a parent would throw.
	 */
	private boolean mIsAttached = false;

	public MainDrinkingTypeDialog(Context context) {
		super(context);

		init(context);
	}

	public MainDrinkingTypeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MainDrinkingTypeDialog(Context context, AttributeSet attrs,
			int defStyle) {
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
    				// Index 0 puts the banner above the inflated contents of the root.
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
		// With attachToRoot true, inflate returns this view itself, so v is this layout and the
		// lookups search its inflated children.
		LinearLayout v = (LinearLayout) vi.inflate(
				R.layout.main_drinking_type_dialog, this, true);
		
		mLinearLayoutRoot = (LinearLayout) v
				.findViewById(R.id.ll_drinking_type_root);
		
		// Runs after the root lookup, because the ad listener adds the banner into
		// mLinearLayoutRoot.
		setupLiteVersion(context);
		
		// Resource ids count from 1 while type indices count from 0, so et_drinking_type1 holds
		// type 0.
		mEditTextName0 = (EditText) v.findViewById(R.id.et_drinking_type1);
		mEditTextName1 = (EditText) v.findViewById(R.id.et_drinking_type2);
		mEditTextName2 = (EditText) v.findViewById(R.id.et_drinking_type3);
		mEditTextName3 = (EditText) v.findViewById(R.id.et_drinking_type4);
		mEditTextName4 = (EditText) v.findViewById(R.id.et_drinking_type5);
		
		mEditTextName0.setText(PreferenceManager.getInstance().getAlcoholTypeName(0));
		mEditTextName1.setText(PreferenceManager.getInstance().getAlcoholTypeName(1));
		mEditTextName2.setText(PreferenceManager.getInstance().getAlcoholTypeName(2));
		mEditTextName3.setText(PreferenceManager.getInstance().getAlcoholTypeName(3));
		mEditTextName4.setText(PreferenceManager.getInstance().getAlcoholTypeName(4));
	}
	
	/**
	 * Returns the current text of the field for type; for example, type 2 reads et_drinking_type3.
	 * Any type outside 0 to 4 returns the empty string.
	 */
	public String getDrinkingTypeName(int type) {
		String name = "";
		
		if(type == 0) {
			name = mEditTextName0.getText().toString();
		} else if(type == 1) {
			name = mEditTextName1.getText().toString();
		} else if(type == 2) {
			name = mEditTextName2.getText().toString();
		} else if(type == 3) {
			name = mEditTextName3.getText().toString();
		} else if(type == 4) {
			name = mEditTextName4.getText().toString();
		}
		
		return name;
	}

}
