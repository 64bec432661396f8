package com.samsung.android.sdk.healthdata;

import android.content.Context;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: the SDK's start-up. The
 * replacement keeps no state of its own outside HealthDataStore, so there is nothing to prepare.
 */
public class HealthDataService {

    public void initialize(Context context) {
    }
}
