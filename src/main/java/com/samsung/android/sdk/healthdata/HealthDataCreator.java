/*
 * Rebuilds HealthData objects from a Parcel for Android's Parcelable machinery. The untyped
 * Creator methods delegate to create and newTypedArray, which build from the parcel or allocate an
 * empty array.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class HealthDataCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newTypedArray(size);
   }

   public HealthData create(Parcel parcel) {
      return new HealthData(parcel);
   }

   public HealthData[] newTypedArray(int size) {
      return new HealthData[size];
   }
}
