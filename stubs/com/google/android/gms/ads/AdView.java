/*
 * Stand-in for the ad service's banner view (Google Mobile Ads). The ad service can't be reached
 * from here: every load reports "no fill" to the listener, so no banner is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
