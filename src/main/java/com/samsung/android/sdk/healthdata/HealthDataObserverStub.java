package com.samsung.android.sdk.healthdata;

/**
 * Binder stub relaying remote change notifications to the wrapped observer.
 */
class HealthDataObserverStub extends IHealthDataObserver.Stub {
   final HealthDataObserver mObserver;

   HealthDataObserverStub(HealthDataObserver healthDataObserver) {
      this.mObserver = healthDataObserver;
   }

   @Override
   public void onChange(String s) {
      // Deliver through the observer's handler when it has one, else call it directly
      if(this.mObserver.mHandler != null) {
         // Message code 0, with the string as its object.
         this.mObserver.mHandler.sendMessage(this.mObserver.mHandler.obtainMessage(0, s));
      } else {
         this.mObserver.onChange(s);
      }

   }
}
