package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class n implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   /**
    * The type is read with ParcelType's class loader. Filter.b then receives that type along with
    * the parcel rewound to where this read began.
    */
   public HealthDataResolver.Filter a(Parcel parcel) {
      // Peek at the filter type, then rewind so the filter reads the whole parcel
      int dataPosition = parcel.dataPosition();
      HealthDataResolver.Filter.ParcelType type = (HealthDataResolver.Filter.ParcelType)parcel.readParcelable(HealthDataResolver.Filter.ParcelType.class.getClassLoader());
      parcel.setDataPosition(dataPosition);
      return HealthDataResolver.Filter.b(type, parcel);
   }

   public HealthDataResolver.Filter[] a(int size) {
      return new HealthDataResolver.Filter[size];
   }
}
