package com.samsung.android.sdk.healthdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: the binder interface through
 * which the platform reports changed records, written by hand.
 */
public interface IHealthDataObserver extends IInterface {

    void onChange(String dataTypeName) throws RemoteException;

    abstract class Stub extends Binder implements IHealthDataObserver {
        public Stub() {
            attachInterface(this, "com.samsung.android.sdk.healthdata.IHealthDataObserver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
