package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class w implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   /**
    * Parcelable creator rebuilding HealthResultHolder.BaseResult instances and allocating typed
    * arrays of them.
    */
   public HealthResultHolder.BaseResult a(Parcel parcel) {
      return new HealthResultHolder.BaseResult(parcel);
   }

   public HealthResultHolder.BaseResult[] a(int size) {
      return new HealthResultHolder.BaseResult[size];
   }
}
