package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: one record of the health
 * platform, its values by property name (such as "start_time" of an exercise). The platform keeps
 * its records and the user profile as these.
 */
public class HealthData implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<HealthData> CREATOR = new HealthDataCreator();

    final ContentValues mValues;

    public HealthData() {
        mValues = new ContentValues();
    }

    HealthData(Parcel parcel) {
        mValues = ContentValues.CREATOR.createFromParcel(parcel);
    }

    public void putString(String property, String value) {
        mValues.put(property, value);
    }

    public void putInt(String property, int value) {
        mValues.put(property, value);
    }

    public void putLong(String property, long value) {
        mValues.put(property, value);
    }

    public void putFloat(String property, float value) {
        mValues.put(property, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mValues.writeToParcel(dest, flags);
    }
}
