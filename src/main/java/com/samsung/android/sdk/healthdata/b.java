package com.samsung.android.sdk.healthdata;

/**
 * Binder stub relaying remote change notifications to the wrapped observer.
 */
class b extends IHealthDataObserver.Stub {
   final HealthDataObserver a;

   b(HealthDataObserver healthDataObserver) {
      this.a = healthDataObserver;
   }

   @Override
   public void onChange(String s) {
      // Deliver through the observer's handler when it has one, else call it directly
      if(this.a.a != null) {
         // Message code 0, with the string as its object.
         this.a.a.sendMessage(this.a.a.obtainMessage(0, s));
      } else {
         this.a.onChange(s);
      }

   }
}
