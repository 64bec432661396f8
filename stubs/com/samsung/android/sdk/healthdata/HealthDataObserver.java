package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: told when records of a data
 * type change. The platform's binder calls reach it through HealthDataObserverStub, on the given
 * handler's thread when there is one (mHandler), else directly.
 */
public abstract class HealthDataObserver {
    final Handler mHandler;

    public HealthDataObserver(Handler handler) {
        mHandler = handler == null ? null : new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                onChange((String) message.obj);
            }
        };
    }

    public abstract void onChange(String dataTypeName);
}
