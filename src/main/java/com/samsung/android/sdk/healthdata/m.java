package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator rebuilding HealthDataResolver.AggregateResult from a parcel and allocating
 * typed arrays of it.
 */
final class m implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   public HealthDataResolver.AggregateResult a(Parcel parcel) {
      return new HealthDataResolver.AggregateResult(parcel);
   }

   public HealthDataResolver.AggregateResult[] a(int size) {
      return new HealthDataResolver.AggregateResult[size];
   }
}
