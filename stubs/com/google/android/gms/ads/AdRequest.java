/*
 * Stand-in for the ad service's AdRequest (Google Mobile Ads): an empty request. The stand-ins
 * never serve an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load reports: the service had no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
