package com.samsung.android.sdk.healthdata;

import android.os.RemoteException;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: the user's profile as the
 * platform holds it, a record with "birth_date" (yyyyMMdd), "gender", "height", "weight" and
 * "user_id".
 */
public class HealthUserProfile {
    private final HealthData mData;

    private HealthUserProfile(HealthData data) {
        mData = data;
    }

    /**
     * Null when the user has no profile; throws SecurityException without the read permission and
     * IllegalStateException when the store is not connected.
     */
    public static HealthUserProfile getProfile(HealthDataStore store) {
        HealthData data;
        try {
            data = store.getInterface().getUserProfile(store.mContext.getPackageName());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return data == null ? null : new HealthUserProfile(data);
    }

    public String getBirthDate() {
        return mData.mValues.getAsString("birth_date");
    }

    public int getGender() {
        return mData.mValues.getAsInteger("gender");
    }

    public float getHeight() {
        return mData.mValues.getAsFloat("height");
    }

    public float getWeight() {
        return mData.mValues.getAsFloat("weight");
    }

    public String getUserId() {
        return mData.mValues.getAsString("user_id");
    }
}
