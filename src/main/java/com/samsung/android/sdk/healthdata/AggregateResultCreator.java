/*
 * createFromParcel and newArray forward to typed create and newTypedArray methods, so code in this
 * package can get AggregateResult values and arrays without a cast.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator rebuilding HealthDataResolver.AggregateResult from a parcel and allocating
 * typed arrays of it.
 */
final class AggregateResultCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newTypedArray(size);
   }

   public HealthDataResolver.AggregateResult create(Parcel parcel) {
      return new HealthDataResolver.AggregateResult(parcel);
   }

   public HealthDataResolver.AggregateResult[] newTypedArray(int size) {
      return new HealthDataResolver.AggregateResult[size];
   }
}
