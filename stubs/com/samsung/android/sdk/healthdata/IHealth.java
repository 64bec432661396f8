package com.samsung.android.sdk.healthdata;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: the binder interface of the
 * health platform's service, written by hand. The calls reach the service object directly when it
 * lives in this process, as the stand-in platform does; a service in another process speaks a
 * protocol this replacement doesn't, so every call to it fails with a RemoteException.
 */
public interface IHealth extends IInterface {

    /**
     * "result" is -1 once connected, else an error code; "socketKey" and "myUserId" name the
     * session.
     */
    Bundle getConnectionResult(String packageName, int sdkVersion) throws RemoteException;

    /** Keys are "dataType/TYPE", TYPE a PermissionType name; one answer per key. */
    boolean[] isPermissionAcquired(String packageName, String[] keys) throws RemoteException;

    /** Asks the user for the keys, then answers as isPermissionAcquired does. */
    boolean[] requestPermissions(String packageName, String[] keys) throws RemoteException;

    /** The user's profile, or null when there is none. */
    HealthData getUserProfile(String packageName) throws RemoteException;

    /** The records of the data type that pass the filter (all of them for a null filter). */
    List<HealthData> readData(String packageName, String dataType, HealthDataResolver.Filter filter)
            throws RemoteException;

    abstract class Stub extends Binder implements IHealth {
        static final String DESCRIPTOR = "com.samsung.android.sdk.healthdata.IHealth";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHealth asInterface(final IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHealth) {
                return (IHealth) local;
            }
            return (IHealth) Proxy.newProxyInstance(IHealth.class.getClassLoader(), new Class<?>[] {IHealth.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("asBinder")) {
                                return binder;
                            }
                            throw new RemoteException("Not a health service this SDK can talk to");
                        }
                    });
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
