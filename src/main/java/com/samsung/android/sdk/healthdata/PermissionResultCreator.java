/*
 * Adapts the untyped Parcelable.Creator callbacks to typed ones: createFromParcel forwards to
 * create and newArray to newTypedArray.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class PermissionResultCreator implements Parcelable.Creator {
   @Override
   public Object createFromParcel(Parcel parcel) {
      return create(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      // Returns a PermissionResult[] rather than Object[], so callers that cast the array to the
      // element type succeed.
      return newTypedArray(size);
   }

   /**
    * Parcelable creator rebuilding HealthPermissionManager.PermissionResult instances and
    * allocating typed arrays of them.
    */
   public HealthPermissionManager.PermissionResult create(Parcel parcel) {
      return new HealthPermissionManager.PermissionResult(parcel);
   }

   public HealthPermissionManager.PermissionResult[] newTypedArray(int size) {
      return new HealthPermissionManager.PermissionResult[size];
   }
}
