/*
 * createFromParcel and newArray forward to the typed create and newTypedArray, so code in the same
 * package gets BaseResult values and arrays without casting from Object.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseResultCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newTypedArray(size);
   }

   /**
    * Parcelable creator rebuilding HealthResultHolder.BaseResult instances and allocating typed
    * arrays of them.
    */
   public HealthResultHolder.BaseResult create(Parcel parcel) {
      return new HealthResultHolder.BaseResult(parcel);
   }

   public HealthResultHolder.BaseResult[] newTypedArray(int size) {
      return new HealthResultHolder.BaseResult[size];
   }
}
