/*
 * Restores a HealthDataResolver.Filter.ParcelType from a Parcel by reading its ordinal. The
 * untyped Creator methods delegate to the typed create and newTypedArray.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelTypeCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newTypedArray(size);
   }

   public HealthDataResolver.Filter.ParcelType create(Parcel parcel) {
      // The int must be a valid ordinal; any other value throws ArrayIndexOutOfBoundsException.
      return HealthDataResolver.Filter.ParcelType.values()[parcel.readInt()];
   }

   public HealthDataResolver.Filter.ParcelType[] newTypedArray(int size) {
      return new HealthDataResolver.Filter.ParcelType[size];
   }
}
