package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator rebuilding HealthData from a parcel and allocating typed HealthData arrays.
 */
final class a implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   public HealthData a(Parcel parcel) {
      return new HealthData(parcel);
   }

   public HealthData[] a(int size) {
      return new HealthData[size];
   }
}
