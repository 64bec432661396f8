package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: the connection to the health
 * platform, the service of the Samsung Health app. A device without that app gets the error
 * PLATFORM_NOT_INSTALLED, which the user resolves by installing it. Otherwise the service is bound
 * with HealthDataStoreConnection, which reads the platform's answer and reports it to mListener,
 * errors through mHandler.
 */
public class HealthDataStore {
    static final String PLATFORM_PACKAGE = "com.sec.android.app.shealth";
    static final String SERVICE_ACTION = "com.samsung.android.sdk.healthdata.IHealth";

    static final int CONNECTION_FAILURE = 1;
    static final int PLATFORM_NOT_INSTALLED = 2;

    /** The session key and user id of the last connection, shared by every store. */
    static String mSocketKey = null;
    static long mUserId = 0L;

    final ConnectionListener mListener;
    IHealth mService = null;
    final Context mContext;
    final Handler mHandler;
    private HealthDataStoreConnection mConnection = null;

    public HealthDataStore(Context context, ConnectionListener listener) {
        mContext = context;
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // -3 and 7 ask for the user's password, which this replacement has no screen for;
                // the connection stands or fails without it.
                if (message.what == -3 || message.what == 7 || mListener == null) {
                    return;
                }
                // The codes the user can fix in the platform app: install, upgrade, enable it, or
                // agree to its policy.
                int code = message.what;
                boolean resolvable = code == PLATFORM_NOT_INSTALLED || code == 4 || code == 6 || code == 9;
                mListener.onConnectionFailed(new HealthConnectionErrorResult(code, resolvable));
            }
        };
    }

    public void connectService() {
        try {
            mContext.getPackageManager().getPackageInfo(PLATFORM_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            mHandler.sendEmptyMessage(PLATFORM_NOT_INSTALLED);
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(PLATFORM_PACKAGE);
        mConnection = new HealthDataStoreConnection(this);
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            mHandler.sendEmptyMessage(CONNECTION_FAILURE);
        }
    }

    /**
     * Unbinds the service and drops a pending timeout (see startConnectionTimeout).
     */
    public void disconnectService() {
        mHandler.removeMessages(CONNECTION_FAILURE);
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
    }

    /**
     * The platform has put the connection off: it fails unless disconnected within the timeout.
     */
    void startConnectionTimeout(long timeout) {
        mHandler.sendEmptyMessageDelayed(CONNECTION_FAILURE, timeout);
    }

    /**
     * The bound service; throws IllegalStateException while not connected.
     */
    IHealth getInterface() {
        if (mService == null) {
            throw new IllegalStateException("The health data store is not connected");
        }
        return mService;
    }

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }
}
