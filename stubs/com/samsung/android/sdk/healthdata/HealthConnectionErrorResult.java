package com.samsung.android.sdk.healthdata;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: why a connection to the health
 * platform failed. The code is the platform's answer or the store's own (HealthDataStore); a
 * resolution is a step the user can take in the platform app, such as installing it.
 */
public class HealthConnectionErrorResult {
    private final int mErrorCode;
    private final boolean mHasResolution;

    HealthConnectionErrorResult(int errorCode, boolean hasResolution) {
        mErrorCode = errorCode;
        mHasResolution = hasResolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mHasResolution;
    }
}
