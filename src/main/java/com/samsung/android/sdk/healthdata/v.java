package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class v implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return a(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return a(size);
   }

   /**
    * Parcelable creator rebuilding HealthPermissionManager.PermissionResult instances and
    * allocating typed arrays of them.
    */
   public HealthPermissionManager.PermissionResult a(Parcel parcel) {
      return new HealthPermissionManager.PermissionResult(parcel);
   }

   public HealthPermissionManager.PermissionResult[] a(int size) {
      return new HealthPermissionManager.PermissionResult[size];
   }
}
