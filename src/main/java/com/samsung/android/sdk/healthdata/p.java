package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class p implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   /**
    * Parcelable creator rebuilding HealthDataResolver.ReadResult instances and allocating typed
    * arrays of them.
    */
   public HealthDataResolver.ReadResult a(Parcel parcel) {
      return new HealthDataResolver.ReadResult(parcel);
   }

   public HealthDataResolver.ReadResult[] a(int size) {
      return new HealthDataResolver.ReadResult[size];
   }
}
