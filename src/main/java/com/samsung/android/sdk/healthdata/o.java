package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class o implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   public HealthDataResolver.Filter.ParcelType a(Parcel parcel) {
      // The int is used as an enum ordinal; a value outside the enum's range throws
      // ArrayIndexOutOfBoundsException.
      return HealthDataResolver.Filter.ParcelType.values()[parcel.readInt()];
   }

   public HealthDataResolver.Filter.ParcelType[] a(int size) {
      return new HealthDataResolver.Filter.ParcelType[size];
   }
}
