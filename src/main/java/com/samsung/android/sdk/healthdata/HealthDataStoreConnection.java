/*
 * Receives the bind callbacks for the health data service and passes the outcome to a
 * HealthDataStore. On connect it stores the service proxy in the store and asks it for this
 * package's connection result. It keeps the returned socket key and user id in static fields of
 * HealthDataStore, then acts on the result code through the store's listener, handler and timeout.
 * On disconnect it clears the proxy and tells the listener.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

class HealthDataStoreConnection implements ServiceConnection {
   final HealthDataStore mStore;

   HealthDataStoreConnection(HealthDataStore healthDataStore) {
      this.mStore = healthDataStore;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      Log.d("HealthDataStore", "Service for HealthDataStore is connected");
      this.mStore.mService = IHealth.Stub.asInterface(binder);
      Bundle connectionResult = null;

      int result;
      // If the remote call throws, connectionResult stays null and result becomes 0, so the
      // default branch disconnects and posts 0.
      try {
         connectionResult = this.mStore.mService.getConnectionResult(this.mStore.mContext.getPackageName(), 1001001);
      } catch (RemoteException e) {
         e.printStackTrace();
      }

      if(connectionResult != null) {
         // A missing result key also reads as 0.
         result = connectionResult.getInt("result", 0);
         HealthDataStore.mSocketKey = connectionResult.getString("socketKey");
         HealthDataStore.mUserId = connectionResult.getLong("myUserId", 0L);
      } else {
         result = 0;
      }

      Message message;
      // -3 and -2 return after startConnectionTimeout(60000L) without calling onConnected. -1 and 7
      // call it, and 7 also posts the bundle.
      switch(result) {
      case -3:
         Log.d("HealthDataStore", "User password popup is required");
         message = new Message();
         message.what = result;
         message.setData(connectionResult);
         // The handler receives the code as what and the bundle as data about 2 ms later.
         this.mStore.mHandler.sendMessageDelayed(message, 2L);
         this.mStore.startConnectionTimeout(60000L);
         return;
      case -2:
         this.mStore.startConnectionTimeout(60000L);
         return;
      case -1:
         if(this.mStore.mListener != null) {
            this.mStore.mListener.onConnected();
         }
         break;
      case 7:
         Log.d("HealthDataStore", "User password is needed");
         message = new Message();
         message.what = result;
         message.setData(connectionResult);
         this.mStore.mHandler.sendMessageDelayed(message, 2L);
         if(this.mStore.mListener != null) {
            this.mStore.mListener.onConnected();
         }
         break;
      default:
         // Any other result is a connection error: disconnect and report the code
         Log.d("HealthDataStore", "HealthConnectionErrorResult code : " + result);
         this.mStore.disconnectService();
         this.mStore.mHandler.sendEmptyMessageDelayed(result, 2L);
      }

   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      Log.d("HealthDataStore", "Service for HealthDataStore is disconnected");
      // The listener is optional; with none set, only the proxy is cleared.
      this.mStore.mService = null;
      if(this.mStore.mListener != null) {
         this.mStore.mListener.onDisconnected();
      }

   }
}
