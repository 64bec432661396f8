package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newTypedArray(size);
   }

   /**
    * The type is read with ParcelType's class loader. Filter.readFromParcel then receives that type
    * along with the parcel rewound to where this read began.
    */
   public HealthDataResolver.Filter create(Parcel parcel) {
      // Peek at the filter type, then rewind so the filter reads the whole parcel
      int dataPosition = parcel.dataPosition();
      HealthDataResolver.Filter.ParcelType type = parcel.readParcelable(HealthDataResolver.Filter.ParcelType.class.getClassLoader());
      parcel.setDataPosition(dataPosition);
      return HealthDataResolver.Filter.readFromParcel(type, parcel);
   }

   public HealthDataResolver.Filter[] newTypedArray(int size) {
      return new HealthDataResolver.Filter[size];
   }
}
