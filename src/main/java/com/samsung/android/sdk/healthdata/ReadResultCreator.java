/*
 * Adapts the untyped Parcelable.Creator callbacks to typed ones: createFromParcel forwards to
 * create and newArray to newTypedArray, keeping ReadResult as the element type.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadResultCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newTypedArray(size);
   }

   /**
    * Parcelable creator rebuilding HealthDataResolver.ReadResult instances and allocating typed
    * arrays of them.
    */
   public HealthDataResolver.ReadResult create(Parcel parcel) {
      // All reading of fields happens in the ReadResult parcel constructor; this creator holds no
      // state of its own.
      return new HealthDataResolver.ReadResult(parcel);
   }

   public HealthDataResolver.ReadResult[] newTypedArray(int size) {
      return new HealthDataResolver.ReadResult[size];
   }
}
