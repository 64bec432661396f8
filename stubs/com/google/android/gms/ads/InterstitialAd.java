/*
 * Stand-in for the ad service's full-screen ad (Google Mobile Ads). The ad service can't be
 * reached from here: every load reports "no fill" to the listener, and nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
