package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: told when records of a data
 * type change. The platform's binder calls reach it through b, on the given handler's thread when
 * there is one (field a), else directly.
 */
public abstract class HealthDataObserver {
    final Handler a;

    public HealthDataObserver(Handler handler) {
        a = handler == null ? null : new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                onChange((String) message.obj);
            }
        };
    }

    public abstract void onChange(String dataTypeName);
}
