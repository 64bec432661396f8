/*
 * Stand-in for the ad service's AdListener (Google Mobile Ads). The ad service can't be reached
 * from here; the stand-ins never serve an ad. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
